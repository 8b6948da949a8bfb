package com.yn.framework.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * System helpers: logging, screen sizes and units, keyboard, phone/SMS/e-mail/browser intents,
 * clipboard, network and device state. Methods without a Context argument use
 * ContextManager.getContext().
 */
public class SystemUtil {

    private static final String TAG = "YN";
    private static final Random RANDOM = new Random();
    /**
     * Installed package names from the last isPackage lookup, reused by isPackage(name, true).
     */
    private static Set<String> sPackages;

    public static void printlnInfo(String info) {
        Log.i(TAG, String.valueOf(info));
    }

    public static void printlnInfo(String tag, String info) {
        Log.i(tag, String.valueOf(info));
    }

    /**
     * Logs String.format(format, args), e.g. ("size = %s", 3) logs "size = 3".
     */
    public static void printlnInfoFormat(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    private static Context getContext() {
        return ContextManager.getContext();
    }

    /**
     * dp to px with the display density, rounded to the nearest pixel.
     */
    public static int dipTOpx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spTopx(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getContext().getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * The screen width and height in px: {width, height}.
     */
    public static int[] getPhoneScreenWH(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static int getAndroidApi() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The device model, e.g. "ZTE BV0701".
     */
    public static String getPhone() {
        return Build.MODEL;
    }

    public static int getVersionCode() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Makes the status bar translucent (on) or opaque (off).
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (on) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        activity.getWindow().setAttributes(params);
    }

    /**
     * The system screen brightness, 0 to 255.
     */
    public static int getScreenBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets this window's brightness, 0 to 255, without changing the system setting.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(0, Math.min(brightness, 255)) / 255f;
        activity.getWindow().setAttributes(params);
    }

    // ------------------------------------------------------------------ keyboard

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void closeInputMethodManager(View view) {
        getInputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and opens the keyboard for it; the listener, when given, hears once the
     * keyboard is shown.
     */
    public static void showInputMethodManagerNow(View view, final onInputMethodListener listener) {
        view.requestFocus();
        ResultReceiver receiver = null;
        if (listener != null) {
            receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == InputMethodManager.RESULT_SHOWN
                            || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                        listener.onInputMethodShow();
                    }
                }
            };
        }
        getInputMethodManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, receiver);
    }

    /**
     * As showInputMethodManagerNow, delay ms later (a view just laid out cannot take the keyboard
     * yet).
     */
    public static void showInputMethodManager(final View view, long delay, final onInputMethodListener listener) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethodManagerNow(view, listener);
            }
        }, delay);
    }

    public static void showInputMethodManagerDelay(View view) {
        showInputMethodManager(view, 300, null);
    }

    public interface onInputMethodListener {
        void onInputMethodShow();
    }

    // ------------------------------------------------------------------ other apps

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            printlnInfo("no activity for " + intent);
        }
    }

    /**
     * Opens this app's page in the system settings (permissions).
     */
    public static void startAppDetailSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startActivity(context, intent);
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public static void callPhone(Context context, String phone) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the SMS editor with the text; mobiles holds the recipients joined with ";" (may be "").
     */
    public static void startSms(Context context, String message, String mobiles) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + StringUtil.getString(mobiles)));
        intent.putExtra("sms_body", message);
        startActivity(context, intent);
    }

    /**
     * Opens the mail editor with subject and text, addressed to the non-empty addresses given.
     */
    public static void startEmail(Context context, String title, String message, String... emails) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        Set<String> to = new java.util.LinkedHashSet<String>();
        if (emails != null) {
            for (String email : emails) {
                if (!StringUtil.isEmpty(email)) {
                    to.add(email);
                }
            }
        }
        intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(context, intent);
    }

    public static void startBrowser(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens a QQ chat with the given QQ number.
     */
    public static void startQQActivity(Context context, String qq) {
        startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
    }

    /**
     * Opens this app's page in the installed app market, for a rating or an update.
     */
    public static void startEvaluationApplication(Context context) {
        startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Opens the location settings, where GPS is switched on.
     */
    public static void startGPS() {
        startActivity(getContext(), new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static boolean isGPSOpen() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean isPackage(String packageName) {
        return isPackage(packageName, false);
    }

    /**
     * As isPackage(packageName); with useCache the list read by the last lookup is reused, for
     * callers that ask about several packages in a row.
     */
    public static boolean isPackage(String packageName, boolean useCache) {
        if (!useCache || sPackages == null) {
            Set<String> packages = new HashSet<String>();
            List<PackageInfo> infos = getContext().getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : infos) {
                packages.add(info.packageName);
            }
            sPackages = packages;
        }
        return sPackages.contains(packageName);
    }

    /**
     * The class of the given full name, or null when there is none.
     */
    public static Class<?> getNameClass(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            printlnInfo("no class " + className);
            return null;
        }
    }

    // ------------------------------------------------------------------ device state

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isBackground() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            String packageName = getContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName)) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static boolean isLockScreen() {
        KeyguardManager manager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return manager != null && manager.isKeyguardLocked();
    }

    /**
     * The top activity of this app's task, as its short class name (".LogoActivity" for an
     * activity in the application package), or null when none is known.
     */
    @SuppressWarnings("deprecation")
    public static String currentRunningActivity() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getShortClassName();
    }

    public static void startVibrator(long milliseconds) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void copy(String text) {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The text on the clipboard, or "" when it holds none.
     */
    public static String getTextFromClip() {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
