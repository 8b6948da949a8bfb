/*
 * Shows a splash advertisement with a three-second countdown ring. The AdBean comes from the
 * "info" argument, and its picture loads at full screen size without using the cache. A Handler
 * message 0 advances the ring every 100 ms. When the ring fills, or when the user taps the ring or
 * the close button, the fragment opens the main tab screen if a user id is stored, or the login
 * screen otherwise, and then finishes the activity. Tapping the picture opens its link in a
 * browser when the link is not empty.
 */
package com.pellezo.card.fragment.advertisement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.model.advertisement.AdBean;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.SystemUtil;

public class AdvertisementFragment extends Fragment implements View.OnClickListener {

    private YNImageView mImageView;
    private ImageView mClose;
    private RoundProgressBar mRoundProgress;
    /**
     * The ring's maximum is MAX_SECOND * 1000, which is 3000 for the value 3.
     */
    private  static int MAX_SECOND = 3;
    /**
     * mSeconds counts 100 ms ticks, not seconds. Each tick sets the progress to mSeconds * 100
     * using the value before the increment. The first tick gives 0, and the 31st gives 3000 after
     * 30 delays of 100 ms, which is about three seconds.
     */
    private int mSeconds = 0;
    private AdBean mBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertisement,null);
        mImageView = (YNImageView) view.findViewById(R.id.image);
        mClose = (ImageView) view.findViewById(R.id.close);
        mRoundProgress = (RoundProgressBar) view.findViewById(R.id.roundprogress);

        // getBean must run before initView, because initView uses mBean and skips loading the
        // image when it is null.
        getBean();
        initView();

        mRoundProgress.setMax(MAX_SECOND * 1000);
        mRoundProgress.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mImageView.setOnClickListener(this);

        // Sending the message right away starts the countdown as soon as the view exists.
        mHandler.sendEmptyMessage(0);

        return view;
    }

    private void getBean(){
        Bundle bundle = getArguments();
        if (bundle != null)
            mBean = (AdBean) bundle.getSerializable("info");
    }

    private void initView(){
        if (mBean != null){
            NetworkPhotoTask imageTask = NetworkPhotoTask.build();
            imageTask.url = mBean.getAdvPic();
            // Index 1 of the screen size array is used as the height and index 0 as the width.
            imageTask.height = SystemUtil.getPhoneScreenWH(getContext())[1];
            imageTask.width = SystemUtil.getPhoneScreenWH(getContext())[0];
            imageTask.isGetImageFromCache = false;
            mImageView.setImageParams(imageTask);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image:
                if (mBean != null && !TextUtils.isEmpty(mBean.getAdvPicLink())){
                    SystemUtil.startBrowser(getActivity(), mBean.getAdvPicLink());
                }
                break;
            case R.id.close:
            case R.id.roundprogress:
                // Removing any pending tick stops the countdown from firing again after this
                // navigation starts; a manual tap and the automatic performClick both come through
                // here.
                mHandler.removeMessages(0);
                Intent intent = new Intent();
                // A stored id of "0" means no user is logged in, so login is shown; only the
                // logged-in path records the Umeng login event.
                if (!TextUtils.equals("0",UserSharePreferences.getId())){
                    intent.setClass(getActivity(), NavigatTabActivity.class);
                    MobclickAgent.onEvent(getActivity(), UmengKey.LOGIN_SUCCESS);
                } else {
                    intent.setClass(getActivity(),LoginActivity.class);
                    intent.putExtra("from_transitional",false);
                    intent.putExtra("isClose",true);
                }

                getActivity().startActivity(intent);
                // Finishing the activity takes the advertisement off the back stack, so Back does
                // not return to it.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pending ticks are cleared so the handler never updates mRoundProgress or clicks it after
        // the view is gone.
        mHandler.removeMessages(0);
        super.onDestroyView();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment, so
     * ticks run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    mRoundProgress.setProgress(mSeconds++ * 100);
                    if(mRoundProgress.getProgress()>=mRoundProgress.getMax()){
                        // performClick sends the tap to onClick with the ring's id, which takes
                        // the same path as a manual tap on it.
                        mRoundProgress.performClick();
                    }else{
                        mHandler.sendEmptyMessageDelayed(0, 100);
                    }

                    break;

                default:
                    break;
            }
        }

    };
}
