/*
 * Runs the account-and-password sign-in screen. It picks a starting user name from the launching
 * intent or saved preferences, keeps the login button enabled only while both fields hold text,
 * and sends the credentials to the login service once they pass local checks. The request
 * callbacks save the returned user data through LoginController on success, or show a message on
 * failure; status 407 leads to the password setup screen through the remind box. A launch carrying
 * the logout extra makes onStart send a logout request first. Other actions route to registration,
 * code login, Weibo authorisation or a delayed tourist login, and an EventBus string event can
 * close the screen.
 */
package com.pellezo.card.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pellezo.card.GetPasswordActivity;
import com.pellezo.card.GetPasswordByEmailActivity;
import com.pellezo.card.OauthActivity4Scope;
import com.pellezo.card.R;
import com.pellezo.card.RegisterActivity;
import com.pellezo.card.TryForTourist;
import com.pellezo.card.activity.home.BaseFirstActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.login.LoginController;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.AutoCompleteEmailEditText;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFirstActivity implements View.OnClickListener{

	/**
	 * Intent action meaning the screen was opened from the user guide; such an intent carries the
	 * name to prefill under the "userName" extra.
	 */
	public static final String ACTION_FROM_USER_GUIDE = "action_from_user_guide";
	public static final String SINA_PACKAGE_NAME = "com.sina.weibo";

	private AutoCompleteEmailEditText userNameEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private String username,password;

	/**
	 * Extra key and value pair written by startFromLogout and checked in onStart to trigger
	 * doLogout.
	 */
	public final static String PARAM_FROM = "from";
	public final static String LOGOUT = "logout";

	private ProgressDialog progress;
	private View mDeleteView;
	private View mWeiBoLoginView;
	/**
	 * Starts true so the first onResume fills the user name; onRightButtonClick sets it again so
	 * the name is refilled when the user comes back from registration.
	 */
	private boolean mIsReSetName = true;

	/**
	 * Request code and result code that onActivityResult must both match before it reads the
	 * registered user name.
	 */
	public final static int START_REGISTERCODE = 15496;
	public final static int REGISTER_RESULTCODE = 0x3D47;

	private PopupWindow mGetPwdWindow;
	private String getPassWordUserName;
	private boolean isPhoneMunber = false;
	private boolean isEmail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views bound in initView are used below without initView being called here, so the
		// base onCreate must have bound them by the time it returns.
		super.onCreate(savedInstanceState, R.layout.login, R.string.jw_login,R.string.jw_register);
		EventBus.getDefault().register(this);
		setOnClickListenerIds(R.id.weibo_login,R.id.code_first, R.id.loginButton);

		//从引导页跳过来的信息
		if (ACTION_FROM_USER_GUIDE.equals(getIntent().getAction())){
			username = getIntent().getStringExtra("userName");
		}else{
			// Otherwise the last saved name is used, and a stored empty string is treated as no
			// name so the later null checks apply.
			username = PreferenceWrapper.get("username", null);
			if(username!=null&&username.equals("")){
				username=null;
			}
		}

		// A missing mode defaults to "0", which CnorEnReveal treats like any mode other than "3"
		// and "5", so the name is filled and the keyboard is toggled.
		String loginMode = PreferenceWrapper.get("loginMode", "0");
		CnorEnReveal(loginMode);
		//从引导页跳过来的信息
		if (ACTION_FROM_USER_GUIDE.equals(getIntent().getAction())){
			// The guide name is set again here so it still appears when the login mode is "3" or
			// "5" and CnorEnReveal skipped filling the field.
			userNameEditText.setText(username);
			showKeyboard();
		}

		//邮箱添加文本改变监听
		userNameEditText.setTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Any change to the name re-evaluates whether the login button may be pressed.
			public void afterTextChanged(Editable s) {
				setButtonEnable();
			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
		    public void afterTextChanged(Editable s) {
				// The clear icon shows only while the password has text; emptying the field also
				// drops any pending IME composing text.
				if(s.length() == 0) {
					passwordEditText.clearComposingText();
					mDeleteView.setVisibility(View.GONE);
				}
				else {
					mDeleteView.setVisibility(View.VISIBLE);
				}

				setButtonEnable();
			}
		});

		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon is also hidden whenever the field loses focus, and it comes back
				// on focus only if text is present.
				mDeleteView.setVisibility((passwordEditText.length() == 0 || !hasFocus) ? View.GONE : View.VISIBLE);
			}
		});

		mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the password watcher, which hides the clear icon and
				// disables the login button.
				passwordEditText.setText("");
			}
		});
	}

	@Override
	protected void initTopBarView() {
		super.initTopBarView();
		mBarView.closeLeftView();
	}

	@Override
	public void onStart() {
		super.onStart();
		//处理退出
		Intent intent = getIntent();
		// getIntent() keeps the launch intent, because onNewIntent never calls setIntent, so the
		// logout extra is removed once the logout request is sent.
		if (LOGOUT.equals(intent.getStringExtra(PARAM_FROM))) {
			intent.removeExtra(PARAM_FROM);
			doLogout();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the static TIMController flag each time the screen comes to the front.
		TIMController.TIM_FORCE_OFFLINE = false;
		// Refilling happens only on the first resume and after returning from registration, so a
		// name the user typed is not overwritten on every resume.
		if (mIsReSetName) {
			setUserNameText();
			mIsReSetName = false;
		}
		if(!SystemUtil.isPackage(SINA_PACKAGE_NAME)) {
			mWeiBoLoginView.setVisibility(View.GONE);
		}
		else {
			mWeiBoLoginView.setVisibility(View.GONE);
		}
	}

	/**
	 * Prefers the "phone" intent extra (set by open) and falls back to the saved "username"
	 * preference. The field is overwritten only when the result is non-empty, but username is
	 * assigned either way, so it can become an empty string.
	 */
	private void setUserNameText(){
		//自动填充用户名

		String phone = getIntentString("phone");
		if (StringUtil.isEmpty(phone)) {
			phone = PreferenceWrapper.get("username", "");
		}

		username = phone;

		if(!StringUtil.isEmpty(username)) {
			userNameEditText.setText(username);
		}

		showKeyboard();
	}

	@Override
	protected void onDestroy(){
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Disables the button when either field is empty, and also registers this activity as its
	 * click listener when enabling it. Example: name "abc" with an empty password keeps it
	 * disabled, and typing one password character enables it.
	 */
	public void setButtonEnable(){
		if(StringUtil.isEmpty(userNameEditText.getText()) || StringUtil.isEmpty(passwordEditText.getText().toString())){
			loginButton.setEnabled(false);
		}
		else{
			loginButton.setOnClickListener(this);
			loginButton.setEnabled(true);
		}
	}

	/**
	 * 中文键盘 还是英文键盘
	 * @param loginMode
	 */
	private void CnorEnReveal(String loginMode){
		// Any mode other than "3" or "5" fills the field with username and toggles the keyboard;
		// for "3" or "5" nothing happens here. An exception is printed and ignored.
		try {

			if (!loginMode.equals("3") && !loginMode.equals("5")) { //ZH
				userNameEditText.setText(username);

				showKeyboard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化View
	 */
	@Override
	public void initView(){
		// Binds the views that onCreate and the listeners rely on; mDeleteView is the password
		// clear icon wired in onCreate.
		mWeiBoLoginView = findViewById(R.id.weibo_login);
		loginButton = (Button) findViewById(R.id.loginButton);
		userNameEditText = (AutoCompleteEmailEditText)findViewById(R.id.usernameET);
		passwordEditText = (EditText)findViewById(R.id.passwordET);

		userNameEditText.setAutoInputStateListener(new AutoCompleteEmailEditText.IAutoInputState() {
			@Override
			public void onSetEmpty() {
                // When the user name field reports that it became empty, the password is cleared
                // too, so a password is never left filled against an empty name.
                passwordEditText.setText(null);
			}
		});

		mDeleteView = findViewById(R.id.clearPwd);

	}

	/**
	 * The screen has no back arrow: the back key asks whether to go on without an account (the
	 * tourist mode of showTrailDialog).
	 */
	@Override
	public void onLeftButtonClick(View v) {
		showTrailDialog();
	}

	@Override
	public void onRightButtonClick(View v) {
		super.onRightButtonClick(v);
		// Marks the name for refill, so the onResume after returning from RegisterActivity shows
		// the saved user name.
		mIsReSetName = true;
		startActivity(new Intent(this,RegisterActivity.class));
		//友盟统计
		MobclickAgent.onEvent(this, "RegBegin");
	}

	//跳到登录界面，自动填写从引导界面传递过来的用户名。并且请求焦点。
	@Override
	protected void onNewIntent(Intent intent) {
		// Mirrors onCreate. A guide intent prefills its "userName" extra, and any other intent
		// reloads the name from the "phone" extra or the saved preference.
		if (ACTION_FROM_USER_GUIDE.equals(intent.getAction())){
			username = intent.getStringExtra("userName");
			userNameEditText.setText(username);
			showKeyboard();
		}else {
			setUserNameText();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the register request that carries the register result code is
		// handled. A blank or null name is skipped, but the keyboard is still toggled.
		if (requestCode == START_REGISTERCODE && resultCode == REGISTER_RESULTCODE) {
			String registerUserName = data.getStringExtra("userName");
			if (registerUserName != null && registerUserName.trim().length() > 0) {
				userNameEditText.setText(registerUserName.trim());
			}

			showKeyboard();
		}

	}

	public static void startFromLogout(Activity context) {
		// NEW_TASK with CLEAR_TASK removes the activities already in the task so the login screen
		// starts fresh; the PARAM_FROM extra then makes onStart send the logout request.
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(PARAM_FROM, LOGOUT);
		context.startActivity(intent);
	}

	private void doLogout() {
		// The stored user id, or an empty string when none is saved, is sent with no callback, so
		// the outcome of the logout is not observed here.
		String userid = PreferenceWrapper.get("userID", "");
		HttpServiceHelper.logout(this, userid, null);
	}

	private void showMsg(CharSequence msg) {
		ToastUtil.makeText(this, msg.toString(), Toast.LENGTH_SHORT)
				.show();
	}

	private void loginRequest() {
		// Quick repeated taps are dropped before a request starts; username and password are the
		// trimmed values captured in onClick.
		if (!Tool.isFastDoubleClick()) {
			HttpServiceHelper.doLogin(getApplicationContext(), username, password, new HttpRequestCallBack(this, true,true) {
				@Override
				public Dialog onCreateDialog() {
					// The progress dialog is created lazily and reused while it exists. onFinally
					// dismisses it and clears the field, so the next request builds a new one.
					if (null == progress) {
						progress = new ProgressDialog(LoginActivity.this);
						progress.setMessage(getString(R.string.logining));
						progress.setCancelable(true);
					}
					return progress;
				}

				@Override
				public void onFinally() {
					if (null != progress && progress.isShowing()) {
						try {
							progress.dismiss();
							progress = null;
						} catch (Exception e) {
						}
					}
					super.onFinally();
				}

				@Override
				public void onSuccessReceive(BaseResponse resultData) {
					// A reply that reaches the success callback still needs status "0"; any other
					// status is shown as a failed login.
					if (!resultData.getStatus().equals("0")) {
						ToastUtil.showMessage(getContext(),getString(R.string.login_faild));
					}else {
						//最后一个参数为登陆信息串
						ResponseDataBean responseData = ((PellezoResponse)resultData).getData();
						LoginController loginController = new LoginController(LoginActivity.this);
						// The raw "data" object from the reply JSON is passed as the last
						// argument, together with the typed user name and password, for
						// LoginController to store.
						String data = new JSON(resultData.getJson()).getString("data");
						loginController.saveUserInfo(responseData.getUserId(),responseData.getCountryCode(),username,responseData.getToken(),password,data);//保存信息
					}
				}

				@Override
				public void onFailureReceive(BaseResponse resultData) {
					//通过返回code判断逻辑
					String status = resultData.getStatus();
					((PellezoResponse)resultData).getData();
					// Status 407 opens a remind box whose right button leads to the password setup
					// screen; every other failure shows the server's message.
					if ("407".equals(status)){
						showRemindBox(new String[]{"取消","去设置"}, resultData.getMessage(), "提示");
					}else {
						ToastUtil.showImageToast(LoginActivity.this, false, resultData.getMessage());
					}
				}

				@Override
				public void onServerError(Exception e) {
					// Server errors and I/O errors both end in the same generic failure toast.
					showMsg(getString(R.string.faillogin));
				}

				@Override
				public void onIoError(Exception error) {
					showMsg(getString(R.string.faillogin));
				}

			});
		}
	}

	@Override
	protected void onRemindBoxRightButtonClick(int type) {
		// Opens GetPasswordActivity with the typed name and mode 1, unlike the forgot-password
		// entry in onClick, which passes -1.
		super.onRemindBoxRightButtonClick(type);
		//跳转去设置页面
		GetPasswordActivity.open(this,userNameEditText.getText(), 1);
	}

	private void initNewLoginEntity(BaseResponse data) {
		try {
			JSONObject object = new JSONObject(data.getJson());
			UserLoginRepository.clean();
			IPhoneUserEntity phoneEntity = (IPhoneUserEntity)UserLoginRepository.putWithReplace(object.optJSONObject("data").put("password", password));
			phoneEntity.setUsername(username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 响应事件
	 * @param view view
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){

			// Weibo authorisation needs a network connection; without one, only a toast is shown.
			case R.id.weibo_login:
				if (!Tool.hasInternet(this)) {
					ToastUtil.showImageToast(this, false, getString(R.string.network_isslow));
				}else {
					//增加微博授权页。
					OauthActivity4Scope.open(this);
				}
				break;

			case R.id.activity_login_password_forget:
				GetPasswordActivity.open(this,userNameEditText.getText(),-1);
				break;

			//去登陆
			case R.id.loginButton:
				// Both values are trimmed before the checks, so a name made only of spaces counts
				// as empty. The name must then pass the email or mobile format check; a plain
				// nickname fails both checks and gets only the invalid-user toast.
				username = userNameEditText.getText().toString().trim();
				password = passwordEditText.getText().toString().trim();
				if(username.equals("") || password.equals("")){
					ToastUtil.showImageToast(this, false,getString(R.string.usernameandpasswordnotnull));
					return;
				}
				if(!Tool.hasInternet(this)){
					ToastUtil.showImageToast(this, false, getString(R.string.network_isslow));
					return;
				}

				//判断输入的手机号码或邮箱是否正确
				if (Tool.validateEmail(username) || Tool.validateMoblie(username)){
					try {
						loginRequest();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.makeText(LoginActivity.this, getString(R.string.invaliduser), Toast.LENGTH_SHORT).show();
				}
				break;	
			case R.id.code_first:
				// Code login is prefilled only with a value that passes the phone number check;
				// anything else, such as an email, is replaced by an empty string.
				String phone = userNameEditText.getText();
				if (!StringUtil.isPhoneNum(phone)) {
					phone = "";
				}
				CodeLoginActivity.open(this, false, phone);
				MobclickAgent.onEvent(this, UmengKey.FIRST_CODE_LOGIN);
				break;
		}
	}

	/**
	 * 显示找回密码浮层
	 */
	private void showGetPwdWindow() {
		Tool.hideSoftKeyBoard(this);
		if (mGetPwdWindow == null || !mGetPwdWindow.isShowing()) {
			getPassWordUserName = userNameEditText.getText().toString().trim();
			if (getPassWordUserName != null && getPassWordUserName.length() > 0) {
				String regExp = "^[1][0-9]{7,}$";
				isPhoneMunber = getPassWordUserName.matches(regExp);
			}
			if (getPassWordUserName != null && getPassWordUserName.length() > 0) {
				isEmail = Tool.validateEmail(getPassWordUserName);
			}

			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.get_back_pwd_entrance, null);
			//手机找回密码
			view.findViewById(R.id.btn_bymobile).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent intent = new Intent(LoginActivity.this, GetPasswordActivity.class);
					if (getPassWordUserName != null && isPhoneMunber) {
						intent.putExtra("username", getPassWordUserName);
					}
					startActivity(intent);
					mGetPwdWindow.dismiss();
				}
			});
			//邮箱找回密码
			view.findViewById(R.id.btn_byemail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this, GetPasswordByEmailActivity.class);
					if (getPassWordUserName != null && isEmail) {
						intent.putExtra("username", getPassWordUserName);
					}
					startActivity(intent);
					mGetPwdWindow.dismiss();
				}
			});
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGetPwdWindow.dismiss();
				}
			});

			mGetPwdWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			mGetPwdWindow.setOutsideTouchable(true);
			mGetPwdWindow.setTouchable(true);
			mGetPwdWindow.setFocusable(true);
			mGetPwdWindow.setBackgroundDrawable(getResources().getDrawable(R.color.share_alpha_bg));

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mGetPwdWindow.isShowing()) {
						mGetPwdWindow.dismiss();
					}
					return false;
				}
			});
			if(!isFinishing()) {
				mGetPwdWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
			}
		}

	}

	public void finishActivity() {
		finish();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(String event) {
		if("close_login_activity".equals(event)) {
			finish();
		}
	}

	@SuppressWarnings("null")
	// 跳转到登录或注册页面
	public static void open(Context content, int openGuideType, String phone) {
		// The guide type is stored under the extra key "1" and the phone under "phone", which
		// setUserNameText reads to prefill the name.
		Intent intent = new Intent(content, LoginActivity.class);
		intent.putExtra("1", openGuideType);
		intent.putExtra("phone", phone);
		content.startActivity(intent);
	}

	public static void open(Context content, int openGuideType) {
		// Delegates with an empty phone, so the name falls back to the saved preference.
		open(content, openGuideType, "");
	}

	/**
	 * 跳转到本页
	 * @param context
	 */
	public static void open(Context context){
		// FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an
		// activity.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context,LoginActivity.class);
		context.startActivity(intent);
	}

	private void showTrailDialog() {
		// The positive button's handler is empty, so choosing to register or log in adds no action
		// of its own beyond the dialog's handling.
		new JwAlertDialog.Builder(this).setMessage(getString(R.string.jw_you_not_load))
				.setNegativeButton(R.string.jw_continue_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After a 300 ms delay, continuing stores login type 4, sets the "lead"
                        // preference to "1", and starts the tourist login with this activity as
                        // context.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserLoginRepository.get().setLoginType(4).commit();
                                PreferenceWrapper.put("lead", "1");
                                PreferenceWrapper.commit();
                                TryForTourist.getInstance().initContext(LoginActivity.this);
                                TryForTourist.getInstance().doTouristLogin();
                                MobclickAgent.onEvent(LoginActivity.this, UmengKey.CONTINUE_TO_USE);
                            }
                        }, 300);
                    }
                })
				.setPositiveButton(R.string.jw_register_or_load, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		// Moves the cursor to the end of username, which assumes the field currently holds that
		// name; a null or empty name leaves the cursor where it is.
		if (!TextUtils.isEmpty(username)){
			userNameEditText.setSelection(username.length());
		}
		keyboardAccording(this);
	}

	//显示系统键盘
	public static void keyboardAccording(Context mContext) {
		InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open, so a
		// call made while the keyboard is already shown hides it.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void openCloseLeft(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isClose",true);
		context.startActivity(intent);
	}
}
