/*
 * Shows a share panel anchored to the bottom of the screen and reports the chosen entry to a
 * listener. Which buttons appear depends on a share type and on which messaging apps are
 * installed. show fills three parallel arrays for the type (icons, labels, analytics event keys),
 * builds a cell for each visible icon in rows of four, then opens a FloatWindow. A click finds the
 * cell's icon in the array, logs the event for that index, closes the window and passes the index
 * on.
 */
package com.pellezo.card.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.system.SystemUtil;

public class ShareFloatWindow implements View.OnClickListener {
    /**
     * Share types accepted by show. Each one selects a different icon set and order, so the same
     * index means a different target for each type.
     */
    public static final int MY_CARD_SHARE = 0;
    public static final int SHARE_CARD_LIST = 1;
    public static final int MY_CARD_SHARE_MAIN_CARD = 2;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Parallel arrays filled by setId. Entry i of mDrawableId, mTextViewId and mUmengKey describe
     * the same target, and i is the value passed to onShare.
     */
    private int[] mDrawableId, mTextViewId;
    private OnShareListener mOnShareListener;
    private FloatWindow mFloatWindow;
    private String[] mUmengKey;

    public ShareFloatWindow(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Each call inflates a new panel and replaces mFloatWindow and mOnShareListener. setId must
     * run before initView because initView reads the arrays. A type other than the three constants
     * leaves the arrays as an earlier call set them; on a first call they are null and initView
     * throws a NullPointerException.
     */
    public void show(int type, OnShareListener listener) {
        View v = mLayoutInflater.inflate(R.layout.float_view_share, null);
        setId(type);
        initView(v);
        mFloatWindow = new FloatWindow(v, mContext, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mFloatWindow.setTheme(R.style.jw_share_score_float);
        mOnShareListener = listener;
        mFloatWindow.show();
    }

    /**
     * Sets all three arrays together so their lengths match for each type: four entries for
     * MY_CARD_SHARE and SHARE_CARD_LIST, five for MY_CARD_SHARE_MAIN_CARD.
     */
    private void setId(int type) {
        if (type == MY_CARD_SHARE) {
            mDrawableId = new int[]{R.drawable.jw_share_wei_friends, R.drawable.jw_share_qq,
                    R.drawable.jw_share_mail, R.drawable.jw_share_link};
            mTextViewId = new int[]{R.string.weixin_circle,
                    R.string.jw_qq_friend, R.string.group_email, R.string.jw_copy_link};
            mUmengKey = new String[]{"WEI_CHAT_SHARE", "QQ_SHARE", "EMAIL_SHARE", "COPY_LINK"};
        } else if (type == SHARE_CARD_LIST) {
            mDrawableId = new int[]{R.drawable.jw_share_weichat, R.drawable.jw_share_qq, R.drawable.jw_share_sms, R.drawable.jw_share_mail};
            mTextViewId = new int[]{R.string.weixin, R.string.jw_qq_share, R.string.jw_sms_share, R.string.jw_email_share};
            mUmengKey = new String[]{"WEI_CHAT_SHARE", "QQ_SHARE", "EMAIL_SHARE", "COPY_LINK"};
        } else if (type == MY_CARD_SHARE_MAIN_CARD) {
            mDrawableId = new int[]{R.drawable.jw_share_weichat, R.drawable.jw_share_sms, R.drawable.jw_share_wei_friends,
                    R.drawable.jw_share_qq, R.drawable.jw_share_mail};
            mTextViewId = new int[]{R.string.jw_wei_chat_share,
                    R.string.jw_sms_share, R.string.weixin_circle_share, R.string.jw_qq_share, R.string.jw_email_share};
            mUmengKey = new String[]{"WEI_CHAT_SHARE", "QQ_SHARE", "QQ_SHARE", "EMAIL_SHARE", "EMAIL_SHARE"};
        }
    }

    /**
     * v must be a ViewGroup whose children are the rows. Each visible entry gets weight 1 with
     * zero width, so the cells split a row evenly. Example: MY_CARD_SHARE_MAIN_CARD without QQ
     * installed gives cells for indexes 0, 1, 2 and 4, filling row 0 with no padding; with QQ it
     * gives five cells, and the fifth goes to row 1.
     */
    protected void initView(View v) {
        ViewGroup viewGroup = (ViewGroup) v;
        int cellCount = 0;
        for (int i = 0; i < mDrawableId.length; i++) {
            // WeChat icons appear only when SystemUtil.isPackage reports com.tencent.mm. Otherwise
            // the third branch excludes them as well, so the entry is skipped. The QQ branch below
            // works the same way with com.tencent.mobileqq. All other icons are always shown.
            if ((mDrawableId[i] == R.drawable.jw_share_wei_friends || mDrawableId[i] == R.drawable.jw_share_weichat) && SystemUtil.isPackage("com.tencent.mm", true)) {
                View view = mLayoutInflater.inflate(R.layout.item_view_share, null);
                ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
                iconImg.setImageResource(mDrawableId[i]);
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(mTextViewId[i]);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                // cellCount / 4 picks the row for the next cell: cells 0–3 go in row 0, cells 4–7
                // in row 1. The layout must have enough row children for the number
                // of visible entries.
                ViewGroup row = (ViewGroup) viewGroup.getChildAt(cellCount / 4);
                row.addView(view, layoutParams);
                view.setOnClickListener(this);
                // onClick looks up the entry's index by this icon id, so two entries of one type
                // must not share an icon.
                view.setTag(mDrawableId[i]);
                cellCount++;
            } else if (mDrawableId[i] == R.drawable.jw_share_qq && SystemUtil.isPackage("com.tencent.mobileqq", true)) {
                View view = mLayoutInflater.inflate(R.layout.item_view_share, null);
                ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
                iconImg.setImageResource(mDrawableId[i]);
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(mTextViewId[i]);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                ViewGroup row = (ViewGroup) viewGroup.getChildAt(cellCount / 4);
                row.addView(view, layoutParams);
                view.setOnClickListener(this);
                view.setTag(mDrawableId[i]);
                cellCount++;
            } else if (mDrawableId[i] != R.drawable.jw_share_wei_friends && mDrawableId[i] != R.drawable.jw_share_qq && mDrawableId[i] != R.drawable.jw_share_weichat) {
                View view = mLayoutInflater.inflate(R.layout.item_view_share, null);
                ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
                iconImg.setImageResource(mDrawableId[i]);
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(mTextViewId[i]);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                ViewGroup row = (ViewGroup) viewGroup.getChildAt(cellCount / 4);
                row.addView(view, layoutParams);
                view.setOnClickListener(this);
                view.setTag(mDrawableId[i]);
                cellCount++;
            }
        }
        // pad the last row with empty cells so it always holds four items
        int cellsInLastRow = cellCount % 4;
        if (cellsInLastRow != 0) {
            // cellCount is not incremented here, so every blank cell lands in the same last row.
            // For example, 5 visible entries give cellsInLastRow 1, so 3 blanks are added to row 1.
            for (int j = cellsInLastRow; j < 4; j++) {
                // Blank cells get no tag and no click listener; they only take up width.
                View view = mLayoutInflater.inflate(R.layout.item_view_share, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                ViewGroup row = (ViewGroup) viewGroup.getChildAt(cellCount / 4);
                row.addView(view, layoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The unboxed tag is compared with each icon id. The reported index is the position in the
        // full array, not among visible cells, so hidden entries never shift it.
        for (int i = 0; i < mDrawableId.length; i++) {
            if (mDrawableId[i] == (Integer) v.getTag()) {
                // The analytics event is sent even with no listener set. The window is closed and
                // the loop ends only when a listener exists.
                MobclickAgent.onEvent(mContext, mUmengKey[i]);
                if (mOnShareListener != null) {
                    mFloatWindow.close();
                    mOnShareListener.onShare(i);
                    break;
                }
            }
        }
    }

    /**
     * which is the index of the chosen entry in the array for the type passed to show.
     */
    public interface OnShareListener {
        public void onShare(int which);
    }

}
