/*
 * Camera status listener that ignores completed captures and, when the camera fails to open, shows
 * a dialog about missing permission. The dialog's only button opens the app's system settings page
 * and then finishes the calling activity.
 */
package com.pellezo.card.camera.camera2.listener;

import android.app.Activity;
import android.content.DialogInterface;

import com.pellezo.card.R;
import com.pellezo.card.camera.camera2.CameraManager;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.system.SystemUtil;

public class CameraStateErrorAlertImpl implements CameraManager.CameraStatusListener {

    @Override
    public void onComplete(byte[] bytes, float[] rotate) {

    }

    @Override
    public void onOpenError(final Activity context, Exception ex) {
        JwAlertDialog.Builder builder = new JwAlertDialog.Builder(context);
        JwAlertDialog alertDialog = builder.setTitle(context.getString(R.string.prompt)).
                setMessage(context.getString(R.string.jw_not_have_permission))
                .setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SystemUtil.startAppDetailSettingActivity(context);
                        context.finish();
                    }
                }).create();
        // Touching outside does not dismiss the dialog, so the user leaves it only through the
        // button, which also closes the activity.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
