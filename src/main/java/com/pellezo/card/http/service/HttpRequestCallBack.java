package com.pellezo.card.http.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.http.model.BaseResponse;

/**
 * HttpServiceHelper 请求的回调，所有方法都在主线程调用。
 * 顺序：onPreStart → (onSuccessReceive | onFailureReceive | onIoError | onServerError) → onFinally；
 * 没有网络时只调用 onNetWorkInvalid 和 onFinally。
 * showDialog 为 true 且 context 是 Activity 时，请求期间显示 onCreateDialog() 给出的对话框；
 * showError 为 true 时，默认的失败处理用 Toast 提示错误。
 */
public abstract class HttpRequestCallBack<T extends BaseResponse> {

    private Context mContext;
    private boolean mShowDialog;
    private boolean mShowError;
    private Dialog mDialog;

    public HttpRequestCallBack(Context context, boolean showDialog, boolean showError) {
        mContext = context;
        mShowDialog = showDialog;
        mShowError = showError;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 请求发出前调用
     */
    public void onPreStart() {
        if (mShowDialog && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mDialog = onCreateDialog();
            if (mDialog != null) {
                mDialog.show();
            }
        }
    }

    /**
     * 请求期间显示的对话框，默认是一个 ProgressDialog
     */
    public Dialog onCreateDialog() {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage(mContext.getString(R.string.loading));
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * 服务器返回 status 为 "0"
     */
    public abstract void onSuccessReceive(T resultData);

    /**
     * 服务器返回了其他 status
     */
    public void onFailureReceive(T resultData) {
        if (mShowError && resultData != null && !TextUtils.isEmpty(resultData.getMessage())) {
            showError(resultData.getMessage());
        }
    }

    /**
     * 网络读写失败
     */
    public void onIoError(Exception error) {
        if (mShowError) {
            showError(mContext.getString(R.string.network_isslow));
        }
    }

    /**
     * 服务器的回答无法使用（HTTP 错误或不是期望的 JSON）
     */
    public void onServerError(Exception error) {
        if (mShowError) {
            showError(mContext.getString(R.string.network_isslow));
        }
    }

    /**
     * 没有可用的网络，请求没有发出
     */
    public void onNetWorkInvalid() {
        if (mShowError) {
            showError(mContext.getString(R.string.networkUnavailable));
        }
    }

    /**
     * 每个请求最后调用
     */
    public void onFinally() {
        disMissDialog();
    }

    /**
     * 关闭请求期间的对话框（回调里可提前关闭）
     */
    public void disMissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    private void showError(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
