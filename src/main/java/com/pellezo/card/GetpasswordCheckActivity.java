/*
 * Checks the numeric code sent to a phone or email address during password recovery. Once the
 * server accepts it, the screen opens GetBackPasswordActivity with the account, the mode and the
 * code. The account, token, mode ("change_type") and country prefix all come from the launching
 * intent. A TimeCount countdown locks the resend button between requests. When the server answers
 * with an image-code key, getRcodeimage downloads the image and shows ImageCodeDiaglog, whose
 * callbacks lead back into regetSMScode.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

public class GetpasswordCheckActivity  extends BaseActivity{

	private Button registerFinishButton ;
	private Button backButton ;
	public static final int MESSAGE_REQUEST_LOGIN= -200001;
	private EditText checkEditText ;
	private String userName = "";
	private String mFrom = "";
	private Bundle bundle ;
	/**
	 * This default is replaced by the "citynum" extra in onCreate. It becomes null when that extra
	 * is absent, for example in email mode.
	 */
	private String cityNum = "86+";
	private String verifyCode = "";
	private Button recoverButton ;
	private String accesstoken ;
	private TextView lookEmail;
	private TextView userTitleTV;
	
	private ImageCodeDiaglog diaglog;
	/**
	 * Holds the last image-code key from a verifyCode failure. regetSMScode sends rCodeString, not
	 * this field.
	 */
	private String rocodeString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpasswordcheck);
		
		lookEmail = (TextView) findViewById(R.id.lookEmail);
		checkEditText = (EditText)findViewById(R.id.yanzheng_ET);
		userTitleTV = (TextView) findViewById(R.id.registerTitleTV);
		recoverButton  = (Button) findViewById(R.id.re_registe_get);
		checkEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		checkEditText.setFocusable(true);
		bundle = new Bundle() ;
		// getExtras() replaces the fresh Bundle and is null when the intent has no extras. In that
		// case the getStringExtra fallbacks also yield null.
		bundle = this.getIntent().getExtras();
		if(bundle != null ){
			userName = bundle.getString("username") ;
			accesstoken = bundle.getString("token") ;
		}else{
			userName = getIntent().getStringExtra("username");
			accesstoken = getIntent().getStringExtra("token");
		}
		// Sets a 30-second cooldown that ticks once per second. It starts on entry, so the resend
		// button is locked at once.
		time = new TimeCount(30000, SINGLE_DISPLAY_TIME) ;
		time.start() ;
		if(bundle != null && bundle.containsKey("change_type")){
			mFrom = bundle.getString("change_type");
		}else{
			mFrom = getIntent().getStringExtra("change_type");
		}
		if(bundle != null && bundle.containsKey("citynum")){
			cityNum = bundle.getString("citynum");
		}else{
			cityNum = getIntent().getStringExtra("citynum");
		}
		
		registerFinishButton = (Button)findViewById(R.id.registerfinishButton);
		backButton = (Button)findViewById(R.id.writemobileButton);
		// "email" shows the mail-site link and a toast naming the address. Any other value,
		// including null, is treated as mobile and shows the prefixed number, or just the number
		// when cityNum is empty.
		if(mFrom != null && "email".equals(mFrom)){
			lookEmail.setVisibility(View.VISIBLE);
			userTitleTV.setText(getString(R.string.registeremail, userName));
			ToastUtil.makeText(GetpasswordCheckActivity.this,
					getString(R.string.getcodesuccessbyemail)+userName, 1).show();
		}else{
			userTitleTV.setText(getString(R.string.yourmobile,
					TextUtils.isEmpty(cityNum) ? userName : Common.formatCityNum(cityNum) + " " + userName));
		}
		lookEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text after the first '@' becomes the host after "mail.". With no '@',
				// indexOf returns -1, substring(0) returns the whole name, and that is used as the
				// domain.
				int atIndex = userName.indexOf("@");
				String mailDomain = userName.substring(atIndex + 1);
				Uri uri = Uri.parse("http://mail." + mailDomain);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});
		recoverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resends without an image code; rCodeString is still sent if it is set.
				regetSMScode(null);
			}
		});
		registerFinishButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(Tool.isFastDoubleClick()){
					return ;
				}
				// The regex also matches an empty string, so empty input passes here and is caught
				// by the length check below. Together the two checks require exactly four digits:
				// "12a4" fails the first and "123" fails the second.
				boolean flag = checkEditText.getText().toString().matches("^[0-9]*$");
				if(!flag){
					ToastUtil.showMessage(GetpasswordCheckActivity.this,	getString(R.string.codemust_is_not_correct));
					return ;
				}
				if(TextUtils.isEmpty(checkEditText.getText().toString()) || checkEditText.getText().toString().trim().length() != 4){
					ToastUtil.showMessage(GetpasswordCheckActivity.this,	getString(R.string.codemust_is_not_correct));
					return;
				}
				
				// Email mode sends the address unchanged. Mobile mode puts cityNum in front, so
				// "86+" and a number give "86+" directly followed by that number.
				String username = null;
				if(mFrom != null && "email".equals(mFrom)){
					username = userName;
				}else{
					username = cityNum + userName;
				}
				verifyCode = checkEditText.getText().toString().trim();
				HttpServiceHelper.verifyCode(getApplicationContext(), username, 
						verifyCode, new HttpRequestCallBack(GetpasswordCheckActivity.this, true, true) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
							// The entered code is passed on to the next screen. This screen then
							// finishes, so Back from the next screen skips it.
							Intent intent = new Intent(GetpasswordCheckActivity.this, GetBackPasswordActivity.class);
							if(mFrom != null && "email".equals(mFrom)){
								intent.putExtra("username", userName);
								intent.putExtra("mFrom", "email");
								intent.putExtra("verifycode", checkEditText.getText().toString().trim());
							}else{
								intent.putExtra("username", userName);
								intent.putExtra("mFrom", "mobile");
								intent.putExtra("citynum", cityNum);
								intent.putExtra("verifycode", checkEditText.getText().toString().trim());
							}
							startActivity(intent);
							finish();
					}

					@Override
					public void onServerError(Exception e) {
						ToastUtil.makeText(GetpasswordCheckActivity.this,
								getString(R.string.checkfail),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						String status = resultData.getStatus();
						// A response that carries an rcode means the server wants an image code.
						// The key is stored in both fields and the image is fetched. The countdown
						// is cancelled and the resend button re-enabled, so a new code can be
						// asked for at once. Status "12" is a parameter error; anything else is
						// treated as a wrong code.
						if(resultData != null && resultData instanceof PellezoResponse 
								&& ((PellezoResponse)resultData).getData() != null
								&& !TextUtils.isEmpty(((PellezoResponse)resultData).getData().getRcode())){
							rocodeString = ((PellezoResponse)resultData).getData().getRcode();
							rCodeString = rocodeString;
							getRcodeimage(rocodeString);
							time.cancel();
							recoverButton.setBackgroundResource(R.drawable.register_revirecode);
							recoverButton.setText(getString(R.string.re_get));
							recoverButton.setEnabled(true);
						}else if("12".equals(status)){
							ToastUtil.makeText(GetpasswordCheckActivity.this, getString(R.string.paramerror),
									Toast.LENGTH_SHORT).show();
						}else {
							ToastUtil.makeText(GetpasswordCheckActivity.this,
									getString(R.string.codemust_is_not_correct), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onIoError(Exception error) {
						ToastUtil.makeText(GetpasswordCheckActivity.this,
								getString(R.string.checkfail),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public Dialog onCreateDialog() {
						return ProgressDialog.show(GetpasswordCheckActivity.this, "",
								getString(R.string.codeing), true);
					}
				}) ;
			}
		});
	}
	
	public void regetSMScode(final String verifyCode){
		// start() restarts the countdown from the full 30 seconds, even if it is already running.
		time.start() ;
		String username = null;
		if(mFrom != null && "email".equals(mFrom)){
			username = userName;
		}else{
			username = cityNum + userName;
		}
		// verifyCode is null for a plain resend and holds the typed image code when the call comes
		// from the dialog's confirm.
		HttpServiceHelper.getBackPassword4mobile2code(getApplicationContext() ,
				username , rCodeString , verifyCode ,
    			new HttpRequestCallBack(GetpasswordCheckActivity.this, true, true) {
    		
    		@Override
			public void onSuccessReceive(BaseResponse resultData) {
    			ToastUtil.makeText(GetpasswordCheckActivity.this,
						getString(R.string.getcodesuccess),
						Toast.LENGTH_SHORT).show();
			}
    		
    		@Override
			public void onServerError(Exception e) {
				ToastUtil.makeText(GetpasswordCheckActivity.this,
						getString(R.string.paramerror),
						Toast.LENGTH_SHORT).show();
			}
    		
			@Override
			public void onIoError(Exception error) {
				ToastUtil.makeText(GetpasswordCheckActivity.this,
						getString(R.string.paramerror),
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public Dialog onCreateDialog() {
				return ProgressDialog.show(GetpasswordCheckActivity.this, "",
						getString(R.string.getcodeing), true);
			}
			
			@Override
			public void onFailureReceive(BaseResponse resultData) {
				String status = resultData.getStatus();
				if(resultData != null && resultData instanceof PellezoResponse 
						&& ((PellezoResponse) resultData).getData() != null
						&& !TextUtils.isEmpty(((PellezoResponse)resultData).getData().getRcode())){
					 // Stores the new key and downloads its image into the same dialog, so the
					 // dialog always shows the latest one.
					 rCodeString = ((PellezoResponse)resultData).getData().getRcode();
					 getRcodeimage(rCodeString); 
				}else if("1".equals(status)){
					ToastUtil
                    .makeText(GetpasswordCheckActivity.this, 
                    		getString(R.string.noaccount), 
                    		Toast.LENGTH_SHORT).show();
				}else{
					ToastUtil.makeText(GetpasswordCheckActivity.this,
							getString(R.string.paramerror),
							Toast.LENGTH_SHORT).show();
				}
				}
    	});
	}
	/**
	 * The Handler is created with the activity, on its thread, so work posted to it runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	private String rCodeString = null;
	private void getRcodeimage(String rodeString){
		// The dialog and its listener are built once and reused; later calls only download a fresh
		// image.
		if(diaglog == null){
			diaglog = new ImageCodeDiaglog(this);
			diaglog.setListener(new ImageCodeDiaglog.onListener() {
				@Override
				public void onConfirm(String verifyCode) {
					regetSMScode(verifyCode);
				}
				
				@Override
				public void onChange() {
					regetSMScode(null);
				}
				
				@Override
				public void onCancel() {
					// Clearing the key means the next resend sends an empty rCodeString.
					rCodeString = "";
				}
			});
		}
		DownImageTool.getInstance().downImage(rodeString, new DownImageCallBack() {
			
			@Override
			public void onSuccess(final Bitmap bitmap) {
				// Posting through mHandler makes the dialog be shown and updated on the activity's
				// thread, whatever thread the download callback arrives on.
				mHandler.post( new Runnable() {
					
					@Override
					public void run() {
						if(diaglog != null){
							// The image is set in both branches; the dialog is shown first only
							// when it is not already visible.
							if(!diaglog.isShowing()){
								diaglog.show();
								diaglog.setImage(bitmap);
							}else{
								diaglog.setImage(bitmap);
							}
						}
					}
				});
			}
			
			@Override
			public void onFail(int status) {
				ToastUtil.makeText(GetpasswordCheckActivity.this,
						getString(R.string.networkfail), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onTick and onFinish from touching the button after destruction. The
		// dialog is dismissed and set to null, so a later download result finds it null and does
		// nothing.
		time.cancel();
		if(diaglog != null){
			diaglog.dismiss();
			diaglog = null;
		}
	}
	public static final int SINGLE_DISPLAY_TIME = 1000;
	public static final int GRAY_TIME = 1000 * 60;
	public static final int GET_CODE_SUCESS = 1011;
	protected TimeCount time ;
	/**
	 * onTick disables the resend button and shows the whole seconds left; for example, 29,500 ms
	 * gives 29 by integer division. onFinish enables the button again and restores its "get again"
	 * label.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			recoverButton.setEnabled(true);
			recoverButton.setText(getString(R.string.re_get));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			recoverButton.setEnabled(false);
			recoverButton.setText(getString(R.string.reget_, millisUntilFinished / 1000));
			
		}
	}
}
