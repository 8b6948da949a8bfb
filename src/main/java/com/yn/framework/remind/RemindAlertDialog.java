package com.yn.framework.remind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * A prompt with a title, a message and one to three buttons. The listener hears the clicked
 * button by its place, left to right: with three buttons 0, 1, 2; with two 0 and 2; a single
 * button is 2. A click closes the dialog.
 */
public class RemindAlertDialog {

    public Context mContext;
    private AlertDialog mDialog;
    private String[] mButtons;
    private String mTitle;
    private String mMessage;
    private int mIcon = -1;
    private int mType;
    private OnClickListener mOnClickListener;
    private OnKeyListener mOnKeyListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public RemindAlertDialog(Context context) {
        mContext = context;
    }

    public RemindAlertDialog(Context context, String[] buttons, String title, String message, OnClickListener listener) {
        mContext = context;
        mButtons = buttons;
        mTitle = title;
        mMessage = message;
        mOnClickListener = listener;
    }

    public RemindAlertDialog(Context context, int[] buttons, int title, int message, OnClickListener listener) {
        this(context, getStrings(context, buttons), context.getString(title), context.getString(message), listener);
    }

    private static String[] getStrings(Context context, int[] ids) {
        String[] strings = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            strings[i] = context.getString(ids[i]);
        }
        return strings;
    }

    /**
     * Passed back to the listener as the second value of onRemindItemClick.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    public void setOnDissmissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Shows new content; icon is a drawable id, or -1 for none.
     */
    public void show(String[] buttons, String title, String message, int icon, OnClickListener listener) {
        close();
        mButtons = buttons;
        mTitle = title;
        mMessage = message;
        mIcon = icon;
        mOnClickListener = listener;
        mDialog = null;
        show();
    }

    public void show() {
        if (mDialog == null) {
            mDialog = create();
        }
        mDialog.setOnDismissListener(mOnDismissListener);
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void close() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    private AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (mTitle != null && mTitle.length() > 0) {
            builder.setTitle(mTitle);
        }
        builder.setMessage(mMessage);
        if (mIcon > 0) {
            builder.setIcon(mIcon);
        }
        String[] buttons = mButtons == null ? new String[0] : mButtons;
        if (buttons.length == 1) {
            builder.setPositiveButton(buttons[0], click(2));
        } else if (buttons.length == 2) {
            builder.setNegativeButton(buttons[0], click(0));
            builder.setPositiveButton(buttons[1], click(2));
        } else if (buttons.length >= 3) {
            // The neutral button is the leftmost of the three.
            builder.setNeutralButton(buttons[0], click(0));
            builder.setNegativeButton(buttons[1], click(1));
            builder.setPositiveButton(buttons[2], click(2));
        }
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return mOnKeyListener != null && mOnKeyListener.onKey(dialog, keyCode, event.getAction(), event);
            }
        });
        return builder.create();
    }

    private DialogInterface.OnClickListener click(final int position) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onRemindItemClick(position, mType);
                }
            }
        };
    }

    public interface OnClickListener {
        /**
         * @param position the button's place: 0 left, 1 middle, 2 right
         * @param type     the value given to setType (0 if none)
         */
        void onRemindItemClick(int position, int type);
    }

    public interface OnKeyListener {
        boolean onKey(DialogInterface dialog, int keyCode, int action, KeyEvent event);
    }
}
