/*
 * Copies cards, looked up by id, into the phone's contacts on a background thread, and reports
 * progress, completion, errors and cancellation back on the main thread. save() stores the ids and
 * callbacks in instance fields, claims the static running flag and starts SaveCardsThread. That
 * thread resolves ids to cards in batches through Cards and hands each batch to
 * Contact.saveCardsToMobile with one shared listener. The listener posts messages to uiHandler,
 * which drives the optional progress dialog and runs the start or finish Runnable. The running and
 * stop flags are static, so only one save at a time is allowed across all instances, and
 * stopSaving() cancels by setting the stop flag, which the thread checks between ids.
 */
package com.pellezo.card.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pellezo.card.Contact;
import com.pellezo.card.R;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.view.RoundProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Save cards to local contacts, get cards info from local data and provide save
 * listener for caller..
 */
public class SaveToContactsHelper {

    private Context mContext;

    private RoundProgressDialog mRoundProgressDialog = null;

    /**
     * Static and shared by all instances: it is set before a save thread starts and cleared by the
     * thread or the listener, and while it is true both save overloads refuse new work with a
     * toast.
     */
    private static boolean isSaveThreadRunning = false;

    /**
     * Polled by SaveCardsThread between ids and by updateNotification; stopSaving sets it, and it
     * is cleared when a save starts or is cancelled.
     */
    private static boolean stopSaveThread = false;

    private static final int MSG_SAVE_START = 11;

    private static final int MSG_UPDATE_SAVE_PROGRESS = 12;

    private static final int MSG_SAVE_FINISHED = 13;

    private static final int MSG_SAVE_ERROR = 14;

    private static final int MSG_SAVE_CANCEL = 15;

    static NotificationManager nm;

    static int NOTIFICATION_ID_SAVING = 32432;

    static int NOTIFICATION_ID_SAVE_SUCCESS = 25433;

    PendingIntent pendingIntent;

    Notification mNotification;

    /**
     * True for the list overload and false for the single-card overload; it gates every dialog
     * action in uiHandler.
     */
    boolean showNotification;

    /**
     * Count of progress messages handled on the main thread; MSG_SAVE_START resets it to 0, and it
     * feeds the dialog value and the success-notification count.
     */
    int progress;

    private List<String> mSelectedIds;

    private Contact.SaveCardsToContactsListener saveCardsToContactsListener;

    /**
     * Clears both static flags so that the next save() call starts a thread instead of showing the
     * wait toast.
     */
    public static void init() {
        isSaveThreadRunning = false;
        stopSaveThread = false;
    }

    public SaveToContactsHelper(Context context) {
        mContext = context;
        // The dialog is built only when the helper is constructed on the main thread; otherwise it
        // stays null and uiHandler skips every dialog step.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            mRoundProgressDialog = new RoundProgressDialog(mContext);
        }
        initSaveCallBack();
    }

    /**
     * Bound to the main looper, so messages posted from the save thread reach the dialog, the
     * toasts and the Runnables on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SAVE_START:
                    progress = 0;
                    if (mSaveStartRunnable != null) {
                        mSaveStartRunnable.run();
                    }
                    break;

                case MSG_UPDATE_SAVE_PROGRESS:
                    // The dialog is shown on the first progress message, with its maximum set to
                    // the number of selected ids; it displays the count before this message, so it
                    // trails by one, e.g. the third message shows 2.
                    if (showNotification && mRoundProgressDialog != null) {
                        if (!mRoundProgressDialog.isShowing()) {
                            mRoundProgressDialog.show();
                            mRoundProgressDialog.setMax(mSelectedIds.size());
                        }
                        mRoundProgressDialog.setProgress(progress);
                    }
                    progress++;
                    break;

                case MSG_SAVE_FINISHED:
                    if (showNotification && mRoundProgressDialog != null) {
                        mRoundProgressDialog.dismiss();
                    }
                    if (mSaveFinishRunnable != null) {
                        mSaveFinishRunnable.run();
                    }
                    break;

                // The authority-limit toast appears whether or not the dialog was used, and the
                // finish Runnable is not run.
                case MSG_SAVE_ERROR:
                    if (showNotification && mRoundProgressDialog != null) {
                        cancelNotification();
                        mRoundProgressDialog.dismiss();
                    }
                    ToastUtil.showMessage(mContext.getApplicationContext(), mContext.getString(R.string.authorityLimit));
                    break;

                // Cancellation dismisses the dialog but runs neither Runnable.
                case MSG_SAVE_CANCEL:
                    if (showNotification && mRoundProgressDialog != null) {
                        cancelNotification();
                        mRoundProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 保存名片到手机通信录 . a Runnable runs int main thread after start saving
     */
    public void save(List<String> selectedList, Runnable saveStartRunnable) {
        // The selection and start callback are replaced only when idle; if a save is already
        // running, showSaveCardsNoticeDialog just shows the wait toast and the current run keeps
        // its own ids.
        if (!isSaveThreadRunning) {
            mSelectedIds = selectedList;
            mSaveStartRunnable = saveStartRunnable;
            mSaveFinishRunnable = null;
            showNotification = true;
        }
        showSaveCardsNoticeDialog();
    }

    /**
     * 保存名片到手机通信录. a Runnable runs in main thread after save finished
     */
    public void save(String cardid, Runnable saveFinishRunnable) {
        // Claims the running flag and starts the thread directly, with showNotification false so
        // that no dialog appears; the finish Runnable runs on the main thread once the finished
        // message arrives.
        if (!isSaveThreadRunning) {
            mSelectedIds = Collections.singletonList(cardid);
            mSaveStartRunnable = null;
            mSaveFinishRunnable = saveFinishRunnable;
            showNotification = false;
            isSaveThreadRunning = true;
            stopSaveThread = false;
            new SaveCardsThread().start();
        } else {
            ToastUtil.makeText(mContext, mContext.getString(R.string.saving_to_local_wait), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isSavingCards() {
        return isSaveThreadRunning;
    }

    /**
     * Only requests a stop: a batch already handed to Contact is not interrupted, and after it
     * returns the loop exits, the final batch is skipped and OnInsertCancel clears both flags.
     */
    public void stopSaving() {
        cancelNotification();
        stopSaveThread = true;
    }

    private void initSaveCallBack() {
        saveCardsToContactsListener = new Contact.SaveCardsToContactsListener() {

            // The progress argument is ignored; each call posts one progress message, and
            // uiHandler keeps its own count.
            @Override
            public void OnProgressChanged(int progress) {
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE_SAVE_PROGRESS;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void OnInsertFinished() {
                // With fewer than five ids the finish message is delayed by one second, e.g. a
                // single-card save runs its Runnable 1000 ms after inserting, while the running
                // flag is cleared at once.
                if (mSelectedIds.size() < 5) {
                    uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 1000);
                } else {
                    uiHandler.sendEmptyMessage(MSG_SAVE_FINISHED);
                }
                isSaveThreadRunning = false;
            }

            @Override
            public void OnInsertError() {
                uiHandler.sendEmptyMessage(MSG_SAVE_ERROR);
                DebugLog.logd("OnInsertError");
                isSaveThreadRunning = false;
            }

            @Override
            public void OnInsertCancel() {
                uiHandler.sendEmptyMessage(MSG_SAVE_CANCEL);
                DebugLog.logd("OnInsertCancel");
                isSaveThreadRunning = false;
                stopSaveThread = false;
            }
        };
    }

    /**
     * Starts the thread when idle; otherwise it only shows the wait toast.
     */
    private void showSaveCardsNoticeDialog() {
        if (!isSaveThreadRunning) {
            isSaveThreadRunning = true;
            stopSaveThread = false;
            new SaveCardsThread().start();
        } else {
            ToastUtil.makeText(mContext, mContext.getString(R.string.saving_to_local_wait), Toast.LENGTH_LONG).show();
        }
    }

    private Runnable mSaveStartRunnable;

    private Runnable mSaveFinishRunnable;

    private class SaveCardsThread extends Thread {

        @Override
        public void run() {
            // A null or empty selection only clears the running flag, so no start, finish or
            // cancel message is sent.
            if (mSelectedIds != null && mSelectedIds.size() != 0) {
                uiHandler.sendEmptyMessage(MSG_SAVE_START);
                List<String> cacheIds = new ArrayList<String>(100);
                int size = mSelectedIds.size();
                for (int i = 0; i < size && !stopSaveThread; i++) {
                    // A batch is flushed once it holds 101 ids, e.g. 250 ids are saved as 101,
                    // then 101, then the final 48 after the loop.
                    if (cacheIds.size() > 100) {
                        saveCardToModeile(mContext, cacheIds);
                        cacheIds.clear();
                    }
                    cacheIds.add(mSelectedIds.get(i));
                }
                // Leftover ids are saved only if no stop was requested.
                if (cacheIds.size() > 0 && !stopSaveThread) {
                    saveCardToModeile(mContext, cacheIds);
                    cacheIds.clear();
                }
                if (saveCardsToContactsListener != null) {
                    // The stop flag decides which outcome is reported, so a stop requested after
                    // the last batch is still reported as a cancel.
                    if (stopSaveThread) {
                        saveCardsToContactsListener.OnInsertCancel();
                    } else {
                        saveCardsToContactsListener.OnInsertFinished();
                    }
                }
                // Records action "1008" through Behaviour after both finished and cancelled runs.
                Behaviour.addAction("1008", mContext);
                isSaveThreadRunning = false;
            } else {
                isSaveThreadRunning = false;
            }
        }
    }

    /**
     * Saves one card that is already loaded, on the calling thread and with no listener, so the
     * dialog, the flags and the messages are untouched.
     */
    public void saveCardToMobile(Context context, Card card) {
        List<Card> cards = new ArrayList<Card>();
        cards.add(card);
        Contact.saveCardsToMobile(context, cards, null);
    }

    /**
     * Loads the Card objects for one batch of ids, then saves them with the shared listener, whose
     * callbacks post to uiHandler.
     */
    private void saveCardToModeile(Context mContext, List<String> ids) {
        List<Card> mSelectedList = Cards.returnAllCardByCardId(mContext, ids);
        Contact.saveCardsToMobile(mContext, mSelectedList, saveCardsToContactsListener);
    }

    /**
     * Posts the ongoing saving notification under NOTIFICATION_ID_SAVING after clearing any
     * earlier success notification; the PendingIntent built here opens NavigatTabActivity and is
     * reused by the later notifications.
     */
    @SuppressWarnings("deprecation")
    private void showNotification() {
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(NOTIFICATION_ID_SAVE_SUCCESS);
        Intent intent = new Intent(mContext, NavigatTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pendingIntent = PendingIntent.getActivity(mContext, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification = new Notification();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;

        Notification.Builder builder = new Notification.Builder(mContext);

        // The second setDefaults call replaces the first, so only sound and lights apply.
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(mContext.getString(R.string.app_name)).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.noti_saving).setTicker(mContext.getString(R.string.saving_to_local))
                .setContentText(mContext.getString(R.string.saving_to_local))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setContentIntent(pendingIntent);

        mNotification = builder.build();
        nm.notify(NOTIFICATION_ID_SAVING, mNotification);
    }

    /**
     * Replaces the saving notification with the percent label followed by a count such as 30/250;
     * it does nothing once a stop is requested or before showNotification has set nm and
     * mNotification.
     */
    @SuppressWarnings("deprecation")
    private void updateNotification(int progress) {
        if (nm != null && mNotification != null && !stopSaveThread) {
            int total = 0;
            if (mSelectedIds != null) {
                total = mSelectedIds.size();
            }
            String tickerText = mContext.getString(R.string.saving_to_local_percent) + progress + "/" + total;

            Notification.Builder builder = new Notification.Builder(mContext);

            builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.jvicon).setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(tickerText)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent);

            mNotification = builder.build();

            nm.notify(NOTIFICATION_ID_SAVING, mNotification);
        }
    }

    /**
     * Swaps the saving notification for a success one whose ticker includes the handled progress
     * count and whose text reuses the ticker of the notification built before it.
     */
    @SuppressWarnings("deprecation")
    private void showSaveSuccessNotification() {
        if (nm != null && mNotification != null) {
            nm.cancel(NOTIFICATION_ID_SAVING);
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.noti_save_finish)
                    .setTicker(mContext.getString(R.string.save_to_local_success, progress))
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(mNotification.tickerText)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent);

            mNotification = builder.build();
            nm.notify(NOTIFICATION_ID_SAVE_SUCCESS, mNotification);
        }
    }

    /**
     * Removes only the saving notification; any success notification stays.
     */
    private void cancelNotification() {
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID_SAVING);
        }
    }

}
