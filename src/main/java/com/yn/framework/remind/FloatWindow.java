package com.yn.framework.remind;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yn.framework.system.SystemUtil;

/**
 * A window floating over the current activity: a layout (or a given view) shown at a gravity of
 * the screen, or dropped down from a view. A touch outside closes it. The content view is made on
 * the first show, and initView is then called once with it, so subclasses look up their views
 * there. The context must be, or wrap, an Activity.
 */
public class FloatWindow {

    protected Context mContext;
    private int mLayoutId;
    private View mView;
    private int mWidth;
    private int mHeight;
    private int mGravity;
    private int mAnimationStyle = -1;
    private PopupWindow mPopupWindow;
    private OnDismissListener mOnDismissListener;

    /**
     * Full width, as high as its content, at the bottom of the screen.
     */
    public FloatWindow(int layoutId, Context context) {
        this(layoutId, context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public FloatWindow(int layoutId, Context context, int width, int height) {
        this(layoutId, context, width, height, Gravity.BOTTOM);
    }

    public FloatWindow(int layoutId, Context context, int width, int height, int gravity) {
        mLayoutId = layoutId;
        mContext = context;
        mWidth = width;
        mHeight = height;
        mGravity = gravity;
    }

    public FloatWindow(View view, Context context, int width, int height, int gravity) {
        this(0, context, width, height, gravity);
        mView = view;
    }

    /**
     * As large as the view's content.
     */
    public FloatWindow(View view, Context context, int gravity) {
        this(view, context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }

    /**
     * Called once, on the first show, with the content view.
     */
    protected void initView(View contentView) {
    }

    /**
     * The content view; makes it (and calls initView) if no show has yet.
     */
    public View getContextView() {
        return getPopupWindow().getContentView();
    }

    /**
     * A style with android:windowEnterAnimation / windowExitAnimation for showing and closing.
     */
    public void setTheme(int style) {
        mAnimationStyle = style;
        if (mPopupWindow != null) {
            mPopupWindow.setAnimationStyle(style);
        }
    }

    public void setOnDismissionListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    private PopupWindow getPopupWindow() {
        if (mPopupWindow == null) {
            View view = mView != null ? mView : LayoutInflater.from(mContext).inflate(mLayoutId, null);
            mPopupWindow = new PopupWindow(view, mWidth, mHeight, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            if (mAnimationStyle != -1) {
                mPopupWindow.setAnimationStyle(mAnimationStyle);
            }
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mOnDismissListener != null) {
                        mOnDismissListener.onDismiss();
                    }
                }
            });
            initView(view);
        }
        return mPopupWindow;
    }

    private Activity getActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Shows the window at its gravity over the activity's window.
     */
    public void show() {
        Activity activity = getActivity();
        if (activity == null) {
            SystemUtil.printlnInfo("FloatWindow needs an Activity context to show");
            return;
        }
        PopupWindow window = getPopupWindow();
        if (!window.isShowing()) {
            window.showAtLocation(activity.getWindow().getDecorView(), mGravity, 0, 0);
        }
    }

    /**
     * Shows the window just below sourceView, right edges lined up.
     */
    public void show(View sourceView) {
        PopupWindow window = getPopupWindow();
        if (!window.isShowing()) {
            window.showAsDropDown(sourceView, 0, 0, Gravity.END);
        }
    }

    public void close() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
