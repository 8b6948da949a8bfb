/*
 * First step of card export: the user picks one format from three checkboxes that act as a single
 * choice. The choice is saved right away under "exportCardType" as "1" (Outlook), "2" (Gmail) or
 * "3" (Excel). Next goes to the second step directly when the launching intent has "skip_veri" set
 * to "skip_veri". Otherwise it goes to a verification screen chosen by the saved "loginMode". Both
 * the back button and the back key return to PreActivity.
 */
package com.pellezo.card;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.view.JwAlertDialog;

/**
 * 导出名片第一步界面
 */
public class ExportCardsFirstStepActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button btnNext;
    private CheckBox mExcelCheckBox;
    private CheckBox mOutlookCheckBox;
    private Button btnBack;
    private CheckBox mGmailCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exprotcardsfirststep_layout);
        btnNext = (Button) findViewById(R.id.btn_next);
        mExcelCheckBox = (CheckBox) findViewById(R.id.ch_excel);
        mOutlookCheckBox = (CheckBox) findViewById(R.id.ch_moutlook);
        mGmailCheckBox = (CheckBox) findViewById(R.id.ch_gmial);
        btnBack = (Button) findViewById(R.id.btn_firstback);

        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        mExcelCheckBox.setOnCheckedChangeListener(this);
        mOutlookCheckBox.setOnCheckedChangeListener(this);
        mGmailCheckBox.setOnCheckedChangeListener(this);
        // init runs after the listeners are attached, so its setChecked call also fires
        // onCheckedChanged, which writes the preference again and clears the other boxes.
        init();
    }

    private void init() {
        // A missing value defaults to "3". Any value other than "1" or "2" selects Excel and
        // rewrites the stored type as "3".
        String type = PreferenceWrapper.get("exportCardType", "3");
        if (type.equals("1")) {// 1为outlook
            mOutlookCheckBox.setChecked(true);
        } else if (type.equals("2")) {// 2为gmail
            mGmailCheckBox.setChecked(true);
        } else {// 3为excel
            mExcelCheckBox.setChecked(true);
            PreferenceWrapper.put("exportCardType", "3");
            PreferenceWrapper.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_firstback:
            overridePendingTransition(-1, R.anim.out_to_left);
            startActivity(new Intent(this, PreActivity.class));
            finish();
            break;
        case R.id.btn_next:
            // All three boxes can end up unchecked, because tapping the checked box clears it. In
            // that case only the notice dialog appears and nothing is opened.
            if (mExcelCheckBox.isChecked() || mGmailCheckBox.isChecked()
                    || mOutlookCheckBox.isChecked()) {
                String skip_veri = getIntent().getStringExtra("skip_veri");
                if (skip_veri != null && skip_veri.equals("skip_veri")) {
                    Intent intent = new Intent(this,
                            ExportCardsStepSecondActivity.class);
                    intent.putExtra("skip_veri", "skip_veri");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent;
                    String loginMode = PreferenceWrapper.get("loginMode", "0");
                    // "3" chooses AccountVerificationSinaActivity; every other value, including
                    // the default "0", chooses AccountVerificationActivity.
                    if (loginMode.equals("3")) {// 3代表新浪登录
                        intent = new Intent(this,
                                AccountVerificationSinaActivity.class);
                    } else {
                        intent = new Intent(this,
                                AccountVerificationActivity.class);
                    }

                    startActivity(intent);
                    finish();
                }
            } else {
                // The positive button's listener is empty, so tapping it only dismisses the
                // dialog.
                new JwAlertDialog.Builder(this)
                        .setTitle(R.string.looknoticetitle)
                        .setMessage(R.string.exportcardsemialtype)
                        .setPositiveButton(getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                    }
                                }).show();
            }

            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 根据不同点击的不同Checkbox进行导出类型的选择。
        switch (buttonView.getId()) {
        // 选择excel导出
        case R.id.ch_excel:
            // Only checking a box writes the preference. Clearing one, whether by the user or by
            // the calls below, writes nothing, so the last checked type stays stored. For example,
            // with Excel checked, tapping Gmail stores "2" and clears Excel; Excel's callback then
            // arrives with false and does nothing.
            if (isChecked) {
                PreferenceWrapper.put("exportCardType", "3");
                PreferenceWrapper.commit();
                if (mOutlookCheckBox.isChecked()) {
                    mOutlookCheckBox.setChecked(false);
                }
                if (mGmailCheckBox.isChecked()) {
                    mGmailCheckBox.setChecked(false);
                }
            }
            break;
        // 选择outlook导出
        case R.id.ch_moutlook:
            if (isChecked) {
                PreferenceWrapper.put("exportCardType", "1");
                PreferenceWrapper.commit();
                if (mExcelCheckBox.isChecked()) {
                    mExcelCheckBox.setChecked(false);
                }
                if (mGmailCheckBox.isChecked()) {
                    mGmailCheckBox.setChecked(false);
                }
            }
            break;
        // gmail导出
        case R.id.ch_gmial:
            if (isChecked) {
                PreferenceWrapper.put("exportCardType", "2");
                PreferenceWrapper.commit();
                if (mExcelCheckBox.isChecked()) {
                    mExcelCheckBox.setChecked(false);
                }
                if (mOutlookCheckBox.isChecked()) {
                    mOutlookCheckBox.setChecked(false);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same path as the back button: the exit animation, then PreActivity, then finish. It
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            overridePendingTransition(-1, R.anim.out_to_left);
            startActivity(new Intent(this, PreActivity.class));
            finish();
        }
        return false;
    }
}
