/*
 * Shows text messages through one shared toast that is refreshed on the main thread, and passes
 * image-style messages on to the framework's remind ToastUtil. The showMessage overloads post a
 * Runnable to handler, and that Runnable builds or refreshes the shared toast under synObj and
 * shows it. makeText refreshes the same toast on the caller's thread and leaves showing it to the
 * caller. Since one Toast object is reused, a new message replaces the text, duration and gravity
 * of the toast already on screen.
 */
package com.pellezo.card.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;

/** Toast显示信息 */
public class ToastUtil {

  /**
   * Bound to the main looper, so the posted Runnables run on the UI thread whatever thread calls
   * showMessage.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Created lazily by getToast and then reused for every text message; cancelToast does nothing
   * until it exists.
   */
  private static Toast toast = null;
  private static Toast imageToast = null;
  private static Object synObj = new Object();

  public static void cancelImageToast() {
    if (imageToast != null) {
      imageToast.cancel();
    }
  }

  public static void cancelToast() {
    if (toast != null) {
      toast.cancel();
    }
  }

  public static Toast makeText(Context context, String text, int duration) {
    return getToast(context.getApplicationContext(), text, duration);
  }

  public static Toast makeText(Context context, int resId, int duration) {
    // The string is resolved with the caller's context before the application context is passed
    // on.
    return makeText(context.getApplicationContext(),
        context.getString(resId), duration);
  }

  public static void showMessage(Context act, String msg) {
    showMessage(act.getApplicationContext(), msg, Toast.LENGTH_SHORT);
  }

  public static void showMessageLong(Context act, String msg) {
    showMessage(act.getApplicationContext(), msg, Toast.LENGTH_LONG);
  }

  public static void showMessage(final Context act, final String msg, final int len) {
    handler.post(new Runnable() {

      @Override
      public void run() {

        // Holding synObj serialises getToast and show with any other code that locks on it;
        // makeText calls getToast without this lock.
        synchronized (synObj) {
          getToast(act, msg, len).show();
        }

      }
    });

  }

  private static String message;
  private static int len;

  public static void showMessage(final Context act, final int msg, final int len) {

    handler.post(new Runnable() {

      @Override
      public void run() {
        DebugLog.logd("synObj not in");
        synchronized (synObj) {
          DebugLog.logd("synObj in");
          DebugLog.logd("toast =" + toast);
          // The resource id is resolved here on the main thread with the given context, not the
          // application context.
          getToast(act, act.getString(msg), len).show();
        }

      }
    });

  }

  @SuppressLint("ShowToast")
  private static Toast getToast(Context ctx, String msg, int len) {
    // Only the first call creates the toast and sets its 15dip text size, so that size is applied
    // once and kept for every later message.
    if (toast == null) {
      toast = Toast.makeText(ctx.getApplicationContext(), msg, len);
      // A text toast the system draws itself (Android 11+ rules, and Robolectric) has no view.
      if (toast.getView() != null) {
        TextView textView = ((TextView) toast.getView().findViewById(android.R.id.message));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
      }
    }

    toast.setText(msg);
    // Gravity and duration are set on every call because the reused toast keeps whatever the
    // previous caller set.
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.setDuration(len);
    return toast;
  }

  public static void showImageToast(Context ctx, String msg, int imgresid, int len){
    com.yn.framework.remind.ToastUtil.showNormalMessage(msg);
  }

  public static void showSucceeImageToast(Context ctx) {
    showImageToast(ctx, ctx.getResources().getString(
        R.string.finished), R.drawable.toast_ok,
        Toast.LENGTH_SHORT);
  }

  public static void showSucceeImageToast(Context ctx,
      String msg) {
    showImageToast(ctx, msg, R.drawable.toast_ok,
        Toast.LENGTH_SHORT);
  }

  public static void showNetworkSlowImageToast(final Context context) {
    showImageToast(context, context.getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
  }

  /**
   * 发生错误时，显示此吐司
   *
   * @param context
   *          上下文
   * @param messge
   *          显示信息
   */
  public static void showErrorImageToast(final Context context, String messge) {
    showImageToast(context, messge, R.drawable.toast_fail,
        Toast.LENGTH_SHORT);
  }

  private static synchronized Toast getImageToast(Context context) {
    if (imageToast == null) {
      imageToast = new Toast(context.getApplicationContext());
    }
    return imageToast;
  }


  public static void showImageToast(final Context context, boolean isSucced, String message) {
    com.yn.framework.remind.ToastUtil.showNormalMessage(message);
  }


  public static void showToast(String message){
    // Builds a new toast on each call from the application-wide context and shows it on the
    // calling thread, bypassing both the shared toast and handler.
    Toast.makeText(JwApplication.mContext, message, Toast.LENGTH_SHORT).show();
  }
}
