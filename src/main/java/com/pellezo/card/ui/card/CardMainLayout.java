package com.pellezo.card.ui.card;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pellezo.card.ImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.util.SeePhotoActivity;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.yn.framework.data.JSON;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The card detail body: the card pictures (R.id.headLayout, front and back side by side) above the
 * card's list. The picture strip is low while collapsed and as high as a card (width x 0.6) while
 * expanded; a tap on the strip's free space (scrollAuto) or pulling the list down from its top
 * opens it, pushing it up closes it. A tap on a picture opens it in SeePhotoActivity (to retake,
 * turn or delete when pictures may be changed); a card without pictures may get one shot.
 */
public class CardMainLayout extends LinearLayout {
    private static final float CARD_RATIO = 0.6f;

    private ListView mListView;
    private ViewGroup mHeadLayout;
    private LinearLayout mPictureLayout;
    private final List<ImageViewNetwork> mPictureViews = new ArrayList<ImageViewNetwork>();
    private Card mCard;
    private List<String> mUrls = new ArrayList<String>();
    private boolean mChangeImage = true;
    private boolean mIsPull = true;
    private boolean mIsExpand = false;
    private boolean mIsDragMove = false;
    private int mCollapsedHeight;
    private int mExpandedHeight;
    private float mDownY;
    private int mDownHeight;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public CardMainLayout(Context context) {
        this(context, null);
    }

    public CardMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Takes the card list and fills the picture strip (R.id.headLayout).
     */
    public void init(ListView listView) {
        mListView = listView;
        mHeadLayout = (ViewGroup) findViewById(R.id.headLayout);
        mPictureLayout = new LinearLayout(getContext());
        mPictureLayout.setOrientation(HORIZONTAL);
        mHeadLayout.addView(mPictureLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        changeHeadSize();
    }

    /**
     * false: the pictures are only shown, never changed (a card seen from the merge screens).
     */
    public void setChangeImage(boolean changeImage) {
        mChangeImage = changeImage;
    }

    /**
     * Whether the card's pictures may be changed now: allowed here and the card already has its
     * server id (a card still being recognised or uploaded has not).
     */
    public boolean isEditImage() {
        return mChangeImage && mCard != null && mCard.isAsyData();
    }

    /**
     * false stops pulling the list down to open the pictures (the user's own card).
     */
    public void setPull(boolean isPull) {
        mIsPull = isPull;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    /**
     * True while a drag is resizing the pictures; the list rows then ignore long presses.
     */
    public boolean isDragMove() {
        return mIsDragMove;
    }

    /**
     * Works the strip's heights out from the current width (called again once the window has its
     * size).
     */
    public void changeHeadSize() {
        if (mHeadLayout == null) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mExpandedHeight = (int) (width * CARD_RATIO);
        mCollapsedHeight = mExpandedHeight / 3;
        setHeadHeight(mIsExpand ? mExpandedHeight : mCollapsedHeight);
    }

    public void setCard(Card card, boolean isShow) {
        mCard = card;
        mUrls = new ArrayList<String>();
        if (!StringUtil.isEmpty(card.picUrl)) {
            mUrls.add(card.picUrl);
        }
        if (!StringUtil.isEmpty(card.backPicUrl)) {
            mUrls.add(card.backPicUrl);
        }
        if (mHeadLayout != null) {
            mHeadLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the pictures of the card given to setCard.
     */
    public void setHeadViewPager() {
        if (mPictureLayout == null) {
            return;
        }
        mPictureLayout.removeAllViews();
        mPictureViews.clear();
        if (mUrls.isEmpty()) {
            ImageView empty = new ImageView(getContext());
            empty.setImageResource(R.drawable.d_touxiang);
            empty.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            empty.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A card without pictures may get its front shot; the result comes back to the
                    // screen as "url" (upDataCardPhoto).
                    if (isEditImage() && getContext() instanceof Activity) {
                        ImageActivity.open((Activity) getContext());
                    } else {
                        scrollAuto();
                    }
                }
            });
            mPictureLayout.addView(empty, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            return;
        }
        for (int i = 0; i < mUrls.size(); i++) {
            final int index = i;
            ImageViewNetwork imageView = new ImageViewNetwork(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicture(index);
                }
            });
            mPictureLayout.addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mPictureViews.add(imageView);
            loadPicture(imageView, mUrls.get(i));
        }
    }

    private void loadPicture(ImageViewNetwork imageView, String url) {
        int width = getResources().getDisplayMetrics().widthPixels;
        NetworkPhotoTask task = imageView.getNetworkPhotoTask(url, width, (int) (width * CARD_RATIO));
        if (StringUtil.isLocalFile(url)) {
            task.url = null;
            task.fileName = url;
            task.isGetImageFromSdCard = true;
        }
        task.startDrawId = R.drawable.d_touxiang;
        imageView.setImageParams(task);
    }

    private void openPicture(int index) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        if (isEditImage()) {
            // The front is page 0 and the back page 1 only when both exist.
            int selectIndex = StringUtil.isEmpty(mCard.picUrl) ? 0 : index;
            SeePhotoActivity.openEditImage(activity, mCard, selectIndex);
        } else {
            SeePhotoActivity.open(activity, -1, "", index, mUrls.toArray(new String[mUrls.size()]));
        }
    }

    /**
     * A new front picture shot for this card (a local file): shown at once and uploaded as the
     * card's front.
     */
    public void upDataCardPhoto(final String url) {
        if (mCard == null || StringUtil.isEmpty(url)) {
            return;
        }
        new CardController(getContext()).updateCardImage(url, 1, mCard.cardID, true,
                new CardController.OnUpDateCardListener() {
                    @Override
                    public void updateSuccess(String remoteUrl) {
                        if (!StringUtil.isEmpty(remoteUrl)) {
                            mCard.picUrl = remoteUrl;
                        }
                    }
                });
        mCard.picUrl = url;
        setCard(mCard, true);
        setHeadViewPager();
    }

    /**
     * SeePhotoActivity came back with "change": {"1": front url, "2": back url} after pictures were
     * retaken, turned or deleted.
     */
    public void setHeadViewPage(Intent intent) {
        String change = intent.getStringExtra("change");
        if (mCard == null || StringUtil.isEmpty(change)) {
            return;
        }
        JSON json = new JSON(change);
        mCard.picUrl = json.getString("1");
        mCard.backPicUrl = json.getString("2");
        setCard(mCard, true);
        setHeadViewPager();
    }

    /**
     * Opens the pictures when closed and closes them when open, animated.
     */
    public void scrollAuto() {
        mIsExpand = !mIsExpand;
        animateHeadTo(mIsExpand ? mExpandedHeight : mCollapsedHeight);
    }

    private void animateHeadTo(int height) {
        if (mHeadLayout == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mHeadLayout.getLayoutParams().height, height);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeadHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setHeadHeight(int height) {
        ViewGroup.LayoutParams params = mHeadLayout.getLayoutParams();
        params.height = height;
        mHeadLayout.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHeadLayout == null || mListView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownHeight = mHeadLayout.getLayoutParams().height;
                mIsDragMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Down opens while the list is at its top (and pulling is allowed); up closes an
                // open strip.
                if (Math.abs(dy) > mTouchSlop && ((dy > 0 && mIsPull && isListAtTop() && !mIsExpand)
                        || (dy < 0 && mIsExpand))) {
                    mIsDragMove = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsDragMove) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int height = mDownHeight + (int) (event.getY() - mDownY);
                setHeadHeight(Math.max(mCollapsedHeight, Math.min(mExpandedHeight, height)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past the middle the strip snaps open, else closed.
                int current = mHeadLayout.getLayoutParams().height;
                mIsExpand = current > (mCollapsedHeight + mExpandedHeight) / 2;
                animateHeadTo(mIsExpand ? mExpandedHeight : mCollapsedHeight);
                mIsDragMove = false;
                break;
        }
        return true;
    }

    private boolean isListAtTop() {
        if (mListView.getChildCount() == 0) {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0;
    }
}
