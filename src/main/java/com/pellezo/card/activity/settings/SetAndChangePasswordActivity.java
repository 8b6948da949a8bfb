/*
 * Lets a user either change an existing password or set one for the first time, chosen by an int
 * extra passed to open. The commit button validates the typed fields in a fixed order and stops at
 * the first failing check, usually with a toast. It then MD5-hashes the passwords and sends
 * requests through one YNController. A change takes two requests, a check of the old hash and then
 * a modify request sent from onCheckSuccess, while a set takes a single request. Each success path
 * ends in a non-cancelable alert whose confirm button dismisses it and finishes the activity.
 */
package com.pellezo.card.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.GetPasswordActivity;
import com.pellezo.card.GetPasswordByEmailActivity;
import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;

public class SetAndChangePasswordActivity extends BaseActivity
{
    /**
     * Mode values read from INTENT_PARAMS_ACTION; any value other than TYPE_CHANGE_PASSWORD is
     * committed through the set-password request.
     */
    public static final int TYPE_CHANGE_PASSWORD = 0;
    public static final int TYPE_SET_PASSWORD = 1;
    public static final String INTENT_PARAMS_ACTION = "intent_params_action";
    private EditText mOldPasswordView;
    private EditText mNewPasswordView;
    private EditText mConfirmPassword;
    /**
     * Holds the trimmed plain text during validation, then is replaced by its MD5 hash before the
     * requests are built; in set mode it is the empty text of the hidden field.
     */
    private String mOldPassword;
    private String mNewPassword;
    private String mUserId;
    private String mToken;
    private int mViewType;
    private YNController mHttpClient;
    /**
     * The alert last shown by showAlert, kept so the confirm click can dismiss it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_change_password);

        mViewType = getIntentInt(INTENT_PARAMS_ACTION);
        // Only exactly TYPE_SET_PASSWORD hides the old-password field; with any other value, say
        // 2, the field stays visible but its input is not validated and commit takes the
        // set-password path.
        if (mViewType == TYPE_SET_PASSWORD)
        {
            findViewById(R.id.fragment_change_password_old_container).setVisibility(View.GONE);
        }
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        TextView forgetPassword = (TextView) findViewById(R.id.fragment_change_password_forget);
        mOldPasswordView = (EditText) findViewById(R.id.fragment_change_password_old_password);
        mNewPasswordView = (EditText) findViewById(R.id.fragment_change_password_new_password);
        mConfirmPassword = (EditText) findViewById(R.id.fragment_change_password_confirm_password);
        title.setText("修改密码");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("忘记密码?");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The text has five characters, so the span 0..5 underlines all of it.
        spannableStringBuilder.setSpan(underlineSpan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        forgetPassword.setText(spannableStringBuilder);
        mHttpClient = new YNController(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-read on every resume, so the mode always follows the launching intent.
        mViewType = getIntentInt(INTENT_PARAMS_ACTION);
    }

    @Override
    public void onClick(View v)
    {
        // Every click, including the alert's confirm button, is ignored when it comes too soon
        // after the previous one.
        if (!Tool.isFastDoubleClick())
        {
            switch (v.getId())
            {
                case R.id.title_bar_back:
                    hideKeyBoard();
                    finish();
                    break;
                case R.id.fragment_change_password_forget:
                    String id = UserSharePreferences.getLoginPhone();
                    LogUtils.v(id);
                    // A login id matching either phone format opens the phone recovery screen, an
                    // email opens the email one, and anything else does nothing.
                    if (StringUtil.isPhoneNum(id) || StringUtil.isPhoneNum86(id))
                    {
                        GetPasswordActivity.open(this, id, 2);
                        return;
                    }
                    if (StringUtil.isEmail(id))
                    {
                        GetPasswordByEmailActivity.open(this, id);
                    }
                    break;
                case R.id.fragment_change_password_commit:
                    mOldPassword = mOldPasswordView.getText().toString().trim();
                    mNewPassword = mNewPasswordView.getText().toString().trim();
                    String confirmPassword = mConfirmPassword.getText().toString().trim();
                    // Old-password checks run only in change mode.
                    if (mViewType == TYPE_CHANGE_PASSWORD && TextUtils.isEmpty(mOldPassword))
                    {
                        ToastUtil.showMessage(this, getString(R.string.enterpassword));
                        return;
                    }
                    // Allowed are ASCII letters, digits and ASCII punctuation, 6 to 16 characters:
                    // "abc12" fails on length and "abc 1234" fails on the space.
                    if (mViewType == TYPE_CHANGE_PASSWORD && (!mOldPassword.matches("^[\\d\\p{Punct}a-zA-Z]*$")
                            || mOldPassword.length() < 6 || mOldPassword.length() > 16))
                    {
                        ToastUtil.showMessage(this, getString(R.string.passwordlengtherror_toast));
                        return;
                    }
                    if (TextUtils.isEmpty(mNewPassword))
                    {
                        ToastUtil.showMessage(this, "请输入新密码");
                        return;
                    }
                    if (!mNewPassword.matches("^[\\d\\p{Punct}a-zA-Z]*$")
                            || mNewPassword.length() < 6 || mNewPassword.length() > 16)
                    {
                        ToastUtil.showMessage(this, getString(R.string.passwordlengtherror_toast));
                        return;
                    }
                    if (TextUtils.isEmpty(confirmPassword))
                    {
                        ToastUtil.showMessage(this, getString(R.string.passwordillegality_toast));
                        return;
                    }
                    if (!confirmPassword.matches("^[\\d\\p{Punct}a-zA-Z]*$")
                            || confirmPassword.length() < 6 || confirmPassword.length() > 16)
                    {
                        ToastUtil.showMessage(this, getString(R.string.passwordlengtherror_toast));
                        return;
                    }
                    if (!confirmPassword.equals(mNewPassword))
                    {
                        ToastUtil.showMessage(this,
                                getString(R.string.passwordandconfirmnotsame_toast));
                        return;
                    }
                    // Compared as plain text, which is why this runs before hashing; in set mode
                    // the old value is empty and the new one has at least six characters, so this
                    // never stops a set.
                    if (mOldPassword.equals(mNewPassword))
                    {
                        ToastUtil.showMessage(this, "新密码不能与上次密码相同");
                        return;
                    }
                    // This method shows no message when the check returns false; the commit just
                    // ends.
                    if (!StringUtils.checkPassword(mNewPassword)){
                        return;
                    }

                    // Both hashes are written back into the fields, so the requests and
                    // onModifyPasswordSuccess see only hashed values.
                    mOldPassword = MD5Util.md5(mOldPassword);
                    mNewPassword = MD5Util.md5(mNewPassword);
                    // Missing preferences fall back to "0" for both the user id and the token.
                    mUserId = PreferenceWrapper.get("userID", "0");
                    mToken = PreferenceWrapper.get("token", "0");
                    if (mViewType == TYPE_CHANGE_PASSWORD)
                    {
                        commitChangePassword();
                    } else
                    {
                        commitSetPassword();
                    }
                    break;
                case R.id.positiveButton:
                    // The confirm button lives in the alert built by showAlert; the null check
                    // covers a click before any alert exists.
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    finish();
                    break;
            }
        }

    }

    /**
     * Hides the soft keyboard of the focused view, only while the input method is active.
     */
    private void hideKeyBoard(){
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
    private void commitSetPassword()
    {
        // The new hash is sent twice, as the new and the confirmation value.
        mHttpClient.sendMessage(R.array.jw_card_set_password, new String[]{mUserId, mNewPassword, mNewPassword, mToken});
    }

    /**
     * Has no caller in this class; when it runs it stores and commits a preference flag before
     * showing the success alert.
     */
    public void onSetPasswordSuccess(String response)
    {
        PreferenceWrapper.put("register_forthird_setPassword", "1");
        PreferenceWrapper.commit();
        showAlert(getResources().getString(R.string.setpassword_success));
    }

    private void commitChangePassword()
    {
        mHttpClient.sendMessage(R.array.jw_card_check_password,
                new String[]{mUserId, mOldPassword, mToken});
    }

    /**
     * Second step of a change, with no caller in this class: it sends the modify request with the
     * new hash twice, the token and the old hash.
     */
    public void onCheckSuccess(String response)
    {
        mHttpClient.sendMessage(R.array.jw_card_modify_password,
                new String[]{mUserId, mNewPassword, mNewPassword, mToken, mOldPassword});
    }

    public void onModifyPasswordSuccess(String response)
    {
        // Saves the hashed new password, not the typed text, to the login repository.
        UserLoginRepository.get().setPassword(mNewPassword).commit();
        showAlert(getResources().getString(R.string.resetpasswordsuccess));
    }

    /**
     * Builds a title-less dialog from a custom layout with the negative button hidden; since it
     * cannot be cancelled, its only exit is the positive button, which routes to this activity's
     * onClick.
     */
    private void showAlert(String message)
    {
        View dialogView = View.inflate(getContext(), R.layout.jwalertdialog, null);
        dialogView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView messageView = (TextView) dialogView
                .findViewById(R.id.message);
        Button positiveButtonView = (Button) dialogView
                .findViewById(R.id.positiveButton);
        positiveButtonView.setOnClickListener(this);

        title.setText(getString(R.string.prompt));
        messageView.setText(message);

        positiveButtonView.setText(getString(R.string.sure));

        mDialog = dialog;
        dialog.show();
    }

    /**
     * actions is expected to be TYPE_CHANGE_PASSWORD or TYPE_SET_PASSWORD.
     */
    public static void open(Activity context, int actions)
    {
        Intent intent = new Intent(context, SetAndChangePasswordActivity.class);
        intent.putExtra(INTENT_PARAMS_ACTION, actions);
        context.startActivity(intent);
    }
}
