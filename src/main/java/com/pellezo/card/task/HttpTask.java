/*
 * Serves as a base for HTTP calls that build a CardService in the background and report the result
 * through handleOkStatusResult or handleBadStatusResult. Requests are started through
 * customExecute, which stores the request fields, skips the call when there is no network, and may
 * show a progress dialog. It also posts a 40-second timeout that cancels the task if it is still
 * running. Subclasses implement handleOkStatusResult and may override the failure hooks.
 */
package com.pellezo.card.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.network.CardService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import java.lang.ref.WeakReference;
import java.util.HashMap;

abstract public class HttpTask extends AsyncTask<HashMap<String, String>, Void, CardService> {
    public static final String TAG = "HttpTask";
    String url;
    String method;
    HashMap<String, String> params;
    ProgressDialog mDialog;
    /**
     * A weak reference keeps the task from holding the Activity. getContext and these calls can
     * therefore see null once the Activity is gone.
     */
    WeakReference<Activity> mContextRef;
    Handler myHandle;
    boolean showDialog;
    String format;

    public HttpTask(Activity context, boolean showDialog) {
        mContextRef = new WeakReference<Activity>(context);
        // Bound to the constructing thread's Looper, which is where the timeout runnable runs.
        myHandle = new Handler();
        this.showDialog = showDialog;
    }

    /**
     * doInBackground reads url, method and format from fields set here, so requests start through
     * this method rather than through execute.
     */
    public void customExecute(String url, String method, HashMap<String, String> params,
            String format) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.format = format;
        // When there is no connection, onNetworkUnavailable runs and the task is never executed.
        if (!Tool.hasInternet(mContextRef.get())) {
            onNetworkUnavailable();
        } else {
            if (showDialog) {
                // The dialog is created on first use and shown again on later calls.
                if (null == mDialog) {
                    mDialog = ProgressDialog.show(getContext(), "",
                            mContextRef.get().getString(R.string.later));
                } else {
                    mDialog.show();
                }
            }
            // cancel the request if it is still running after the timeout
            myHandle.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Fires after 40000 ms, or 40 seconds. Only a task still RUNNING is cancelled,
                    // while a finished task is left alone.
                    if (getStatus() == Status.RUNNING) {
                        cancel(true);
                        if (null != mDialog) {
                            mDialog.dismiss();
                        }
                        Context context = getContext();
                        if (null != context) {
                            ToastUtil.showImageToast(context,
                                    context.getString(R.string.network_isslow),
                                    R.drawable.toast_fail, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }, 40000);
            // The map passed here reaches doInBackground as params[0].
            super.execute(params);
        }
    }

    public Context getContext() {
        return mContextRef.get();
    }

    @Override
    protected CardService doInBackground(
            HashMap<String, String>... params) {
        // The CardService is built from the stored URL, method and format plus the request map,
        // and onPostExecute reads its error and status.
        return new CardService(
                this.url, params[0], this.method, format);
    }

    @Override
    protected void onPostExecute(CardService result) {
        Tool.dismissDialog(mContextRef.get(), mDialog);
        // Anything other than a non-null result with no error and status "0" is a failure. For
        // example, a status of "1" goes to handleBadStatusResult.
        if (null == result || null != result.getError()
                || !result.getResponseStatus().equals("0")) {
            handleBadStatusResult(result);
        } else {
            handleOkStatusResult(result);
        }
    };

    /**
     * By default this only logs the failure. Subclasses override it to react.
     */
    public void handleBadStatusResult(CardService result) {
        DebugLog.loge(TAG, "request failed :" + result.getResponseStatus()
                + " " + result.getMessage());

    }

    abstract public void handleOkStatusResult(CardService result);

    public void onNetworkUnavailable() {
        ToastUtil.showImageToast(mContextRef.get(),
                mContextRef.get().getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onCancelled() {
        Tool.dismissDialog(mContextRef.get(), mDialog);
    }

}
