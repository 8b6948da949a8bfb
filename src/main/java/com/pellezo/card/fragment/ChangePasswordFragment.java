/*
 * Changes the user's password through two server requests made through YNController. A commit tap
 * first checks that the confirmation matches and that StringUtils.checkPassword accepts the new
 * password. commitChangePassword then hashes both passwords with MD5 and sends a check request.
 * onCheckSuccess sends the modify request, and onModifyPasswordSuccess shows a toast. The old and
 * new password fields, the user id and the token carry state between these steps, so
 * onCheckSuccess depends on commitChangePassword having run first.
 */
package com.pellezo.card.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellezo.card.GetPasswordActivity;
import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;

public class ChangePasswordFragment extends BaseFragment{

    private EditText mOldPasswordView, mNewPasswordView, mConfirmPassword;
    /**
     * mOldPassword and mNewPassword first hold the trimmed input, then commitChangePassword
     * overwrites them with their MD5 hashes; by the time onCheckSuccess runs, they hold only the
     * hashes.
     */
    private String mOldPassword, mNewPassword, mUserid, mToken;

    private YNController httpController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password,null);
        TextView title = (TextView) view.findViewById(R.id.title_bar_title);
        TextView forgetPassword = (TextView) view.findViewById(R.id.fragment_change_password_forget);
        mOldPasswordView = (EditText) view.findViewById(R.id.fragment_change_password_old_password);
        mNewPasswordView = (EditText) view.findViewById(R.id.fragment_change_password_new_password);
        mConfirmPassword = (EditText) view.findViewById(R.id.fragment_change_password_confirm_password);

        title.setText("修改密码");
        forgetPassword.setText("忘记密码?");
        // The host activity is cast to YNCommonActivity, so attaching this fragment to any other
        // activity type throws ClassCastException here.
        httpController = new YNController(this, (YNCommonActivity) getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever Tool.isFastDoubleClick returns true, which keeps repeated taps
        // from sending duplicate requests.
        if(!Tool.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.title_bar_back:
                    getActivity().finish();
                    break;
                case R.id.fragment_change_password_forget:
                    startActivity(new Intent(getActivity(), GetPasswordActivity.class));
                    break;
                case R.id.fragment_change_password_commit:
                    mOldPassword = mOldPasswordView.getText().toString().trim();
                    mNewPassword = mNewPasswordView.getText().toString().trim();
                    String confirmPassword = mConfirmPassword.getText().toString().trim();
                    // The mismatch check runs before the strength check. On mismatch the method
                    // returns after the fields already hold the plain input, and no request is
                    // sent.
                    if (!confirmPassword.equals(mNewPassword)){
                        ToastUtil.showMessage(getActivity(),"对不起,两次输入的密码不一致");
                        return;
                    }

                    // The request goes out only when checkPassword returns true; this method adds
                    // no message when it returns false.
                    if (StringUtils.checkPassword(mNewPassword))
                        commitChangePassword();
                    break;
            }
        }
    }


    private void commitChangePassword(){
        // The hashing happens exactly once per commit, because the fields are reassigned from the
        // text boxes just before this call; calling it again without that step would hash the
        // hashes.
        mOldPassword = MD5Util.md5(mOldPassword);
        mNewPassword = MD5Util.md5(mNewPassword);
        // A missing user id or token falls back to the string "0".
        mUserid = PreferenceWrapper.get("userID","0");
        mToken = PreferenceWrapper.get("token","0");
        httpController.sendMessage(R.array.jw_card_check_password, new String[]{mUserid, mOldPassword, mToken});
    }

    public void onCheckSuccess(String json){
        // The new password hash fills two argument slots, followed by the token and the old
        // password hash, in the order the modify request expects.
        httpController.sendMessage(R.array.jw_card_modify_password,new String[]{mUserid,mNewPassword,mNewPassword,mToken,mOldPassword});
    }

    public void onModifyPasswordSuccess(String json){
        ToastUtil.showMessage(getActivity(),"成功");
    }
}
