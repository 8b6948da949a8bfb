/*
 * Runs a screen where the user binds a mobile number: they type it, request an SMS code, then
 * submit that code. Tapping "get code" goes through platformBind's checks into getVerifyCode,
 * which starts a 30-second countdown and calls bindUserName. If that request fails with an rcode,
 * an image-code dialog opens, and its confirm and change actions call getVerifyCode again. Commit
 * runs commitBind, which checks for a four-digit code and calls confirmBindUserName; on success it
 * updates the card and preferences, broadcasts, and either opens SetPasswordActivity or saves the
 * mobile and finishes. cityNum, written by getVerifyCode and read by commitBind, is the main state
 * shared across the two requests.
 */
package com.pellezo.card.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.SetPasswordActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.IThirdUserEntity;
import com.pellezo.card.entity.user.IUserLoginEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.service.SmsObserver;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.widget.JwSearchBar;

import java.util.regex.Pattern;

public class VerifyBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Total countdown length in milliseconds, passed to TimeCount; the get-code button stays
     * disabled for this long after each request.
     */
    public static final int GRAY_TIME = 30 * 1000;

    /**
     * Tick interval, so the countdown label is redrawn once per second.
     */
    public static final int SINGLE_DISPLAY_TIME = 1 * 1000;

    /**
     * Extra key that open writes and initData reads; it decides which screen follows a successful
     * bind.
     */
    public static final String ARGUMENT_NAME_SET_PASSWORD_ABLE = "ARGUMENT_NAME_SET_PASSWORD_ABLE";

    /**
     * Extra key that open writes and initView reads; it decides whether the "don't bind" entry is
     * shown.
     */
    public static final String ARGUMENT_SHOULD_SHOW_NOT_BIND = "ARGUMENT_SHOULD_SHOW_NOT_BIND";

    /**
     * Alias of this, so the anonymous callbacks can use the activity as a context; it is set
     * before initView runs.
     */
    private VerifyBindPhoneActivity mInstance;

    /**
     * Progress dialog for the confirm request. onCreateDialog creates it lazily, and onFinally
     * dismisses it and nulls it, so each request gets a fresh one.
     */
    private ProgressDialog mDialog;

    private EditText mUserNameView;

    /**
     * Built while the activity is constructed, so it posts to that thread; SmsObserver and the
     * image download use it to touch views.
     */
    private Handler mHandler = new Handler();

    private SmsObserver mSmsObserver;

    private EditText mVerifyCodeView;

    private TimeCount mReGetTimer;

    /**
     * Image-code token from the last failed code request. It is null at first, set from rcode, and
     * reset to "" when the image dialog is cancelled; bindUserName sends it each time.
     */
    private String reCodeString;

    private TextView mGetVerificationCodeView;

    /**
     * Re-read from the intent in every onResume; commitBind's success handler uses it to pick
     * between opening SetPasswordActivity and finishing.
     */
    private boolean mCanGoSetPassword;

    /**
     * True from getVerifyCode until TimeCount.onFinish. While it is true, the user-name listener
     * will not re-enable the get-code button, even if the user types.
     */
    private boolean isTimerCountDown;

    private ImageCodeDiaglog mImageCodeDialog;

    private Dialog mAlertDialog;

    private boolean[] mEditStatusFlag;

    /**
     * Read from preferences once in initView and sent as the user id with the code request.
     */
    private String mUserId;

    /**
     * Stays empty until getVerifyCode fills it from the default country code. commitBind puts it
     * in front of numeric user names, so a commit without an earlier code request sends the bare
     * number.
     */
    private String cityNum = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView and before any callback is built, since all of them read
        // mInstance.
        mInstance = this;

        initView();

        // Created after initView because onTick and onFinish write to mGetVerificationCodeView.
        mReGetTimer = new TimeCount(GRAY_TIME, SINGLE_DISPLAY_TIME);

        // A received SMS code is written into the code field. That setText fires the code
        // listener, which enables commit if a number is already entered.
        mSmsObserver = new SmsObserver(mHandler, new SmsObserver.VerifyStatusListener() {
            @Override
            public void onReceived(String code) {
                mVerifyCodeView.setText(code);
            }
        });
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, mSmsObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the image dialog so no window outlives the activity, and cancels the timer so
        // no tick writes to views after destroy.
        if (mImageCodeDialog != null) {
            mImageCodeDialog.dismiss();
            mImageCodeDialog = null;
        }
        if (mSmsObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsObserver);
        }
        if (mReGetTimer != null) {
            mReGetTimer.cancel();
        }
    }


    @Override
    public void initView() {
        this.setContentView(R.layout.fragment_verify);
        Bundle bundle = this.getIntent().getExtras();
        // The activity needs extras; open always puts both keys, so starting it any other way
        // without extras throws here.
        if (bundle == null) {
            throw new IllegalArgumentException("can not found argument "
                    + ARGUMENT_NAME_SET_PASSWORD_ABLE + " or " + ARGUMENT_SHOULD_SHOW_NOT_BIND
                    + " ");
        }
        mUserId = PreferenceWrapper.getUserId();
        final Button mCommitView = (Button) findViewById(R.id.fragment_verify_commit);
        mVerifyCodeView = (EditText) findViewById(R.id.fragment_verify_verify_code);
        mGetVerificationCodeView = (TextView) findViewById(R.id.include_get_verification_code_button);
        mUserNameView = (EditText) this.findViewById(R.id.fragment_verify_user_name);
        this.findViewById(R.id.fragment_verify_tips).setVisibility(View.VISIBLE);

        // getBoolean returns false for a missing key, so the "don't bind" entry then stays hidden.
        if (bundle.getBoolean(ARGUMENT_SHOULD_SHOW_NOT_BIND)) {
            this.findViewById(R.id.fragment_verify_no_bind).setVisibility(View.VISIBLE);
        }

        final View cleanUserName = this.findViewById(R.id.fragment_verify_clean_user_name);
        mUserNameView.setFocusable(true);
        mUserNameView.setHint(getString(R.string.hint_search_by_mobile));

        // Index 0 is written only by the user-name listener and index 1 only by the code listener.
        // Each holds whether its field is currently non-empty. Commit is enabled
        // only when the edited field is non-empty and the other field's flag is set.
        mEditStatusFlag = new boolean[2];

        mUserNameView.addTextChangedListener(new JwSearchBar.TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean currentHasLens = s.length() > 0;
                // The clear button shows only while the number field has text.
                cleanUserName.setVisibility(currentHasLens ? View.VISIBLE : View.GONE);

                // Get-code is enabled only when a number is typed and no countdown is running.
                mGetVerificationCodeView.setEnabled(currentHasLens && !isTimerCountDown);

                mEditStatusFlag[0] = currentHasLens;
                if(currentHasLens && mEditStatusFlag[1]) {
                    mCommitView.setEnabled(true);
                } else {
                    mCommitView.setEnabled(false);
                }
            }
        });

        mVerifyCodeView.addTextChangedListener(new JwSearchBar.TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean currentHasLens = s.length() > 0;

                mEditStatusFlag[1] = currentHasLens;
                if(currentHasLens && mEditStatusFlag[0]) {
                    mCommitView.setEnabled(true);
                } else {
                    mCommitView.setEnabled(false);
                }
            }
        });

        // A numeric keyboard fits the mobile-only hint.
        mUserNameView.setInputType(InputType.TYPE_CLASS_NUMBER);
        String userName = bundle.getString("username");
        // Prefills the field only when the "username" extra passes validateMoblie; setText also
        // runs the listener above, so the button states are right from the start.
        if(Tool.validateMoblie(userName)) {
            mUserNameView.setText(bundle.getString("username"));
        }
    }

    @Override
    public void initData() {
        // Defaults to false when the extra is absent.
        mCanGoSetPassword = this.getIntent().getBooleanExtra(ARGUMENT_NAME_SET_PASSWORD_ABLE, false);
    }

    private void getVerifyCode(String code) {
        // The timer starts before the request is sent, so the button locks at once; the failure
        // handler undoes this.
        mReGetTimer.start();
        isTimerCountDown = true;
        // getUsername also saves the country code to preferences. Example: a value of "+44" makes
        // cityNum "44+".
        cityNum = getUsername(getString(R.string.bind_phone_default_country_code));
        // With cityNum "44+" and the field "7700900123", the request sends "44+7700900123".
        String userName = cityNum + mUserNameView.getText().toString().trim();
        HttpRequestCallBack bindUserNameCallBack = new HttpRequestCallBack(mInstance, true, true) {
            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                ToastUtil.showToast("验证码已发送");
            }
            @Override
            public void onFailureReceive(BaseResponse resultData) {
                // cancel() does not call onFinish, so it is called by hand to clear
                // isTimerCountDown and re-enable the button; the next line then replaces
                // onFinish's label.
                mReGetTimer.cancel();
                mReGetTimer.onFinish();
                mGetVerificationCodeView.setText(getString(R.string.send_captcha_code));
                String status = resultData.getStatus();
                // The failure response is cast to PellezoResponse. A non-empty rcode means an
                // image code is required first. It is kept in reCodeString and sent with every
                // later code request until the image dialog is cancelled.
                if (((PellezoResponse) resultData).getData() != null && !TextUtils.isEmpty(((PellezoResponse) resultData).getData().getRcode())) {
                    reCodeString = ((PellezoResponse) resultData).getData().getRcode();
                    getReCodeImage(reCodeString);
                } else if ("21".equals(status) || "17".equals(status)) {
                    ToastUtil.showToast(getString(R.string.wrongnewmobile));
                } else if ("12".equals(status)) {
                    ToastUtil.showImageToast(mInstance, false, getString(R.string.paramerror));
                } else {
                    ToastUtil.showImageToast(mInstance, false, getString(R.string.getcodefail));
                }
            }

            @Override
            public void onServerError(Exception e) {
                ToastUtil.showImageToast(mInstance, false, getString(R.string.paramerror));
            }

            @Override
            public void onIoError(Exception error) {
                ToastUtil.showImageToast(mInstance, false, getString(R.string.network_isslow));
            }
        };
        // code is null on a plain request and holds the typed image code when sent from the image
        // dialog's confirm.
        HttpServiceHelper.bindUserName(this.getApplicationContext(), mUserId, "", userName, code, reCodeString, bindUserNameCallBack);
    }

    private void commitBind() {
        final String verifyCode = mVerifyCodeView.getText().toString().trim();
        final String newBindUserName = mUserNameView.getText().toString().trim();
        try {
            // The pattern also matches an empty string, so an empty code falls to the length check
            // and shows the same four-digit message as a non-digit code.
            if (verifyCode.matches("^[0-9]*$")) {
                if (verifyCode.length() != 4) {
                    ToastUtil.showMessage(mInstance, getString(R.string.codemustfour));
                } else {
                    // Only an all-digit user name gets the country prefix; anything else is sent
                    // exactly as typed.
                    String bindUserName = isNumeric(newBindUserName) ? cityNum + newBindUserName : newBindUserName;
                    HttpRequestCallBack confirmBindUserNameCallBack = new HttpRequestCallBack(mInstance, true, true) {

                        @Override
                        public void onSuccessReceive(BaseResponse resultData) {
                            Card card = JwApplication.getMyCard();
                            //手机绑定修改登录用户名
                            if (VerifyBindPhoneActivity.isNumeric(newBindUserName)) {
                                card.mobile = newBindUserName;
                                PreferenceWrapper.put("loginMode", ""+SysConstants.LOGIN_STATE_SINA_MOBILE);
                            } else {
                                card.setEmail(newBindUserName);
                                PreferenceWrapper.put("loginMode", ""+SysConstants.LOGIN_STATE_SINA_EMAIL);
                            }
                            // The card and these preference writes are saved before the toast and
                            // broadcast, so listeners see the new data.
                            Cards.updateMyCardByImageID(mInstance, card);
                            PreferenceWrapper.put("register_forthird_setPassword", "0");
                            PreferenceWrapper.commit();
                            //提示绑定成功
                            ToastUtil.showSucceeImageToast(getApplicationContext(), getResources().getString(R.string.bindingsuccess));
                            // Local broadcast, so only receivers registered in this app for this
                            // action hear of the bind.
                            LocalBroadcastManager.getInstance(mInstance).sendBroadcast(new Intent("EVENT_ON_BIND_PHONE_NUMBER_SUCCESS"));

                            if (mCanGoSetPassword) {
                                Bundle extras = new Bundle();
                                // The stored mobile carries the country prefix, while the extras
                                // pass the bare number and cityNum separately.
                                UserLoginRepository.get().setMobile(cityNum + newBindUserName).commit();
                                extras.putString("vc", verifyCode);
                                extras.putString("username", newBindUserName);
                                extras.putString("citynum", cityNum);
                                extras.putBoolean("isBindPhone", true);
                                Intent intent = new Intent(mInstance, SetPasswordActivity.class);
                                intent.putExtras(extras);
                                mInstance.startActivity(intent);
                                mInstance.finish();
                            } else {
                                // 绑定成功之后，保存用户信息
                                IPhoneUserEntity entity = (IPhoneUserEntity) UserLoginRepository.get().setMobile(cityNum + newBindUserName);
                                // The country code is written as 86 here, whatever cityNum held.
                                entity.setCountryCode(86).commit();
                                mInstance.finish();
                            }
                        }

                        @Override
                        public void onFailureReceive(BaseResponse resultData) {
                            String status = resultData.getStatus();
                            // Statuses 15 and default show the same code-error toast; 4 and 7 get
                            // their own messages.
                            switch (status) {
                                case "4":
                                    ToastUtil.showErrorImageToast(mInstance, getString(R.string.passworderror));
                                    break;
                                case "15":
                                    ToastUtil.makeText(mInstance, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
                                    break;
                                case "7":
                                    ToastUtil.makeText(mInstance, getString(R.string.wrongnewmobile), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    ToastUtil.makeText(mInstance, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                        @Override
                        public Dialog onCreateDialog() {
                            // Reuses a dialog that is still alive; onFinally nulls it after
                            // dismissing.
                            if (mDialog == null) {
                                mDialog = new ProgressDialog(mInstance);
                                mDialog.setMessage(getString(R.string.codeing));
                                mDialog.setIndeterminate(true);
                            }
                            return mDialog;
                        }

                        @Override
                        public void onFinally() {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            // The dialog is dismissed before the base class's finally handling
                            // runs.
                            super.onFinally();
                        }

                        @Override
                        public void onServerError(Exception e) {
                            ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
                        }

                        @Override
                        public void onIoError(Exception error) {
                            ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
                        }
                    };
                    HttpServiceHelper.confirmBindUserName(getApplicationContext(), PreferenceWrapper.get("userID", ""), bindUserName, verifyCode, confirmBindUserNameCallBack);
                }
            } else {
                ToastUtil.showMessage(mInstance, getString(R.string.codemustfour));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_verify_commit:
                commitBind();
                break;
            case R.id.fragment_verify_no_bind:
                showAlert("您还可以在【我】-【帐号管理】里面\n补充绑定手机号");
                break;
            // Clearing the text also fires the listener, which hides the button, disables get-code
            // and disables commit.
            case R.id.fragment_verify_clean_user_name:
                mUserNameView.setText("");
                view.setVisibility(View.GONE);
                mUserNameView.requestFocus();
                LoginActivity.keyboardAccording(this);
                break;
            // finish runs without setting the not-bind flag; only the back key and the alert's
            // confirm set it.
            case R.id.fragment_verify_back:
                mInstance.finish();
                break;
            case R.id.include_get_verification_code_button:
                platformBind();
                break;
            // The positive button of the dialog built in showAlert, which uses this activity as
            // its click listener.
            case R.id.positiveButton:
                IUserLoginEntity entity = UserLoginRepository.get();
                // A login type of 1 is handled as a third-party user and marked as not bound
                // before the screen closes.
                if (entity.getLoginType() == 1) {
                    ((IThirdUserEntity) entity).setIsCurrentNotBind(true).commit();
                }
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Matches strings made only of digits, and the empty string too, so isNumeric("") is true. It
     * compiles the pattern on each call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    /**
     * 绑定手机用，不用检测是否已经是平台用户。
     */
    private void platformBind() {
        // Repeated taps within the guard window are ignored, so they cannot start overlapping
        // requests and timers.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (!Tool.hasInternet(mInstance)) {
            ToastUtil.showImageToast(this, false, getString(R.string.network_isslow));
        } else {
            String username = mUserNameView.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastUtil.showMessage(mInstance, getString(R.string.mobilenotnull));
            } else if (!Tool.validateMoblie4City(username, this.getString(R.string.bind_phone_default_country_code))) {
                ToastUtil.showMessage(mInstance, getString(R.string.mobileerror));
            } else {
                // A null code means no image code goes with this request.
                getVerifyCode(null);
            }
        }
    }

    /**
     * The dialog is built once and reused. Confirm resends with the typed code, and change resends
     * without one, so a new rcode failure loads a new image. Cancel clears the token.
     */
    private void getReCodeImage(String rodeString) {
        if (mImageCodeDialog == null) {
            mImageCodeDialog = new ImageCodeDiaglog(mInstance);
            mImageCodeDialog.setListener(new ImageCodeDiaglog.onListener() {
                @Override
                public void onConfirm(String vCode) {
                    getVerifyCode(vCode);
                }

                @Override
                public void onChange() {
                    getVerifyCode(null);
                }

                @Override
                public void onCancel() {
                    reCodeString = "";
                }
            });
        }
        DownImageTool.getInstance().downImage(rodeString, new DownImageCallBack() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // The bitmap is applied through mHandler, so dialog calls run on the activity's
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against the dialog having been nulled by onDestroy before the
                        // download finished.
                        if (mImageCodeDialog != null) {
                            // The image is set after show(), so the dialog's views exist when it
                            // is applied.
                            if (!mImageCodeDialog.isShowing()) {
                                mImageCodeDialog.show();
                                mImageCodeDialog.setImage(bitmap);
                            } else {
                                mImageCodeDialog.setImage(bitmap);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int code) {
                ToastUtil.showImageToast(mInstance, false, getString(R.string.networkfail));
            }
        });
    }

    /**
     * Drops the first character, saves the rest as "countryCode", and returns it with "+" added:
     * "+44" gives "44+". An empty input makes substring throw.
     */
    public String getUsername(String username) {
        username = username.substring(1, username.length());
        PreferenceWrapper.put("countryCode", username);
        PreferenceWrapper.commit();
        return username + "+";
    }

    /**
     * Bind timer
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完成时触发
            // Clears the flag before re-enabling, so later typing in the number field may
            // re-enable the button.
            isTimerCountDown = false;
            mGetVerificationCodeView.setText(getString(R.string.re_get));
            mGetVerificationCodeView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程显示
            // Integer division rounds down: 12500 ms left shows 12.
            mGetVerificationCodeView.setText(getString(R.string.reget_, millisUntilFinished / 1000));
            // Disabled on every tick, so a text-change listener that re-enabled the button in
            // between is overridden within one second.
            mGetVerificationCodeView.setEnabled(false);
        }
    }

    /**
     * Shows the "don't bind" entry by default.
     */
    public static void open(Activity context, boolean setPasswordAble) {
        open(context, setPasswordAble, true);
    }

    public static void open(Activity context, boolean setPasswordAble, boolean shouldShowNotBind) {
        Intent intent = new Intent();
        intent.setClass(context, VerifyBindPhoneActivity.class);
        intent.putExtra(ARGUMENT_NAME_SET_PASSWORD_ABLE, setPasswordAble);
        intent.putExtra(ARGUMENT_SHOULD_SHOW_NOT_BIND, shouldShowNotBind);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandledKeyDown = true;
        // Back always finishes without calling super and returns true. A third-party login that
        // still needs a phone bind is first marked as not bound.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IUserLoginEntity entity = UserLoginRepository.get();
            if (entity.getLoginType() == 1 && entity.shouldBindPhone()) {
                ((IThirdUserEntity) entity).setIsCurrentNotBind(true).commit();
            }
            finish();
        } else {
            isHandledKeyDown = super.onKeyDown(keyCode, event);
        }
        return isHandledKeyDown;
    }

    /**
     * Builds a dialog with one button and no title that cannot be cancelled. Its confirm goes
     * through onClick, which marks the user and closes the screen.
     */
    private void showAlert(String confirmMessage) {
        View mAlertView = View.inflate(getContext(), R.layout.jwalertdialog, null);
        mAlertView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        final Dialog alertDialog = new Dialog(getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        alertDialog.setContentView(mAlertView);
        alertDialog.setCancelable(false);

        TextView title = (TextView) mAlertView.findViewById(R.id.title);
        TextView message = (TextView) mAlertView.findViewById(R.id.message);
        Button positiveButton = (Button) mAlertView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(this);
        title.setText(getString(R.string.prompt));
        message.setText(confirmMessage);
        positiveButton.setText(getString(R.string.sure));
        alertDialog.show();
        // Kept so the positiveButton case in onClick can dismiss it before finishing.
        mAlertDialog = alertDialog;
    }
}
