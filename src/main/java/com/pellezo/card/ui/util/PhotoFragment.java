/*
 * Shows one photo of a PhotoViewPager page in a zoomable PhotoView and lets the host rotate,
 * replace or delete it. setPhoto must be called before setViewData, which finishes the activity
 * when no photo was given and otherwise loads it through setImage. setImage picks a local file or
 * a network address. Its callback decodes the resulting file at screen size and posts the bitmap
 * to the main looper, where one PhotoViewAttacher is kept. Rotation works on the cached bitmap and
 * reaches disk only through updateOrientation; mIsChangeImage tells the host that the photo now
 * differs from the one it supplied.
 */
package com.pellezo.card.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.controller.home.CardController;
import com.yn.framework.activity.BaseFragment;
import com.yn.framework.file.FileUtil;
import com.yn.framework.imageLoader.AccessNetwork;
import com.yn.framework.imageLoader.ImageUtil;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.imageLoader.OnLoaderImageCallback;
import com.yn.framework.imageLoader.Util;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends BaseFragment implements PhotoViewAttacher.OnViewTapListener {
    public void setPhoto(PhotoViewPager.Photo photo) {
        mPhoto = photo;
    }

    private PhotoView mImageView;
    private PhotoViewPager.Photo mPhoto;
    private String mId = "";
    private boolean mIsChangeImage = false;
    private CardController mCardController;
    private String mFileString;
    private Bitmap mBitmap;
    private boolean mIsRotation = false;
    private PhotoViewAttacher mPhotoViewAttacher;

    public PhotoFragment() {
    }

    @Override
    public int getViewResource() {
        return R.layout.fragment_photo;
    }

    @Override
    protected void initView() {
        super.initView();
        mImageView = (PhotoView) findViewById(R.id.photo);
        mCardController = new CardController(getContext());
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        if (mPhoto == null) {
            getActivity().finish();
        } else {
            // isUpdate marks a photo to be treated as a change. It goes through changeImage, which
            // also clears the flag so that a later reload uses setImage directly.
            if (!mPhoto.isUpdate) {
                setImage();
            } else {
                changeImage(mPhoto.url);
            }
        }
    }

    /**
     * Each call turns the cached bitmap by 90 degrees, so four calls bring it back to the start;
     * nothing is saved until updateOrientation runs.
     */
    public void setOrientation() {
        if (mBitmap == null) {
            return;
        }
        mIsRotation = true;
        mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, 90);
        if (mImageView != null) {
            mImageView.setImageBitmap(mBitmap);
        }

    }

    public boolean isChangeImage() {
        return mIsChangeImage;
    }

    /**
     * Writes the rotated bitmap as PNG over mFileString, the file the last load decoded, and
     * reloads it. mFileString is set before mBitmap is, so once a rotation has happened there is
     * always a file to write. Returns whether any rotation happened.
     */
    public boolean updateOrientation() {
        if (mIsRotation) {
            FileUtil.saveBitmapInFilePNG(mBitmap, mFileString);
            changeImage(mFileString, false);
        }
        return mIsRotation;
    }

    private void setImage() {
        NetworkPhotoTask networkPhotoTask = NetworkPhotoTask.build();
        // A local path is read from storage and a full URL is loaded as it is. Anything else is
        // treated as a server-relative path and gets a fixed base address in front.
        if (!StringUtil.isEmpty(mPhoto.url) && StringUtil.isLocalFile(mPhoto.url)) {
            networkPhotoTask.fileName = mPhoto.url;
            networkPhotoTask.isGetImageFromSdCard = true;
        } else {
            if (StringUtil.isURL(mPhoto.url)) {
                networkPhotoTask.url = mPhoto.url;
            } else {
                networkPhotoTask.url = "http://images.example/parse" + mPhoto.url;
            }
        }
        networkPhotoTask.onLoaderImageCallback = new OnLoaderImageCallback() {
            @Override
            public Bitmap onCallback(String fileName) {

                if (getContext() != null) {
                    int[] whs = SystemUtil.getPhoneScreenWH(getContext());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The sample size is worked out from the screen width and height so that large
                    // photos are decoded smaller; a factor of 2 halves each dimension.
                    options.inSampleSize = Util.getSampleSize(fileName, whs[0], whs[1]);
                    final Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
                    mFileString = fileName;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is applied here on the main looper rather than returned,
                            // which is why the callback itself returns null.
                            mBitmap = bitmap;
                            mImageView.setImageBitmap(bitmap);
                            // One attacher is created on the first load and updated for the
                            // reloaded image afterwards.
                            if (mPhotoViewAttacher == null) {
                                mPhotoViewAttacher = new PhotoViewAttacher(mImageView);
                                mPhotoViewAttacher.setOnViewTapListener(PhotoFragment.this);
                            } else {
                                mPhotoViewAttacher.update();
                            }
                        }
                    });
                }
                return null;
            }
        };
        AccessNetwork accessNetwork = new AccessNetwork();
        accessNetwork.startLoadImage(networkPhotoTask);
    }

    @Override
    public void onViewTap(View view, float v, float v1) {
        // A single tap on the photo closes the activity.
        getActivity().finish();
    }

    public void setId(String id) {
        mId = id;
    }

    public void changeImage(String url) {
        changeImage(url, true);
    }

    /**
     * The Photo object is the one held in the pager's list, so the new url is visible through
     * getPhotos; the photo is marked as changed and then reloaded.
     */
    public void changeImage(String url, boolean isCompression) {
        if (mPhoto == null) {
            return;

        }
        mIsChangeImage = true;
        mPhoto.url = url;
        mPhoto.isUpdate = false;
        setImage();
    }

    @Override
    public void onErrorReLoad() {
        super.onErrorReLoad();
        if (mPhoto != null) {
            changeImage(mPhoto.url);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mImageView) {
            if (getActivity() != null) {
                getActivity().finish();
            }

        }
    }

    public void deleteImage() {
        if (mPhoto != null) {
            if (mPhoto.isDeleteApi) {
                // The server delete runs only for photos flagged isDeleteApi, using the photo type
                // and the id set by setId.
                mCardController.deleteImage(mPhoto.type, mId);
            }
        }
    }

    public boolean isChangePhoto() {
        return mIsChangeImage;
    }

    public String getType() {
        // The int type is returned as text; a Photo built with the no-argument constructor gives
        // "-1".
        return mPhoto.type + "";
    }

    public String getChangeUrl() {
        return mPhoto.url;
    }

    public interface OnImageRationListener {
        void onRation();
    }

    public PhotoViewPager.Photo getPhoto() {
        return mPhoto;
    }
}
