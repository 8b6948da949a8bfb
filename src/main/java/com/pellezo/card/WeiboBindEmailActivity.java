/*
 * Binds an email address to an account that signed in through Sina Weibo. onCreate reads the Weibo
 * token, uid and name from PreferenceWrapper and prefills the address from the "username" extra.
 * It also wires three controls: the privacy link, the switch to mobile binding and the submit
 * button. Submitting checks connectivity, rapid taps, emptiness, email format and the privacy
 * checkbox, lowercases the domain part and calls requestRegister. Its callback opens
 * RegisterFinishActivity on success or shows a toast chosen by status code on failure. The static
 * mInstance refers to the most recently created screen until that screen is destroyed.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

/**
 * Activity which displays a register screen to the user.
 */
public class WeiboBindEmailActivity extends BaseActivity {

    // UI references.
    private EditText userNameEditText;
    private Button registerButton;
    private String username;
    private Bundle bundle;
    private CheckBox checkBox;
    /** 新浪微博返回的uid */
    private String weiboUserId;
    /** 新浪accessToken */
    private String accesstoken;
    private TextView usemobileTV;
    private String weiboName;
    public static final int MESSAGE_ACTIVE = 10002020;




    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to the activity being
     * destroyed.
     */
    public static WeiboBindEmailActivity mInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.weibobindemail);
        userNameEditText = (EditText) findViewById(R.id.fragment_verify_user_name);
        registerButton = (Button) findViewById(R.id.fragment_verify_commit);

        userNameEditText
                .setFocusable(true);


        checkBox = (CheckBox) findViewById(R.id.registe_check);
        usemobileTV = (TextView)findViewById(R.id.usemobile_re);
        // Extras may be absent when the screen is started without any, so the prefill is guarded
        // against a null bundle.
        bundle = this.getIntent().getExtras();
        // bundle获取到用户名
        if (bundle != null && bundle.containsKey("username")) {
            userNameEditText.setText(bundle.getString("username"));
        }
        // The Weibo credentials come from preferences, not from the intent. A missing token or
        // name reads as "0" and a missing uid as empty, and these values are forwarded unchanged
        // to the mobile screen and to RegisterFinishActivity.
        accesstoken = PreferenceWrapper.get("token", "0");
        weiboUserId = PreferenceWrapper.get("uid", "");
        weiboName = PreferenceWrapper.get("wbName", "0");

        TextView tView = (TextView) findViewById(R.id.re_t2);
        tView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        WeiboBindEmailActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        usemobileTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Hands the credentials over as extras, because the mobile screen reads them from its
            // intent, and finishes so this screen is not left beneath it.
            Intent intent = new Intent(
                    WeiboBindEmailActivity.this,
                    WeiboBindMobileActivity.class);
            intent.putExtra("token", accesstoken);
            intent.putExtra("uid", weiboUserId);
            intent.putExtra("wbName", weiboName);
            startActivity(intent);
            finish();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked before the double-tap guard, so every offline tap shows
                // the slow-network toast.
                if (!Tool.hasInternet(WeiboBindEmailActivity.this)) {
                    ToastUtil
                            .showImageToast(
                                    getApplicationContext(),
                                    getString(R.string.network_isslow),
                                    R.drawable.toast_fail, 0);
                    return;
                }




                // Taps for which Tool.isFastDoubleClick returns true are ignored without any
                // message.
                if (!Tool.isFastDoubleClick()) {
                    username = userNameEditText.getText().toString();



                    if (TextUtils.isEmpty(username)) { // 用户名为空

                        ToastUtil
                                .showMessage(
                                        WeiboBindEmailActivity.this,
                                        getString(R.string.emailnotnull));
                        return;
                    }

                    if (!Tool.validateEmail(username)) { // 不是合法用户名
                        ToastUtil
                                .showMessage(
                                        WeiboBindEmailActivity.this,
                                        getString(R.string.emailerror));
                        return;
                    }
                    int pos = username.indexOf("@");
                    String namebef = username.substring(0, pos);
                    String nameend = username.substring(pos);
                    username = namebef + nameend.toLowerCase();


                    // The request is sent only when the privacy checkbox is ticked; otherwise a
                    // long toast shows the readprivacyfirst text.
                    if (checkBox.isChecked()) {
                        requestRegister();
                    } else {

                        ToastUtil
                                .showMessageLong(
                                        WeiboBindEmailActivity.this,
                                        getString(R.string.readprivacyfirst));
                    }
                }
            }
        });
    }

    /**
     * The local username shadows the field and holds its trimmed value with the domain lowercased. The request
     * carries an empty verify code and no image code.
     */
    private void requestRegister() {
        final String username = this.username.trim();
        MD5Util.md5(userNameEditText.getText().toString()
                .trim() + Tool.getKey());

        // The stored userID, or an empty string if none was saved, goes out together with the
        // normalised address.
        HttpServiceHelper.bindUserName(getApplicationContext(),
                PreferenceWrapper.get("userID", ""),
                "", // verifyCode
                username,
                null,
                null,
                new HttpRequestCallBack(WeiboBindEmailActivity.this, true, true) {
                    @Override
                    public void onSuccessReceive(BaseResponse response) {
                        // This activity stays open after starting RegisterFinishActivity. The
                        // extras carry the normalised address, the Weibo credentials and the
                        // registration type email_sina.
                        Intent intent = new Intent(
                                WeiboBindEmailActivity.this,
                                RegisterFinishActivity.class);
                        intent.putExtra("username", username);
                        intent.putExtra("from", "weibo");
                        intent.putExtra("wbuid", weiboUserId);
                        intent.putExtra("wbName", weiboName);
                        intent.putExtra("token", accesstoken);
                        intent.putExtra("regType", "email_sina");
                        startActivity(intent);

                    }

                    @Override
                    public void onServerError(Exception e) {
                        // Server errors show the same slow-network toast as the offline check.
                        ToastUtil
                                .showImageToast(
                                        getApplicationContext(),
                                        getString(R.string.network_isslow),
                                        R.drawable.toast_fail, 0);
                    }

                    @Override
                    public void onFailureReceive(BaseResponse response) {
                        // Assumes every failure response is a PellezoResponse.
                        String status = ((PellezoResponse)response).getStatus();

                        // Statuses 21 and 17 share the already-bound message and 12 gets the
                        // parameter-error message. Any other status, including null, falls to the
                        // generic getcodefail toast.
                        if ("21".equals(status) || "17".equals(status)) {
                            ToastUtil
                                    .makeText(
                                            WeiboBindEmailActivity.this,
                                            getString(R.string.already_bind_email),
                                            Toast.LENGTH_SHORT)
                                    .show();
                        } else if ("12".equals(status)) {
                            ToastUtil.makeText(WeiboBindEmailActivity.this,
                                    getString(R.string.paramerror), Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtil
                                    .makeText(
                                            WeiboBindEmailActivity.this,
                                            getString(R.string.getcodefail),
                                            Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onIoError(Exception e) {
                        // IO errors are reported with the same slow-network toast as server
                        // errors.
                        ToastUtil.showImageToast(getApplicationContext(),
                                getString(R.string.network_isslow),
                                R.drawable.toast_fail, 0);
                    }

                    @Override
                    public Dialog onCreateDialog() {
                        // Indeterminate and cancelable, with an empty title and the bindingnow
                        // message.
                        return ProgressDialog
                                .show(WeiboBindEmailActivity.this,
                                        "",
                                        getString(R.string.bindingnow),
                                        true,
                                        true);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the setPWbackButton id is handled, closing the screen; every other view id is
        // ignored.
        switch (view.getId()) {
            case R.id.setPWbackButton:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, created before this one is destroyed, from
        // being cleared.
        if (mInstance == this) {
            mInstance = null;
        }
    }

}
