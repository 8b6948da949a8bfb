/*
 * Shows the "card saved" page for the card id passed in the intent. A background load looks the
 * card up for the current user and fills in the saved name, or closes the page if the card is
 * missing. The card can also come in through message-service callbacks carrying the same id. From
 * here the user can open the card's detail page or take the next photo, which first checks camera
 * permission, external storage and free memory.
 */
package com.pellezo.card.activity.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.ImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.base.BaseMessageServiceActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.newcard.GroupCardActivity;
import com.pellezo.card.activity.settings.SettingCurrencyActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.interfaces.OnNetworkOperationListener;
import com.pellezo.card.tool.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.MemorySizeUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

/**
 * 描述：拍摄完成页面
 *
 */
public class CardSavedSuccessActivity extends BaseMessageServiceActivity implements View.OnClickListener, OnNetworkOperationListener {

    /**
     * Set by the background load in handlerMessage and by service callbacks whose first argument
     * equals mCardId.
     */
    private Card mCard;
    private String mCardId;
    private TextView mNameText;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_card_saved, R.string.cardsaved);
    }

    @Override
    protected void initData() {
        super.initData();
        // Read under the same "id" key that open() writes.
        mCardId = getIntentString("id");
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        // Starts the threaded run whose work is doBackground and whose result is handled in
        // handlerMessage.
        startThreadRun();
    }

    @Override
    public void onCallBack(Object... object) {
        // Callbacks for other cards, or with a null first element, are ignored; on a match the
        // second element is cast to Card.
        if (object != null && object[0] != null && object[0].equals(mCardId)){
            mCard = (Card) object[1];
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        //从分组页进入 返回仍然回分组页面
        if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)){
            super.onLeftButtonClick(v);
        }else {
            GroupCardActivity.open(this);
        }
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        // Looks the card up by the stored user id and mCardId; a null result closes the page in
        // handlerMessage.
        return Cards.returnCardByCardId(this, UserSharePreferences.getId(), mCardId);
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        mCard = (Card) obj;
        if (mCard == null){
            finish();
        } else {
            // For example, getAllName() returning "张三" shows "张三的名片已保存".
            mNameText.setText(mCard.getAllName()+"的名片已保存");
            showAccurateDialog();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mNameText = (TextView) findViewById(R.id.tv_name);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerIds(R.id.tv_card_detail,R.id.take_photo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_card_detail:
                // mCard is null until a load or callback delivers it, so an early tap does
                // nothing.
                if (mCard != null) {
                    CardDetailNewActivity.open(this,mCard.cardID);
                }
                break;
            case R.id.take_photo:
                MobclickAgent.onEvent(JwApplication.mContext, "SHOOT_NEXT");
                if(PermissionsChecker.isCheckCamera()){
                    // startTakePhoto finishes this page only once it has opened the camera.
                    startTakePhoto();
                }else {
                    RemindAlertDialog remindAlertDialog = new RemindAlertDialog(this, new String[]{"不设置", "设置"}, "提示",
                            "没有获取到相机权限，需要去设置", new RemindAlertDialog.OnClickListener() {

                        @Override
                        public void onRemindItemClick(int id, int which) {
                            // Only id 2 acts: it logs an event and opens this app's system
                            // settings detail page.
                            if (id == 2) {
                                MobclickAgent.onEvent(CardSavedSuccessActivity.this,"GO_SETTING_RECOGNIZEONLINE");
                                SystemUtil.startAppDetailSettingActivity(CardSavedSuccessActivity.this);
                            }
                        }
                    });
                    remindAlertDialog.show();
                }

                break;
            default:
                break;
        }
    }

    //精准识别弹出框
    private void showAccurateDialog() {
        // Both preferences are keyed under the stored "userID" (default "0"). The dialog appears
        // only while camera_accurate_dialog is still true (default true) and camerasetting is not
        // "1" (default "2").
        if (PreferenceWrapper.get(PreferenceWrapper.get("userID","0"), "camera_accurate_dialog", true)
                && !PreferenceWrapper.get(PreferenceWrapper.get("userID","0"), "camerasetting", "2").equals("1")) {
            RemindAlertDialog remindAlertDialog = new RemindAlertDialog(this, new String[]{"取消" , "去设置"
            }, "提示", "打开精准识别\n100%识别更精准", new RemindAlertDialog.OnClickListener() {

                @Override
                public void onRemindItemClick(int id, int which) {
                    if (id == 2) {
                        startActivity(new Intent().setClass(CardSavedSuccessActivity.this,SettingCurrencyActivity.class));
                    }
                }
            });
            remindAlertDialog.show();
            // The flag is cleared and committed right after showing, whatever the user picks, so
            // each user sees this dialog at most once.
            PreferenceWrapper.put(PreferenceWrapper.get("userID","0"), "camera_accurate_dialog", false);
            PreferenceWrapper.commit();
        }
    }

    private void startTakePhoto() {
        // Any state other than MEDIA_MOUNTED means external storage is unavailable.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showMessage(this, R.string.nosdcard, 1500);
        } else {
            // A value below 50.0 blocks the camera; for example, 49.9 shows the out-of-memory
            // dialog and keeps this page open.
            if (MemorySizeUtil.getAvailableInternalMemorySizeM() < 50.0) {
                showOutOfMemory();
            } else {
                ImageActivity.openMain(this);
                finish();
            }
        }
    }


    private void showOutOfMemory() {
        // A single-button notice with no listener.
        new RemindAlertDialog(this, new int[]{R.string.i_know}, R.string.prompt, R.string.jw_out_of_memory_not_use_camera, null).show();
    }


    /**
     * Callers pass the saved card's id, which initData reads back under "id".
     */
    public static void open(Activity activity, String cardId) {
        Intent intent = new Intent(activity, CardSavedSuccessActivity.class);
        intent.putExtra("id", cardId);
        activity.startActivity(intent);
    }

}
