/*
 * Pages through a list of photos with one PhotoFragment per photo, using a fragment-state adapter
 * built on the first setPhotos call. The adapter asks for one fragment class per photo and, in
 * setData, hands each fragment its Photo and the card id. The attribute constructor must be the
 * one used, since it supplies the hosting YNCommonActivity for the fragment manager and the
 * Handler used by the touch tracking.
 */
package com.pellezo.card.ui.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.view.YNFragmentStateClassPageAdapter;

import java.util.List;

public class PhotoViewPager extends ViewPager {
    private List<Photo> mPhotos;
    private YNFragmentStateClassPageAdapter mYNFragmentStateClassPageAdapter;
    private YNCommonActivity mActivity;
    private String mId = "";

    public void setPhotos(List<Photo> photos) {
        mPhotos = photos;
        // Later calls reuse the adapter and only notify it. Because getItemPosition returns
        // POSITION_NONE, every page is then rebuilt and reread from the new mPhotos.
        if (mYNFragmentStateClassPageAdapter == null) {
            mYNFragmentStateClassPageAdapter = new YNFragmentStateClassPageAdapter(mActivity
                    .getSupportFragmentManager()) {
                @Override
                public Object getFragmentClass() {
                    // The array length sets the page count; for example, three photos give three
                    // PhotoFragment pages.
                    Class<?>[] classes = new Class<?>[mPhotos.size()];
                    for (int i = 0; i < classes.length; i++) {
                        classes[i] = PhotoFragment.class;

                    }
                    return classes;
                }

                // The card id is read when each fragment is bound, so setCardId has to come before
                // the pages are created for them to receive it.
                @Override
                public void setData(Object baseFragment, int position) {
                    ((PhotoFragment) baseFragment).setPhoto(mPhotos.get(position));
                    ((PhotoFragment) baseFragment).setId(mId);

                }

                @Override
                public int getItemPosition(Object object) {
                    return POSITION_NONE;
                }
            };
            setAdapter(mYNFragmentStateClassPageAdapter);
        } else {
            mYNFragmentStateClassPageAdapter.notifyDataSetChanged();
        }

    }

    public void setCardId(String id) {
        mId = id;
    }

    public int size() {
        // Valid only after setPhotos has created the adapter.
        return mYNFragmentStateClassPageAdapter.getCount();
    }

    public PhotoFragment getPhotoFragment(int current) {
        return (PhotoFragment) mYNFragmentStateClassPageAdapter.getBaseFragment(current);
    }

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = ((YNCommonActivity) context);
        mHandler = new Handler();
    }

    private Handler mHandler;
    private TouchRunnable mRunnable;
    private TimeUtil mTimeUtil;
    private int mMoveCount = 0;
    private int mPointNum = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SystemUtil.printlnInfo("mMoveCount = " + mMoveCount);
        // A new touch clears the move count, cancels any runnable still pending in mRunnable and
        // schedules a TouchRunnable 600 ms later. Each ACTION_UP increments and logs mPointNum,
        // and every event is still passed on to the pager.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMoveCount = 0;
            if (mRunnable != null) {
                mRunnable.isStop = true;
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            if (mRunnable == null) {
                mRunnable = new TouchRunnable();
                mHandler.postDelayed(new TouchRunnable(), 600);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            mPointNum++;
            SystemUtil.printlnInfo("num = " + mPointNum);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class TouchRunnable implements Runnable {
        public boolean isStop = false;

        @Override
        public void run() {
        }
    }

    public List<Photo> getPhotos() {
        return mPhotos;
    }

    /**
     * A Photo is shared by reference with the PhotoFragment that shows it, so url changes made by
     * the fragment are visible through getPhotos. type defaults to -1, and isDeleteApi decides
     * whether deleting calls the server.
     */
    public static class Photo {
        public Photo() {

        }

        public Photo(String url, int type, boolean isUpdate) {
            this.url = url;
            this.type = type;
            this.isUpdate = isUpdate;
        }

        public String url;
        public int type = -1;
        public boolean isUpdate = false;
        public boolean isDeleteApi = false;

    }
}
