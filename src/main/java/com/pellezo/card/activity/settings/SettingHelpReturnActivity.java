/*
 * A web help page, opened through WebActivity, with a title-bar button and a return button. Both
 * buttons run the same background lookup through Cards.returnCardByTargetId, using the current
 * user ID and target "0". They then open ChatActivity with the resulting card on the UI thread.
 * openWebFile starts this screen with extra "1" set to 0 and KEY_URL set to a help page under the
 * configured host.
 */
package com.pellezo.card.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pellezo.card.ChatActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.web.WebActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.thread.YNAsyncTask;

public class SettingHelpReturnActivity extends WebActivity {
    Button mReturnBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra string resource is the label of the right-hand title button that
        // onRightButtonClick handles.
        super.onCreate(savedInstanceState, R.layout.activity_settinghelp, R.string.setting_help_return, R.string.jw_online_service);
    }

    @Override
    protected void initView() {
        super.initView();
        mReturnBt = (Button) findViewById(R.id.return_bt);

    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        // The card lookup runs off the UI thread in doInBackground, and only onPostExecute opens
        // the chat, once the card is known.
        new YNAsyncTask<Void, Void, Card>() {
            @Override
            protected Card doInBackground(Void... params) {
                return Cards.returnCardByTargetId(SettingHelpReturnActivity.this, UserSharePreferences.getId(), "0");
            }
            @Override
            protected void onPostExecute(Card card) {
                super.onPostExecute(card);
                ChatActivity.open(SettingHelpReturnActivity.this,
                        card,getClass().toString());
            }
        }.executeOnExecutor();

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // This relies on initView having already found the button, or the call would throw a
        // NullPointerException.
        mReturnBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.return_bt:
                // This is the same lookup and chat launch as the title-bar button, so both entry
                // points lead to the same conversation.
                new YNAsyncTask<Void, Void, Card>() {
                    @Override
                    protected Card doInBackground(Void... params) {
                        return Cards.returnCardByTargetId(SettingHelpReturnActivity.this, UserSharePreferences.getId(), "0");
                    }
                    @Override
                    protected void onPostExecute(Card card) {
                        super.onPostExecute(card);
                        ChatActivity.open(SettingHelpReturnActivity.this,
                                card,getClass().toString());
                    }
                }.executeOnExecutor();

                break;

            default:
                break;
        }
    }

    public static void openWebFile(Context context){
        Intent intent = new Intent(context, SettingHelpReturnActivity.class);
        intent.putExtra("1", 0);
        // The URL is the host for index 0 from BuildConfig with a fixed help path added.
        intent.putExtra("KEY_URL", BuildConfig.getHost(0) + "/qa/problemNewMJ.html");
        context.startActivity(intent);
    }
}
