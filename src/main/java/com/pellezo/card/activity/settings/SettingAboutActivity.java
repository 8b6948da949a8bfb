/*
 * Shows the about screen: the app name with a version suffix, an underlined privacy link and three
 * rows for rating, contact and sharing. initData looks up the views and setViewData registers this
 * activity as their click listener, so setViewData relies on initData having run first. A contact
 * click opens a one-item list dialog whose item starts an email.
 */
package com.pellezo.card.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.PreActivity;
import com.pellezo.card.PrivacyActivity;
import com.pellezo.card.R;
import com.yn.framework.system.SystemUtil;

/**
 * 关于我们
 */

public class SettingAboutActivity extends PreActivity
{
    String mEmail = "邮箱:  contact@mail.example";
    /**
     * Built once from mEmail when the field is initialised, so later changes to mEmail do not
     * reach the dialog.
     */
    final String[] mItems = {mEmail};
    RelativeLayout mAboutCount,mAboutMycard,mAboutDownload;
    TextView mVersionNane,mPrivacyNote;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_settingabout,R.string.setting_about);
    }
    @Override
    protected void initData() {
        super.initData();
        mAboutCount = (RelativeLayout) findViewById(R.id.about_count);
        mAboutMycard = (RelativeLayout) findViewById(R.id.about_mycard);
        mAboutDownload = (RelativeLayout) findViewById(R.id.about_download);
        mVersionNane = (TextView) findViewById(R.id.app_version_name);
        // The suffix is fixed here, so the text is the app name followed directly by "5.2" with no
        // space.
        String  version = getString(R.string.app_name)+"5.2";
        mVersionNane.setText(version);
        mPrivacyNote= (TextView) findViewById(R.id.app_private);
        // setFlags replaces all of the paint's flags with the underline flag, which is why
        // anti-aliasing is switched back on right after.
        mPrivacyNote.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyNote.getPaint().setAntiAlias(true);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mAboutCount.setOnClickListener(this);
        mAboutMycard.setOnClickListener(this);
        mAboutDownload.setOnClickListener(this);
        mVersionNane.setOnClickListener(this);
        mPrivacyNote.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.about_count:
                SystemUtil.startEvaluationApplication(this);
                break;
            case R.id.about_mycard:
                AddContactDialog();

                break;
            case R.id.about_download:
                share();
                break;
            case R.id.app_private:
                Intent intent = new Intent(this, PrivacyActivity.class);
                startActivity(intent);
                break;
            // The version name is registered for clicks but has no case, so its clicks reach only
            // the base handler.
            default:
                break;
        }
    }

    private void AddContactDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("联系我们");
        // Index 0 is the only entry in mItems; it starts the email helper with the dialog's title
        // text and an empty string.
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        SystemUtil.startEmail(getContext(),"联系我们","");
                        break;
                }
            }
        });
        AlertDialog alertDialogFeedback = builder.create();
        alertDialogFeedback.show();

    }
}
