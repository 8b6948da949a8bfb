package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

/**
 * @ClassName: AccountVerificationActivity
 * @Description: 导出名片账号验证界面
 */
public class AccountVerificationActivity extends BaseActivity {
    private Button mBack,mButton;
    private EditText mPassword;
    private ProgressDialog dialog;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountverification);
        
        mPassword = (EditText)findViewById(R.id.ed_password);
        mButton = (Button)findViewById(R.id.btn_verify_sure);
        mBack = (Button)findViewById(R.id.btn_verifyback);
        
        mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to "0" when no user ID is stored.
				String userId = PreferenceWrapper.get("userID", "0");
				// Only the MD5 hash is sent. The empty check trims the raw text, so a password of
				// only spaces counts as empty and is not sent.
				String password = MD5Util.md5(mPassword.getText().toString());
				if(!"".equals(mPassword.getText().toString().trim())){
					//验证密码
					HttpServiceHelper.validatePassword(AccountVerificationActivity.this, userId, password,new HttpRequestCallBack<BaseResponse>(AccountVerificationActivity.this,true,true) {
						
						@Override
						public Dialog onCreateDialog() {
							// This cast assumes the base callback creates a ProgressDialog; any
							// other dialog type throws ClassCastException.
							ProgressDialog dialog=(ProgressDialog) super.onCreateDialog();
							dialog.setMessage(getString(R.string.codeing));
							return dialog;
						}
						public void onFailureReceive(BaseResponse resultData) {
							ToastUtil.showErrorImageToast(AccountVerificationActivity.this, getString(R.string.password_error_hint));
						}

						@Override
						public void onSuccessReceive(BaseResponse resultData) {
							Tool.dismissDialog(AccountVerificationActivity.this, AccountVerificationActivity.this.dialog);
							// The "skip_veri" extra goes to the second export step. Finishing here
							// keeps this screen out of the back stack.
							Intent intent = new Intent(AccountVerificationActivity.this, ExportCardsStepSecondActivity.class);
							intent.putExtra("skip_veri", "skip_veri");
							startActivity(intent);
							AccountVerificationActivity.this.finish();
						}
						
						@Override
						public void onIoError(Exception exception) {
							// I/O errors show the same wrong-password hint as a failed check.
							ToastUtil.showErrorImageToast(AccountVerificationActivity.this, getString(R.string.password_error_hint));
						}
					});
					
				}else{
					ToastUtil.makeText(AccountVerificationActivity.this, getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
        
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountVerificationActivity.this, ExportCardsFirstStepActivity.class);
                startActivity(intent);   
                AccountVerificationActivity.this.finish();
                
            }
        });
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to the first export step. Checking for repeat count 0 means a held
		// key triggers the navigation only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(AccountVerificationActivity.this, ExportCardsFirstStepActivity.class);
            startActivity(intent);   
			AccountVerificationActivity.this.finish();
		}
		return false;
	}
   
 
}
