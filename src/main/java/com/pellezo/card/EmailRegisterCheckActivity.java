/*
 * Runs the second step of email registration. It shows the address passed in by the launching
 * intent, starts a 30-second countdown that locks the resend button, and checks a four-digit code
 * the user types. The resend button calls HttpServiceHelper.registerByMobile again with an MD5
 * digest of the address plus Tool.getKey(). The finish button sends the code through
 * HttpServiceHelper.verifyCode and, once the server accepts it, opens SetPasswordActivity with the
 * code and the address. userName, read once in onCreate, feeds both requests, the title and every
 * toast. The TimeCount timer drives the resend button's label and enabled state and is cancelled
 * in onDestroy.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

public class EmailRegisterCheckActivity extends BaseActivity {
    private Button registerFinishButton;
    private Button recoverButton;// 获取验证码
    private Bundle bundle;
    private String accesstoken;
    /**
     * Starts empty and is set in onCreate from the "username" extra. It is used as the address
     * shown to the user, as the account sent in both requests, and as the input to the resend
     * digest.
     */
    private String userName = "";
    /**
     * Holds the "from" extra. Only the value "weibo" changes anything on this screen: it switches
     * the finish button's label.
     */
    private String mFrom = "";
    /**
     * Stays empty until the server accepts a code. The verification success callback fills it, and
     * it is then forwarded to SetPasswordActivity under "vc".
     */
    private String verifyCode = "";
    private Button backButton;

    private EditText checkEditText;
    private TextView registerTitleTV;

    /**
     * Tick interval in milliseconds for TimeCount. With the 30000 ms total, the resend label
     * updates about once per second.
     */
    public static final int SINGLE_DISPLAY_TIME = 1000;
    public static final int MESSAGE_REQUEST_LOGIN = -200001;
    private TextView lookEmail;
    /**
     * Created and started in onCreate, restarted by each resend tap that passes the connectivity
     * check, and cancelled in onDestroy. onDestroy calls cancel on it unconditionally, so it must
     * be assigned in onCreate.
     */
    protected TimeCount time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emailregistercheck);
        lookEmail = (TextView) findViewById(R.id.lookEmail);
        checkEditText = (EditText) findViewById(R.id.yanzheng_ET);
        registerTitleTV = (TextView) findViewById(R.id.registerTitleTV);
        recoverButton = (Button) findViewById(R.id.re_registe_get);
        bundle = new Bundle();
        bundle = getIntent().getExtras();

        lookEmail.setVisibility(View.GONE);

        // Each key is read from the extras bundle when the intent carries one, and otherwise
        // through getStringExtra. The same pattern repeats below for "from" and "token".
        if (bundle != null) {
            userName = bundle.getString("username");
        } else {
            userName = getIntent().getStringExtra("username");
        }
        // Shows on entry the same code-sent-to message that the resend success callback shows.
        ToastUtil.showMessage(this,
                getString(R.string.getcodesuccessbyemail) + userName);
        // Started at once, so the resend button is locked for the first 30 seconds after the
        // screen opens.
        time = new TimeCount(30000, SINGLE_DISPLAY_TIME);// 构造CountDownTimer对象
        time.start();
        if (bundle != null && bundle.containsKey("from")) {
            mFrom = bundle.getString("from");
        } else {
            mFrom = getIntent().getStringExtra("from");
        }

        if (bundle != null) {
            accesstoken = bundle.getString("token");
        } else {
            accesstoken = getIntent().getStringExtra("token");
        }

        registerFinishButton = (Button) findViewById(R.id.registerfinishButton);
        backButton = (Button) findViewById(R.id.setPWbackButton);
        registerTitleTV.setText(getString(R.string.registeremail, userName));
        if ("weibo".equals(mFrom)) {

            // 新浪微博帐号关联时候注册完成出来的界面文字信息应该与注册的不一样
            registerFinishButton.setText(getString(R.string.finish));
        }
        lookEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String subEmail = userName.substring(userName
                            .indexOf("@") + 1);

                    Uri uri = Uri.parse("http://mail." + subEmail);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Just closes the screen; the countdown is stopped by onDestroy.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without connectivity, only the network toast appears: no request is sent and the
                // countdown is not restarted.
                if (!Tool.hasInternet(getApplicationContext())) {
                    ToastUtil
                            .showNetworkSlowImageToast(getApplicationContext());
                } else {
                    // The countdown restarts before the request is sent, so the button stays
                    // locked whether the request succeeds or fails.
                    time.start();
                    String passwordFirst = userName;
                    // The digest input is userName followed directly by Tool.getKey(). MD5Util.md5
                    // hashes it, and the result goes in as the third argument, with two nulls
                    // after it.
                    String originalPassword = passwordFirst + Tool.getKey();

                    final String ciphertext = MD5Util.md5(originalPassword);
                    HttpServiceHelper.registerByMobile(
                            getApplicationContext(), userName, ciphertext, null,
                            null, new HttpRequestCallBack(
                            EmailRegisterCheckActivity.this, true, true) {

                                @Override
                                public void onSuccessReceive(
                                        BaseResponse resultData) {
                                    // A successful resend repeats the entry toast naming the
                                    // address.
                                    ToastUtil.showMessage(
                                            EmailRegisterCheckActivity.this,
                                            getString(R.string.getcodesuccessbyemail)
                                                    + userName);
                                }

                                @Override
                                public void onServerError(Exception e) {
                                    // Server errors and IO errors on the resend path both show the
                                    // same network-slow toast with the failure icon.
                                    ToastUtil.showImageToast(
                                            getApplicationContext(),
                                            getString(R.string.network_isslow),
                                            R.drawable.toast_fail,
                                            Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onFailureReceive(
                                        BaseResponse resultData) {
                                    // Only "21" and "12" get their own messages. Every other
                                    // status shows the registration-failed message.
                                    String status = resultData.getStatus();
                                    if ("21".equals(status)) {
                                        ToastUtil
                                                .showMessage(
                                                        EmailRegisterCheckActivity.this,
                                                        getString(R.string.wrongnewmobile));
                                        // 电话号码格式错误
                                    } else if ("12".equals(status)) {
                                        ToastUtil
                                                .makeText(
                                                        EmailRegisterCheckActivity.this,
                                                        getString(R.string.paramerror),
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        ToastUtil
                                                .makeText(
                                                        EmailRegisterCheckActivity.this,
                                                        getString(R.string.registerfail),
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                }

                                @Override
                                public void onIoError(Exception error) {
                                    ToastUtil.showImageToast(
                                            getApplicationContext(),
                                            getString(R.string.network_isslow),
                                            R.drawable.toast_fail,
                                            Toast.LENGTH_SHORT);
                                }

                                @Override
                                public Dialog onCreateDialog() {
                                    // Indeterminate progress dialog with an empty title, shown
                                    // while the resend request runs.
                                    return ProgressDialog.show(
                                            EmailRegisterCheckActivity.this, "",
                                            getString(R.string.getcodeing),
                                            true);
                                }
                            });
                }
            }
        });
        registerFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler does anything only when Tool.isFastDoubleClick() returns false;
                // otherwise the tap is ignored.
                if (!Tool.isFastDoubleClick()) {
                    // 点击完成
                    String checkEditString = checkEditText.getText().toString()
                            .trim();
                    // Validation runs in two steps that show the same message. The regex accepts
                    // digits only but also matches an empty string, so the length test catches the
                    // empty and wrong-length cases. For example, "12a4" fails the regex, "123" and
                    // "" fail the length test, and "1234" is sent to HttpServiceHelper.verifyCode.
                    if (!checkEditString.matches("^[0-9]*$")) {// 4个数字，
                        ToastUtil.showMessage(EmailRegisterCheckActivity.this,
                                getString(R.string.codemustfour));
                    } else if (TextUtils.isEmpty(checkEditString)
                            || checkEditString.length() != 4) {
                        ToastUtil.showMessage(EmailRegisterCheckActivity.this,
                                getString(R.string.codemustfour));
                    } else {
                        // 校验验证码
                        HttpServiceHelper.verifyCode(getApplicationContext(),
                                userName, checkEditString,
                                new HttpRequestCallBack(
                                        EmailRegisterCheckActivity.this, true, true) {
                                    @Override
                                    public void onSuccessReceive(
                                            BaseResponse resultData) {
                                        // Reads the field again when the callback runs instead of
                                        // reusing checkEditString, so whatever the field holds at
                                        // that moment (trimmed) is what gets forwarded.
                                        verifyCode = checkEditText.getText()
                                                .toString().trim();

                                        ToastUtil.makeText(
                                                EmailRegisterCheckActivity.this,
                                                getString(R.string.codesuccess),
                                                Toast.LENGTH_SHORT).show();
                                        LoginActivity loginActivity = new LoginActivity();
                                        loginActivity.finish();
                                        // Opens SetPasswordActivity with the accepted code under
                                        // "vc" and the address under "username". This activity
                                        // then finishes, so going back from the password screen
                                        // does not return here.
                                        Intent intent = new Intent(
                                                EmailRegisterCheckActivity.this,
                                                SetPasswordActivity.class);
                                        Bundle b = new Bundle();
                                        b.putString("vc", verifyCode);
                                        b.putString("username", userName);
                                        DebugLog.logd("test", "verifyCode set");
                                        intent.putExtras(b);
                                        startActivity(intent);
                                        EmailRegisterCheckActivity.this.finish();

                                    }

                                    @Override
                                    public void onServerError(Exception e) {
                                        ToastUtil.showImageToast(
                                                getApplicationContext(),
                                                getString(R.string.network_isslow),
                                                R.drawable.toast_fail,
                                                Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onFailureReceive(
                                            BaseResponse resultData) {
                                        // Status "4", "7" and "15" each get their own message; any
                                        // other status falls through to the registration-failed
                                        // message.
                                        String status = resultData.getStatus();
                                        if (status.equals("4")) {// 密码错误
                                            ToastUtil
                                                    .showErrorImageToast(
                                                            EmailRegisterCheckActivity.this,
                                                            getString(R.string.passworderror));
                                        } else if (status.equals("7")) {// 手机号码格式错误
                                            ToastUtil.makeText(
                                                    EmailRegisterCheckActivity.this,
                                                    getString(R.string.wrongnewmobile),
                                                    Toast.LENGTH_SHORT).show();

                                        } else if (status.equals("15")) {// 验证码错误
                                            ToastUtil.makeText(
                                                    EmailRegisterCheckActivity.this,
                                                    getString(R.string.codeerror),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 注册失败
                                            ToastUtil.makeText(
                                                    EmailRegisterCheckActivity.this,
                                                    getString(R.string.registerfail),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onIoError(Exception error) {
                                        // On this path an IO error shows the registration-failed
                                        // message, whereas the resend path shows the network-slow
                                        // toast.
                                        ToastUtil.makeText(
                                                EmailRegisterCheckActivity.this,
                                                getString(R.string.registerfail),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public Dialog onCreateDialog() {
                                        // Same indeterminate dialog as the resend path, but with
                                        // the verifying message R.string.codeing.
                                        return ProgressDialog.show(
                                                EmailRegisterCheckActivity.this, "",
                                                getString(R.string.codeing),
                                                true);
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops any further onTick or onFinish from touching recoverButton after the
        // activity is gone.
        time.cancel();
        super.onDestroy();
    }

    // 获取验证码
    class TimeCount extends CountDownTimer {
        /**
         * Inner (non-static) class, so its callbacks can reach recoverButton and getString on the
         * enclosing activity.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the label is reset and the button is re-enabled, which is
            // the only place in this file that allows another resend.
            recoverButton.setText(getString(R.string.re_get));
            recoverButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Shows whole seconds by integer division; for example, 15800 ms left shows 15. Each
            // tick also disables the button again.
            recoverButton.setText(getString(R.string.reget_,
                    millisUntilFinished / 1000));
            recoverButton.setEnabled(false);
        }

    }
}
