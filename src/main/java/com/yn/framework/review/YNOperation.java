package com.yn.framework.review;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.yn.framework.R;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.manager.OnClickInterceptListener;
import com.yn.framework.review.manager.OnBackListener;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.Arrays;

import java.util.Map;

/**
 * What a clickable YN view (YNTextView, YNLinearLayout) does, read from its YNView attributes (see
 * res/values/arrays_jw.xml). A click (onStartClick) asks the OnClickInterceptListener, then the
 * OnBackListener's checkParams and onItemClick, any of which can stop it by returning true; then
 * the view sends its request (httpId) with the listener's getHttpValue, the answer going to the
 * listener's onHttpSuccess or onHttpFail, or, without a request, opens its openActivity.
 */
class YNOperation implements OnYNOperation {

    private final View mView;
    private int mHttpId;
    private final String mOpenActivity;
    private final String mOpenExtras;
    private OnBackListener mOnBackListener;
    private OnClickInterceptListener mOnClickInterceptListener;
    private OnYNOperation[] mYNOperations;
    private Object mData;
    private int mPosition;

    YNOperation(View view, AttributeSet attrs) {
        mView = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.YNView);
        mHttpId = a.getResourceId(R.styleable.YNView_httpId, 0);
        mOpenActivity = a.getString(R.styleable.YNView_openActivity);
        mOpenExtras = a.getString(R.styleable.YNView_openExtras);
        a.recycle();
        listenIfActive();
    }

    /**
     * The view takes clicks once it has something to do on them.
     */
    private void listenIfActive() {
        if (mHttpId != 0 || mOpenActivity != null || mOnBackListener != null) {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStartClick();
                }
            });
        }
    }

    void setHttpId(int httpId) {
        mHttpId = httpId;
        listenIfActive();
    }

    int getHttpId() {
        return mHttpId;
    }

    void onStartClick() {
        if (mOnClickInterceptListener != null
                && mOnClickInterceptListener.onClickIntercept(mPosition, String.valueOf(mView.getTag()))) {
            return;
        }
        if (mOnBackListener != null && (mOnBackListener.checkParams()
                || mOnBackListener.onItemClick(mView, mPosition, getData()))) {
            return;
        }
        if (mHttpId != 0) {
            startHttp(mOnBackListener == null ? null : mOnBackListener.getHttpValue());
        } else if (mOpenActivity != null) {
            openActivity();
        }
    }

    /**
     * Sends the view's request with values; the answer goes to the OnBackListener and to the screen.
     */
    void startHttp(String[] values) {
        if (mHttpId == 0) {
            return;
        }
        Context context = mView.getContext();
        YNCommonActivity activity = context instanceof YNCommonActivity ? (YNCommonActivity) context : null;
        new YNController(activity).sendMessage(mView, mHttpId, values, mOnBackListener, mPosition);
    }

    private void openActivity() {
        Intent intent = new Intent();
        intent.setClassName(mView.getContext(), mOpenActivity);
        if (mOpenExtras != null && mOpenExtras.length() != 0) {
            Map<String, String> extras = Arrays.array(mOpenExtras);
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        mView.getContext().startActivity(intent);
    }

    @Override
    public void setOnBackListener(OnBackListener onBackListener) {
        mOnBackListener = onBackListener;
        listenIfActive();
    }

    @Override
    public void setOnClickInterceptListener(OnClickInterceptListener onClickInterceptListener) {
        mOnClickInterceptListener = onClickInterceptListener;
    }

    @Override
    public void setYNOperation(OnYNOperation[] ynOperation) {
        mYNOperations = ynOperation;
    }

    @Override
    public OnYNOperation[] getYNOperation() {
        return mYNOperations;
    }

    /**
     * The object set with setData, or the view itself.
     */
    @Override
    public Object getData() {
        return mData == null ? mView : mData;
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void setData(Object data) {
        mData = data;
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * The request a click sends, 0 for none.
     */
    @Override
    public int getOnClick() {
        return mHttpId;
    }
}
