/*
 * A borderless dialog that asks for the old password, with the soft keyboard shown. Confirm copies
 * the typed text into a field, calls the listener given to setlisten, then dismisses. Cancel
 * clears the input and dismisses without calling the listener. Callers read the text with
 * getOldPassword, inside clickConfirm or afterwards.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellezo.card.R;

public class CheckOldPasswordDialog extends Dialog implements View.OnClickListener {

    private EditText oldPasswordWord;
    private String password;
    private Button confirmButton;
    private Button cancelButton;
    private TextView title, message;
    private DialogClickListenForCkeck listen;

    public CheckOldPasswordDialog(Context context) {
        super(context, R.style.dialog_no_board);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_for_check_password);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        oldPasswordWord= (EditText) findViewById(R.id.put_old_password);
        confirmButton= (Button) findViewById(R.id.confirm_old_password);
        cancelButton= (Button) findViewById(R.id.cancel_check_old_password);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The text is saved before the listener runs, so getOldPassword already returns it
            // inside clickConfirm. A listener must be set before confirm is tapped.
            case R.id.confirm_old_password:setpassword();listen.clickConfirm();dismiss();break;
            case R.id.cancel_check_old_password:oldPasswordWord.setText("");dismiss();break;
        }
    }

    private void setpassword(){
        password=oldPasswordWord.getText().toString();
    }

    public String getOldPassword(){
        // Null until confirm has been tapped at least once.
        return password;
    }

    public void setlisten(DialogClickListenForCkeck listen){
        this.listen=listen;
    }

    public interface DialogClickListenForCkeck{
        public void clickConfirm();
    }

}
