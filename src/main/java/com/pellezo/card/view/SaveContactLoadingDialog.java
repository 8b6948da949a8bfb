package com.pellezo.card.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.pellezo.card.R;

/**
 * Spinner shown while the phone's contacts are checked against the cards to be saved. The user
 * cannot cancel it; the screen closes it when the check ends.
 */
public class SaveContactLoadingDialog extends Dialog {
    private final Context mContext;

    public SaveContactLoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_contact_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        // A destroyed activity has already taken its windows away.
        if (!(mContext instanceof Activity) || !((Activity) mContext).isDestroyed()) {
            super.dismiss();
        }
    }
}
