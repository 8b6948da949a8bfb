/*
 * Carries out the second step of changing the account's bound mobile number or email. It reads the
 * new and old user names from the launching intent and requests a verification code. It then
 * confirms the change with the code the user types, or that an SMS content observer writes into
 * the field. A 30-second countdown locks the resend button between requests, and a server demand
 * for an image code is answered through a reusable dialog whose token is kept in rCodeString.
 * After a confirmed change the preferences, application state and stored card are updated, and the
 * local EVENT_CHANGE_ACCOUNT_SUCCESS broadcast closes this screen through its own receiver.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.service.SmsObserver;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DownImageCallBack;
import com.pellezo.card.tool.DownImageTool;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import org.json.JSONObject;

public class ModifyAccountFinishActivity extends BaseActivity {
    /**
     * 总计1秒 秒表间隔时间
     */
    public static final int SINGLE_DISPLAY_TIME = 1000;
    /**
     * 灰色时间1分钟
     */
    public static final int GRAY_TIME = 60000;
    private TextView mTitleTV;
    private EditText mEditText;
    private Button mGetCheckButton, mFinishButton;
    private TimeCount mTime;
    /**
     * New user name from the "newusername" extra; email flows send it as is, while mobile flows
     * prefix it with cityName before sending it to the server.
     */
    private String mUserName;
    private String mOldUserName;
    private JSONObject mJsonObject;
    private ProgressDialog mDialog;
    /**
     * Prefix put in front of the new mobile number in both server calls, and formatted into the
     * title by initViewShow.
     */
    private String cityName;
    /**
     * "0" sends a confirmed change on to password setup; any other value, including null from a
     * missing extra, ends with a prompt box instead.
     */
    private String hasPassword = "";

    private SmsObserver mSmsObserver;

    /**
     * Prefix for the old mobile number in requestBind, read in onCreate.
     */
    private String countryCode;

    /**
     * Built during activity construction on the main thread, so the SMS observer callbacks and the
     * posted image results run there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifybindfinish);
        // Falls back to "86" when no country code has been stored.
        countryCode = PreferenceWrapper.get("countryCode", "86");
        mTitleTV = (TextView) findViewById(R.id.modifyTitleTV);
        mEditText = (EditText) findViewById(R.id.modify_ET);
        mGetCheckButton = (Button) findViewById(R.id.re_modify_get);
        mGetCheckButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarting the countdown before the request keeps the button locked for the full
                // 30 seconds even if the request fails; TimeCount.onFinish is the only place it is
                // re-enabled.
                mTime.start();
                v.setEnabled(false);
                requestBind(null);
            }
        });
        mFinishButton = (Button) findViewById(R.id.modifyfinishButton);
        mFinishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The first countdown runs as soon as the screen opens, so resend is unavailable for its
        // first 30 seconds; mTime must exist before the resend click handler can run.
        mTime = new TimeCount(30000, SINGLE_DISPLAY_TIME);
        mTime.start();
        mGetCheckButton.setEnabled(false);
        Bundle bundle = new Bundle();
        // The launching intent must carry extras; getExtras returns null otherwise and the next
        // line throws.
        bundle = this.getIntent().getExtras();
        mUserName = bundle.getString("newusername");
        mOldUserName = bundle.getString("oldusername");
        cityName = this.getIntent().getStringExtra("cityName");
        hasPassword = getIntent().getStringExtra("hasPassword");
        // Password-less accounts are sent on to password setup after success, so the finish button
        // is relabelled "next".
        if ("0".equals(hasPassword)) {
            mFinishButton.setText(getResources().getString(R.string.next));
        }
        // Registered here and removed in onDestroy; the broadcast comes from submit's
        // password-less success path or from confirming the success prompt.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("EVENT_CHANGE_ACCOUNT_SUCCESS"));
        initViewShow();

        mSmsObserver = new SmsObserver(mHandler, new SmsObserver.VerifyStatusListener() {

            @Override
            public void onReceived(String body) {
                mEditText.setText(body);

            }
        });

        // The observer watches the SMS provider including descendant URIs (the true flag) and
        // writes the body it reports into the code field.
        Uri smsUri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(smsUri, true, mSmsObserver);
    }

    /**
     * Any EVENT_CHANGE_ACCOUNT_SUCCESS broadcast in the process finishes this activity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "EVENT_CHANGE_ACCOUNT_SUCCESS":
                    finish();
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        if (mSmsObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsObserver);
        }
        // Cancelling stops later ticks and onFinish from touching the button after the activity is
        // gone.
        mTime.cancel();
        super.onDestroy();
    }

    // 绑定手机和邮箱2
    private void submit() {
        // Rapid repeat taps are ignored silently. The code must be non-empty and at most four
        // characters, so "12345" is rejected locally without a request. The new name sent here is
        // always cityName + mUserName, whatever the login state, unlike requestBind, which sends
        // the raw name for email logins.
        if (!Tool.isFastDoubleClick()) {
            try {
                final String code = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showMessage(ModifyAccountFinishActivity.this, getString(R.string.entercode));
                } else if (code.length() > 4) {
                    ToastUtil.showMessage(ModifyAccountFinishActivity.this, getString(R.string.codeerror));
                } else {
                    // Falls back to "0" when no user id is stored.
                    String userId = PreferenceWrapper.get("userID", "0");
                    String newusername = cityName + mUserName;
                    String verfyCode = mEditText.getText().toString().trim();
                    HttpServiceHelper.confirmBindUserName(ModifyAccountFinishActivity.this, userId, newusername, verfyCode, new HttpRequestCallBack(ModifyAccountFinishActivity.this, true, true) {

                        @Override
                        public Dialog onCreateDialog() {
                            ProgressDialog dialog = (ProgressDialog) super.onCreateDialog();
                            dialog.setMessage(getString(R.string.codeing));
                            dialog.setCanceledOnTouchOutside(false);
                            return dialog;
                        }

                        @Override
                        public void onSuccessReceive(BaseResponse resultData) {
                            // The raw new name is stored, without the cityName prefix that was
                            // sent to the server.
                            PreferenceWrapper.put("username", mUserName);
                            PreferenceWrapper.commit();
                            int loginState = JwApplication.mJwApplication.getmLoginState();
                            // Email logins store the new name as the card email. Other logins
                            // replace every occurrence of the old name inside the card's mobile
                            // string; for example, mobile "13800000000" with old "13800000000" and
                            // new "13900000000" becomes "13900000000". A mobile string that does
                            // not contain the old name stays unchanged.
                            if (SysConstants.LOGIN_STATE_EMAIL == loginState || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState) {
                                JwApplication.getMyCard().setEmail(mUserName);
                            } else {
                                JwApplication.getMyCard().mobile = JwApplication.getMyCard().mobile.replace(mOldUserName, mUserName);
                            }
                            JwApplication jwApp = (JwApplication) getApplicationContext();
                            jwApp.setUserName(mUserName);
                            // Persists the updated card so the change survives beyond the
                            // in-memory copy.
                            Cards.updateMyCardByImageID(ModifyAccountFinishActivity.this, JwApplication.getMyCard());
                            if ("0".equals(hasPassword)) {
                                // Action 1000868 with changeUserName "succeed" opens the password
                                // screen in set-password mode, and finish closes this screen at
                                // once.
                                Intent mIntent = new Intent(ModifyAccountFinishActivity.this, ChangePasswordActivity.class);
                                mIntent.putExtra("action", 1000868);//设置密码
                                mIntent.putExtra("changeUserName", "succeed");
                                startActivity(mIntent);
                                finish();
                            } else {
                                // The keyboard is hidden before the prompt box opens. Its message
                                // is chosen by login state, and states that are neither mobile nor
                                // email leave it empty.
                                cancelInputKeyboard();
                                String mMessage = "";
                                if ((SysConstants.LOGIN_STATE_MOBILE == loginState) || (SysConstants.LOGIN_STATE_SINA_MOBILE == loginState)) {
                                    mMessage = getResources().getString(R.string.mobile_update_success);
                                } else if ((SysConstants.LOGIN_STATE_EMAIL == loginState) || (SysConstants.LOGIN_STATE_SINA_EMAIL == loginState)) {
                                    mMessage = getResources().getString(R.string.email_update_success);
                                }
                                showRemindBox(new String[]{getString(R.string.i_know)}, mMessage, getString(R.string.prompt));
                            }
                            // The login repository's user entity only gets the new name when the
                            // card is complete and the device is online.
                            if (Tool.isMycardComplete() && Tool.hasInternet(ModifyAccountFinishActivity.this)) {
                                ((IPhoneUserEntity) UserLoginRepository.get()).setUsername(mUserName);
                            }
                            // Without a password the broadcast is sent here. Otherwise it is
                            // sent when the prompt box is confirmed.
                            if ("0".equals(hasPassword)) {
                                LocalBroadcastManager.getInstance(ModifyAccountFinishActivity.this).sendBroadcast(new Intent("EVENT_CHANGE_ACCOUNT_SUCCESS"));
                            }
                        }

                        @Override
                        public void onFailureReceive(BaseResponse resultData) {
                            // Statuses "100" and "15" both mean a wrong code, and "12" means bad
                            // parameters; anything else shows the server's own message.
                            if (resultData.getStatus().equals("100")) {
                                ToastUtil.makeText(ModifyAccountFinishActivity.this, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
                            } else if (resultData.getStatus().equals("15")) {
                                ToastUtil.makeText(ModifyAccountFinishActivity.this, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
                            } else if (resultData.getStatus().equals("12")) {
                                ToastUtil.makeText(ModifyAccountFinishActivity.this, getString(R.string.paramerror), Toast.LENGTH_SHORT).show();
                            } else {
                                // The server message is shown after Common.replaceIlegal has
                                // replaced illegal characters with "".
                                ToastUtil.makeText(ModifyAccountFinishActivity.this, Common.replaceIlegal(resultData.getMessage(), ""), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onServerError(Exception exception) {
                            // Server errors report a network failure, while IO errors report a
                            // failed code request.
                            ToastUtil.makeText(ModifyAccountFinishActivity.this, getString(R.string.networkfail), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onIoError(Exception exception) {
                            ToastUtil.makeText(ModifyAccountFinishActivity.this, getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            } catch (Exception e) {
                // Exceptions thrown while reading the field or building and sending the request
                // end here and are shown as a slow-network toast.
                e.printStackTrace();
                ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),
                        R.drawable.toast_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onRemindBoxLeftButtonClick(int requestId) {
        // The base behaviour runs first; the broadcast then closes this activity through
        // mReceiver.
        super.onRemindBoxLeftButtonClick(requestId);
        // Confirming the prompt sends the success event, so this and the related screens
        // close only after the user has read the message.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("EVENT_CHANGE_ACCOUNT_SUCCESS"));
    }

    /**
     * Counts down the lock on the resend button, ticking once per SINGLE_DISPLAY_TIME interval.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the countdown ends the button offers a fresh request and becomes clickable
            // again.
            mGetCheckButton.setText(getString(R.string.re_get));
            mGetCheckButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds, so 12500 ms left displays as 12.
            mGetCheckButton.setText(getString(R.string.reget_, millisUntilFinished / 1000));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns to ModifyAccountActivity with the new user name under "mobile", even for
        // email logins. The key event is still handed to the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击返回

            Intent intent = new Intent(ModifyAccountFinishActivity.this, ModifyAccountActivity.class);
            intent.putExtra("mobile", mUserName);
            startActivity(intent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) { // 点击返回按钮

            // The on-screen back button repeats the back-key path, without the call to the base
            // class.
            case R.id.modifybinding_back:
                Intent intent = new Intent(ModifyAccountFinishActivity.this, ModifyAccountActivity.class);
                intent.putExtra("mobile", mUserName);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 绑定手机
     */
    private void requestBind(String rcode) {
        // Old and new names depend on login state. Email logins send both raw. Mobile logins send
        // countryCode + "+" + old name, for example "86" and "13800000000" give "86+13800000000",
        // and the new name with cityName in front. Any other state sends two empty strings. rcode
        // is null for a plain code request and holds the text typed into the image-code dialog
        // otherwise.
        String userId = PreferenceWrapper.get("userID", "0");
        String oldusername = "";
        String newusername = "";
        int loginState = JwApplication.mJwApplication.getmLoginState();
        if (SysConstants.LOGIN_STATE_EMAIL == loginState
                || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState) {
            oldusername = mOldUserName;
            newusername = mUserName;
        } else if ((SysConstants.LOGIN_STATE_SINA_MOBILE == loginState)
                || (SysConstants.LOGIN_STATE_MOBILE == loginState)) {
            oldusername = countryCode + "+" + mOldUserName;
            newusername = cityName + mUserName;
        }
        // rCodeString is null until the server has demanded an image code, holds that token
        // afterwards, and is "" once the dialog is cancelled.
        HttpServiceHelper.bindUserName(ModifyAccountFinishActivity.this, userId,
                oldusername, newusername, rcode, rCodeString,
                new HttpRequestCallBack(ModifyAccountFinishActivity.this, true, true) {

                    @Override
                    public Dialog onCreateDialog() {
                        ProgressDialog dialog = (ProgressDialog) super.onCreateDialog();
                        dialog.setMessage(getString(R.string.getcodeing));
                        return dialog;
                    }

                    @Override
                    public void onSuccessReceive(
                            BaseResponse resultData) {
                        ToastUtil.makeText(ModifyAccountFinishActivity.this,
                                getString(R.string.getcodesuccess), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFailureReceive(
                            BaseResponse resultData) {
                        // A failure whose data carries a non-empty rcode means the server wants an
                        // image code, so its image is fetched and the token kept for the next
                        // request; every other failure shows the code-failure toast.
                        if (resultData != null && resultData instanceof PellezoResponse && ((PellezoResponse) resultData).getData() != null && !TextUtils.isEmpty(((PellezoResponse) resultData).getData().getRcode())) {
                            getRcodeimage(((PellezoResponse) resultData).getData().getRcode());
                            // The download is asynchronous, so the token is already stored before
                            // the user can answer the dialog.
                            rCodeString = ((PellezoResponse) resultData).getData().getRcode();
                        } else {
                            ToastUtil.makeText(ModifyAccountFinishActivity.this,
                                    getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onServerError(Exception exception) {
                        ToastUtil.makeText(ModifyAccountFinishActivity.this,
                                getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onIoError(Exception exception) {
                        ToastUtil.makeText(ModifyAccountFinishActivity.this,
                                getString(R.string.getcodefail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private ImageCodeDiaglog diaglog;
    private String rCodeString = null;

    /**
     * A request without image text makes the server reply with a fresh rcode, whose image then
     * replaces the one in the open dialog.
     */
    private void regetRcode() {
        requestBind(null);
    }

    /**
     * The dialog and its listener are built once and reused. Confirm resends the bind request with
     * the typed text, change asks for a new image, and cancel clears the stored token.
     */
    private void getRcodeimage(String rcodeString) {
        if (diaglog == null) {
            diaglog = new ImageCodeDiaglog(ModifyAccountFinishActivity.this);
            diaglog.setListener(new ImageCodeDiaglog.onListener() {
                @Override
                public void onConfirm(String text) {
                    requestBind(text);
                }

                @Override
                public void onChange() {
                    regetRcode();
                }

                @Override
                public void onCancel() {
                    rCodeString = "";
                }
            });
        }
        // Successful downloads are posted to mHandler so the dialog is touched on the main thread.
        // A hidden dialog is shown first, and the image is set in both branches.
        DownImageTool.getInstance().downImage(rcodeString, new DownImageCallBack() {

            @Override
            public void onSuccess(final Bitmap bitmap) {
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
                // A failed image download reports a network failure and leaves the dialog as it
                // was.
                ToastUtil.makeText(ModifyAccountFinishActivity.this,
                        getString(R.string.networkfail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mobile logins show the formatted city code, a space and the number in the title, and email
     * logins show the address. Other states keep the layout's default title.
     */
    private void initViewShow() {
        int loginState = JwApplication.mJwApplication.getmLoginState();
        if (SysConstants.LOGIN_STATE_MOBILE == loginState
                || SysConstants.LOGIN_STATE_SINA_MOBILE == loginState) {
            mTitleTV.setText(getString(R.string.yourmobile, Common.formatCityNum(cityName) + " " + mUserName));
        } else if (SysConstants.LOGIN_STATE_EMAIL == loginState
                || SysConstants.LOGIN_STATE_SINA_EMAIL == loginState) {
            mTitleTV.setText(getString(R.string.registeremail, mUserName));
        }
    }

    /**
     * Drops the first character and appends "+", so "+86" gives "86+". An empty string throws
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public String getUsername(String username) {
        // 区号+手机号
        StringBuilder mBuilder = new StringBuilder();
        String newusername = username.substring(1, username.length());
        mBuilder.append(newusername).append("+");
        return mBuilder.toString();
    }

    /**
     * 隐藏输入法键盘
     */
    private void cancelInputKeyboard() {
        // peekDecorView returns null before a decor view exists; in that case there is no window
        // token and nothing is hidden.
        View mPeekDecorView = getWindow().peekDecorView();
        if (null != mPeekDecorView) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(mPeekDecorView.getWindowToken(), 0);
        }
    }

}
