package com.yn.framework.review;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yn.framework.manager.OnClickInterceptListener;
import com.yn.framework.review.manager.OnBackListener;

/**
 * LinearLayout that sends the request of its httpId (or opens its openActivity) when clicked,
 * under the control of its OnBackListener; see YNOperation.
 */
public class YNLinearLayout extends LinearLayout implements OnYNOperation {

    private final YNOperation mYNOperation;

    public YNLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mYNOperation = new YNOperation(this, attrs);
    }

    /**
     * Sends the view's request with values, the answer going to its OnBackListener.
     */
    public void startHttp(String[] values) {
        mYNOperation.startHttp(values);
    }

    @Override
    public void setOnBackListener(OnBackListener onBackListener) {
        mYNOperation.setOnBackListener(onBackListener);
    }

    @Override
    public void setOnClickInterceptListener(OnClickInterceptListener onClickInterceptListener) {
        mYNOperation.setOnClickInterceptListener(onClickInterceptListener);
    }

    @Override
    public void setYNOperation(OnYNOperation[] ynOperation) {
        mYNOperation.setYNOperation(ynOperation);
    }

    @Override
    public Object getData() {
        return mYNOperation.getData();
    }

    @Override
    public void setPosition(int position) {
        mYNOperation.setPosition(position);
    }

    @Override
    public void setData(Object data) {
        mYNOperation.setData(data);
    }

    @Override
    public int getType() {
        return mYNOperation.getType();
    }

    @Override
    public int getOnClick() {
        return mYNOperation.getOnClick();
    }

    @Override
    public OnYNOperation[] getYNOperation() {
        return mYNOperation.getYNOperation();
    }
}
