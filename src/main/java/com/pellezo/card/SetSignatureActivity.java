/*
 * Lets the user edit a signature within a budget of 30 units, where each CJK ideograph costs one
 * unit and every other character costs half a unit. A text watcher recounts after each user edit
 * and shows the units left; if the text would go over budget, it puts back the text from before
 * the edit. The flag field marks that restore, so the watcher neither records it as the previous
 * text nor recounts it. On finish, a changed signature is returned under "newsign" and uploaded
 * with the "userid" extra, but only when a network is available.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

public class SetSignatureActivity extends BaseActivity {

    private EditText editText;
    private TextView restTV;
    /**
     * Text captured before the latest user edit, used when an edit goes over budget.
     */
    private String oldSign;
    private Bundle bundle;
    private boolean changed = false;
    private Context mContext;
    private int ChNum = 0;
    private int EnNum = 0;
    private int RestNum = 0;
    private int AllNum = 30;
    /**
     * True while a restore's setText is running, so the watcher skips that change.
     */
    private boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_signature);
        mContext = this;
        bundle = getIntent().getExtras();

        editText =(EditText)findViewById(R.id.addsign_ET);
        restTV = (TextView)findViewById(R.id.addsign_TV);
        if(bundle != null && (bundle.getString("sign")) != null)
        {
            editText.setText(bundle.getString("sign").toString());
            editText.setSelection(bundle.getString("sign").length());
        }

        // Shows the count for the prefilled text before any editing.
        setRestNum(editText.getText());

        editText.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Skipped during a restore, so oldSign keeps the last text that was within budget.
                if(!flag) {
                    oldSign = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // During a restore the flag is cleared without recounting, so restTV keeps its
                // previous value.
                if(!flag) {
                    changed = true;
                    setRestNum(s);
                }else {
                    flag = false;
                }
            }
        });
    }

    private boolean isChinese(char c) {
        // Only chars in the common CJK ideograph block count as Chinese.
        return c >= 0x4E00&&c <= 0x9FA5;
    }

    private void setRestNum(Editable s) {
        ChNum = 0;
        EnNum = 0;
        for(int i = 0;i < s.length();i++) {
            if(isChinese(s.charAt(i)))
                ChNum++;
            else
                EnNum++;
        }

        // Exact cost check; for example, 25 ideographs and 11 other characters give 30 - 25 - 5.5
        // = -0.5, which is rejected, while 10 other characters give exactly 0, which is allowed.
        float temp = AllNum-ChNum-EnNum/2.0f;

        // Rounding the half units up gives 30 - 10 - 4 = 16 for the same input, so a half unit
        // left is not shown as a whole one.
        RestNum = AllNum-ChNum-(EnNum+1)/2;
        if(temp >= 0.0f)
            restTV.setText(String.valueOf(RestNum));
        else {
            // Set before setText, because setText calls the watcher straight away.
            flag = true;
            if(oldSign != null) {
                editText.setText(oldSign);
                editText.setSelection(oldSign.length());
            }
        }
    }

    private void inputHide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addsign_back:
                inputHide();
                finish();
                break;
            case R.id.addsign_finish:
                // An unchanged signature closes the screen with no result and no upload.
                if(changed) {
                    //检查网络
                    if(Tool.hasInternet(this)) {
                        Intent intent = new Intent();
                        intent.putExtra("newsign", editText.getText().toString());
                        // The result is set and the screen finished before the upload starts; the
                        // upload uses no dialog and ignores success.
                        setResult(0, intent);
                        inputHide();
                        finish();

                        HttpServiceHelper.uploadMySignature(mContext,bundle.getString("userid").toString(), editText.getText().toString(),new HttpRequestCallBack(this,false,false){
                            @Override
                            public void onSuccessReceive(BaseResponse resultData) {

                            }

                            @Override
                            public void onFailureReceive(BaseResponse resultData) {
                                super.onFailureReceive(resultData);
                            }
                        });
                    } else
                        ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
                } else {
                    inputHide();
                    finish();
                }
                break;
        }
    }
}
