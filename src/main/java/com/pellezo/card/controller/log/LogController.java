/*
 * Collects the app's log files through LogManager, uploads the zip it gets back, and deletes the
 * local logs afterwards. uploadLog starts the chain, and LogManager answers through onLogFile.
 * onLogFile either reports that there is nothing to send or sends the upload request.
 * onLogLoadSuccess clears the files off the main thread and then notifies the listener on it.
 */
package com.pellezo.card.controller.log;

import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.util.manager.LogManager;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

public class LogController extends YNController implements LogManager.OnLogFileListener {
    private OnLogListener mOnLogListener;

    public LogController(YNCommonActivity context) {
        super(context);
    }

    public void uploadLog() {
        LogManager.getAllFile(this);
    }

    public void setOnLogListener(OnLogListener onLogListener) {
        this.mOnLogListener = onLogListener;
    }

    @Override
    public void onLogFile(String zip) {
        if (StringUtil.isEmpty(zip)) {
            // The callback is posted to the main looper so that the listener and the toast run on
            // the UI thread. In this empty case the toast appears only when a listener is set.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mOnLogListener != null) {
                        mOnLogListener.onLogSuccess();
                        ToastUtil.showNormalMessage("没有可以上传的日志");
                    }
                }
            });
        } else {
            this.mMethodObj = this;
            // The zip value is sent as the only parameter of the upload request.
            this.sendMessage(com.pellezo.card.R.array.jw_upload_log, new String[]{zip});
        }
    }

    public boolean isHaveLogFile() {
        return LogManager.isHaveLogFile();
    }

    public void onLogLoadSuccess(String break_points) {
        // The files are deleted in doInBackground, off the main thread. onPostExecute then runs
        // the listener and the toast on the main thread. The break_points argument is not used.
        new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LogManager.delAllFile();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (mOnLogListener != null) {
                    mOnLogListener.onLogSuccess();
                }
                // Unlike the empty case in onLogFile, this toast is shown whether or not a
                // listener is set.
                ToastUtil.showNormalMessage("上传日志成功");
            }
        }.executeOnExecutor();
    }

    public interface OnLogListener {
        public void onLogSuccess();
    }
}
