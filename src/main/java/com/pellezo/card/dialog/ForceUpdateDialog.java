/*
 * A non-cancelable update prompt with a title, a message, an update button and a close icon that
 * is hidden when the update is forced. Tapping update opens the app's store page and finishes the
 * main activity if it is alive, but leaves the dialog open. Any dismissal finishes the main
 * activity when the update is forced; a non-forced dialog just closes. On tall screens the window
 * height is capped at 450dp.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.yn.framework.system.SystemUtil;

public class ForceUpdateDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private String mTitleString;
    private String mMessageString;
    private boolean mIsForce;

    private TextView mTitle, mText;
    private Button mUpdateBtn;
    private ImageView mCloseView;

    public ForceUpdateDialog(@NonNull Context context, String title, String message, boolean isForce) {
        super(context, R.style.dialog_force_update);
        mTitleString = title;
        mMessageString = message;
        mIsForce = isForce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_force_update);
        mTitle = (TextView) findViewById(R.id.title);
        mText = (TextView) findViewById(R.id.text);
        mUpdateBtn = (Button) findViewById(R.id.update);
        mCloseView = (ImageView) findViewById(R.id.iv_close);
        // The back key and outside touches cannot dismiss the dialog, so the user leaves through
        // the update button or, when it is visible, the close icon.
        this.setCancelable(false);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screens shorter than 450dp keep wrap-content height; taller ones get a fixed 450dp. For
        // example, if 450dp converts to 900 px, an 800 px display keeps wrap content and a 1920 px
        // one gets 900 px.
        if (outMetrics.heightPixels < SystemUtil.dipTOpx(450)) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, SystemUtil.dipTOpx(450));
        }

        // With close hidden in force mode, the dismiss branch in onClick can only be reached for
        // optional updates.
        mCloseView.setVisibility(mIsForce ? View.GONE : View.VISIBLE);

        mTitle.setText(mTitleString);
        mText.setText(mMessageString);
        mUpdateBtn.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
        // Because the listener is registered here, the force rule in onDismiss applies however the
        // dialog is dismissed, including dismiss calls from other code.
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update:
                // The dialog is not dismissed here. The app store page is opened (from the
                // dialog's context: a dialog not made by Activity.showDialog has no owner
                // activity) and the main activity is finished if it exists.
                SystemUtil.startEvaluationApplication(getContext());
                if (NavigatTabActivity.sInstanceself != null) {
                    NavigatTabActivity.sInstanceself.finish();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A non-forced dismissal leaves the main activity running. The null check covers the case
        // where its static reference is not set.
        if (mIsForce && NavigatTabActivity.sInstanceself != null) {
            NavigatTabActivity.sInstanceself.finish();
        }
    }
}
