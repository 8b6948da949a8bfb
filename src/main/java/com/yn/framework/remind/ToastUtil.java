package com.yn.framework.remind;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.yn.framework.system.ContextManager;

/**
 * Toasts with the application context, callable from any thread: the toast is always made and
 * shown on the main thread. One toast is on screen at a time; a new message replaces it.
 * Success and failure messages show in the middle of the screen, normal ones at the default place.
 */
public class ToastUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showNormalMessage(String message) {
        show(message, false);
    }

    public static void showNormalMessage(int resId) {
        showNormalMessage(ContextManager.getString(resId));
    }

    /**
     * Always goes through the main thread's queue, so it never shows before the caller's current
     * main-thread work is done.
     */
    public static void showNormalMessageHandler(final String message) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                makeAndShow(message, false);
            }
        });
    }

    public static void showSuccess(String message) {
        show(message, true);
    }

    public static void showSuccessMessage(int resId) {
        showSuccess(ContextManager.getString(resId));
    }

    public static void showFailMessage(String message) {
        show(message, true);
    }

    public static void showFailMessage(int resId) {
        showFailMessage(ContextManager.getString(resId));
    }

    /**
     * A success or failure message, as isSuccess says.
     */
    public static void showToast(String message, boolean isSuccess) {
        if (isSuccess) {
            showSuccess(message);
        } else {
            showFailMessage(message);
        }
    }

    private static void show(final String message, final boolean isCenter) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeAndShow(message, isCenter);
        } else {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    makeAndShow(message, isCenter);
                }
            });
        }
    }

    private static void makeAndShow(String message, boolean isCenter) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(ContextManager.getContext(), message, Toast.LENGTH_SHORT);
        if (isCenter) {
            sToast.setGravity(Gravity.CENTER, 0, 0);
        }
        sToast.show();
    }
}
