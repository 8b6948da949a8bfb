/*
 * Saves a newly entered card. The inherited save step starts a background task that builds the
 * display name, stamps the card with a fresh id and defaults, indexes and inserts it, broadcasts
 * its id, and removes the source image record and file. Back on the main thread the task starts
 * the message service, adds one to the selected group's count, and publishes the card's id and
 * sort keys through static fields on MainActivity. It then sets result 22 and closes. Two static
 * helpers open the screen, one for a captured image and one for a scanned QR payload.
 */
package com.pellezo.card.activity.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.LocalOcrFailActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.ScoreUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditNewCardActivity extends EditCardActivity {
    private String path, imageID;


    @Override
    protected boolean isDoBackgroundRun() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are set only by openNew; when opened through openQR they are null, so the
        // cleanup in the task deletes nothing.
        path = this.getIntent().getStringExtra("path");
        imageID = this.getIntent().getStringExtra("imageID");
        // doBackground is called directly on the UI thread here, and its result goes straight to
        // handlerMessage.
        handlerMessage(doBackground());
    }

    @Override
    protected void saveNewCard() {
        super.saveNewCard();
        // The inherited step runs first; the task then reads the activity's mCard field, not the
        // array passed here.
        new SaveNewCardTask(this).customExecute(mCard);
    }

    private class SaveNewCardTask extends YNAsyncTask<Card, Void, Void> {
        /**
         * Held weakly so the pending task does not keep the activity alive; only the network check
         * reads it.
         */
        WeakReference<Activity> mRef;

        public SaveNewCardTask(Activity activity) {
            mRef = new WeakReference<Activity>(activity);
        }

        public void customExecute(Card param) {
            super.executeOnExecutor(new Card[]{param});
        }

        @Override
        protected Void doInBackground(Card... params) {
            StringBuilder sb = new StringBuilder();
            // Builds the English name from its non-empty parts, each followed by a space except
            // the last name: first "John", middle empty, last "Smith" gives "John Smith", but with
            // an empty last name it gives "John " with a trailing space.
            if (!TextUtils.isEmpty(mCard.getEnFirstName())) {
                sb.append(mCard.getEnFirstName()).append(" ");
            }
            if (!TextUtils.isEmpty(mCard.getEnMiddleName())) {
                sb.append(mCard.getEnMiddleName()).append(" ");
            }
            if (!TextUtils.isEmpty(mCard.getEnLastName())) {
                sb.append(mCard.getEnLastName());
            }
            mCard.setEnName(sb.toString());

            // lastName "Li" and firstName "Wei" give "LiWei"; with English name "John Smith" the
            // result is "LiWei John Smith", and if the first part is empty it is just "John
            // Smith".
            mCard.name = mCard.lastName + mCard.firstName;
            mCard.name += (TextUtils.isEmpty(mCard.getEnName()) ? "" : (
                    TextUtils.isEmpty(mCard.name) ? mCard.getEnName() : (" " + mCard.getEnName())));

            // The insert must come first, because the broadcast carries the cardID assigned inside
            // saveCardToDataBase.
            saveCardToDataBase();
            sendNewCardBroadcast();

            // Any failure while deleting the image record or file is only printed, so the card
            // already stored stays saved.
            try {
                if (imageID != null && !TextUtils.isEmpty(imageID)) {
                    Images.deleteImage(getApplicationContext(), imageID);
                    EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI_QUIET));
                }
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScoreUtil.setFirstUser();

            // Both paths return null; being offline only writes a log line.
            if (!Tool.hasInternet(mRef.get())) {
                DebugLog.logd(EditNewCardActivity.this.getString(R.string.networkUnavailable));
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once the insert and cleanup have finished.
            Intent intentToService = new Intent(EditNewCardActivity.this.getApplicationContext(), MessageService.class);
            EditNewCardActivity.this.startService(intentToService);
            Groups.addGroupNum(EditNewCardActivity.this, GroupManageActivity.SELECT_GROUP_ID, 1);
            MainActivity.newCardId = EditNewCardActivity.this.mCard.getLocalCardId();
            MainActivity.newCardCompanyIndex = EditNewCardActivity.this.mCard.companyIndex;
            MainActivity.newCardNameIndex = EditNewCardActivity.this.mCard.getNameindex();
            // The date line is stored as a string, so the long value is concatenated onto an empty
            // string.
            MainActivity.newCardDateLine = "" + EditNewCardActivity.this.mCard.getDateLine();
            EditNewCardActivity.this.setResult(22);
            EditNewCardActivity.this.finish();
        }
    }

    @Override
    public void finish() {
        SystemUtil.closeInputMethodManager(mBarView);
        super.finish();
    }


    @Override
    protected void onCallBackSuccess(Object... object) {
        ToastUtil.showSucceeImageToast(getApplicationContext(), getString(R.string.create_card_success));
        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_SCROLL_TO_BEIGIN));
        LocalOcrFailActivity.IS_FINISH = true;
        finish();
        // finish only schedules the close, so the launch intent's "from" extra can still be read
        // here.
        String from = getIntentString("from");
        if (!StringUtil.isEmpty(from) && "localfail".equals(from)) {
            NavigatTabActivity.changeTab("home");
        }
    }


    private void saveCardToDataBase() {
        // One UUID serves as both cardID and localCardId.
        String uuid = Tool.getUUID();
        mCard.setCardID(uuid);
        mCard.setLocalCardId(uuid);
        mCard.setTimeStamp(System.currentTimeMillis());
        mCard.setUserID(PreferenceWrapper.get("userID", "0"));
        mCard.setUpdate(false);
        // With no group selected, the card falls back to group id "1" and the group name shown.
        mCard.setGroupID(TextUtils.isEmpty(GroupManageActivity.SELECT_GROUP_ID) ? "1" : GroupManageActivity.SELECT_GROUP_ID);
        mCard.setGroupName(TextUtils.isEmpty(GroupManageActivity.SELECT_GROUP_NAME) ? "未分组" : GroupManageActivity.SELECT_GROUP_NAME);
        mCard.setIsnew("1");
        mCard.doNew();
        mCard.setMiddleResult("0");
        mCard.isupload = "1";
        mCard.setIssuccess("1");
        // Each currentTimeMillis call reads the clock separately, so the timestamp, date line and
        // last-update values can differ by a few milliseconds.
        mCard.setDateLine("" + System.currentTimeMillis());
        mCard.setLastupdate("" + System.currentTimeMillis());
        if (StringUtil.isEmpty(mCard.cardType)) {
            mCard.cardType = "0";
        }

        // The card is indexed for search before it is inserted, using the fields set above.
        SearchIndex.indexCardSingle(mCard);
        Cards.insertCard(EditNewCardActivity.this, mCard);
    }

    private void sendNewCardBroadcast() {
        Intent intent = new Intent("com.pellezo.card.action.newcard");
        // The extra is a one-element list holding only this card's id.
        ArrayList<String> cardIds = new ArrayList<String>(1);
        cardIds.add(mCard.cardID);
        intent.putStringArrayListExtra("INTENT_KEY_NEW_CARD", cardIds);
        intent.putExtra("isCheckTrialDialog", true);
        JwApplication.mContext.sendBroadcast(intent);
    }


    public static void openNew(Context context, String path, String imageID) {
        Intent intent = new Intent(context, EditNewCardActivity.class);
        // Type 2 is used both here and in openQR; path and imageID tell the task which stored
        // image and file to remove after saving.
        intent.putExtra("type", 2);
        intent.putExtra("path", path);
        intent.putExtra("imageID", imageID);
        context.startActivity(intent);
    }

    public static void openQR(Activity activity, String carData) {
        Intent intent = new Intent(activity, EditNewCardActivity.class);
        // The raw scan text is passed under "qrcoderesult" with no path or imageID.
        intent.putExtra("qrcoderesult", carData);
        intent.putExtra("type", 2);
        activity.startActivity(intent);
    }
}
