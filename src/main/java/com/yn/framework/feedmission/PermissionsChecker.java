package com.yn.framework.feedmission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.yn.framework.system.ContextManager;

import java.lang.reflect.Method;

/**
 * Whether the application holds the runtime permissions the screens ask about.
 */
public class PermissionsChecker {

    public static boolean isCheckCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public static boolean isCheckReadContact() {
        return isGranted(Manifest.permission.READ_CONTACTS);
    }

    public static boolean isCheckWritContact() {
        return isGranted(Manifest.permission.WRITE_CONTACTS);
    }

    private static boolean isGranted(String permission) {
        return ContextManager.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The app-op mode (AppOpsManager.MODE_ALLOWED is 0) of operation op, e.g. 1 for fine location,
     * for this application. When the system does not answer, MODE_IGNORED.
     */
    public static int checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return AppOpsManager.MODE_IGNORED;
        }
    }
}
