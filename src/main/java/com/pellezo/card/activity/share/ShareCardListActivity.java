/*
 * Lists the cards shared under a code taken from the launch intent and lets the user save all of
 * them. The framework sends one request for the shareCardListView, with the intent's "code" as its
 * only parameter, and onHttpSuccess keeps the raw response text. Tapping save parses that text on
 * a background task and stores each card through CardController. It then starts MessageService,
 * shows a toast and returns to the home tab. Back presses and the left button also return to the
 * home tab.
 */
package com.pellezo.card.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.view.ShareCardListView;
import com.yn.framework.activity.YNAutomaticActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.thread.YNAsyncTask;

public class ShareCardListActivity extends YNAutomaticActivity {
    private ShareCardListView mShareCardListView;
    private TextView mButtonView;
    private String mData;
    private CardController mCardController;

    @Override
    public void onLeftButtonClick(View v) {
        // Selects the home tab before opening the navigation activity, so the user lands on home
        // rather than the last tab. onBackPressed and the end of a save also come through here.
        NavigatTabActivity.changeTab("home");
        NavigatTabActivity.open(this);
        super.onLeftButtonClick(v);
    }

    /**
     * 在这里添加网络请求的id
     *
     * @return
     */
    @Override
    protected int[] getHttpId() {
        // Each id here pairs by index with a row of getHttpValue(). The single id gets the single
        // parameter row, which holds the share code.
        return new int[]{R.id.shareCardListView};
    }

    @Override
    protected String[][] getHttpValue() {
        return new String[][]{
                {
                        getIntentString("code")
                }
        };
    }

    @Override
    public void onHttpSuccess(Object obj, View view) {
        super.onHttpSuccess(obj, view);
        // Keeps the whole response as text. saveCards() does nothing until this has run, because
        // mData stays null before that.
        mData= obj.toString();
    }

    /**
     * 在这里完成通常情况下需要的view初始化
     *
     * @param saveInstanceState
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState,R.layout.activity_see_all_share,R.string.checkcard);
    }

    /**
     * &#064;overwrite
     * 在这里完成初始化数据,注意:setContentView必须在super.onCreate后调用
     */
    @Override
    protected void initData() {
        super.initData();
        mCardController = new CardController(this);
    }

    /**
     * &#064;overwrite
     * 初始化view 这里可以进行加载所有和页面初始化相关的view
     */
    @Override
    protected void initView() {
        super.initView();
        mButtonView = findViewById(R.id.save);
    }

    /**
     * &#064;overwrite
     * 在这里为view加载数据和设置view控件的一些相关属性,这个应该代表一个条目）
     */
    @Override
    protected void setViewData() {
        super.setViewData();
        mButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCards();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onLeftButtonClick(null);
    }


    private void saveCards(){
        // A tap on save before the response arrives is ignored.
        if (mData == null) {
            return;
        }
        new YNAsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... v) {
                // The response must hold a "cards" field whose value is a JSON list. next() steps
                // through it one object at a time, and an empty list saves nothing.
                JSON json = new JSON(new JSON(mData).getString("cards"));
                while (json.next()){
                    Card card = Card.json2Card(json.getJSONObject(),UserSharePreferences.getId());
                    // Each stored card belongs to the current user id and is tagged with source
                    // type "-1".
                    card.sourceType = "-1";
                    mCardController.saveNewCard(card);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread once every card has been stored. It starts
                // MessageService, closes the dialog, confirms the save and leaves the screen the
                // same way as back.
                Intent intentToService = new Intent(getApplicationContext(), MessageService.class);
                startService(intentToService);
                closeProgressDialog();
                ToastUtil.showSucceeImageToast(ShareCardListActivity.this,"保存成功");
                onLeftButtonClick(null);
            }
        }.executeOnExecutor();
    }

    /**
     * Passes the share code that getHttpValue() later sends as the request parameter.
     */
    public static void open(Activity activity,String code){
        Intent intent = new Intent(activity,ShareCardListActivity.class);
        intent.putExtra("code",code);
        activity.startActivity(intent);
    }
}
