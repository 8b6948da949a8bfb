/*
 * Collects an email address for password recovery, asks the server to send a code to it, and on
 * success opens GetpasswordCheckActivity in email mode. The field can be prefilled from the
 * "username" extra. When getKeyIdString() is non-empty, its value fills the field instead and the
 * field is locked. A text watcher keeps the clear icon and the submit button in step with the
 * field. The submit handler runs its checks before any request goes out.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.system.StringUtil;

public class GetPasswordByEmailActivity extends BaseActivity {
	
	private Button getButton ;
	private Button backButton ;
	private EditText userNameET ;
	private final static int SUCCESS = 1001; 
	private Bundle bundle ;
	private ImageView getpassword_by_email_x;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpasswordbyemail);
		getButton = (Button)findViewById(R.id.getpasswordBackButton);
		userNameET = (EditText)findViewById(R.id.getpassword_usernameET);
		backButton = (Button)findViewById(R.id.setPWbackButton);
		userNameET.setFocusable(true);
		getpassword_by_email_x = (ImageView) findViewById(R.id.getpassword_byemail_x);
		getpassword_by_email_x.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userNameET.setText("");
			}
		});
		// This watcher is registered before the prefills below. Each later setText call therefore
		// runs it, so a prefilled valid address enables getButton straight away.
		userNameET.addTextChangedListener(new JwSearchBar.TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is managed only while getKeyIdString() is empty, which is the
				// case where the field stays editable. Otherwise its visibility is left as it is.
				if(StringUtil.isEmpty(getKeyIdString())){
					if (TextUtils.isEmpty(s.toString())) {
						getpassword_by_email_x.setVisibility(View.GONE);
					} else {
						getpassword_by_email_x.setVisibility(View.VISIBLE);
					}
				}
				if(s.length() == 0){
					userNameET.clearComposingText();
				}
				// Submit is enabled only while Tool.validateEmail accepts the text, so a partly
				// typed address keeps it disabled.
				if(Tool.validateEmail(s.toString())){
					getButton.setEnabled(true);
				}else{
					getButton.setEnabled(false);
				}
			}
		});
	
		Intent intent = getIntent() ;
		String getPassWordUserName = intent.getStringExtra("username") ;
		if(getPassWordUserName != null && getPassWordUserName.length() > 0 ){
			userNameET.setText(getPassWordUserName);
		}
		
		// This runs after the "username" prefill, so a non-empty getKeyIdString() value replaces
		// that text. The field is then disabled and made unfocusable.
		String id = getKeyIdString();
		if (!StringUtil.isEmpty(id)) {
			userNameET.setText(id);
			userNameET.setEnabled(false);
			userNameET.setFocusable(false);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		getButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and each returns early: connectivity, rapid repeat taps,
				// empty text, then email format. A request is sent only for a well-formed address.
				if(!Tool.hasInternet(GetPasswordByEmailActivity.this)){
        			ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
        			return;
        		}
				if(Tool.isFastDoubleClick()){
					return;
				}
				if(userNameET.getText().toString().equals("")){
					ToastUtil.showMessage(GetPasswordByEmailActivity.this, getString(R.string.enteremail));
					return;
				}
				if(!Tool.validateEmail(userNameET.getText().toString())){
					ToastUtil.showMessage(GetPasswordByEmailActivity.this, getString(R.string.emailerror));
					return ;
				}
				// The address is trimmed before it is sent. This first request passes null in the
				// two slots where GetpasswordCheckActivity later passes rCodeString and an entered
				// image code.
				final String userName = userNameET.getText().toString().trim();
				final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				} ;
				HttpServiceHelper.getBackPassword4mobile2code(getApplicationContext() ,userName , null , null ,
            			new HttpRequestCallBack(GetPasswordByEmailActivity.this, true, true) {
            		
	            		@Override
						public void onSuccessReceive(BaseResponse resultData) {
							resultData.getStatus() ;
							PellezoResponse res = (PellezoResponse)resultData;
							res.getData() ;
	            			// The next screen receives the trimmed address, with "email" as
	            			// change_type, which puts it into its email mode.
	            			Intent intent = new Intent(GetPasswordByEmailActivity.this ,GetpasswordCheckActivity.class);
	            			intent.putExtra("username", userNameET.getText().toString().trim());
	            			intent.putExtra("change_type" , "email") ;
	            			startActivity(intent);
						}
	            		
						@Override
						public void onFailureReceive(BaseResponse resultData) {
							String status = resultData.getStatus() ;
							PellezoResponse res = (PellezoResponse)resultData;
							res.getData() ;
							// Status "407" shows a prompt whose button is given the empty
							// dialogListener. Status "1" reports that no account uses this
							// address. Any other status gets a generic failure toast.
							if("407".equals(status)){
		                		new JwAlertDialog.Builder(GetPasswordByEmailActivity.this).setTitle(getString(R.string.prompt))
	                	    	.setMessage(getString(R.string.getbackpasswordstr2))
	                	    	.setPositiveButton(getString(R.string.sure), dialogListener ).show();
		                	}else if("1".equals(status)){
		                		ToastUtil.makeText(GetPasswordByEmailActivity.this	, getString(R.string.noemailaccount), Toast.LENGTH_SHORT).show();
		                	}else{
		                		ToastUtil.makeText(GetPasswordByEmailActivity.this	, getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
		                	}
						}
						
						@Override
						public Dialog onCreateDialog() {
							// Supplies the progress dialog for this request, with an empty title
							// and a "getting code" message.
							return ProgressDialog.show(GetPasswordByEmailActivity.this, "" ,getString(R.string.getcodeing), true);
						}
						@Override
						public void onServerError(Exception e) {
							// Server and I/O errors both show the same slow-network toast as the
							// offline check.
							ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
						}
						@Override
						public void onIoError(Exception error) {
							ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
						}
            		});
			}
		});
	}
	
	 /**
	  * The Back key finishes the activity before the event is passed on to the superclass.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	finish();
	        	break;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	/**
     * 打开密码找回页面
     * 
     * @param context
     * @param id
     */
    public static void open(Context context , String id) {
        // The id travels as the "id" extra; nothing in this class reads that key directly.
        Intent intent = new Intent(context, GetPasswordByEmailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
	
}
