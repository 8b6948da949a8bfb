package com.pellezo.card.service;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.pellezo.card.tool.DebugLog;
import com.yn.framework.system.ContextManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库（注册在 content://sms 上）：收到新短信时，从最新一条收件箱短信中取出验证码
 * （4 到 6 位数字），在构造时给的 Handler 线程上交给 VerifyStatusListener。
 * 只看两分钟内收到的短信，同一条短信只报告一次。
 */
public class SmsObserver extends ContentObserver {

    public interface VerifyStatusListener {
        void onReceived(String code);
    }

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    private static final long MAX_AGE = 2 * 60 * 1000;
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private final Handler mHandler;
    private final VerifyStatusListener mListener;
    private long mLastSmsId = -1;

    public SmsObserver(Handler handler, VerifyStatusListener listener) {
        super(handler);
        mHandler = handler;
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = ContextManager.getContext().getContentResolver().query(SMS_INBOX,
                    new String[] { "_id", "body", "date" }, "date>?",
                    new String[] { String.valueOf(System.currentTimeMillis() - MAX_AGE) },
                    "date desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            String body = cursor.getString(1);
            if (id == mLastSmsId || body == null) {
                return;
            }
            Matcher matcher = CODE.matcher(body);
            if (matcher.find()) {
                mLastSmsId = id;
                final String code = matcher.group(1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onReceived(code);
                    }
                });
            }
        } catch (Exception e) {
            // no permission to read SMS
            DebugLog.logd("SmsObserver", "read sms", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
