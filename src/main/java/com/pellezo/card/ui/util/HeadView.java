/*
 * Shows a person's avatar as a rounded network photo. When there is no usable photo path it shows
 * the first character of a name, and when the name is empty too it shows the bare image view. The
 * card and name setters first hide both child views and then show one of them, and mIsHead records
 * whether the photo branch was taken. The three-argument boolean setHeadImage is the shared core
 * that these setters call before falling back.
 */
package com.pellezo.card.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.tool.CardTool;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class HeadView extends LinearLayout {
    private YNImageView mImageView;
    private TextView mNameTextView;
    private Card mCard;
    private boolean mIsHead = false;

    public HeadView(Context context) {
        super(context);
        initView();
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors inflate the layout.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_head, this);
        mImageView = ((YNImageView) findViewById(R.id.user_image_s));
        mNameTextView = (TextView) findViewById(R.id.user_image_tv);
    }

    /**
     * height and width arrive in that order but are passed to setHeadImage as width then height,
     * both in dp. The card is kept for getHeadPhotoUrl even when its photo is not used.
     */
    public void setCard(Card card, int height, int width) {
        mImageView.setVisibility(View.GONE);
        mNameTextView.setVisibility(View.GONE);
        mCard = card;
        // Example: with no photo path and name "Lee" the view shows "L"; with an empty name the
        // bare image view is shown instead.
        if (!setHeadImage(card.getPhotoRemotePath(), width, height)) {
            String name = CardTool.getPersonCardName(card);
            if (!StringUtil.isEmpty(name)) {
                mNameTextView.setText(name.substring(0, 1));
                mNameTextView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
            mIsHead = false;
        }
    }

    public boolean setHeadImage(String photoRemotePath, int width, int height) {
        // An empty path, or one containing this fixed fragment, counts as no photo, so the caller
        // falls back to the name letter.
        if (StringUtil.isEmpty(photoRemotePath) || photoRemotePath.contains("industry_head/headpic/touxiang")) {
            return false;
        }
        NetworkPhotoTask networkPhotoTask = NetworkPhotoTask.build();
        // Sizes are given in dp and converted to pixels; the loaded image is rounded and shows
        // d_touxiang until the download arrives.
        networkPhotoTask.height = SystemUtil.dipTOpx(height);
        networkPhotoTask.width = SystemUtil.dipTOpx(width);
        networkPhotoTask.url = photoRemotePath;
        networkPhotoTask.isSetRounded = true;
        networkPhotoTask.startDrawId = R.drawable.d_touxiang;
        mImageView.setImageParams(networkPhotoTask);
        mImageView.setVisibility(View.VISIBLE);
        mIsHead = true;
        return true;
    }

    public void setHeadImage(String url, String name, int width, int height) {
        mImageView.setVisibility(View.GONE);
        mNameTextView.setVisibility(View.GONE);
        if (!setHeadImage(url, width, height)) {
            if (!StringUtil.isEmpty(name)) {
                mNameTextView.setText(name.substring(0, 1));
                mNameTextView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
            mIsHead = false;
        }
    }

    public void setHeadImage(String url, String name, int textSize, int width, int height) {
        mImageView.setVisibility(View.GONE);
        mNameTextView.setVisibility(View.GONE);
        if (!setHeadImage(url, width, height)) {
            if (!StringUtil.isEmpty(name)) {
                mNameTextView.setText(name.substring(0, 1));
                // The text size applies only in the name branch; when a photo is shown, the
                // previous size is left unchanged.
                mNameTextView.setTextSize(textSize);
                mNameTextView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
            mIsHead = false;
        }
    }

    /**
     * mIsHead is left as it was, so isHead still reflects the last photo-or-name choice.
     */
    public void setImageResource(int id) {
        mNameTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(id);
    }

    /**
     * Returns "" when setCard has never been called, even if a photo was set through setHeadImage.
     */
    public String getHeadPhotoUrl() {
        return mCard != null ? mCard.getPhotoRemotePath() : "";
    }

    public boolean isHead() {
        return mIsHead;
    }
}
