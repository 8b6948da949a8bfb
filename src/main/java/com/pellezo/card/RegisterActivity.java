/*
 * Runs a sign-up screen where the user enters a phone number or email, requests a verification
 * code, and submits that code to move on to password setup. A click on the send button checks the
 * input and calls getVerifyCode, which starts a 30-second countdown and posts the name with an MD5
 * signature. A failed send that carries an rcode opens an image-code dialog, and the answer typed
 * there sends the request again. Submitting calls commit, which checks for a four-digit code,
 * verifies it with the server, stores the login type and contact on the app's card, and opens
 * SetPasswordActivity. Phone names go out with the country prefix built in onCreate and emails go
 * out as typed, with the mIsEmail flag set on each click choosing between them.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.home.BaseFirstActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.entity.user.IPhoneUserEntity;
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
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.widget.JwSearchBar;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class RegisterActivity extends BaseFirstActivity {
    public static final int GRAY_TIME = 60000;
    /**
     * Milliseconds per countdown tick, and also the divisor that turns the remaining milliseconds
     * into whole seconds on the send button.
     */
    public static final int SINGLE_DISPLAY_TIME = 1000;

    private Activity mInstance;
    private EditText mUserNameView;// 用户名
    private Button mGetVerificationCodeView;// 获取验证码
    private EditText mVerifyCodeView;// 验证码
    private String mUserName;// 用户名
    /**
     * Prefix placed before a phone number in both requests, built once in onCreate by getUsername;
     * emails are sent without it.
     */
    private String mCountryCode;// 国家代码
    /**
     * Set from the trimmed name on each click that passes the double-click filter, and any "@"
     * counts as email, so commit and getVerifyCode read whatever the last accepted click left
     * here.
     */
    private boolean mIsEmail;// 判断用户名是否邮箱
    private TimeCount mReGetTimer;// 倒计时
    private ProgressDialog mProgressDialog;// 提示对话框
    private Button mCommitView;// 提交
    /**
     * Image-code token from the last failed send that carried one, passed back with every later
     * send; cancelling the image dialog sets it to an empty string.
     */
    private String rCodeString = null;
    private SmsObserver mSmsObserver;
    /**
     * True from the start of a send until the timer finishes, so typing in the name field cannot
     * re-enable the send button during a countdown.
     */
    private boolean isTimerCountDown;// 验证码倒计时

    /**
     * Created as a field while the activity is built on the main thread, so the SMS observer and
     * the image-download result do their UI work there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_verify);
        mInstance = this;

        initView();
        // Builds the phone prefix from the default country-code string; getUsername shows how that
        // text is rearranged.
        mCountryCode = getUsername(getString(R.string.bind_phone_default_country_code));
        // 30 × 1000 ms gives a 30-second countdown that ticks once a second.
        mReGetTimer = new TimeCount(SINGLE_DISPLAY_TIME * 30,
                SINGLE_DISPLAY_TIME);
        mSmsObserver = new SmsObserver(mHandler,
                new SmsObserver.VerifyStatusListener() {

                    @Override
                    public void onReceived(String content) {
                        // The received content goes straight into the code field, which fires that
                        // field's watcher and refreshes the submit button.
                        mVerifyCodeView.setText(content);

                    }
                });
        // With descendants included, a change to any message under the SMS provider reaches the
        // observer, which stays registered until onDestroy.
        Uri smsUri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(smsUri, true,
                mSmsObserver);
    }

    @Override
    public void initView() {
        findViewById(R.id.fragment_verify_back).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.fragment_check_verification_code_title);
        mGetVerificationCodeView = (Button) findViewById(R.id.include_get_verification_code_button);

        mUserNameView = (EditText) findViewById(R.id.fragment_verify_user_name);

        mVerifyCodeView = (EditText) findViewById(R.id.fragment_verify_verify_code);
        mCommitView = (Button) findViewById(R.id.fragment_verify_commit);
        TextView agreement = (TextView) findViewById(R.id.fragment_verify_agreement);
        final View cleanUserName = findViewById(R.id.fragment_verify_clean_user_name);
        // This first dialog gets no message; the request callbacks build a labelled one only after
        // onFinally has dismissed and cleared this instance.
        mProgressDialog = new ProgressDialog(this);

        title.setText(getString(R.string.regist));
        mUserNameView.setFocusable(true);
        mCommitView.setText(getString(R.string.regist));
        mUserNameView.setHint(getString(R.string.usernameET));

       SystemUtil.getInputMethodManager(this);

        // Optional name handed in by the caller, applied at the end of this method.
        String getPassWordUserName = getIntent().getStringExtra("username");


        SpannableString spannableString = new SpannableString(
                getString(R.string.regist_service_agreement));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                Color.parseColor("#009ad6"));
        // Colors the characters at indices 9 to 16 of the agreement text; EXCLUSIVE_INCLUSIVE lets
        // text inserted right at index 17 join the span.
        spannableString.setSpan(colorSpan, 9, 17,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan openAgreement = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Paints the link in btn_blue with no underline, overriding the fixed color from
                // the foreground span on the same range.
                ds.setColor(getResources().getColor(
                        R.color.btn_blue));
                ds.setUnderlineText(false); // 去除超链接的下划线
            }

            @Override
            public void onClick(View widget) {
                mInstance.startActivity(new Intent(mInstance,
                        PrivacyActivity.class));
            }
        };
        // Uses the same range as the color span, so tapping exactly the colored words opens
        // PrivacyActivity.
        spannableString.setSpan(openAgreement, 9, 17,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        agreement.setVisibility(View.VISIBLE);
        agreement.setText(spannableString);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent highlight
        // hides the flash on press.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        agreement.setHighlightColor(getResources().getColor(
                android.R.color.transparent));

        mUserNameView.addTextChangedListener(new JwSearchBar.TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when the name is non-empty and no countdown is
                // running. For example, clearing and retyping the name mid-countdown leaves it
                // disabled until TimeCount.onFinish.
                boolean currentHasLens = s.length() > 0 ? true : false;
                mGetVerificationCodeView
                        .setEnabled(currentHasLens && !isTimerCountDown ? true
                                : false);
                cleanUserName
                        .setVisibility(currentHasLens ? View.VISIBLE : View.GONE);// 清理器不同状态
                dealButton();
            }
        });
        mUserNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the name field has focus and holds text.
                cleanUserName
                        .setVisibility(hasFocus && mUserNameView.length() != 0 ? View.VISIBLE
                                : View.GONE);
            }
        });
        mVerifyCodeView.addTextChangedListener(new JwSearchBar.TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                dealButton();
            }
        });
        // Setting the text after the listeners are attached runs afterTextChanged, so a passed-in
        // name also enables the send button and shows the clear icon.
        if (getPassWordUserName != null && getPassWordUserName.length() > 0) {
            mUserNameView.setText(getPassWordUserName);
        }
    }

    /**
     * 处理按钮状态
     */
    private void dealButton() {
        // Called from both text watchers, so the submit button follows every edit of either field
        // and is enabled only when both are non-empty.
        if (StringUtil.isEmpty(mVerifyCodeView.getText().toString())
                || StringUtil.isEmpty(mUserNameView.getText().toString())) {
            mCommitView.setEnabled(false);
        } else {
            mCommitView.setEnabled(true);
        }
    }

    @Override
    public void onClick(final View v) {
        // Read before the double-click check, so the stored name updates on every click, even one
        // that is then ignored.
        mUserName = mUserNameView.getText().toString().trim();

        // Rapid repeat clicks, as judged by Tool.isFastDoubleClick, skip everything below,
        // including the email check.
        if (!Tool.isFastDoubleClick()) {
            mIsEmail = mUserName.contains("@");

            switch (v.getId()) {
                case R.id.fragment_verify_commit:// 提交
                    commit();
                    break;
                case R.id.fragment_verify_clean_user_name:
                    // Clearing the text fires the watcher, which disables the send button; focus
                    // and the keyboard are then returned to the name field.
                    mUserNameView.setText("");
                    v.setVisibility(View.GONE);
                    mUserNameView.requestFocus();
                    LoginActivity.keyboardAccording(RegisterActivity.this);
                    break;
                case R.id.fragment_verify_back:
                    finish();
                    break;

                case R.id.include_get_verification_code_button:
                    if (!Tool.hasInternet(mInstance)) {
                        ToastUtil.showImageToast(getApplicationContext(),
                                getString(R.string.network_isslow),
                                R.drawable.toast_fail, 0);
                    } else {

                        String value = mUserNameView.getText().toString()
                                .trim();
                        // Accepts only a non-empty value that StringUtil judges to be an email or
                        // a phone number; anything else shows a hint and sends nothing.
                        if (StringUtil.isEmpty(value)
                                || (!StringUtil.isEmail(value) && !StringUtil
                                .isPhoneNum(value))) {
                            ToastUtil
                                    .showMessage(
                                            mInstance,
                                            getString(R.string.jw_please_right_tel_or_email));
                        } else {
                            // Passing null means no image-code answer goes with this first
                            // request.
                            getVerifyCode(null);
                        }

                    }
                    break;
            }
        }
    }

    private void commit() {
        final String verifyCode = mVerifyCodeView.getText().toString().trim();
        final String prefixedUserName;
        // A phone name is joined to the prefix, so with a prefix "1+" and name "5551234" the
        // server gets "1+5551234"; an email is passed as typed.
        if (mIsEmail) {
            prefixedUserName = mUserName;
        } else {
            prefixedUserName = mCountryCode + mUserName;
        }
        // The pattern accepts any run of digits and the length check narrows it to exactly four,
        // so "0427" is sent while "427" or "04a7" only shows a toast.
        if (verifyCode.matches("^[0-9]*$") && verifyCode.length() == 4) {
            HttpServiceHelper.verifyCode(getApplicationContext(), prefixedUserName, verifyCode, new HttpRequestCallBack(mInstance, true, true) {
                @Override
                public void onSuccessReceive(BaseResponse resultData) {
                    // Saves the bare name, not the prefixed one used in the request.
                    PreferenceWrapper.put("username", mUserName);
                    MobclickAgent.onEvent(JwApplication.mContext, UmengKey.REGISTER_SUCCESS);
                    MobclickAgent.onEvent(RegisterActivity.this, "RegSuccess");// 激活成功
                    ToastUtil.showImageToast(mInstance, true, getString(R.string.codesuccess));
                    // The password screen receives the code, the prefixed name, and the prefix.
                    Bundle b = new Bundle();
                    b.putString("vc", verifyCode);
                    b.putString("username", prefixedUserName);
                    b.putString("citynum", mCountryCode);

                    Intent intent = new Intent(mInstance, SetPasswordActivity.class);
                    intent.putExtras(b);
                    mInstance.startActivity(intent);
                    // Clearing before get gives a fresh login entity, so no values from an earlier
                    // login carry into this registration.
                    UserLoginRepository.clean();
                    IUserLoginEntity userEntity = UserLoginRepository.get();
                    // Phone registrations get login type 3 and fill the card's mobile; email ones
                    // get type 2 and the card's email. Both branches cast the entity to
                    // IPhoneUserEntity and store the bare name.
                    if (!prefixedUserName.contains("@")) {
                        ((IPhoneUserEntity) userEntity).setUsername(mUserName);
                        userEntity.setLoginType(3).commit();
                        // The card's mobile holds the prefixed number, not the bare name.
                        JwApplication.getMyCard().mobile = prefixedUserName;
                        JwApplication.mJwApplication
                                .setmLoginState(SysConstants.LOGIN_STATE_SINA_MOBILE);
                        PreferenceWrapper.put("loginMode",
                                SysConstants.LOGIN_STATE_SINA_MOBILE + "");
                    } else {
                        userEntity.setLoginType(2);
                        ((IPhoneUserEntity) userEntity).setUsername(mUserName).commit();
                        JwApplication.getMyCard().setEmail(prefixedUserName);
                        JwApplication.mJwApplication
                                .setmLoginState(SysConstants.LOGIN_STATE_SINA_EMAIL);
                        PreferenceWrapper.put("loginMode",
                                SysConstants.LOGIN_STATE_SINA_EMAIL + "");
                    }
                    // The final commit writes every earlier put in this callback, including
                    // username and loginMode.
                    PreferenceWrapper.put("registe", "1");
                    PreferenceWrapper.commit();
                }

                @Override
                public void onServerError(Exception e) {
                    ToastUtil.showImageToast(getApplicationContext(),
                            getString(R.string.network_isslow),
                            R.drawable.toast_fail, 0);
                }

                @Override
                public void onFailureReceive(BaseResponse resultData) {
                    String status = resultData.getStatus();
                    // Maps server status codes to messages; "7" and "21" both report a wrong
                    // mobile, and only codes not listed here log the register-failure event.
                    switch (status) {
                        case "4":
                            ToastUtil.showErrorImageToast(mInstance, getString(R.string.passworderror));
                            break;
                        case "7":
                            ToastUtil.makeText(mInstance, getString((R.string.wrongnewmobile)), Toast.LENGTH_SHORT).show();
                            break;
                        case "15":
                            ToastUtil.makeText(mInstance, getString((R.string.codeerror)), Toast.LENGTH_SHORT).show();
                            break;
                        case "21":
                            ToastUtil.showMessage(mInstance, getString(R.string.wrongnewmobile));
                            break;
                        case "12":
                            ToastUtil.makeText(mInstance, getString(R.string.paramerror),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case "100":
                            ToastUtil.makeText(mInstance, getString(R.string.syserror), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            MobclickAgent.onEvent(JwApplication.mContext, UmengKey.REGISTER_FAILURE);
                            ToastUtil.makeText(mInstance, getString(R.string.registerfail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onIoError(Exception error) {
                    ToastUtil.showImageToast(getApplicationContext(),
                            getString(R.string.network_isslow),
                            R.drawable.toast_fail, 0);
                }

                @Override
                public Dialog onCreateDialog() {
                    // Reuses whatever dialog is still held and builds a labelled one only when the
                    // field was cleared.
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mInstance);
                        mProgressDialog.setMessage(getString(R.string.codeing));
                        mProgressDialog.setIndeterminate(true);
                    }
                    return mProgressDialog;
                }

                @Override
                public void onFinally() {
                    // Only a dialog that is still showing is dismissed and cleared, so the next
                    // request builds a new one with its own message.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    super.onFinally();
                }
            });
        } else {
            ToastUtil.showMessage(mInstance,
                    getString(R.string.codemust_is_not_correct));
        }
    }

    /**
     * 获取验证码请求
     */
    public void getVerifyCode(final String code) {
        // The countdown starts before the request, so the button locks at once; the failure
        // callback unlocks it early.
        mReGetTimer.start();
        isTimerCountDown = true;
        MobclickAgent.onEvent(JwApplication.mContext,
                UmengKey.REGISTRATION_SENT_VERIFICATIONCODE);
        // This local shadows the field and holds the prefixed form, while the field keeps the bare
        // name used in the success toasts.
        final String mUserName;
        if (mIsEmail) {
            mUserName = this.mUserName;
        } else {
            mUserName = mCountryCode + this.mUserName;
        }
        // The signature is the MD5 of the exact string sent, the prefixed name, joined with
        // Tool.getKey().
        final String secret = MD5Util.md5(mUserName + Tool.getKey());
        // Sends the image-code answer, or null, together with any stored rcode token.
        HttpServiceHelper.registerByMobile(getApplicationContext(), mUserName, secret, code, rCodeString, new HttpRequestCallBack(this, true, true) {
            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                ToastUtil.showMessage(mInstance, getString(R.string.registersuccess));

                if (mIsEmail) {
                    MobclickAgent.onEvent(mInstance, UmengKey.EMAIL_REGISTER);
                    ToastUtil.showMessage(mInstance,
                            getString(R.string.registeremail, RegisterActivity.this.mUserName));
                } else {
                    MobclickAgent.onEvent(mInstance, UmengKey.PHONE_REGISTER);
                    ToastUtil.showMessage(mInstance,
                            getString(R.string.yourmobile, RegisterActivity.this.mUserName));
                }
                // Opens the keyboard on the code field so the user can type the code straight
                // away.
                SystemUtil.showInputMethodManagerNow(mVerifyCodeView, null);

            }

            @Override
            public void onServerError(Exception e) {
                ToastUtil.showImageToast(getApplicationContext(),
                        getString(R.string.network_isslow),
                        R.drawable.toast_fail, 0);
            }

            @Override
            public void onFailureReceive(BaseResponse resultData) {// 出错的返回
                // cancel stops the ticks, and calling onFinish directly clears isTimerCountDown
                // and re-enables the button at once; the label is then replaced with the
                // send-captcha text.
                mReGetTimer.cancel();
                mReGetTimer.onFinish();
                mGetVerificationCodeView
                        .setText(getString(R.string.send_captcha_code));
                String status = resultData.getStatus();
                // An rcode in the response takes priority over the status: it is kept for the next
                // send and its image is fetched into the dialog.
                if (resultData instanceof PellezoResponse
                        && ((PellezoResponse) resultData).getData() != null
                        && !TextUtils.isEmpty(((PellezoResponse) resultData).getData().getRcode())) {
                    rCodeString = ((PellezoResponse) resultData).getData().getRcode();
                    getRcodeimage(((PellezoResponse) resultData).getData().getRcode());
                } else if ("21".equals(status)) {
                    if (mIsEmail) {
                        ToastUtil.showMessage(RegisterActivity.this, getString(R.string.already_register_email));
                    } else {
                        ToastUtil.showMessage(RegisterActivity.this,
                                getString(R.string.already_register_mobile));
                    }
                } else if (status.equals("403")) {
                    // Builds the image key from the literal "86" and the bare name, not from
                    // mCountryCode.
                    getRcodeimage("86" + RegisterActivity.this.mUserName);
                } else if ("12".equals(status)) {
                    ToastUtil.makeText(RegisterActivity.this,
                            getString(R.string.paramerror),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.makeText(RegisterActivity.this,
                            getString(R.string.getcodefail),
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onIoError(Exception error) {
                ToastUtil.showImageToast(getApplicationContext(),
                        getString(R.string.network_isslow),
                        R.drawable.toast_fail, 0);
            }

            @Override
            public Dialog onCreateDialog() {
                // Same reuse rule as in commit, except this dialog can be cancelled by the user.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(RegisterActivity.this);
                    mProgressDialog.setMessage(getString(R.string.registing));
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(true);
                }
                return mProgressDialog;
            }

            @Override
            public void onFinally() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                super.onFinally();
            }
        });
    }

    /**
     * 获取国家代码
     *
     * @param str 默认国家代码
     * @return 国家代码
     */
    public String getUsername(String str) {
        // Drops the first character and appends "+", so "+44" becomes "44+". The input needs at
        // least one character, because substring(1, ...) on an empty string throws.
        String newstr = str.substring(1, str.length());
        newstr = newstr + "+";
        return newstr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the image dialog, the SMS observer, and the timer so none of them outlive the
        // activity.
        if (diaglog != null) {
            diaglog.dismiss();
            diaglog = null;
        }
        if (mSmsObserver != null)
            getContentResolver().unregisterContentObserver(mSmsObserver);
        if (mReGetTimer != null)
            mReGetTimer.cancel();
    }

    /**
     * Countdown bound to the send button: each tick shows the seconds left, and finishing restores
     * the button.
     */
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Also called directly from the send-failure path, which reuses this reset and its
            // analytics event.
            isTimerCountDown = false;
            mGetVerificationCodeView.setText(getString(R.string.re_get));
            mGetVerificationCodeView.setEnabled(true);
            MobclickAgent.onEvent(JwApplication.mContext,
                    UmengKey.REGISTRATION_VERIFICATIONCODE_TOSEND);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 29,400 ms left shows 29.
            mGetVerificationCodeView.setText(getString(R.string.reget_,
                    millisUntilFinished / SINGLE_DISPLAY_TIME));
            mGetVerificationCodeView.setEnabled(false);
        }
    }

    @Override
    public void finish() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            // Hides the keyboard using the focused view's window token; with nothing focused, the
            // keyboard is left alone.
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();
    }

    /**
     * A single image-code dialog, created on first need, reused afterwards, and cleared in
     * onDestroy.
     */
    private ImageCodeDiaglog diaglog;

    /**
     * 通过验证码弹出图片查询 checkcode
     *
     * @param rodeString rcode
     */
    private void getRcodeimage(String rodeString) {
        // The listener is attached only when the dialog is first created.
        if (diaglog == null) {
            diaglog = new ImageCodeDiaglog(RegisterActivity.this);
            diaglog.setListener(new ImageCodeDiaglog.onListener() {
                @Override
                public void onConfirm(String code) {
                    // Confirm sends again with the typed answer plus the stored rCodeString.
                    getVerifyCode(code);
                }

                @Override
                public void onChange() {
                    // Change sends again with no answer; a failure carrying a new rcode then loads
                    // a new image into the same dialog.
                    getVerifyCode(null);
                }

                @Override
                public void onCancel() {
                    // Cancel empties the token, so the next send carries an empty rcode.
                    rCodeString = "";
                }
            });
        }
        DownImageTool.getInstance().downImage(rodeString,
                new DownImageCallBack() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        // Posting to mHandler moves show() and setImage() onto the main thread.
                        // The first image shows the dialog before setting the picture, and later
                        // images only replace it.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (diaglog != null) {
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
                        // A failed download shows a toast and leaves the dialog as it is.
                        ToastUtil.makeText(mInstance,
                                getString(R.string.networkfail), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
