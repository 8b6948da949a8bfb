/*
 * Popup menu anchored to a view on the main screen, with entries for merging duplicate cards,
 * scanning a QR code and exporting cards. show() draws a white rounded background with a triangle
 * toward the clicked view through LayoutDrawIconBackground. It also refreshes the red dot that
 * marks found duplicates. Each click acts on one entry and then closes the window.
 */
package com.pellezo.card.dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.home.CardExportActivity;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.util.ScoreUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.view.LayoutDrawIconBackground;

/**
 * 主页右上角功能菜单
 *
 */
public class MainRightMenuFunctionFloatWindow extends
        FloatWindow implements View.OnClickListener {
    private View.OnClickListener mOnClickListener;
    private View mRedView;
    private MainActivity mActivity;
    /**
     * Declared but not used here; show() builds a new Params object each time.
     */
    private LayoutDrawIconBackground.Params mParams;
    private LayoutDrawIconBackground mLayoutDrawIconBackground;

    public MainRightMenuFunctionFloatWindow(View.OnClickListener listener, MainActivity activity) {
        super(R.layout.float_window_main_menu_function, activity,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOnClickListener = listener;
        mActivity = activity;
        mLayoutDrawIconBackground = new LayoutDrawIconBackground();
    }

    @Override
    public void show(View clickView) {
        super.show(clickView);
        // Styling is rebuilt on every show: a white background and a right margin of 10 applied to
        // the content's "layout" view.
        LayoutDrawIconBackground.Params params = new LayoutDrawIconBackground.Params();
        params.bgColor= Color.WHITE;
        params.marginRight= 10;
        View controlView = getContextView().findViewById(R.id.layout);
        mLayoutDrawIconBackground.setParams(params).setWhitTriangleRadioRoundRectListenerBg(clickView, controlView);
        // Refreshed on each show because the duplicate count can change between openings.
        showRedView();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        contentView.findViewById(R.id.sameCard).setOnClickListener(this);
        contentView.findViewById(R.id.sao).setOnClickListener(this);
        contentView.findViewById(R.id.exportCard).setOnClickListener(this);
        mRedView = contentView.findViewById(R.id.sameCardRedPoint);
        // mRedView is null until initView runs, which is why showRedView checks it before use.
        showRedView();
    }

    private void showRedView() {
        if (mRedView != null && mActivity != null) {
            // The dot is visible only when FindSameCardThread has counted at least one duplicate
            // card.
            mRedView.setVisibility(FindSameCardThread.getSameCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sao:
                CameraActivity.openOnlyQR(mActivity);
                break;
            case R.id.exportCard:
                // Export opens only when the current card count is non-zero; otherwise a toast
                // asks the user to add a card first.
                if (ScoreUtil.getNowCardNum() != 0) {
                    CardExportActivity.open(mActivity);
                } else {
                    ToastUtil.showNormalMessage("请先添加名片");
                }
                break;
            case R.id.sameCard:
                MobclickAgent.onEvent(mContext, "HOME_FIND_SAME");
                // While the duplicate finder thread exists and reports isFind() as true, a toast
                // asks the user to wait instead of opening the merge screen.
                if (null != FindSameCardThread.FIND_SAME_CARD_THREAD && FindSameCardThread.FIND_SAME_CARD_THREAD.isFind()) {
                    ToastUtil.showNormalMessage("正在计算重复名片，请稍后");
                } else {
                    CombineSameCardNewActivity.open(mActivity, false);
                }
                break;
            default:
                break;
        }
        // Closes the menu after every click, including ids not handled above.
        close();
    }
}
