/*
 * A floating panel for changing a card's head photo. It offers camera and album buttons and
 * previews the card's current remote photo. show(Card) stores the card, shows the window and, if
 * the card has a remote photo path, loads it as a 250dp square with a default avatar drawn while
 * loading. Every click closes the panel first. It then forwards camera or album choices to the
 * listener, or opens a photo viewer when the image is tapped and a remote photo exists.
 */
package com.pellezo.card.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.activity.util.SeePhotoActivity;
import com.pellezo.card.entity.Card;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class EditHeadFloatWindow extends FloatWindow implements View.OnClickListener {
    private ImageViewNetwork mImageView;
    protected OnChoosePhotoListener mOnChoosePhotoListener;
    private Card mCard;

    public EditHeadFloatWindow(Context context) {
        super(R.layout.float_edit_head, context);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        view.findViewById(R.id.camera).setOnClickListener(this);
        view.findViewById(R.id.photo).setOnClickListener(this);

        mImageView = (ImageViewNetwork) view.findViewById(R.id.imageView);
        mImageView.setOnClickListener(this);
    }

    public void show(Card card) {
        mCard = card;
        this.show();
        // Without a remote path no image task is set, so the view keeps whatever it already shows.
        if (!StringUtil.isEmpty(mCard.getPhotoRemotePath())) {
            // The same pixel size is used for both width and height of the request.
            int size = SystemUtil.dipTOpx(250);
            NetworkPhotoTask networkPhotoTask = mImageView.getNetworkPhotoTask(mCard.getPhotoRemotePath(), size, size);
            networkPhotoTask.startDrawId = R.drawable.d_touxiang;
            mImageView.setImageParams(networkPhotoTask);
        }
    }

    @Override
    public void onClick(View v) {
        close();
        switch (v.getId()) {
            case R.id.camera:
                //启动相机
                mOnChoosePhotoListener.onCamera();
                break;
            case R.id.photo:
                //启动相册
                mOnChoosePhotoListener.onPhoto();
                break;
            case R.id.imageView:
                //放大图片
                if (!StringUtil.isEmpty(mCard.getPhotoRemotePath())) {
                    // The stored context must be an Activity for this cast to succeed.
                    SeePhotoActivity.open((Activity) mContext, mCard.getPhotoRemotePath());
                }
                break;
        }
    }

    public void setOnChoosePhotoListener(OnChoosePhotoListener listener) {
        mOnChoosePhotoListener = listener;
    }

    public interface OnChoosePhotoListener {
        /**
         * 启动相机
         */
        void onCamera();

        /**
         * 启动相册
         */
        void onPhoto();
    }
}
