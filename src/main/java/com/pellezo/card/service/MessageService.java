/*
 * Runs as a long-lived background service that keeps local cards, card images and groups in step
 * with the server, and also drives a heartbeat, account refresh and cookie clearing.
 * onStartCommand turns each intent action into a message code and posts it to ServiceHandler,
 * which does the network and database work one message at a time on its own HandlerThread. Two
 * loops run beside it: watchThread re-arms the polling alarm every 30 seconds when the app moves
 * between foreground and background, and cardStatusThread queues card queries and image upload
 * batches. mbStopWatchThread ends both loops, and mbUploadFinished keeps a second upload batch
 * from being queued while one is still running. The static helpers build the intents and alarms
 * that start the service with a given action.
 */
package com.pellezo.card.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pellezo.card.MainActivity;
import com.pellezo.card.TryGetTouristUserId;
import com.pellezo.card.UploadUserBehaviour;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.CloudMessage;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.MessageSender;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.LicaiActivityBean;
import com.pellezo.card.http.model.LicaiActivityResponse;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.interfaces.OnNetworkOperationListener;
import com.pellezo.card.message.MessageHandler;
import com.pellezo.card.message.MessageMaintenanceThread;
import com.pellezo.card.message.MessageManager;
import com.pellezo.card.message.chat.ChatThread;
import com.pellezo.card.network.CardService;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.network.RegisterLogin;
import com.pellezo.card.ocr.Webp;
import com.pellezo.card.ocr.WebpImage;
import com.pellezo.card.receiver.ChatReceiver;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.manager.LogManager;
import com.pellezo.card.util.manager.SocketInfoManager;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.service.YNService;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends YNService {
    /**
     * The codes below are the what values ServiceHandler switches on, so each must stay distinct.
     * QUERY_CARD, UPLOAD_CARD, UPDATE_GUI and GET_TOURISTORID are posted by cardStatusThread, and
     * UPDATE_CARD by handleUnSyncedCard, rather than by an intent action.
     */
    private static final int QUERY_CARD = 10002;

    private static final int QUERY_UPDATE = 10003;

    /**
     * The periodic alarm set in startUpdateCardPolling carries this action. onStartCommand answers
     * it by posting GET_JWMSG_COUNT first and QUERY_UPDATE second, so the count request runs
     * before the update query.
     */
    public static final String ACTION_QUERY_UPDATE = "com.pellezo.card.service.queryupdate";

    /**
     * onStartCommand maps this action to CHECK_ACTIVITY_FLOAT_VIEW, which ends in
     * requestH5ActivityData.
     */
    public static final String ACTION_CHECK_ACTIVITY_HTML5 = "com.pellezo.card.action.check_html5";

    /**
     * Broadcast on the service context right after uploadMyCard is called for a personal card
     * (cardType "1") in the UPDATE_CARD case.
     */
    public static final String ACTION_UPDATE_MY_CARD = "com.pellezo.card.action.update_mycard";

    /**
     * Sent by commitGroupsDelete. The handler uses the stored userID preference, not the userId
     * extra, to find the groups that were deleted locally.
     */
    public static final String ACTION_COMMIT_GROUPS_DELETE = "com.pellezo.card.group.commit.delete";

    private static final int ADD_TO_GROUP = 10004;

    private static final int DOWN_PHOTO = 10005;
    /**
     * Extra keys on the overquota broadcast. That broadcast goes out only when an upload answers
     * with status "202" and both the quota text and the quota URL are non-empty.
     */
    public static String QUOTA_URL = "quataurl";
    public static String QUOTA_TEXT = "quotatext";

    /**
     * 得到精卫条数
     */
    private static final int GET_JWMSG_COUNT = 10010;

    /**
     * 保存隐私设置
     */
    private static final int PRIVACY_SETTING = 10011;

    /**
     * Expects a Bundle in msg.obj that holds a "privacy" string. It comes from the extras of the
     * REQUEST_USER_PRIVACY intent.
     */
    private static final int PRIVACY_PERSONAL_SETTING = 10013;

    /**
     * Expects a Bundle in msg.obj that holds "cardId" and "imageId" strings.
     */
    private static final int GET_CARD_ORIGINAL_IMAGE = 10012;

    /**
     * Each group code expects msg.obj to be the extras Bundle of its starting intent. The keys
     * each case reads match the puts in syncModifyGroup and syncDeleteGroup.
     */
    private static final int EDIT_GROUP = 10015;
    private static final int RELATED_MGROUP = 10016;
    private static final int DELETED_GROUP = 10017;
    private static final int RELATED_GROUP = 10018;
    private static final int COMMIT_GROUP_DELETE = 10019;
    private static final int COMMIT_GROUP_RELATE = 10020;
    /**
     * Posted for the "uploaduserbehaviour" action. The handler runs UploadUserBehaviour.upLoad on
     * the handler thread.
     */
    private static final int UOLOAD_BEHAVIOUR = 10021;
    private static final int UPDATE_GUI = 10022;
    /**
     * Posted for the "client_heartbeat" action set by setupClientHeartBeatAlarm. onStartCommand
     * also posts a QUERY_UPDATE just before it.
     */
    private static final int HEARTBEAT = 10024;
    private static final int GET_TOURISTORID = 10025;
    private static final int GET_ACCOUNTINFO = 10026;
    /**
     * The only code onStartCommand accepts while the user is logged out.
     */
    private static final int REMOVE_COOKIES = 10027;
    private static final int CHECK_ACTIVITY_FLOAT_VIEW = 10028;

    private static final int NEW_GROUP = 10014;
    private static final int UPDATE_CARD = 10000;
    private static final int UPLOAD_CARD = 10001;

    /**
     * Kept static so the static startUpdateCardPolling can cancel the alarm it armed before, and
     * onDestroy can cancel the latest one. Each polling call replaces it.
     */
    private static PendingIntent mWatchPendingIntent;

    /**
     * Stays null until the first watch pass ends, so that pass always arms the polling alarm.
     * Being static, it keeps the last foreground or background state across service instances in
     * the same process.
     */
    private static Boolean mbRunInBackground = null;

    private Context mContext;
    private ServiceHandler mHandler;
    /**
     * Read by both watchThread and cardStatusThread as their exit condition. Set in onDestroy, and
     * in the HEARTBEAT case when the login preference is "0".
     */
    private boolean mbStopWatchThread = false;
    /**
     * Gate between cardStatusThread and the UPLOAD_CARD case. The poller clears it before queuing
     * a batch, and the batch's finally block sets it back to true.
     */
    private boolean mbUploadFinished = true;
    /**
     * The looper of the background HandlerThread created in onCreate, on which ServiceHandler
     * runs.
     */
    private Looper LOOPER; // 消息队列
    private int mMaxUploadThread = 3;
    private Thread mCardStatusThread = null;
    private Thread mWatchThread = null;
    private String mUserToken;
    /**
     * Listens for connectivity changes. It is registered in onCreate and unregistered in
     * onDestroy, and the two calls must stay paired.
     */
    private BroadcastReceiver chatReceiver = new ChatReceiver();
    /**
     * Created on the first addOnNetworkOperationListener call. In UPDATE_CARD each listener is
     * called through updateUI after a card has been processed.
     */
    private Set<OnNetworkOperationListener> mOnNetworkOperationListeners;

    /**
     * Stays null until the first non-empty query list, so the first QUERY_CARD is always sent.
     * After that, its checkoutTime(1000) result decides whether a pass skips the query.
     */
    private TimeUtil mQueryCardTimeUtil;

    @Override
    public void onCreate() {
        SystemUtil.printlnInfo("创建了MessageService");
        // A dedicated background-priority thread keeps ServiceHandler's blocking network and
        // database calls off the main thread and runs them strictly in the order they were posted.
        HandlerThread thread = new HandlerThread("PellezoCardThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        LOOPER = thread.getLooper();
        // The handler has to exist before any onStartCommand call posts to it. Android runs
        // onCreate before the first onStartCommand.
        mHandler = new ServiceHandler(LOOPER);
        mContext = getBaseContext();
        mUserToken = PreferenceWrapper.get("token", "0");
        // Registers the receiver for ConnectivityManager.CONNECTIVITY_ACTION broadcasts.
        registerReceiver(chatReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SystemUtil.printlnInfo("MessageService-->onStartCommand()");
        // The return value for the logged-in path. The logged-out path changes it to START_STICKY.
        int result = START_STICKY_COMPATIBILITY;
        // With a null intent the method returns -1 and posts nothing. It does not start the
        // threads either.
        if (intent == null) {
            result = -1;
        } else if (PreferenceWrapper.get("userID", "0").equals("0") || PreferenceWrapper.get("login", "0").equals("0")) {
            String action = intent.getAction();
            if (action != null && action.equals("remove_cookies")) {
                Message msg = mHandler.obtainMessage();
                msg.what = REMOVE_COOKIES;
                mHandler.sendMessage(msg);
            }
            result = START_STICKY;
        } else {
            String action = intent.getAction();
            // Overwritten on every logged-in start and read later, when UPDATE_CARD runs. The
            // value from the most recent intent is the one that applies.
            isFromLocalOcr = intent.getBooleanExtra("fromLocalOcr", false);
            DebugLog.logd("action=" + action);
            if (action != null) {
                // The message is obtained before the action is known. An action that matches no
                // branch leaves what at 0, which falls into the handler's default case and does
                // nothing.
                Message msg = mHandler.obtainMessage();
                if (action.equals(SysConstants.REQUEST_QUERY_UPDATE)) {
                    msg.what = QUERY_UPDATE;
                } else if (action.equals(SysConstants.REQUEST_SETPRIVACY)) {
                    msg.what = PRIVACY_SETTING;
                    msg.obj = intent.getExtras();
                } else if (action.equals(SysConstants.REQUEST_USER_PRIVACY)) {
                    msg.what = PRIVACY_PERSONAL_SETTING;
                    msg.obj = intent.getExtras();
                } else if (action.equals(SysConstants.REQUEST_MODIFY_GROUP)) {
                    msg.what = EDIT_GROUP;
                    msg.obj = intent.getExtras();
                } else if (action.equals(SysConstants.REQUEST_RELATED_GROUP)) {
                    msg.what = RELATED_GROUP;
                    msg.obj = intent.getExtras();
                } else if (action.equals(SysConstants.REQUEST_RELATED_MGROUP)) {
                    msg.what = RELATED_MGROUP;
                    msg.obj = intent.getExtras();
                } else if (action.equals(SysConstants.REQUEST_DEL_GROUP)) {
                    msg.what = DELETED_GROUP;
                    msg.obj = intent.getExtras();
                } else if (action.equals(ACTION_COMMIT_GROUPS_DELETE)) {
                    msg.what = COMMIT_GROUP_DELETE;
                    msg.obj = intent.getExtras();
                } else if (action.equals(SysConstants.REQUEST_MSGC)) {
                    msg.what = GET_JWMSG_COUNT;
                } else if (action.equals(ACTION_QUERY_UPDATE)) {
                    DebugLog.logd("ACTION_QUERY_UPDATE");
                    msg.what = QUERY_UPDATE;

                    DebugLog.logd("Get jwMessage count");
                    Message countMsg = new Message();
                    countMsg.what = GET_JWMSG_COUNT;
                    mHandler.sendMessage(countMsg);
                } else if (action.equals("uploaduserbehaviour")) {
                    msg.what = UOLOAD_BEHAVIOUR;
                } else if (action.equals("client_heartbeat")) {
                    msg.what = HEARTBEAT;
                    Message queryMsg = Message.obtain();
                    queryMsg.what = QUERY_UPDATE;
                    mHandler.sendMessage(queryMsg);
                } else if (action.equals("get_account_info")) {
                    msg.what = GET_ACCOUNTINFO;
                } else if (action.equals(ACTION_CHECK_ACTIVITY_HTML5)) {
                    msg.what = CHECK_ACTIVITY_FLOAT_VIEW;
                }
                mHandler.sendMessage(msg);
            } else {
                //do watch thread
                if (mWatchThread == null || !mWatchThread.isAlive()) {
                    mWatchThread = new Thread(null, watchThread, "watchThread");
                    mWatchThread.start();
                }
            }
            // Each logged-in start with an intent also queues a card sync and starts or wakes the
            // poller through the overridden start. The maintenance thread is started only when the
            // network service is available.
            handleUnSyncedCard();
            cardStatusThread.start();
            if (Tool.isNetworkServiceAvailable(this)) {
                MessageMaintenanceThread.getInstance().start();
            }
        }
        return result;
    }

    private Runnable watchThread = new Runnable() {

        @Override
        public void run() {
            DebugLog.logd("watchThread called");
            while (!mbStopWatchThread) {
                try {
                    // The sleep comes first, so the first foreground/background check happens 30
                    // 000 ms after the loop starts.
                    Thread.sleep(30 * 1000);
                    boolean bRunInBackground = Common.isApplicationBroughtToBackground(mContext);
                    // The alarm is re-armed only on the first pass or when the state flips,
                    // because startUpdateCardPolling picks a 5-minute interval in the foreground
                    // and a 24-hour one in the background. For example, going from foreground to
                    // background re-arms the alarm at 86 400 000 ms.
                    if (mbRunInBackground == null || mbRunInBackground != bRunInBackground) {
                        startUpdateCardPolling(mContext);
                    }
                    mbRunInBackground = bRunInBackground;

                    // Runs only while "weibosend" is "0" and a "weibotoken" is stored. Only a
                    // response status of "0" sets the flag to "1". Every other outcome keeps it at
                    // "0", so the request is sent again on the next 30-second pass.
                    if (PreferenceWrapper.get("weibosend", "1").equals("0")
                                && !TextUtils.isEmpty(PreferenceWrapper.get("weibotoken", ""))) {
                        HashMap<String, String> loginMap = new HashMap<String, String>();
                        loginMap.put("accessToken", PreferenceWrapper.get("weibotoken", "0"));
                        RegisterLogin registerNetInterface = new RegisterLogin(SysConstants.REQUEST_WB_SEND, loginMap, "POST",
                                    "JSON");
                        if (registerNetInterface.getError() == null) {
                            int statusCode = registerNetInterface.getStatusCode();
                            if (HttpURLConnection.HTTP_OK == statusCode) {
                                if (registerNetInterface.getResponseStatus().equals("0")) {
                                    PreferenceWrapper.put("weibosend", "1");
                                    PreferenceWrapper.commit();
                                } else {
                                    PreferenceWrapper.put("weibosend", "0");
                                    PreferenceWrapper.commit();
                                }
                            } else {
                                PreferenceWrapper.put("weibosend", "0");
                                PreferenceWrapper.commit();
                            }
                        } else {
                            PreferenceWrapper.put("weibosend", "0");
                            PreferenceWrapper.commit();
                        }
                    }

                } catch (InterruptedException e) {
                    // An interrupt clears mWatchThread, so the next start without an action
                    // creates a new thread. The loop itself goes on until mbStopWatchThread
                    // becomes true.
                    mWatchThread = null;
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * The set ignores a listener that is already registered. A listener is removed only through
     * clear(OnNetworkOperationListener).
     */
    public void addOnNetworkOperationListener(OnNetworkOperationListener l) {
        if (mOnNetworkOperationListeners == null)
            mOnNetworkOperationListeners = new HashSet<OnNetworkOperationListener>();

        mOnNetworkOperationListeners.add(l);
    }

    /**
     * Posts the same GET_JWMSG_COUNT message that onStartCommand builds for REQUEST_MSGC.
     */
    private void getJwMsgCount() {
        Message msg = mHandler.obtainMessage();
        DebugLog.logd("Get jwMessage count");
        msg.what = GET_JWMSG_COUNT;
        mHandler.sendMessage(msg);
    }

    /**
     * Only queues UPDATE_CARD. The sync runs later on the handler thread, behind any messages
     * already queued.
     */
    public void handleUnSyncedCard() {
        mHandler.sendEmptyMessage(UPDATE_CARD);
    }

    /**
     * Runs at the start of each UPDATE_CARD pass. The bulk upload is called only when the query
     * returns a non-empty list.
     */
    private void syncContactImportedCards(String userId) {
        List<Card> cards = Cards.returnUnSyncedContactImportCard(getApplicationContext(), userId);
        if (cards != null && !cards.isEmpty()) {
            NetMethods.getInstance(getApplicationContext()).bulkUploadContactImportCards(getApplicationContext(), userId, cards);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logd("onDestroy() called");
        SystemUtil.printlnInfo("onDestroy");
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels the polling alarm armed by startUpdateCardPolling, so no further
        // ACTION_QUERY_UPDATE starts come from it. The heartbeat alarm has its own PendingIntent
        // and is not cancelled here.
        alarmMgr.cancel(mWatchPendingIntent);
        // Both loops see the flag only at the top of their next pass. cardStatusThread may sit in
        // its wait for up to cardStatusPeriod before it exits.
        mbStopWatchThread = true;
        MessageManager.getInstance().disconnect();
        MessageMaintenanceThread.getInstance().finish();
        MessageHandler.getInstance().finish();
        ChatThread.getInstance().finish();

        unregisterReceiver(chatReceiver);
    }

    public static void updateCard() {

    }

    /**
     * Calls the base clear and then drops one listener. It does nothing to the set when no
     * listener was ever added.
     */
    public void clear(OnNetworkOperationListener l) {
        super.clear();
        if (mOnNetworkOperationListeners != null)
            mOnNetworkOperationListeners.remove(l);
    }

    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // The user ID is read again for every message, so a login or logout between two
            // messages is picked up by the later one.
            String mUserID = PreferenceWrapper.get("userID", "0");
            NetMethods methods = NetMethods.getInstance(mContext);

            switch (msg.what) {
                // Contact-imported cards go first, through the bulk upload. The remaining unsynced
                // cards are then handled one at a time in list order, and an empty or null list
                // ends the case.
                case UPDATE_CARD: {
                    syncContactImportedCards(mUserID);
                    List<Card> unsynclist = Cards.returnUnSyncedCard(MessageService.this, mUserID);
                    if (unsynclist == null || unsynclist.size() == 0)
                        break;
                    for (int i = 0; i < unsynclist.size(); i++) {
                        final Card mCard = unsynclist.get(i);
                        final String oldId = mCard.getCardID();
                        DebugLog.logd(mCard.toString());

                        // A card with an empty cardType gets no network call, but listeners are
                        // still notified for it below.
                        if (!StringUtil.isEmpty(mCard.cardType)) {
                            if (mCard.cardType.equals("1")) {// 个人的名片
                                // A personal card that is already synced and not newly created is
                                // sent as an update, and only if it has local edits. Otherwise it
                                // is uploaded as a new card and ACTION_UPDATE_MY_CARD is
                                // broadcast.
                                if (mCard.isAsyData() && !mCard.isNewCreated()) {
                                    if (mCard.isUpdated()) {
                                        methods.updateMyCard(mCard, isFromLocalOcr);
                                    }
                                } else {

                                    methods.uploadMyCard(mCard);
                                    sendBroadcast(new Intent(ACTION_UPDATE_MY_CARD));
                                }
                            } else if (mCard.cardType.equals("0") || mCard.cardType.equals("2")) {// 其他人的名片
                            	
                            	// For example, cardid "30451" counts as a server id, while "a9f3"
                            	// or an empty id counts as a locally created one.
                            	boolean isOfficialCardid = false;
                            	//判断cardid是否为数字组成的纯字符串(数字组成的字符串是服务器生成的)，来判定是服务器生成的还是用户本地生成的
                            	if (!TextUtils.isEmpty(mCard.getCardid()) && TextUtils.isDigitsOnly(mCard.getCardid())) {
                            		isOfficialCardid = true;
								} else {
									isOfficialCardid = false;
								}
                            	
                                // For a deleted card with a server id, the deletion is sent to the
                                // server. A deleted local card that has no upload-failure flag,
                                // has the delete flag and is not a new contact import is only
                                // removed locally and from FindSameCardThread. Both paths
                                // continue, so listeners are not notified. Any other deleted card
                                // falls through to the upload checks below.
                                if (mCard.isDeleted()) {
                                	if (isOfficialCardid) {
                                		methods.deleteCard(mCard);
                                		continue;
									}
									if (!mCard.isUpLoadFailFlag() && mCard.isDeleteFlag() && !mCard.isContactImportNewCard()) {
										Cards.deleteCard(mContext, mCard.cardID);
										FindSameCardThread.removeCard(mCard);
										continue;
									}
                                }
                                
                                // && binds tighter than ||, so this reads as (local id and not a
                                // new contact import) or newly created or merge-created.
                                if (!isOfficialCardid && !mCard.isContactImportNewCard()
                                        || mCard.isNewCreated() || mCard.isMergeCreated()) {
									NetMethods.RemoveTask mRemoveTask = new NetMethods.RemoveTask();
									// The merge argument is true when the card is either
									// merge-created or carries the merge flag.
									methods.uploadNewCard(mCard,mCard.isMergeCreated()||mCard.isMergeFlag(),
											mRemoveTask);
									// idList holds ids reported through the RemoveTask. Later
									// cards with a matching cardID are dropped so they are not
									// uploaded again in this pass, and j-- makes up for the shift.
									// For example, with [A, B, C] at i = 0 and idList = [B], B is
									// removed, j drops back to 1, and the loop's j++ leaves it at
									// 1, which is now C.
									if (mRemoveTask.idList.size()!=0) {
										for (int j = i+1; j < unsynclist.size(); j++) {
											for (int k = 0; k < mRemoveTask.idList.size(); k++) {
												if (!StringUtil.isEmpty(unsynclist.get(j).cardID) && 
														unsynclist.get(j).cardID.equals(mRemoveTask.idList.get(k))) {
													unsynclist.remove(j);
													j--;
													break;
												}
											}
										}
									}
                                } else if (mCard.isQRcodeNewCard()) {
                                    methods.uploadQRCodeNewCard(mCard);
                                } else if (isOfficialCardid && mCard.isUpdated()) {
                                    methods.updateCard(mCard);
                                } else if (isOfficialCardid && mCard.isGroupChanged()) {
                                    methods.updateCardGroup(mCard);
                                } else {
                                    DebugLog.loge("unknown sync type, sync=" + mCard.sync, ", official:" + isOfficialCardid);
                                }
                            }
                        }
                        // oldId is captured before the network call, so listeners get the card's
                        // id from before the sync together with the card object. Listeners are
                        // skipped when oldId is empty.
                        updateUI(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnNetworkOperationListeners == null) {
                                    return;
                                }
                                for (OnNetworkOperationListener l : mOnNetworkOperationListeners) {
                                    if (l != null && !StringUtil.isEmpty(oldId)) {
                                        l.onCallBack(oldId, mCard);
                                    }
                                }
                            }
                        });
                    }
                    break;
                }

                case UPLOAD_CARD: {
                    File zipfile = null;
                    try {
                        // The list comes from Images.returnUnUploadImage via cardStatusThread. The
                        // images are uploaded one after another in this single message.
                        List<Image> upcardList = (List<Image>) msg.obj;
                        for (int i = 0; i < upcardList.size(); i++) {
                            Image mImage = upcardList.get(i);
                            String cardid = mImage.getCardID();
                            String imagePath = mImage.getImagePath();
                            String imageid = mImage.getImageID();
                            String cardtype = mImage.getCardType();
                            String imagetype = mImage.getImageType();

                            String groupId = mImage.getGroupId();
                            // String.replace swaps every ".jpg" in the path, not just the
                            // extension. For example, "/d/a.jpg" becomes "/d/a.webp".
                            String webpImagePath = imagePath.replace(".jpg", ".webp");
                            // Image type "0" takes the combined-zip path in the else branch. Any
                            // other type takes the single-file path here, and only when the file
                            // exists.
                            if (!imagetype.equals("0")) {
                                File file = new File(imagePath);
                                if (file.exists()) {
                                    DebugLog.logd("PellezoClient", "start upload ocr image");
                                    String dateline = String.valueOf(System.currentTimeMillis());
                                    try {
                                        PellezoResponse resopnse = null;
                                        // Type "2": a status 1 CloudMessage is sent first. The
                                        // upload uses an existing .webp file, else one made by
                                        // Webp.jpg2Webp, else the original jpg with iswebp set to
                                        // false.
                                        if (imagetype.equals("2")) {
                                            DebugLog.logd("image tpye : ocr");
                                            // 更改本地片状态--上传中
                                            MessageSender.send(getApplicationContext(),
                                                    new CloudMessage(cardid, imageid, imagetype, 1));
                                            boolean iswebp = true;

                                            if (new File(webpImagePath).exists()) {
                                                zipfile = Tool.zipFile(new File(webpImagePath),
                                                        System.currentTimeMillis() + "");
                                            } else {
                                                if (Webp.jpg2Webp(file.getAbsolutePath(), webpImagePath)) {
                                                    zipfile = Tool.zipFile(new File(webpImagePath), System.currentTimeMillis() + "");
                                                } else {
                                                    iswebp = false;
                                                    zipfile = Tool.zipFile(file, System.currentTimeMillis() + "");
                                                }
                                            }

                                            resopnse = PellezoCardApi.upLoadCard(mUserID, cardtype,
                                                    cardid, zipfile, "sshoot", "1", iswebp);
                                        } else if (imagetype.equals("1")) {
                                            DebugLog.logd("image tpye : back");
                                            // 更改本地片状态--上传中
                                            MessageSender.send(getApplicationContext(),
                                                    new CloudMessage(cardid, imageid, imagetype, 1));
                                            if (new File(webpImagePath).exists()) {
                                                zipfile = Tool.zipFile(new File(webpImagePath), System.currentTimeMillis() + "_back");
                                            }else{
                                                if (Webp.jpg2Webp(file.getAbsolutePath(), webpImagePath)) {
                                                    zipfile = Tool.zipFile(new File(webpImagePath), System.currentTimeMillis() + "_back");
                                                }else {
                                                    zipfile = Tool.zipFile(file, System.currentTimeMillis() + "_back");
                                                }
                                            }

                                            resopnse = PellezoCardApi.upLoadReverseCard(mUserID, cardtype,
                                                    cardid, zipfile);
                                        } else {
                                            DebugLog.loge("uploadiamge : unsurport imagetye");
                                            // 更改本地片状态--上传失败
                                            MessageSender.send(getApplicationContext(),
                                                    new CloudMessage(cardid, imageid, imagetype, 2));
                                        }

                                        // On status "0" the image row is marked as uploaded and
                                        // its imageid is replaced by the server's verify id. For
                                        // type "2" the card row's imageid is changed too, and the
                                        // status 3 message carries the new id instead of the old
                                        // one.
                                        if (resopnse != null && resopnse.getStatus().equals("0")) {
                                            String verify_id = resopnse.getData().getVerifyId() + "";
                                            String where = "imageid=?";
                                            ContentValues values = new ContentValues();
                                            values.put("isupload", "1");
                                            values.put("dateline", dateline);
                                            values.put("imageid", verify_id);
                                            Images.updateImage(mContext, values, where, new String[] { imageid });
                                            //同时更新cards的imaged
                                            if (imagetype.equals("2")) {
                                                values.clear();
                                                values.put("imageid", verify_id);
                                                String selection = "cardid=? and userid=?";
                                                Cards.update(mContext, values, selection, new String[] { cardid, mUserID });
                                                MessageSender.send(getApplicationContext(),
                                                        new CloudMessage(cardid, verify_id, imagetype, 3));
                                            } else {
                                                MessageSender.send(getApplicationContext(),
                                                        new CloudMessage(cardid, imageid, imagetype, 3));
                                            }
                                        } else {
                                            // 更改本地片状态--上传失败
                                            Images.updateUploadStatus(getApplicationContext(), mUserID,
                                                    imageid, "5");
                                            Cards.updateCardNewByCardid(getApplicationContext(), mUserID,
                                                    cardid);
                                            if (resopnse != null) {
                                                DebugLog.logw("uploadCard failed:" + resopnse.getMessage()
                                                        + " ," + resopnse.getStatus());
                                            }
                                            MessageSender.send(getApplicationContext(),
                                                    new CloudMessage(cardid, imageid, imagetype, 2));

                                            if (Common.is2GNetwork()) {
                                                Images.upLoadFailImageIn2G(mContext, imageid, dateline);
                                            } else {
                                                Images.upLoadFailImage(mContext, imageid, dateline);
                                            }

                                            if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
                                                Behaviour.addAction("8009", mContext);
                                            } else {
                                                Behaviour.addAction("3006", mContext);
                                            }

                                            if (resopnse != null && resopnse.getStatus().equals("202")
                                                    && !TextUtils.isEmpty(resopnse.getData().getOverQuotaText())
                                                    && !TextUtils.isEmpty(resopnse.getData().getOverQuotaUrl())) {
                                                Intent overQuota = new Intent("com.pellezo.card.action.overquota");
                                                overQuota.putExtra(QUOTA_TEXT, resopnse.getData().getOverQuotaText());
                                                overQuota.putExtra(QUOTA_URL, resopnse.getData().getOverQuotaUrl());
                                                JwApplication.mContext.sendBroadcast(overQuota);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Only IOExceptions set upload status "5" and flag the
                                        // card. Every exception records the failure and sends a
                                        // status 2 message.
                                        if (e instanceof IOException) {
                                            LogManager.addLog("云端上传失败:" + imageid);
                                            Images.updateUploadStatus(getApplicationContext(), mUserID,
                                                    imageid, "5");
                                            Cards.updateCardNewByCardid(getApplicationContext(), mUserID,
                                                    cardid);
                                        }
                                        if (Common.is2GNetwork()) {
                                            Images.upLoadFailImageIn2G(mContext, imageid, dateline);
                                        } else {
                                            Images.upLoadFailImage(mContext, imageid, dateline);
                                        }
                                        e.printStackTrace();
                                        // 更改本地片状态--上传失败
                                        MessageSender.send(getApplicationContext(),
                                                new CloudMessage(cardid, imageid, imagetype, 2));
                                    } finally {
                                        // Runs after every image attempt, whether it worked or
                                        // not, so the main screen can refresh after each one.
                                        EventBus.getDefault().post(
                                                new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                                    }
                                }
                            } else {
                                File file = new File(imagePath);
                                // A normal image whose file is missing is skipped without a
                                // failure record.
                                if (!file.exists()) {
                                    continue;
                                }
                                DebugLog.logd("PellezoClient", "start upload normal image");

                                String sideString = null;
                                // This assumes the path contains ".jpg". For example, "/d/a.jpg"
                                // gives folder "/d/a" and zip "/d/a.zip". Without ".jpg",
                                // lastIndexOf returns -1, substring throws, and the outer catch
                                // ends the whole batch.
                                String folderpath = imagePath.substring(0, imagePath.lastIndexOf(".jpg"));
                                String zipfile_name = folderpath + ".zip";
                                String fileotherside = Tool.changeFile(imagePath);
                                DebugLog.logd("test", "fileName =" + imagePath);
                                boolean iswebp = false;
                                DebugLog.logd("test", "folder =" + folderpath);
                                DebugLog.logd("test", "zipfile =" + zipfile_name);
                                File cfile = new File(fileotherside);
                                // When the other-side file from Tool.changeFile exists, both sides
                                // go into one zip with side "2". Otherwise the single image is
                                // zipped with side "1".
                                if (cfile.exists()) {
                                    String[] files = new String[] { imagePath, fileotherside };
                                    iswebp = WebpImage.getWebp(zipfile_name, files);
                                    zipfile = new File(zipfile_name);
                                    sideString = "2";
                                } else {
                                    String[] files = new String[] { imagePath };
                                    Tool.newzipFiles(zipfile_name, files);
                                    iswebp = WebpImage.getWebp(zipfile_name, files);
                                    zipfile = new File(zipfile_name);
                                    sideString = "1";
                                }

                                if (file != null) {
                                    if (file.exists()) {
                                        String dateline = String.valueOf(System.currentTimeMillis());
                                        // 更改本地片状态--上传中
                                        MessageSender.send(getApplicationContext(),
                                                new CloudMessage(cardid, imageid, imagetype, 1));
                                        try {
                                            // No card id is sent. The response's card id and
                                            // verify id replace the local ids in the image row,
                                            // and the status 3 message uses the new card id.
                                            PellezoResponse resopnse = PellezoCardApi.upLoadCard(mUserID,
                                                    cardtype, null, zipfile, "cshoot", sideString, iswebp,
                                                    false, groupId, mImage);
                                            if (resopnse != null && resopnse.getStatus().equals("0")) {
                                                String verify_id = resopnse.getData().getVerifyId() + "";
                                                String newcardid = resopnse.getData().getCardId();
                                                Images.updateImage(mContext, imageid, verify_id, newcardid,
                                                        dateline);
                                                MessageSender.send(getApplicationContext(),
                                                        new CloudMessage(newcardid, verify_id, imagetype, 3));
                                                if (mImage!=null) {
                                                	// After a successful upload, the email stored under
                                                	// this image id is removed from
                                                	// UserSharePreferences.
                                                	UserSharePreferences.removeEmail(mImage.getImageID());
												}
                                            } else {
                                                // 上传失败
                                                if (Common.is2GNetwork()) {
                                                    Images.upLoadFailImageIn2G(mContext, imageid, dateline);
                                                } else {
                                                    Images.upLoadFailImage(mContext, imageid, dateline);
                                                }
                                                if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
                                                    Behaviour.addAction("8009", mContext);
                                                } else {
                                                    Behaviour.addAction("3006", mContext);
                                                }
                                                MessageSender.send(getApplicationContext(),
                                                        new CloudMessage(cardid, imageid, imagetype, 2));
                                                if (resopnse != null && resopnse.getStatus().equals("202")
                                                        && !TextUtils.isEmpty(resopnse.getData().getOverQuotaText())
                                                        && !TextUtils.isEmpty(resopnse.getData().getOverQuotaUrl())) {
                                                    Intent overQuota = new Intent("com.pellezo.card.action.overquota");
                                                    overQuota.putExtra(QUOTA_TEXT, resopnse.getData().getOverQuotaText());
                                                    overQuota.putExtra(QUOTA_URL, resopnse.getData().getOverQuotaUrl());
                                                    JwApplication.mContext.sendBroadcast(overQuota);
                                                }
                                            }
                                        } catch (Exception e) {
                                            if (Common.is2GNetwork()) {
                                                Images.upLoadFailImageIn2G(mContext, imageid, dateline);
                                            } else {
                                                Images.upLoadFailImage(mContext, imageid, dateline);
                                            }
                                            e.printStackTrace();
                                            MessageSender.send(getApplicationContext(),
                                                    new CloudMessage(cardid, imageid, imagetype, 2));
                                        } finally {
                                            EventBus.getDefault()
                                                    .post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Only the zip file that zipfile refers to at this point is deleted.
                        if (zipfile != null && zipfile.exists()) {
                            zipfile.delete();
                        }
                        // Setting the flag here, after the whole batch, lets the next
                        // cardStatusThread pass queue another upload batch.
                        mbUploadFinished = true;
                    }
                    break;
                }

                case QUERY_CARD:
                    // SocketInfoManager.IS_SEE_SUCCESS is passed to this one query and then reset,
                    // so a true value applies to a single query only.
                    List<Card> cardinglist = (List<Card>) msg.obj;
                    methods.queryCard(cardinglist, SocketInfoManager.IS_SEE_SUCCESS);
                    SocketInfoManager.IS_SEE_SUCCESS = false;
                    break;

                case QUERY_UPDATE:
                    // Runs for REQUEST_QUERY_UPDATE, ACTION_QUERY_UPDATE and each heartbeat start.
                    methods.queryUpdate(MessageService.this);
                    break;

                case GET_JWMSG_COUNT:
                    // Uses the user id read at the top of handleMessage, not one from the intent.
                    methods.getMsgCount(mUserID);
                    break;

                case PRIVACY_SETTING: {
                    // The Bundle is the extras of the REQUEST_SETPRIVACY intent, and the case
                    // reads its "cardId" and "privacy" strings.
                    Bundle bundle = (Bundle) msg.obj;
                    String cardId = bundle.getString("cardId");
                    String privacy = bundle.getString("privacy");
                    methods.requestSetting(cardId, privacy);
                    break;
                }
                case GET_CARD_ORIGINAL_IMAGE: {
                    Bundle bundle = (Bundle) msg.obj;
                    String cardId = bundle.getString("cardId");
                    String imageId = bundle.getString("imageId");
                    methods.requestCardOriginalpic(imageId, cardId);
                    break;
                }

                case PRIVACY_PERSONAL_SETTING: {
                    Bundle bundle = (Bundle) msg.obj;
                    String privacy = bundle.getString("privacy");
                    methods.requestPersonalSetting(privacy);
                    break;
                }

                case EDIT_GROUP:
                    DebugLog.logd("GroupTest", "start group sync : edit group");
                    // bundle, params, cardServiceNetInterface, userId and groupId are declared in
                    // this case with no braces, and the later cases reuse them. Moving or bracing
                    // this case means declaring them again in those cases.
                    Bundle bundle = (Bundle) msg.obj;
                    String userId = bundle.getString("userId");
                    String groupId = bundle.getString("groupId");
                    String oldName = bundle.getString("oldName");
                    String newMame = bundle.getString("newName");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userId", userId);
                    params.put("groupId", groupId);
                    params.put("oldName", oldName);
                    params.put("newName", newMame);
                    CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_MODIFY_GROUP,
                            params, "POST", "JSON");
                    // A sync counts as successful only with no error, HTTP 200 and response status
                    // "0". Then the local group, matched by user, new name and old id, takes the
                    // group id returned by the server.
                    if (cardServiceNetInterface.getError() == null &&
                            cardServiceNetInterface.getStatusCode() == HttpURLConnection.HTTP_OK &&
                            cardServiceNetInterface.getResponseStatus().equals("0")) {
                        String newGroupId = cardServiceNetInterface.getNewGroupId();
                        Groups.updateGroupIdAfterEditSync(getBaseContext(), userId, newMame, groupId, newGroupId);
                        DebugLog.logd("GroupTest", "sync success : edit group");
                    } else {
                        DebugLog.logd("GroupTest", "sync failed : edit group");
                    }
                    break;
                // Links one card to several groups, passed as "groupIds". The card's group-sync
                // state is updated locally only after the server confirms.
                case RELATED_MGROUP:
                    DebugLog.logd("GroupTest", "start group sync : related groups");
                    bundle = (Bundle) msg.obj;
                    String userID = bundle.getString("userId");
                    String cardId = bundle.getString("cardId");
                    String groupIds = bundle.getString("groupIds");
                    params = new HashMap<String, String>();
                    params.put("userId", userID);
                    params.put("cardId", cardId);
                    params.put("groupIds", groupIds);
                    cardServiceNetInterface = new CardService(SysConstants.REQUEST_RELATED_MGROUP,
                            params, "POST", "JSON");
                    if (cardServiceNetInterface.getError() == null &&
                            cardServiceNetInterface.getStatusCode() == HttpURLConnection.HTTP_OK &&
                            cardServiceNetInterface.getResponseStatus().equals("0")) {
                        Cards.updateGroupSync(getBaseContext(), cardId);
                        DebugLog.logd("GroupTest", "sync success : RELATED_GROUPS");
                    } else {
                        DebugLog.logd("GroupTest", "sync failed : RELATED_GROUPS");
                    }
                    break;
                // The local group row is deleted only after the server confirms. On failure the
                // row stays and the outcome is only logged.
                case DELETED_GROUP:
                    DebugLog.logd("GroupTest", "start do sync : delete group");
                    bundle = (Bundle) msg.obj;
                    userId = bundle.getString("userId");
                    groupId = bundle.getString("groupId");
                    params = new HashMap<String, String>();
                    params.put("userId", userId);
                    params.put("groupId", groupId);
                    cardServiceNetInterface = new CardService(SysConstants.REQUEST_DEL_GROUP,
                            params, "POST", "JSON");
                    if (cardServiceNetInterface.getError() == null &&
                            cardServiceNetInterface.getStatusCode() == HttpURLConnection.HTTP_OK &&
                            cardServiceNetInterface.getResponseStatus().equals("0")) {
                        int result = Groups.deleteGroup(getBaseContext(), groupId);
                        DebugLog.logd("GroupTest", "sync success : delete group :" + groupId + "," + result);
                    } else {
                        DebugLog.logd("GroupTest", "sync failed : delete group");
                    }
                    break;
                // Links several cards, passed as "cardIds", to one group. On success the group's
                // sync state is updated for that user.
                case RELATED_GROUP:
                    DebugLog.logd("GroupTest", "start group sync : related groups");
                    bundle = (Bundle) msg.obj;
                    userID = bundle.getString("userId");
                    String cardIds = bundle.getString("cardIds");
                    groupId = bundle.getString("groupId");
                    params = new HashMap<String, String>();
                    params.put("userId", userID);
                    params.put("cardIds", cardIds);
                    params.put("groupId", groupId);
                    cardServiceNetInterface = new CardService(SysConstants.REQUEST_RELATED_GROUP,
                            params, "POST", "JSON");
                    if (cardServiceNetInterface.getError() == null &&
                            cardServiceNetInterface.getStatusCode() == HttpURLConnection.HTTP_OK &&
                            cardServiceNetInterface.getResponseStatus().equals("0")) {
                        Groups.updateGroupSyncAfterRelatedSync(getBaseContext(), userID, groupId);
                        DebugLog.logd("GroupTest", "sync success : RELATED_GROUP");
                    } else {
                        DebugLog.logd("GroupTest", "sync failed : RELATED_GROUP");
                    }
                    break;
                case COMMIT_GROUP_DELETE:
                    // Each locally deleted group is sent in its own request. A group whose request
                    // fails stays in the local delete list for a later commit.
                    List<Group> localDeletedGroups = Groups.returnLocalDeleteGroups(getApplicationContext(), mUserID);
                    for (Group group : localDeletedGroups) {
                        params = new HashMap<String, String>();
                        params.put("userId", mUserID);
                        params.put("groupId", group.getGroupID());
                        cardServiceNetInterface = new CardService(SysConstants.REQUEST_DEL_GROUP,
                                params, "POST", "JSON");
                        if (cardServiceNetInterface.getError() == null &&
                                cardServiceNetInterface.getStatusCode() == HttpURLConnection.HTTP_OK &&
                                cardServiceNetInterface.getResponseStatus().equals("0")) {
                            int result = Groups.deleteGroup(getBaseContext(), group.getGroupID());
                            DebugLog.logd("GroupTest", "sync success : delete group :" + group.getGroupID() + "," + result);
                        } else {
                            DebugLog.logd("GroupTest", "sync failed : delete group");
                        }
                    }
                    break;
                case UOLOAD_BEHAVIOUR:
                    new UploadUserBehaviour(mContext).upLoad();
                    break;

                // No work is done for this code, which cardStatusThread posts after updating
                // waiting images.
                case UPDATE_GUI:
                    break;
                case HEARTBEAT:
                    // With no internet the heartbeat is retried in 15 * 60 * 1000 = 900 000 ms.
                    // The finally block below is skipped because break comes before the try.
                    if (!Tool.hasInternet(getApplicationContext())) {
                        setupClientHeartBeatAlarm(getApplicationContext(), 15 * 60 * 1000);
                        break;
                    }
                    try {
                        String userid = PreferenceWrapper.get("userID", "");
                        // On status "0" the next alarm is set for Tool.getNextTimeMinus(current,
                        // 1, 0) minus now. A failure status or an exception retries after 900 000
                        // ms.
                        PellezoResponse response = PellezoCardApi.backToFront(userid, true);
                        if (response.getStatus().equals("0")) {
                            long current = System.currentTimeMillis();
                            long delay = Tool.getNextTimeMinus(current, 1, 0) - current;
                            DebugLog.logd("logout", "heartbeat success!");
                            setupClientHeartBeatAlarm(getApplicationContext(), delay);
                        } else {
                            DebugLog.logd("logout", "heartbeat failed! " + response.getStatus());
                            setupClientHeartBeatAlarm(getApplicationContext(), 15 * 60 * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.logd("logout", "heartbeat failed! ");
                        setupClientHeartBeatAlarm(getApplicationContext(), 15 * 60 * 1000);
                    } finally {
                        // This runs whatever the heartbeat result was. If the login preference is
                        // "0", both loops are told to stop and the service stops itself.
                        if (PreferenceWrapper.get("login", "0").equals("0")) {
                            mbUploadFinished = true;
                            mbStopWatchThread = true;
                            stopSelf();
                            DebugLog.logd("logout", "not login, messsageservice stoped!");
                        }
                    }
                    break;
                case GET_TOURISTORID:
                    TryGetTouristUserId.getInstance().getNetUserId();
                    break;
                case GET_ACCOUNTINFO:
                    getAccountInfo();
                    break;
                case REMOVE_COOKIES:
                    // The cookie manager is created on the handler thread before all cookies are
                    // removed.
                    CookieSyncManager.createInstance(mContext);
                    CookieManager.getInstance().removeAllCookie();
                    break;
                case CHECK_ACTIVITY_FLOAT_VIEW:
                    checkLicaiActivity();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Single long-lived poller, started once through the overridden start() below. Each pass
     * queues a tourist-ID fetch, a card query and an image upload batch onto the handler thread,
     * then waits up to cardStatusPeriod (60 000 ms, one minute) or until start() is called
     * again. The loop ends only after mbStopWatchThread becomes true and the current wait returns.
     */
    private Thread cardStatusThread = new Thread() {

        @Override
        public void run() {
            DebugLog.logd("cardStatusThread called");
            while (!mbStopWatchThread) {
                SystemUtil.printlnInfo("准备查询精准识别信息");
                String mUserID = PreferenceWrapper.get("userID", "0");
                // A per-user "wait" preference. Waiting images are updated only while it is "0".
                String editstatus = PreferenceWrapper.get(mUserID, "wait", "0");
                if (Tool.hasInternet(mContext)) {
                    // While the user ID equals "000000000", every pass that finds internet queues
                    // GET_TOURISTORID. The waiting-image and upload steps are skipped for that ID.
                    if (mUserID.equals("000000000")) {
                        mHandler.sendEmptyMessage(GET_TOURISTORID);
                    }
                }
                if ("0".equals(editstatus) && Tool.hasInternet(mContext) && Images.queryWaitingCard(mContext, mUserID) > 0
                            && !mUserID.equals("000000000")) {
                    Images.updateWaitingImage(mContext, mUserID);
                    mHandler.sendEmptyMessage(UPDATE_GUI);
                }
                // Holds the images still being recognised plus the cards in their initial state.
                // Both are sent together in one QUERY_CARD message.
                List<Card> cardinglist = new LinkedList<Card>();
                cardinglist.addAll(Images.returnAllCarding(MessageService.this, mUserID));
                cardinglist.addAll(Cards.returnInitCards(MessageService.this, mUserID));
                if (!cardinglist.isEmpty()) {
                    DebugLog.logd("QUERY_CARD");
                    if (mQueryCardTimeUtil == null || !mQueryCardTimeUtil.checkoutTime(1000)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = QUERY_CARD;
                        msg.obj = cardinglist;
                        mHandler.sendMessage(msg);
                    }
                    // Created only after the first non-empty list has been queued, so the throttle
                    // check above applies from the second query on.
                    if (mQueryCardTimeUtil == null) mQueryCardTimeUtil = new TimeUtil();
                }

                DebugLog.logd("PellezoClient", "try upload ocr image");
                if (mbUploadFinished) {
                    List<Image> imagecardinglist;
                    if (!mUserID.equals("000000000")) {
                        imagecardinglist = Images.returnUnUploadImage(MessageService.this, mUserID);
                        if (!imagecardinglist.isEmpty()) {
                            // The flag is cleared before the message is queued. A pass that comes
                            // while the handler is still uploading therefore skips the upload step
                            // rather than queuing the same images again.
                            mbUploadFinished = false;
                            Message msg = mHandler.obtainMessage();
                            msg.what = UPLOAD_CARD;
                            msg.obj = imagecardinglist;
                            mHandler.sendMessage(msg);
                            DebugLog.logd("PellezoClient", "image is empty");
                        }
                    }
                }

                // Waits on the class object of this Thread subclass. The overridden start()
                // notifies the same object, so a new start ends the wait early.
                synchronized (getClass()) {
                    try {
                        getClass().wait(cardStatusPeriod);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public synchronized void start() {
            // NEW starts the thread, and WAITING or TIMED_WAITING wakes it for an early pass.
            // RUNNABLE and BLOCKED are ignored, and a TERMINATED thread is not started again.
            Thread.State state = getState();
            /*
             * Thread State for a thread which has not yet started.
             */
            DebugLog.logd("cardStatusThread", "state" + state);
            if (state == Thread.State.NEW) {
                super.start();
            } else if (state == Thread.State.WAITING || state == State.TIMED_WAITING) {
                synchronized (getClass()) {
                    getClass().notify();
                }
            }
        }

    };

    /**
     * 1000 * 60 = 60 000 ms, the longest time cardStatusThread waits between passes.
     */
    private static final long cardStatusPeriod = 1000 * 60;

    /**
     * Cancels the previous polling alarm, then arms an inexact repeating RTC alarm that starts the
     * service with ACTION_QUERY_UPDATE. A trigger time of 0 is already past, so the first run
     * comes soon. The interval is 300 000 ms in the foreground and 86 400 000 ms in the
     * background.
     */
    public static void startUpdateCardPolling(Context context) {
        DebugLog.logd("startUpdateCardPolling() called");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(mWatchPendingIntent);

        long intervalTime = 5 * 60 * 1000;

        Intent intent = new Intent(context, MessageService.class);
        intent.setAction(ACTION_QUERY_UPDATE);
        mWatchPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        boolean isApplicationBroughtToBackground = Common.isApplicationBroughtToBackground(context);
        if (isApplicationBroughtToBackground) {
            intervalTime = 24 * 60 * 60 * 1000;
        }
        DebugLog.logd("intervalTime =" + intervalTime);
        alarmMgr.setInexactRepeating(AlarmManager.RTC, 0, intervalTime, mWatchPendingIntent);
    }

    /**
     * Arms a one-shot RTC alarm at now plus delay. With FLAG_CANCEL_CURRENT, a heartbeat alarm
     * that is already pending is replaced rather than added to, so one heartbeat stays scheduled
     * at a time.
     */
    public static void setupClientHeartBeatAlarm(Context context, long delay) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, MessageService.class);
        intent.setAction("client_heartbeat");
        /**
         * use constant request code instead of 0, if pendingintent with the same action and the same request code
         * already exists, then directly replace it.
         */
        PendingIntent heartBeatIntent = PendingIntent.getService(context, 546714147, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, heartBeatIntent);
        DebugLog.logd("logout", "heartbeat alarm setuped, after " + delay);

    }

    /**
     * Cancelling only matches when the component, action and request code equal those used in
     * setupClientHeartBeatAlarm. If any of them changes in one method but not the other, the alarm
     * stays armed. The delay argument is not used.
     */
    public static void stopClientHeartBeatAlarm(Context context, long delay) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, MessageService.class);
        intent.setAction("client_heartbeat");
        /**
         * use constant request code instead of 0, if pendingintent with the same action and the same request code
         * already exists, then directly replace it.
         */
        PendingIntent heartBeatIntent = PendingIntent.getService(context, 546714147, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(heartBeatIntent);
        DebugLog.logd("logout", "heartbeat alarm canceled! ");
    }

    /**
     * The extras match what the DELETED_GROUP case reads. Like every action intent, it is handled
     * only while the user is logged in.
     */
    public static void syncDeleteGroup(Context context, String userID, String groupId) {
        Intent intent = new Intent(context, MessageService.class);
        intent.setAction(SysConstants.REQUEST_DEL_GROUP);
        intent.putExtra("userId", userID);
        intent.putExtra("groupId", groupId);
        context.startService(intent);
    }

    /**
     * The userId extra is put on the intent, but the COMMIT_GROUP_DELETE case uses the stored
     * userID instead.
     */
    public static void commitGroupsDelete(Context context, String userID) {
        Intent intent = new Intent(context, MessageService.class);
        intent.setAction(ACTION_COMMIT_GROUPS_DELETE);
        intent.putExtra("userId", userID);
        context.startService(intent);
    }

    /**
     * Puts the four extras that the EDIT_GROUP case copies into its request parameters.
     */
    public static void syncModifyGroup(Context context, String userId, String groupId, String oldName, String newName) {
        Intent intent = new Intent(context, MessageService.class);
        intent.setAction(SysConstants.REQUEST_MODIFY_GROUP);
        intent.putExtra("userId", userId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("oldName", oldName);
        intent.putExtra("newName", newName);
        context.startService(intent);
    }

    /**
     * On status "0" the returned data object is saved to UserLoginRepository. The response data
     * then sets the password flag and the login mode: mobile first, then email, else plain. A
     * mobile containing "+" keeps only the part after the first "+", so "+1 555" becomes "1 555".
     * Finally the tab activity is opened and the previous one closed.
     */
    private void getAccountInfo() {
        HttpServiceHelper.getAccountInfo(getApplicationContext(), PreferenceWrapper.get("userID", ""), new HttpRequestCallBack(mContext, false, true) {
            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                if (resultData.getStatus().equals("0")) {
                    try {
                        UserLoginRepository.put(new JSONObject(resultData.getJson()).optJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ResponseDataBean responseData = ((PellezoResponse) resultData).getData();

                PreferenceWrapper.put("register_forthird_setPassword", responseData.isHasSetPassword() ? "1" : "0");

                if (!TextUtils.isEmpty(responseData.getMobile())) {
                    JwApplication.mJwApplication.setmLoginState(SysConstants.LOGIN_STATE_SINA_MOBILE);

                    PreferenceWrapper.put("loginMode", SysConstants.LOGIN_STATE_SINA_MOBILE + "");
                    String username = null;
                    if (responseData.getMobile() != null && responseData.getMobile().contains("+")) {
                        username = responseData.getMobile().substring(responseData.getMobile().indexOf("+") + 1);
                    } else
                        username = responseData.getMobile();

                    PreferenceWrapper.put("username", username);
                } else if (!TextUtils.isEmpty(responseData.getEmail())) {
                    JwApplication.mJwApplication.setmLoginState(SysConstants.LOGIN_STATE_SINA_EMAIL);

                    PreferenceWrapper.put("loginMode", SysConstants.LOGIN_STATE_SINA_EMAIL + "");
                    PreferenceWrapper.put("username", responseData.getEmail());
                } else {
                    JwApplication.mJwApplication.setmLoginState(SysConstants.LOGIN_STATE_SINA);
                    PreferenceWrapper.put("loginMode", SysConstants.LOGIN_STATE_SINA + "");
                }
                PreferenceWrapper.commit();

                NavigatTabActivity.startActivityAndClosePre(JwApplication.getmActivityReference().get(), null);

            }

        });
    }

    /**
     * Delegates straight to requestH5ActivityData.
     */
    private void checkLicaiActivity() {
        requestH5ActivityData();
    }

    /**
     * Set in onStartCommand and passed to updateMyCard in UPDATE_CARD.
     */
    boolean isFromLocalOcr = false;

    /**
     * Extracts every entry under folderPath and creates the folder if it is missing. Failures
     * reach the caller as an IOException, and other exceptions are wrapped in one.
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        InputStream in = null;
        OutputStream out = null;
        try {
            String destRoot = desDir.getCanonicalPath();
            if (!destRoot.endsWith(File.separator)) {
                // The trailing separator stops a sibling folder from passing the prefix check
                // below. For example, with root "/a/b/", the path "/a/bc/x" does not match.
                destRoot += File.separator;
            }
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                in = zf.getInputStream(entry);
                // A new 1 MiB buffer is allocated for each entry.
                byte[] buffer = new byte[1024 * 1024];
                String tempfile = folderPath + File.separator + entry.getName();
                // The name string is encoded back to ISO-8859-1 bytes and then decoded as UTF-8 to
                // form the output path.
                tempfile = new String(tempfile.getBytes("8859_1"), "UTF-8");

                File desFile = new File(tempfile);
                // An entry whose canonical path falls outside destRoot is skipped. Its input
                // stream is closed before the loop goes on.
                if (!desFile.getCanonicalPath().startsWith(destRoot)) {
                    in.close();
                    continue;
                }
                if (!desFile.exists()) {
                    // Missing parent folders are created before the file, so entries in nested
                    // paths can be written.
                    File fileParentDir = desFile.getParentFile();

                    if (!fileParentDir.exists()) {
                        fileParentDir.mkdirs();
                    }
                    desFile.createNewFile();
                }
                out = new FileOutputStream(desFile);

                int realLength;
                while ((realLength = in.read(buffer)) > 0) {
                    out.write(buffer, 0, realLength);
                }
                // Both streams are closed and set to null after each entry, so the finally block
                // closes only what an exception left open.
                out.close();
                out = null;
                in.close();
                in = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // The zip file is closed on every exit, including when an exception is rethrown.
            zf.close();
        }
    }

    /**
     * Server errors, failure responses and exceptions thrown by the call all set the user's
     * "licai_activity_url" to "". A success that carries data stores the url and id. A success
     * without data leaves the earlier values unchanged.
     */
    private void requestH5ActivityData() {
        try {
            HttpServiceHelper.requestLicaiActivityData(mContext, PreferenceWrapper.get("userID", ""),
                    new HttpRequestCallBack(mContext, false, false) {

                        @Override
                        public void onServerError(Exception e) {
                            super.onServerError(e);
                            PreferenceWrapper.put(PreferenceWrapper.get("userID", ""), "licai_activity_url", "");
                            PreferenceWrapper.commit();
                        }

                        @Override
                        public void onFailureReceive(BaseResponse resultData) {
                            super.onFailureReceive(resultData);
                            PreferenceWrapper.put(PreferenceWrapper.get("userID", ""), "licai_activity_url", "");
                            PreferenceWrapper.commit();
                        }

                        @Override
                        public void onSuccessReceive(BaseResponse resultData) {
                            if (resultData != null && resultData instanceof LicaiActivityResponse && ((LicaiActivityResponse) resultData).getData() != null) {
                                LicaiActivityBean data = ((LicaiActivityResponse) resultData).getData();
                                PreferenceWrapper.put(PreferenceWrapper.get("userID", ""), "licai_activity_url", data.getUrl());

                                PreferenceWrapper.put(PreferenceWrapper.get("userID", ""), "licai_activity_id", data.getId());
                                PreferenceWrapper.commit();
                            }
                        }
                    });
        } catch (Exception e) {
            PreferenceWrapper.put(PreferenceWrapper.get("userID", ""), "licai_activity_url", "");
            PreferenceWrapper.commit();
        }
    }

    /**
     * Starts the service with REQUEST_QUERY_UPDATE, which becomes a QUERY_UPDATE message while the
     * user is logged in.
     */
    public static void openRefresh(Context context) {
        SystemUtil.printlnInfo("开启了MessageService");

        Intent mIntent = new Intent(ContextManager.getContext(), MessageService.class);
        mIntent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
        context.startService(mIntent);
    }

    /**
     * A start with no action takes the watch-thread path in onStartCommand, along with the card
     * sync and poller start shared by every logged-in start.
     */
    public static void open(Context context) {
        Intent mIntent = new Intent(ContextManager.getContext(), MessageService.class);
        context.startService(mIntent);
    }

}
