package com.yn.framework.review;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yn.framework.manager.OnClickInterceptListener;
import com.yn.framework.review.manager.OnBackListener;

/**
 * TextView button that sends the request of its httpId (or opens its openActivity) when clicked,
 * under the control of its OnBackListener; see YNOperation.
 */
public class YNTextView extends TextView implements OnYNOperation {

    private final YNOperation mYNOperation;

    public YNTextView(Context context) {
        this(context, null);
    }

    public YNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mYNOperation = new YNOperation(this, attrs);
    }

    public void setHttpId(int httpId) {
        mYNOperation.setHttpId(httpId);
    }

    /**
     * The request array this view sends, 0 for none.
     */
    public int getHttpId() {
        return mYNOperation.getHttpId();
    }

    /**
     * Handles a click as if the user had tapped the view.
     */
    public void onStartClick() {
        mYNOperation.onStartClick();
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
