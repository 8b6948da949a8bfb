/*
 * Listens for incoming SMS broadcasts, finds the first message whose body contains a fixed marker
 * text, and passes a four-character code cut from that body to a listener. instance() creates the
 * receiver, attaches the listener and registers it on a context with a priority filter.
 * onReceive() then scans the broadcast's messages and calls getCode() on the first match.
 */
package com.yn.framework.system;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    private OnBackTextListener mOnBackTextListener;

    public void setOnBackTextListener(OnBackTextListener onBackTextListener) {
        mOnBackTextListener = onBackTextListener;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each entry in the "pdus" extra is the raw byte form of one message part, decoded below
        // with SmsMessage.createFromPdu.
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        if (pdus != null) {
            for (Object pdu : pdus) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                String body = message.getDisplayMessageBody();

                if (body.contains("名片王")) {
                    if (mOnBackTextListener != null) {
                        mOnBackTextListener.onBackText(getCode(body));
                    }
                    // Stops after the first matching message, so the listener is called at most
                    // once per broadcast, even when no listener is set.
                    break;
                }
            }
        }
    }

    public static String getCode(String text) {
        String codeStr = "";
        // If no full-width colon is present, indexOf returns -1, so indexStart becomes 0 and the
        // code is read from the start of the text.
        int indexStart = text.indexOf("：") + 1;

        if (indexStart + 4 > text.length()) {
            codeStr = "";
        } else {
            // For "code：1234 ok" this takes the four characters after the colon, "1234".
            codeStr = text.substring(indexStart, indexStart + 4);

            // A result that StringUtil.parseInt turns into 0, such as "0000", is dropped and an
            // empty string is returned.
            if (StringUtil.parseInt(codeStr) == 0) {
                codeStr = "";
            }
        }

        return codeStr;
    }

    /**
     * The receiver is registered on context, so the caller must unregister the returned instance.
     */
    public static SmsReceiver instance(Context context, OnBackTextListener onBackTextListener) {
        SmsReceiver receiver = new SmsReceiver();
        receiver.setOnBackTextListener(onBackTextListener);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(997);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        context.registerReceiver(receiver, filter);

        return receiver;
    }

    public interface OnBackTextListener {
        void onBackText(String code);
    }

}
