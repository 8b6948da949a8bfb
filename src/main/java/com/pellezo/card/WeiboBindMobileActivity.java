/*
 * Binds a mobile number to an account that signed in through Sina Weibo, with a country code the
 * user picks in SelectCityActivity. onCreate takes the Weibo token, uid and name from the intent
 * extras and routes the back, switch-to-email, privacy and country buttons to onClick. It also
 * wires a logout confirmation and the submit button. Submitting validates the number and calls
 * requestRegister(null). A failure that carries an rcode stores it in rcodeString and opens
 * ImageCodeDiaglog, whose confirm and refresh actions call requestRegister again with the typed
 * code or with null. On success the returned verify code is stored and RegisterFinishActivity is
 * opened.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.review.manager.YNController;

/**
 * Activity which displays a register screen to the user.
 *
 */
public class WeiboBindMobileActivity extends BaseActivity implements
        View.OnClickListener {

	public static WeiboBindMobileActivity mInstance;
	/**
	 * Extra key read in onCreate into mType, and sent to RegisterFinishActivity with the value
	 * TYPE_FROM_E_MAIL.
	 */
	public static final String INTENT_PARAMS_ACTION = "intent_params_action";
	public static final int MESSAGE_ACTIVE = 10002020;
	/** 新浪微博consumer key */
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	/** 新浪微博consumer secret */
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * Type for action to this activity
	 */
	public static final int TYPE_FROM_E_MAIL = 1;

	// UI references.
	private EditText userNameEditText;
	private Button registerButton;
	private String username;
	private Bundle bundle;
	private Button backButton;
	private CheckBox checkBox;
	/** 新浪微博返回的uid */
	private String weiboUserId;
	/** 新浪accessToken */
	private String accesstoken;
	private TextView useemailTV;
	private String weiboName;
	private int mType;
	/**
	 * Its text is the selected country code. The button opens the country picker, and its text is
	 * both checked with the number and turned into the username prefix by getUsername.
	 */
	private Button registernum;
	/**
	 * Prefix returned by getUsername during the latest requestRegister, forwarded as citynum; it
	 * stays empty until the first request.
	 */
	private String cityNum ="";

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; it is used to apply downloaded code images.
	 */
	private Handler mHandler = new Handler();
    /**
     * Verify code taken from the data of the latest successful bind response.
     */
    private String mVertifyCode;
    private String mUserId;
    private YNController mHttpClient;
    /**
     * Image-code id from the latest failure response that carried one. It is null before any such
     * failure, emptied when the dialog is cancelled, and sent with every later request.
     */
    private String rcodeString;
    /**
     * Created lazily on the first rcode, reused afterwards, and dismissed and nulled in onDestroy.
     */
    private ImageCodeDiaglog diaglog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.weibobindmobile);
		mHttpClient = new YNController(this);
		userNameEditText = (EditText) findViewById(R.id.register_usernameET);
		registerButton = (Button) findViewById(R.id.registerButton);
		backButton = (Button) findViewById(R.id.registerreturnButton);
		userNameEditText.setFocusable(true);

		checkBox = (CheckBox) findViewById(R.id.registe_check);
		useemailTV = (TextView) findViewById(R.id.useemail_re);
		TextView tView = (TextView) findViewById(R.id.re_t2);
        registernum = (Button) findViewById(R.id.registernum);
        backButton.setOnClickListener(this);
        useemailTV.setOnClickListener(this);
        tView.setOnClickListener(this);
        registernum.setOnClickListener(this);

		// bundle获取到用户名
		bundle = this.getIntent().getExtras();
		// Without extras, mType stays 0 and the three Weibo fields stay null.
		if (bundle != null) {
		    mType = bundle.getInt(INTENT_PARAMS_ACTION, 0);

            accesstoken =bundle.getString("token");
            weiboUserId = bundle.getString("uid");
            weiboName = bundle.getString("wbName");
            String tempUsername =bundle.getString("username");
            // The number field is prefilled only when the passed username validates as a mobile
            // number; a username in any other form is not shown.
            if(Tool.validateMoblie(tempUsername)){
            	userNameEditText.setText(bundle.getString("username"));
            }
		}

		mUserId = PreferenceWrapper.getUserId();

		findViewById(R.id.btn_logout).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View arg0) {
                        // The warning text differs while SaveToContactsHelper is still copying
                        // cards, since the confirm action below stops that copy.
                        String logoutMsg = "";
                        if (SaveToContactsHelper.isSavingCards()) {
                            logoutMsg = getString(R.string.makesurelogout_whilecardcopy);
                        } else {
                            logoutMsg = getString(R.string.makesurelogout);
                        }
                        new JwAlertDialog.Builder(WeiboBindMobileActivity.this)
                                .setTitle(getString(R.string.logout))
                                .setMessage(logoutMsg)
                                .setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        })
                                .setPositiveButton(getString(R.string.sure),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // All logout steps run in order inside one try
                                                // block, so an exception in any step skips the rest
                                                // and is only printed.
                                                try {
                                                    if (SaveToContactsHelper.isSavingCards()) {
                                                        new SaveToContactsHelper(
                                                                WeiboBindMobileActivity.this)
                                                                .stopSaving();
                                                    }
                                                    PreferenceWrapper.put("login",
                                                            "0");
                                                    PreferenceWrapper.commit();
                                                    Intent serIntent = new Intent(
                                                            WeiboBindMobileActivity.this,
                                                            MessageService.class);
                                                    stopService(serIntent);
                                                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    nm.cancelAll();
                                                    Card.faileNumber = 0;
                                                    Card.newNumeber = 0;
                                                    JwApplication.getMyCard()
                                                            .allClean();
                                                    FindSameCardThread.clear();
                                                    // finish does not end this method, so the lead and
                                                    // userID resets and the later steps still run after
                                                    // it.
                                                    finish();
                                                    PreferenceWrapper.put("lead",
                                                            "0");
                                                    PreferenceWrapper.put(
                                                            "userID",
                                                            "0");
                                                    PreferenceWrapper
                                                            .commit();
                                                    Intent intent = new Intent(
                                                            WeiboBindMobileActivity.this,
                                                            LoginActivity.class);
                                                    // setFlags replaces all flags and addFlags ORs more
                                                    // in, so this order keeps all three. NEW_TASK
                                                    // together with CLEAR_TASK clears the existing task
                                                    // before LoginActivity starts.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                    Behaviour
                                                            .addAction(
                                                                    "6006",
                                                                    WeiboBindMobileActivity.this);
                                                    // The main tab activity is also finished through its
                                                    // static reference when that reference is set.
                                                    if (NavigatTabActivity.sInstanceself != null) {
                                                        NavigatTabActivity.sInstanceself
                                                                .finish();
                                                    }
                                                    PreferenceWrapper
                                                            .put("ismenuopen",
                                                                    false);
                                                    PreferenceWrapper.commit();
                                                    ((JwApplication) getApplication())
                                                            .removeContactsUpdateTimer();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }).show();
                    }
                });

        registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Offline taps are rejected before the double-tap guard, with the slow-network
				// toast.
				if (!Tool.hasInternet(WeiboBindMobileActivity.this)) {
					ToastUtil
							.showImageToast(
									getApplicationContext(),
									getString(R.string.network_isslow),
									R.drawable.toast_fail, 0);
					return;
				}

				if (!Tool.isFastDoubleClick()) {
					username = userNameEditText.getText().toString();

					if (TextUtils.isEmpty(username)) { // 用户名为空

						ToastUtil
								.showMessage(
										WeiboBindMobileActivity.this,
										getString(R.string.mobilenotnull));
						return;
					}

					// The number is validated together with the selected country code shown on
					// registernum, not on its own.
					if (!Tool.validateMoblie4City(username,
	                        registernum.getText().toString())) { // 不是合法手机号
						ToastUtil.showMessage(WeiboBindMobileActivity.this,
								getString(R.string.mobileerror));
						return;
					}

					if (checkBox.isChecked()) {
						// The first request carries no image code; one is only collected after a
						// failure response supplies an rcode.
						requestRegister(null);

					} else {

						ToastUtil
								.showMessageLong(
										WeiboBindMobileActivity.this,
										getString(R.string.readprivacyfirst));
					}
				}
			}
		});
	}

	private void requestRegister(String verify) {
	    // Each request also saves the country code to preferences through getUsername.
	    cityNum = getUsername(registernum.getText().toString());

		// With registernum text "+86" and "123456789" typed, getUsername returns "86+" and the
		// bound username is "86+123456789".
		String username =  cityNum + userNameEditText.getText().toString().trim();
		MD5Util.md5(username + Tool.getKey());

		// verify and rcodeString go out together, so a retry from the image dialog pairs the typed
		// code with the id it was issued for.
		HttpServiceHelper.bindUserName(getApplicationContext(),
				mUserId,
				"", // verifyCode
				username, // username 用户名
				verify, // 校验码
				rcodeString, //验证码id
				new HttpRequestCallBack(WeiboBindMobileActivity.this, true, true) {
					@Override
					public void onSuccessReceive(BaseResponse response) {
						// The verify code from the response data is kept in mVertifyCode before
						// the screen moves on.
						PellezoResponse jinghweiResponse = (PellezoResponse) response;
						mVertifyCode = jinghweiResponse.getData().getVerifyCode();
						toRegisterFinishActivity();
					}

					@Override
					public void onServerError(Exception e) {
						ToastUtil
								.showImageToast(
										getApplicationContext(),
										getString(R.string.network_isslow),
										R.drawable.toast_fail, 0);
					}

					@Override
					public void onFailureReceive(BaseResponse response) {
						String status = ((PellezoResponse) response).getStatus();
						//返回中带有rcode时，显示图片验证码
						if(response != null && response instanceof PellezoResponse &&
								((PellezoResponse) response).getData() != null && ! TextUtils.isEmpty(((PellezoResponse) response).getData().getRcode())){
							rcodeString = ((PellezoResponse) response).getData().getRcode();
							getRcodeimage(rcodeString);
						}
						else if ("21".equals(status) || "17".equals(status)) {
							ToastUtil
									.makeText(
											WeiboBindMobileActivity.this,
											getString(R.string.wrongnewmobile),
											Toast.LENGTH_SHORT).show();
						} else if ("12".equals(status)) {
							ToastUtil.makeText(WeiboBindMobileActivity.this,
									getString(R.string.paramerror), Toast.LENGTH_SHORT).show();
						} else {
							ToastUtil.makeText(
									WeiboBindMobileActivity.this,
									getString(R.string.getcodefail),
									Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onIoError(Exception e) {
						// IO errors show the same slow-network toast as server errors.
						ToastUtil.showImageToast(getApplicationContext(),
								getString(R.string.network_isslow),
								R.drawable.toast_fail, 0);
					}

					@Override
					public Dialog onCreateDialog() {
						// Indeterminate and cancelable progress dialog with an empty title, shown
						// while the bind request runs.
						return ProgressDialog.show(
								WeiboBindMobileActivity.this,
								"",
								getString(R.string.bindingnow),
								true, true);
					}
				});
	}

	/**
	 * 跳转到注册完成界面
	 */
	private void toRegisterFinishActivity() {
		Intent intent = new Intent(WeiboBindMobileActivity.this,
				RegisterFinishActivity.class);
		// The username extra is the trimmed number without the country prefix; the prefix from the
		// last request goes separately as citynum.
		intent.putExtra("username", userNameEditText.getText().toString()
				.trim());
		intent.putExtra("from", "weibo");
		intent.putExtra("wbuid", weiboUserId);
		intent.putExtra("citynum", cityNum);
		intent.putExtra("wbName", weiboName);
		intent.putExtra("token", accesstoken);
		intent.putExtra("regType", "mobile_sina");
		intent.putExtra(INTENT_PARAMS_ACTION, TYPE_FROM_E_MAIL);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the image-code dialog so it does not outlive the activity window. Nulling it
		// makes a late image callback skip showing it.
		if(diaglog != null ){
			diaglog.dismiss();
			diaglog = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Forwards the Weibo credentials and finishes this screen so it is not left beneath the
		// email screen.
		case R.id.useemail_re:
			Intent intentBind = new Intent(WeiboBindMobileActivity.this,
					WeiboBindEmailActivity.class);
			intentBind.putExtra("token", accesstoken);
			intentBind.putExtra("uid", weiboUserId);
			intentBind.putExtra("wbName", weiboName);
			startActivity(intentBind);
			finish();
			break;
		case R.id.registerreturnButton:
			finish();
			break;
		case R.id.re_t2:
			Intent intent = new Intent(WeiboBindMobileActivity.this,
					PrivacyActivity.class);
			startActivity(intent);
			break;
		// Request code 0 is the one matched in onActivityResult.
		case R.id.registernum:
			Intent intentCity = new Intent(WeiboBindMobileActivity.this,
					SelectCityActivity.class);
			startActivityForResult(intentCity, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the previous code. Otherwise the "num" extra replaces the button
		// text, which validation and getUsername read later.
		if(0 == requestCode && resultCode == RESULT_OK){
			registernum.setText(data.getStringExtra("num"));
		}
	}

	private void getRcodeimage(String rodeString) {

        // The dialog and its listener are built once; later rcodes reuse them and only swap the
        // image.
        if (diaglog == null) {
            diaglog = new ImageCodeDiaglog(this);
            diaglog.setListener(new ImageCodeDiaglog.onListener() {

                @Override
                public void onConfirm(String encrypt) {

                    // Resubmits with the typed code; rcodeString still holds the id that code
                    // belongs to.
                    requestRegister(encrypt);
                }

                @Override
                public void onCancel() {
                    // Clearing the id makes the next request send an empty rcode.
                    rcodeString = "";
                }

                @Override
                public void onChange() {

                    // Requests again without a code. When the response again carries an rcode, the
                    // failure branch calls back here and the open dialog receives the new image.
                    requestRegister(null);
                }
            });
        }
        DownImageTool.getInstance().downImage(rodeString, new DownImageCallBack() {

            @Override
            public void onSuccess(final Bitmap bitmap) {

                // The image is applied through mHandler so the dialog is only touched on the UI
                // thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // diaglog is null once onDestroy has run, and the image is then dropped.
                        if (diaglog != null) {
                            // The first image shows the dialog; later images only replace the
                            // picture in the open dialog.
                            if (!diaglog.isShowing()) {
                                diaglog.show();
                                diaglog.setImage(bitmap);
                            } else {
                                diaglog.setImage(bitmap);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int status) {

                // A failed download shows a toast and leaves the dialog and rcodeString as they
                // were.
                ToastUtil.makeText(WeiboBindMobileActivity.this, getString(R.string.networkfail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

	/**
	 * Drops the first character of the country-code text, saves the rest as countryCode and
	 * returns it with "+" appended, so "+86" gives "86+". Empty text makes substring throw.
	 */
	public String getUsername(String username){
	    String newusername =username.substring(1, username.length());
		PreferenceWrapper.put("countryCode", newusername);
		PreferenceWrapper.commit();
		return newusername +"+";

	}
}
