/*
 * Runs the main card-list screen. It loads the user's cards into a pull-to-refresh list with a
 * letter index, with starred cards optionally merged on top. It also syncs groups and updates from
 * the server, loads messages and greeting templates, and moves tourist-mode data to the logged-in
 * user. Other components post MainUpdateEvent or string events, and these mostly just send codes
 * to MainHandler, so the UI work runs on the main thread. onCreate builds the controllers, then
 * the views, then the listeners, then the data. onDestroy nulls handler, and senders check it, so
 * late background results are dropped; static fields carry state shared across tasks.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.sql.SqlActivity;
import com.pellezo.card.app.CloudMessage;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.MessageReceiver;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.blessing.ChooseSendActivity;
import com.pellezo.card.blessing.TemplateListActivity;
import com.pellezo.card.controller.GroupController;
import com.pellezo.card.controller.card.CardDeleteController;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.controller.card.StartController;
import com.pellezo.card.controller.home.MainController;
import com.pellezo.card.controller.home.MainExtraController;
import com.pellezo.card.controller.message.MessageController;
import com.pellezo.card.controller.newcard.NewCardController;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.dialog.CardSortFloatWindow;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.dao.Blesses;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.holder.PullToRefreshSectionListView;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseMessageBean;
import com.pellezo.card.memory.ICardIndexer;
import com.pellezo.card.message.MessageMaintenanceThread;
import com.pellezo.card.message.MessageManager;
import com.pellezo.card.message.MessageParserFactory;
import com.pellezo.card.network.CardService;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.task.QuerySectionTask;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.ScoreUtil;
import com.pellezo.card.util.data.UserChangePreferences;
import com.pellezo.card.util.manager.LauncherUtil;
import com.pellezo.card.view.FloatView;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.view.RoundProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseTabSubActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String BROADCAST_ACTION_EXIT = "com.pellezo.com.exit";
    /**
     * Private MainHandler codes. LOAD_LOCAL_MESSAGE is sent at the end of MainMessageLoadTask and
     * runs updateLocalMessage. MESSAGE_QUERYNEWTASK_POST is sent from QueryNewTask.onPostExecute.
     */
    private static final int LOAD_LOCAL_MESSAGE = 130004;
    private static final int MESSAGE_QUERYNEWTASK_POST = 130002;
    /**
     * Carries a Bundle with push, type and status, built in MainMessageLoadTask. MainHandler
     * creates a push record when push is 1 and records a statistic for any other value.
     */
    public static final int PUSH_STATISTICS = 130006;
    /**
     * Request codes checked in onActivityResult. The card-count result updates selectedCard. Both
     * group codes clear the checked ids and reload the list, but only on RESULT_OK.
     */
    public static final int REQUEST_CODE_CARD_COUNTS = 1;
    public static final int REQUEST_CODE_GROUP_MANAGER = 352;
    public static final int REQUEST_CODE_GROUP_MESSAGE = 353;
    /**
     * Request code for picking an image from the gallery. onActivityResult prepares the picked
     * image and hands it to CardLocalOcrActivity.
     */
    private static final int DICM_TAKE_IMAGE = 3001;
    /**
     * Download part types carried in loadHandler bundles and passed to setSourceLocalName. They
     * map to the s, m and h key prefixes in updateHashMap and to the _bless_s, _bless_m and
     * _bless_h file names.
     */
    private static final int TYPE_GET_SMALLPIC = 0;
    private static final int TYPE_GET_MIDDLEPIC = 1;
    private static final int TYPE_GET_HTML = 2;

    /**
     * Set to the newest instance in onCreate. The verify dialog's positive button starts
     * LoginActivity through this reference.
     */
    public static MainActivity MAIN_ACTIVITY;
    /**
     * Handshake flags between UpdateOfflineMsgCount and showMsgCount. Whichever side finishes
     * second triggers setMessageCount, and the other side only records that it is done.
     * messageReqSended is only reset in onDestroy here.
     */
    public static boolean offlineMsgComplete = false;
    public static boolean systemMsgComplete = false;
    public static boolean systemMsgComeFirst = false;
    public static boolean messageReqSended = false;
    /**
     * Set on the first UpdateOfflineMsgCount call in either branch. Because it is static and never
     * cleared here, that method posts code 7 at most once while the process lives.
     */
    private static boolean more = false;
    /**
     * While true, QueryNewTask deletes groups through Groups.deleteNotUserAllGroup and recounts
     * the cards of every server group. It turns false after a sync that returned at least one
     * group. It turns true again when a section import finishes.
     */
    public static boolean IS_RE_SET_GROUP = true;
    public static HashMap<String, Bless> blessHashMap = new HashMap<String, Bless>();
    /**
     * Id and sort indexes of a just-added card. findNewCardPosition uses them to estimate the
     * card's row, and the SCROLL_TO_NEW_CARD case searches from that row. An empty newCardId
     * disables both steps.
     */
    public static String newCardId = "";
    public static String newCardNameIndex = "";
    public static String newCardCompanyIndex = "";
    public static String newCardDateLine = "";
    /**
     * True while QuerySectionTask runs. During that time UpdateGUIQuiet skips list refreshes that
     * would compete with the full import.
     */
    private static AtomicBoolean quiet = new AtomicBoolean(false);
    /**
     * Set false by the section query callbacks. Set true once the import finishes or when no
     * section query is needed at all.
     */
    public static boolean isQueryFinished = false;

    public static final int MESSAGE_UPDATE_GUI = 120018;
    public static final int MESSAGE_UPDATE_GUI_AND_SHOW_TRIAL_PROMPT = 120020;
    public static final int MSG_SCROLL_TO_BEGIN = 120021;
    public static final int SCROLL_TO_NEW_CARD = 120022;
    public static final int MESSAGE_CARD_UPDATE_ALL = 120013;
    public static final int MESSAGE_CARD_INIT_SUCCESS = 120017;
    public static final int MESSAGE_NOTIFY_ADAPTER_CHANGED = 120000;
    public static final int MESSAGE_SHOW_TRIAL_PROMPT = 120030;
    /**
     * Template lists searched by setSourceLocalName. mBlessList is used when mNewType is "1", and
     * mMessageList for any other value.
     */
    public static List<Bless> mBlessList;
    public static List<Bless> mMessageList;
    public List<ICardIndexer> groupCardList = Collections.emptyList();
    private boolean isNewCardClicked;
    private View guide_verify;
    private View guide_tourist_btn;
    /**
     * Dialog id handled in onCreateDialog. It is shown through showDialog with a Bundle whose
     * DIALOG_MESSAGE entry holds the dialog text.
     */
    private static final int DIALOG_VERIFY = 0x186A0;
    private static final String DIALOG_MESSAGE = "dialog_message";
    private View mHeadView;
    private TextView mSortTextView;
    private LetterListView mLetterListView;
    private View mFillView;
    private TextView mCollectExpandText;
    private TextView mCollectTitle;
    private ImageView mCollectImage;
    private View mCollectLayout;
    private View mDealCardView;
    /**
     * getTopGroupID treats this id like an empty, "0" or "1" selection and reports the ungrouped
     * group "1" instead.
     */
    public static final String RECENT_GROUP_ID = "-2";
    public static final String PREFFERENCE_KEY_POP_USERINFO = "PREFFERENCE_KEY_POP_USERINFO";
    /**
     * Sort types stored per user under MAIN_LIST_SORT_TYPE: 1 letter, 2 date, 3 company. Date sort
     * hides the letter index, and findNewCardPosition returns 0 so the scroll search starts from
     * the top.
     */
    public static final int DEFAULT_SORT_TYPE = 1;
    public static final int SORT_TYPE_LETTER = 1;
    private MainController mMainController;
    private MainExtraController mMainExtraController;
    public static final int SORT_TYPE_DATE = 2;
    public static final int SORT_TYPE_COMPANY = 3;
    private QuerySectionTask.OnQueryListener mOnQueryListener;
    private StartController mCollectController;
    private NewCardController mNewCardController;

    private CardOperationController mCardOperationController;
    private GroupController mGroupController;
    public List<Group> mLeftGroupList;


    public static class BulkOperationMode {

        public boolean isBulkMode; //true为批量删除模式, false为正常模式
    }

    /**
     * 触摸字母索引时跳到对应位置并显示浮层
     */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // The hide runnable and the overlay window are both created lazily on the first touch.
            // windowManager stays non-null after that, so initOverlay runs only once per instance.
            if (overlayThread == null) {
                overlayThread = new OverlayThread();
            }

            if (windowManager == null) {
                initOverlay();
            }

            // The letter map holds adapter positions, so the header rows are added before
            // selecting. With one header and "C" mapped to 12, the list selects row 13. A letter
            // missing from the map leaves the scroll position alone but still shows the overlay.
            Map<String, Integer> indexHash = mCardOperationController.getLetterMap();

            if (indexHash.get(s) != null) {
                int position = indexHash.get(s);
                userListView.setSelection(userListView.getHeaderViewsCount() + position);
            }

            overlay.setText(s);
            overlay.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the 1.5 s timer. The overlay therefore
            // disappears 1.5 s after the last letter touched, not after the first.
            if (handler != null) {
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }

        }

    }

    /**
     * 隐藏字母浮层
     */
    private class OverlayThread implements Runnable {

        /**
         * Posted through MainHandler, so it changes the overlay's visibility on the main thread.
         */
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Starred-card count from the last loadData. It drives the collect title and hides the collect
     * row at zero. It also offsets letter positions and the group count when starred rows are
     * merged on top.
     */
    private int mCollectCount;

    /**
     * Receives callbacks from the QuerySectionTask that querySection starts, which imports all
     * cards when there is no stored timestamp.
     */
    private class QueryListener implements QuerySectionTask.OnQueryListener {
        @Override
        public void onQueryStart() {
            // quiet mutes UpdateGUIQuiet until onQueryFinish. The progress dialog is made
            // non-cancelable, so it stays up until code 0 dismisses it.
            isQueryFinished = false;
            quiet.set(true);
            if (mDialog == null) {
                mDialog = new RoundProgressDialog(MainActivity.this);
            }

            mDialog.setCancelable(false);
            mDialog.show();
            quiet.set(true);
        }

        @Override
        public void onQuery(int total, int pos) {
            // Only updates the dialog while it is showing and the activity is not finishing. total
            // becomes the maximum and pos the progress, for example 30 of 120.
            isQueryFinished = false;
            if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
                mDialog.setMax(total);
                mDialog.setProgress(pos);
            }
        }

        @Override
        public void onQueryFinish() {
            // Marks the import done and clears mIsLoadCard so querySection can run again. It also
            // unmutes UpdateGUIQuiet.
            isQueryFinished = true;
            mIsLoadCard = false;

            quiet.set(false);
            // Code 0 dismisses the dialog, reloads the list and runs the startup follow-ups.
            // MSG_WHAT_UPDATE_CLOUD_DATA_FINISH rebuilds my card and restarts same-card matching.
            // Both run only while the activity still has a handler.
            if (handler != null) {
                handler.sendEmptyMessage(0);
                Message msg = handler.obtainMessage(MSG_WHAT_UPDATE_CLOUD_DATA_FINISH);
                handler.sendMessage(msg);
            }
            if (mMainExtraController != null) {
                mMainExtraController.getMyCard();
            }
            FindSameCardThread.reFindCard();
            setReCard();
            // Setting IS_RE_SET_GROUP again makes the QueryNewTask below recount every group
            // against the newly imported cards. That task runs with isQuerySection true, so it
            // skips queryUpdate, and its finally block does not send code 0 a second time.
            IS_RE_SET_GROUP = true;
            mCardOperationController.reDealIOSCompatibleWith();
            new QueryNewTask("QueryNewTask", true).execute();

            new MessageController().getMessageList();
        }
    }

    /**
     * Adapter for the card list. loadData replaces its cursor on each reload and sets the divider
     * that separates starred rows.
     */
    public  CardHolderAdapter holderAdapter;
    public List<Card> alikeCardList;
    /**
     * Insertion-ordered sets. checkedCardIds is handed to the adapter in initListViewData, so the
     * adapter and this activity read and write the same set. updateSelectedNumAndBtnState shows
     * its size.
     */
    public HashSet<String> checkedCardIds = new LinkedHashSet<String>();
    public HashSet<Card> mSelectCard = new LinkedHashSet<Card>();

    private Dialog replaceMyCardDialog = null;
    public boolean checkAll;

    /**
     * Used by showSwitchSortTypeToast. hasChangedSortType lets that method run once until the flag
     * is set again. mIsFirst suppresses the toast on the very first call.
     */
    private boolean hasChangedSortType = true;
    private boolean mIsFirst = false; //第一次进入为false; 打对勾为true
    private PopupWindow mAlertPopupWindow;
    /**
     * Overlay state for the letter index. windowManager is non-null once initOverlay has added
     * overlay, and onDestroy uses that to decide whether to remove it.
     */
    private WindowManager windowManager;
    private TextView overlay;
    private OverlayThread overlayThread;
    /**
     * MainHandler, created in initData1 and set to null in onDestroy. Senders check for null, so
     * callbacks that arrive after destruction are dropped.
     */
    private Handler handler;
    /**
     * False until the first onResume finishes, so refresh runs only on later resumes. The first
     * server query comes from queryData in onCreate.
     */
    boolean mIsResume = false;
    private boolean mIsDealCompany = false;
    public PullToRefreshSectionListView userListView;
    public String userID;
    private String mViewStatus;
    private Context mContext;
    /**
     * Handshake between setMessageCount and LoadBlessTask for new users. Whichever of the two
     * finishes second sends code 1 to loadHandler.
     */
    private boolean readyToLoad = false;
    private boolean newMsgFinish = false;
    public static final int NOTIFICATION_UPDATE = 120008;
    public HashMap<String, Integer> indexHashGroup = new HashMap<String, Integer>();
    private String mNewType;
    boolean mIsShowTrialLimit;
    Bundle bundle = new Bundle();
    private NotificationManager mNotificationManager;
    private Notification notification = new Notification();
    private RemoteViews mRemoteViews;
    private PendingIntent mPendingIntent;
    private boolean isQueryNew = false;
    private MessageReceiver<CloudMessage> msgReceiver;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * messageIsLoading blocks loadMessage re-entry. It is cleared by updateLocalMessage or by the
     * no-internet path in customExecute.
     */
    private MainMessageLoadTask messageLoadTask;
    private boolean messageIsLoading = false;
    public static final int MESSAGE_PROGRESS = 1011;
    public static final int MESSAGE_SHOW_MYCARD_REPLACED = 120011;
    public static final int MESSAGE_SHOW_MYCARD_CHECKUPDATE = 120012;
    public static final int MESSAGE_RESET_TOP_GROUP = 120019;

    public static final int MESSAGE_REFRESH_COMPLETE = 110001;
    public static final int MSG_WHAT_UPDATE_CLOUD_DATA_FINISH = 120015;
    public static final int MSG_WHAT_IMPORT_CARD_FROM_CONTACTS_SUCCESS = 120016;

    private PopupWindow mGuidePop;
    private View mHeadSmallView;
    private View mHeadLargerView;
    TextView toastText;
    private boolean mIsClickFoundSameCardRedView = false;//右上角，已匹配到同事卡片，点击红小点后再点红小点，使之不显示
    private FindSameCardThread mFindSameCardThread;
    private boolean mIsShowFoundSameCardRedView;
    /**
     * Measured height of the list header. It is zero before the first layout, and loadData then
     * waits for a global layout before sizing the fill footer.
     */
    private int mHeadHeight = 0;
    Toast tipToast;
    private RoundProgressDialog mDialog;
    /**
     * Guards querySection so only one section import runs at a time. It is cleared in
     * QueryListener.onQueryFinish.
     */
    private boolean mIsLoadCard = false;
    private String result;
    private Card selectedCard;
    /**
     * Directories used to build template file paths. setSourceLocalName moves pictures out of
     * mPicDir, and deCompressionFile unzips into mHtmlDir.
     */
    private String mPicDir;
    private String mHtmlDir;
    private File myTempFile;

    public void setClickFoundSameCardRedView(boolean is) {
        this.mIsClickFoundSameCardRedView = is;
    }

    /**
     * Whether starred cards are merged above the card list. The collect row toggles it, and
     * loadData and getAsyLetter read it.
     */
    private boolean mShowCollect = true;

    /**
     * EventBus calls this on the main thread for each posted MainUpdateEvent. The action string
     * picks one branch, and most branches only post a MainHandler code. Because the constant is
     * the receiver of equals, a null action matches no branch. After any event, same-card matching
     * restarts when a user is loaded.
     */
    public void onEventMainThread(MainUpdateEvent event) {
        TimeUtil timeUtil = new TimeUtil();
        String action = event.getAction();
        if (MainUpdateEvent.ACTION_UPDATE_REPLACE_STATUS.equals(action)) {
            UpdateReplaceStatus();
        } else if (MainUpdateEvent.ACTION_CARD_INIT_SUCCESS.equals(action)) {
            cardInitSuccess();
        } else if (MainUpdateEvent.ACTION_DELETE_MYCARD_STATUS.equals(action)) {
            DeleteMycardStatus();
        } else if (MainUpdateEvent.ACTION_UPDATE_GUI_QUIET.equals(action)) {
            UpdateGUIQuiet();
        } else if (MainUpdateEvent.ACTION_REFRESH_LIST.equals(action)) {
            refreshList();
        } else if (MainUpdateEvent.ACTION_REFRESH_TOP_GROUP.equals(action)) {
            refreshTopGroup();
        } else if (MainUpdateEvent.ACTION_UPDATE_GUI.equals(action)) {
            UpdateGUI();
        } else if (MainUpdateEvent.ACTION_UPDATE_GUI_AND_SHOW_TRIAL_PROMPT.equals(action)) {
            updateGuiAndShowTrialPrompt();
        } else if (MainUpdateEvent.ACTION_UPDATE_OFFLINE_MSG_COUNT.equals(action)) {
            UpdateOfflineMsgCount();
        } else if (MainUpdateEvent.ACTION_SCROLL_TO_BEIGIN.equals(action)) {
            scrollToBegin();
        } else if (MainUpdateEvent.ACTION_NOTIFY_DATA_CHANGED.equals(action)) {
            notifyDataChanged();
        } else if (MainUpdateEvent.ACTION_SHOW_IMPORT_CARD_SUCCESS_DIALOG.equals(action)) {
            showImportCardSuccessDialog(event.getTip(), event.getCount());
        } else if (MainUpdateEvent.ACTION_QUERY_UPDATE.equals(action)) {
            doQueryUpdate();
        } else if (MainUpdateEvent.DISPLAY_LICAI_POP.equals(action)) {
        } else if (MainUpdateEvent.ACTION_SCROLL_TO_TOP.equals(action)) {
            // Jumps straight to the first row without reloading the list.
            userListView.setSelection(0);
        } else if (MainUpdateEvent.ACTION_GET_SWAP_DATA.equals(action)) {
            // The controller is created if it is still null, and then swap data is fetched with
            // the event's tip.
            if (mMainExtraController == null) {
                mMainExtraController = new MainExtraController(this);
            }
            mMainExtraController.getSwapData(event.getTip());
        }
        if (UserSharePreferences.isLoad()) {
            setReCard();
        }
        timeUtil.println("onEventMainThread");

    }

    /**
     * Posts the code after 500 ms. The handler then sets mIsShowTrialLimit and reloads the list
     * through onUpdateGui.
     */
    private void updateGuiAndShowTrialPrompt() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_GUI_AND_SHOW_TRIAL_PROMPT,
                    500);
        }
    }

    /**
     * Posts the code after 500 ms, and MainHandler then runs showTrialDialog.
     */
    private void showTrialPrompt() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_TRIAL_PROMPT,
                    500);
        }
    }

    /**
     * With no stored timestamp outside login mode "5", treated as the first login, a full section
     * import starts and MessageService is started with no action. Otherwise the query counts as
     * finished and MessageService receives REQUEST_QUERY_UPDATE.
     */
    private void doQueryUpdate() {
        Intent intent = new Intent(MainActivity.this, MessageService.class);
        if (!isQueryNew) {
            String timestamp = PreferenceWrapper.get(userID + "_timestamp",
                    "0");
            if ("0".equals(timestamp) && !PreferenceWrapper.get("loginMode", "0").equals("5")) {//第一次登录
                querySection();
            } else {
                isQueryFinished = true;
                intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
            }
        }
        startService(intent);
    }

    /**
     * Turns the shared Common.mb_replaceMycard state into a handler code. Any state other than
     * replaced or replace-check posts nothing.
     */
    public void UpdateReplaceStatus() {
        if (handler != null) {
            if (Common.mb_replaceMycard == SysConstants.MYCARD_REPLACED) {
                handler.sendEmptyMessage(MESSAGE_SHOW_MYCARD_REPLACED);
            } else if (Common.mb_replaceMycard == SysConstants.MYCARD_REPLACE_CHECK) {
                handler.sendEmptyMessage(
                        MESSAGE_SHOW_MYCARD_CHECKUPDATE);
            }
        }
    }

    /**
     * The MESSAGE_CARD_INIT_SUCCESS case reloads the group list and then the card list.
     */
    public void cardInitSuccess() {
        if (handler != null) {
            handler.sendEmptyMessage(
                    MESSAGE_CARD_INIT_SUCCESS);
        }
    }

    /**
     * Skipped while a section import runs (quiet), so only refreshes outside the import reach the
     * list.
     */
    public void UpdateGUIQuiet() {
        if (handler != null && !quiet.get()) {
            handler.sendEmptyMessage(MESSAGE_UPDATE_GUI);
        }
    }

    public void refreshList() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void refreshTopGroup() {
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_RESET_TOP_GROUP);
        }
    }

    public void UpdateGUI() {
        UpdateGUI(0);
    }

    /**
     * The delay is in milliseconds. The MESSAGE_UPDATE_GUI case refreshes the pending-card header
     * image, re-reads userID and reloads the list.
     */
    public void UpdateGUI(long l) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_GUI, l);
        }
    }

    public void DeleteMycardStatus() {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Code 4 makes the list visible, reloads it through changeGroup and scrolls to the very top.
     */
    public void UpdateTab() {
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Code 5 runs showMsgCount on the main thread.
     */
    public void UpdateMsgCount() {
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Offline half of the handshake with showMsgCount. If system counts already finished, code 7
     * runs setMessageCount. Otherwise offlineMsgComplete lets showMsgCount call it directly.
     * Example: offline first sets offlineMsgComplete and showMsgCount later computes the counts;
     * system first sets systemMsgComplete and this posts 7. more is set in both branches, so a
     * second call never posts.
     */
    public void UpdateOfflineMsgCount() {
        if (systemMsgComplete && handler != null && !more) {
            handler.sendEmptyMessage(7);
            more = true;

        } else {
            more = true;
            offlineMsgComplete = true;
        }
    }

    public void notifyDataChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_NOTIFY_ADAPTER_CHANGED);
        }
    }

    /**
     * The MSG_SCROLL_TO_BEGIN case only calls loadData, which reloads the list.
     */
    public void scrollToBegin() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SCROLL_TO_BEGIN);
        }
    }

    /**
     * Calls the base class's layout-taking onCreate. The controllers are built first because
     * initView1 reaches mMainExtraController through initListViewData. initListener needs the
     * views found in initView1, and initData1 creates handler and starts the first query.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.main);
        // Published before anything else so the verify dialog's button can reach this instance.
        MAIN_ACTIVITY = this;
        mMainController = new MainController(this);
        mMainExtraController = new MainExtraController(this);
        mCardOperationController = new CardOperationController(this);
        mGroupController = new GroupController(this);
        mCollectController = new StartController();
        initView1();
        initListener();
        initData1(savedInstanceState);

        //查找相同卡片
        mFindSameCardThread = new FindSameCardThread(userID) {
            @Override
            public void handlerMessage() {
                dealSameFoundRed();
            }
        };
        // The matcher reports through handlerMessage, which updates the red dot. It is published
        // in FindSameCardThread.FIND_SAME_CARD_THREAD and only started now if a user is loaded.
        // setReCard asks it to search again later.
        FindSameCardThread.FIND_SAME_CARD_THREAD = mFindSameCardThread;
        mMainExtraController.onCreate();

        if (UserSharePreferences.isLoad()) {
            mFindSameCardThread.start();
        }
        // Company pinyin indexing runs on its own thread; see dealCompany for when it runs.
        dealCompany();
        // If the share activity reports saved state, it is reopened one second after creation on
        // the main handler.
        if (WechatShareCardActivity.isSave()) {
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WechatShareCardActivity.open(MainActivity.this);
                }
            }, 1000);
        }
        // The sort choice is saved under the current user id and committed before reloading, so
        // the next loadData and findNewCardPosition read the new value.
        mMainExtraController.setSortOnCheckListener(new CardSortFloatWindow.OnCheckListener() {
            @Override
            public void onCheck(final int click) {
                PreferenceWrapper.put(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", click);
                PreferenceWrapper.commit();
                loadData();
            }
        });
        mMainController.setOnDeleteCardSuccessListener(new CardDeleteController.OnDeleteCardSuccessListener() {
            @Override
            public void onDeleteSuccess() {
                onUpdateGuiDelete();
            }
        });
        //刷新nameIndex
        if (!PreferenceWrapper.get("refresh_name_index", false)) {
            // One-time rewrite of cards with an empty Chinese name. refreshNameIndex sets the flag
            // when done, so later launches skip it.
            refreshNameIndex();
        }

        // Stores the update-refresh marker only when none is saved yet.
        if (StringUtil.isEmpty(UserChangePreferences.getUpdateRefresh())) {
            UserChangePreferences.saveUpdateRefresh();
        }
    }

    /**
     * Decides the red dot from the latest match set. It shows only if matches exist and the user
     * has not dismissed it. An empty or null set also resets the dismissal, so the next non-empty
     * match shows the dot again.
     */
    private void dealSameFoundRed() {
        mIsShowFoundSameCardRedView = false;
        if (FindSameCardThread.SAME_HASH_CARD == null || FindSameCardThread.SAME_HASH_CARD.size() == 0) {
            mIsShowFoundSameCardRedView = false;
            mIsClickFoundSameCardRedView = false;//不显示小红点，代表匹配到的为0
        } else {
            mIsShowFoundSameCardRedView = !mIsClickFoundSameCardRedView;
        }
        mMainExtraController.setHeadViewSameFoundCardViewVisible(mIsShowFoundSameCardRedView ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds {"id","name"} JSON for the selected group. An empty id, "-2", "0" and "1" all
     * collapse to id "1" with the fixed ungrouped name. Example: id "7" with name "Team" gives
     * {"id":"7","name":"Team"}, while id "-2" gives id "1".
     */
    public String getTopGroupID() {
        String id = GroupManageActivity.SELECT_GROUP_ID;
        String name = GroupManageActivity.SELECT_GROUP_NAME;
        if (StringUtil.isEmpty(id) || RECENT_GROUP_ID.equals(id) || "1".equals(id) || "0".equals(id)) {
            id = "1";
            name = "未分组";
        }
        JSON json = new JSON();
        json.put("id", StringUtil.getString(id));
        json.put("name", StringUtil.getString(name));
        return json.toString();
    }

    /**
     * Asks the shared matcher to search again. mFindSameCardThread must already exist, which
     * onCreate ensures before any caller runs.
     */
    public void setReCard() {
        mFindSameCardThread.startFind();
    }

    /**
     * Finds the list, the two header views and the letter index, and wires the pull progress fade.
     * It adds the trial footer and refresh listener, shows the tourist rows only in login mode
     * "5", and then builds the header and adapter.
     */
    public void initView1() {
        mHeadLargerView = findViewById(R.id.headSmall);
        mHeadSmallView = findViewById(R.id.headLarger);
        userListView = (PullToRefreshSectionListView) findViewById(R.id.mainLV);
        ImageView noCardImageView = (ImageView) this.findViewById(R.id.nocard_iv);
        mLetterListView = (LetterListView) findViewById(R.id.MyLetterListView01);
        userListView.setHeadMoreOperation(new PullToRefreshSectionListView.OnHeadProgressListener() {
            @Override
            public void headProgress(float progress) {
                // Below progress 1/4 the view held in mHeadLargerView fades out with alpha 1 - 4p.
                // From 1/4 on, the other view fades in with alpha (4p - 1)/3. Example: p = 0.1
                // gives 0.6, p = 0.5 gives about 0.33, and p = 1 gives 1.
                float base = 4f;
                if (progress < 1 / base) {
                    mHeadSmallView.setVisibility(View.GONE);
                    mHeadLargerView.setVisibility(View.VISIBLE);
                    mHeadLargerView.setAlpha(1 - progress * base);
                    return;
                }
                mHeadLargerView.setVisibility(View.GONE);
                mHeadSmallView.setVisibility(View.VISIBLE);
                mHeadSmallView.setAlpha((progress*base-1)/(base-1));
            }
        });
        // The footer is added before initListViewData calls setAdapter, because older platform
        // versions only accept header and footer views added before the adapter.
        View mainTrialFooter = LayoutInflater.from(this).inflate(R.layout.main_trial_foolter, null);
        userListView.addFooterView(mainTrialFooter);
        //刷新初始化
        userListView.setonRefreshListener(refreshListener);
        View guide_verify_tip = mainTrialFooter.findViewById(R.id.rl_verify_tip);
        guide_verify = mainTrialFooter.findViewById(R.id.btn_verify);

        View guide_tourist = findViewById(R.id.rl_tourist);
        guide_tourist_btn = findViewById(R.id.tv_tourist);

        // The verify tip and the tourist row appear only in login mode "5".
        if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
            guide_verify_tip.setVisibility(View.VISIBLE);
            guide_tourist.setVisibility(View.VISIBLE);

        } else {
            guide_verify_tip.setVisibility(View.GONE);
            guide_tourist.setVisibility(View.GONE);

        }

        initListViewData();
    }

    private void initListener() {
        // Letter touches scroll the list through the letter map; see LetterListViewListener.
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        initViewListener();
        /*
         * 成为游客
		 */
        guide_tourist_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps within 2000 ms of the previous one are ignored. Otherwise ImageActivity
                // opens with MODE 0.
                if (!Tool.isFastDoubleClick(2000)) {
                    Intent intent = new Intent(MainActivity.this,
                            ImageActivity.class);
                    intent.putExtra("MODE", 0);
                    startActivity(intent);
                }

            }
        });

        guide_verify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog text depends on whether Cards.returnSuccessCardCount is above zero.
                // The Bundle reaches onCreateDialog and onPrepareDialog through showDialog.
                Bundle bundle = new Bundle();
                if (Cards.returnSuccessCardCount(mContext, userID) > 0) {
                    bundle.putString(DIALOG_MESSAGE,
                            getString(R.string.hascardmessage));
                } else {
                    bundle.putString(DIALOG_MESSAGE,
                            getString(R.string.nocardmessage));
                }

                showDialog(DIALOG_VERIFY, bundle);
            }
        });

    }

    /**
     * Reads the user id and view status, records the first start time once, and creates handler.
     * It triggers the first list load and starts either the server query or nothing when
     * restoring. It then registers receivers and EventBus and runs one-time chat and share
     * follow-ups. TimeUtil prints timing checkpoints.
     */
    private void initData1(Bundle savedInstanceState) {
        TimeUtil timeUtil = new TimeUtil();
        mContext = this.getApplicationContext();

        timeUtil.println("initData1");

        userID = PreferenceWrapper.get("userID", "0");
        mViewStatus = PreferenceWrapper.get(userID + "_view_status", "0");

        timeUtil.println("initData2");
        // Only the first launch for this user writes app_first_start_time; later launches see a
        // non-zero value and skip it.
        if (PreferenceWrapper.get(userID,
                "app_first_start_time", 0L) == 0L) {
            PreferenceWrapper.put(userID,
                    "app_first_start_time", System.currentTimeMillis());
            PreferenceWrapper.commit();
        }

        // handler must exist before changeGroup, because the first loadData ends in
        // findNewCardPosition, which posts its result to handler.
        handler = new MainHandler();
        changeGroup("0", getString(R.string.allcard));

        timeUtil.println("initData3");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        // A fresh start queries the server. A restored instance only logs the saved list size and
        // relies on onResume to reload the list.
        if (savedInstanceState == null) {
            queryData();
        } else {
            DebugLog.logd("savedInstanceState != null");

            if (savedInstanceState.containsKey("KEY_CARD_LIST_SIZE")) {
                int size = savedInstanceState.getInt("KEY_CARD_LIST_SIZE");
                if (size > 0) {
                    DebugLog.logd("restore from  savedInstanceState, size =" + size);
                }
            }
        }
        timeUtil.println("initData4");
        mLeftGroupList = Collections.emptyList();

        timeUtil.println("initData5");
        // Only logs the card id of each received cloud recognition message.
        msgReceiver = new MessageReceiver<CloudMessage>(MainActivity.this) {

            @Override
            public void onMessageReceive(CloudMessage message) {
                SystemUtil.printlnInfo("云端是被成功：" + message.getCardId());
            }
        };
        // Shows the trial prompt when a new-card broadcast carries isCheckTrialDialog set to true.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {

                if (arg1.getAction().equals("com.pellezo.card.action.newcard")) {
                    if (arg1.getBooleanExtra("isCheckTrialDialog", false)) {
                        showTrialPrompt();
                    }
                }
            }
        };
        timeUtil.println("initData6");

        // Both receivers are started here and stopped or unregistered in onDestroy.
        msgReceiver.startReceiver();
        registerBoradcastReceiver();
        // Chat sequences sync once per user. UpdateChatMessageTask sets CHAT_MESSAGE_UPDATED only
        // on success, so a failed run repeats on the next start.
        if (!PreferenceWrapper.get(userID,
                "CHAT_MESSAGE_UPDATED", false)) {
            new UpdateChatMessageTask().execute(userID);
        }

        timeUtil.println("initData7");
        // This registration must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        timeUtil.println("initData8");
        // The share flag is consumed once: it is cleared and committed before the prompt is
        // scheduled.
        if (PreferenceWrapper.get(
                userID, "share_from_wechat", false)) {
            PreferenceWrapper.put(
                    userID, "share_from_wechat", false);
            PreferenceWrapper.commit();
            showTrialPrompt();

        }
        timeUtil.println("initData9");
    }

    /**
     * Called before every show of a managed dialog. It stores the Bundle's text in mDiaMessage.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (args != null) {
            mDiaMessage = args.getString(DIALOG_MESSAGE);
        }
    }

    private String mDiaMessage;

    /**
     * Managed dialogs are cached by id, so this runs once per id. Only DIALOG_VERIFY gets a title,
     * text and buttons; any other id yields a bare dialog from the builder.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        if (args != null) {
            mDiaMessage = args.getString(DIALOG_MESSAGE);
        }

        JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
        switch (id) {
            case DIALOG_VERIFY:
                builder.setTitle(R.string.cardbackuptitle);

                builder.setMessage(mDiaMessage);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.phone_verify,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MAIN_ACTIVITY.startActivity(new Intent(
                                        MAIN_ACTIVITY, LoginActivity.class));
                            }
                        });
                break;
        }
        return builder.create();
    }


    /**
     * Shows a top toast with the number of checked cards, or cancels it at zero. When mSelectCard
     * is empty it also shows the ban view.
     */
    protected void updateSelectedNumAndBtnState() {
        // The toast and its text view are built once and then reused, also by
        // updateshowgrouptoast. It sits at the top with a 40 px offset.
        if (tipToast == null) {
            tipToast = new Toast(this);
            // 1、新建一个layout对应toast的ui
            View view = getLayoutInflater().inflate(
                    R.layout.toast_layout, null);
            toastText = (TextView) view.findViewById(R.id.toast_text);

            tipToast.setView(view);
            tipToast.setGravity(Gravity.TOP, 0, 40);
        }
        int selectedNum = checkedCardIds.size();
        if (selectedNum > 0) {
            toastText.setText(getString(R.string.select_card_num, selectedNum + ""));
            // 3、显示toast
            tipToast.show();
        } else {
            tipToast.cancel();
        }

        // With nothing selected the ban view is shown disabled with an empty click listener. Being
        // clickable, it consumes taps, so the views under it do not react.
        if (mSelectCard != null && mSelectCard.size() != 0) {
            findViewById(R.id.ban).setVisibility(View.GONE);
        } else {
            View mLayout = findViewById(R.id.ban);
            mLayout.setVisibility(View.VISIBLE);
            mLayout.setEnabled(false);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    return;
                }
            });
        }
    }

    /**
     * 隐藏引导动画
     */
    private void hideTouristSelector() {
        // Despite the method name, this stops the tourist button's animation and leaves the button
        // visible.
        this.guide_tourist_btn.clearAnimation();
        this.guide_tourist_btn.setVisibility(View.VISIBLE);
    }

    /**
     * statue 0, 1 and 2 each pick a drag-to-group hint. Each falls back to the create-a-group hint
     * when the user has no group besides ungrouped. Any other statue value shows nothing.
     */
    public void updateshowgrouptoast(int statue, String groupName, String number) {
        if (tipToast == null) {
            tipToast = new Toast(this);
            // 1、新建一个layout对应toast的ui
            View view = getLayoutInflater().inflate(
                    R.layout.toast_layout, null);
            toastText = (TextView) view.findViewById(R.id.toast_text);

            tipToast.setView(view);
            tipToast.setGravity(Gravity.TOP, 0, 40);
        }
        switch (statue) {
            case 0:
                if (Groups.returnAllGroupsWithCountExceptUnGroup(MainActivity.this, userID).size() > 0) {
                    toastText.setText(getString(R.string.hadingroup, groupName, number));
                } else {
                    toastText.setText(getString(R.string.newagroup));
                }
                // 3、显示toast
                tipToast.show();
                break;
            case 1:
                if (Groups.returnAllGroupsWithCountExceptUnGroup(MainActivity.this, userID).size() > 0) {
                    toastText.setText(getString(R.string.dragtoothergroup));
                } else {
                    toastText.setText(getString(R.string.newagroup));
                }
                // 3、显示toast
                tipToast.show();
                break;
            case 2:
                if (Groups.returnAllGroupsWithCountExceptUnGroup(MainActivity.this, userID).size() > 0) {
                    toastText.setText(getString(R.string.addtothisgroup, groupName, number));
                } else {
                    toastText.setText(getString(R.string.newagroup));
                }
                // 3、显示toast
                tipToast.show();

                break;
            default:
                break;
        }
        return;

    }

    private void loadData() {
        loadData(false);
    }

    private void loadData(boolean needProcess) {
        loadData(needProcess, -1);
    }

    /**
     * Builds the list cursor in the background and binds it on the main thread. executeSerial runs
     * these tasks one after another, so reloads do not overlap.
     */
    private void loadData(boolean needProcess, final int type) {
        new YNAsyncTask<String, Cursor, Cursor>() {
            @Override
            protected Cursor doInBackground(String... v) {
                // The controller reports the card cursor's count. It feeds the score counter only
                // when no group is selected, and it always sets the header group count.
                mCardOperationController.setOnQueryCursorListener(new CardOperationController.OnQueryCursorListener() {
                    @Override
                    public void onQueryCursor(Cursor cursor1) {
                        if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                            ScoreUtil.addHaveCardNum(cursor1.getCount());
                        }
                        mMainExtraController.setGroupCount(cursor1.getCount());
                    }
                });
                Cursor cursor;
                // With starred cards shown, they come first in a MergeCursor and the divider sits
                // after them; 3 starred and 20 cards give 23 rows with the divider at 3. When
                // collapsed, the divider is -1 and the count comes from getStarCount.
                if (mShowCollect) {
                    Cursor collectCursor = mCollectController.getAllStartCursor();

                    Cursor cardCursor = mCardOperationController.dealAllCards("", v, false);
                    holderAdapter.setDividerIndex(collectCursor.getCount());
                    mCollectCount = collectCursor.getCount();
                    cursor = new MergeCursor(new Cursor[]{collectCursor, cardCursor});
                } else {
                    holderAdapter.setDividerIndex(-1);

                    mCollectCount = mCollectController.getStarCount();
                    cursor = mCardOperationController.dealAllCards("", v, false);
                }

                return cursor;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                TimeUtil timeUtil = new TimeUtil();
                // The letter index, the collect title and the collect row visibility update before
                // the new cursor is bound.
                getAsyLetter();
                mCollectTitle.setText(getString(R.string.jw_my_collect_num, mCollectCount));
                mCollectLayout.setVisibility(mCollectCount == 0 ? View.GONE : View.VISIBLE);
                holderAdapter.setSearch();

                holderAdapter.setCursor(
                        cursor);
                holderAdapter.notifyDataSetChanged();
                holderAdapter.closeCursor();
                // The group count leaves out starred rows merged on top; in the 3 + 20 example it
                // reports 20.
                mMainExtraController.setGroupInfo(cursor.getCount() - (mShowCollect ? mCollectCount : 0));
                //做遮盖layout
                mHeadHeight = mHeadView.getHeight();
                // Before the first layout the header height is 0. The fill footer then waits for
                // one global layout, and the listener removes itself so it runs only once.
                if (mHeadHeight == 0) {
                    mHeadView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            mHeadView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mHeadHeight = mHeadView.getHeight();
                            dealFillView();
                        }
                    });
                } else {
                    dealFillView();
                }
                timeUtil.println("onPostExecute");
                // Then locates a freshly added card if newCardId is set.
                findNewCardPosition();
            }
        }.executeSerial();
    }

    /**
     * Walks every card in the selected group and rewrites those with an empty Chinese name through
     * Cards.updateCardByCardID. It then records refresh_name_index so onCreate skips this next
     * time, and reloads the list.
     */
    private void refreshNameIndex() {
        new YNAsyncTask<String, Cursor, Void>() {
            @Override
            protected Void doInBackground(String... v) {
                mCardOperationController.setOnQueryCursorListener(new CardOperationController.OnQueryCursorListener() {
                    @Override
                    public void onQueryCursor(Cursor cursor) {
                        if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                            ScoreUtil.addHaveCardNum(cursor.getCount());
                        }
                        mMainExtraController.setGroupCount(cursor.getCount());
                    }
                });
                Cursor cursor = mCardOperationController.dealAllCards(GroupManageActivity.SELECT_GROUP_ID, v, false);
                // Positions the cursor before the first row so the loop visits every row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Card card = Card.displayCursor2Card(cursor);
                    if (StringUtil.isEmpty(card.getChineseName())) {
                        Cards.updateCardByCardID(MainActivity.this, card);
                    }
                }
                cursor.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void cursor) {
                super.onPostExecute(cursor);
                PreferenceWrapper.put("refresh_name_index", true);
                PreferenceWrapper.commit();
                SystemUtil.printlnInfo("refreshNameIndex");
                loadData();
            }
        }.executeSerial();
    }

    /**
     * Linear search by server or local card id. A match is placed 25 dp from the top, with header
     * rows counted in the position.
     */
    private void scrollToNewCardAndSplash() {
        if (StringUtil.isEmpty(newCardId)) {
            return;
        }
        for (int i = 0; i < holderAdapter.getCount(); i++) {
            if (TextUtils.equals(holderAdapter.getItem(i).getCardID(), newCardId) || TextUtils.equals(holderAdapter.getItem(i).getLocalCardId(), newCardId)) {
                userListView.setSelectionFromTop(userListView.getHeaderViewsCount() + i, SystemUtil.dipTOpx(25));
                SystemUtil.printlnInfo("scrollToNewCardAndSplash = scrollToNewCardAndSplash   " + i);
                return;
            }
        }
    }

    /**
     * Estimates how many rows come before the new card, so SCROLL_TO_NEW_CARD can start its linear
     * search there. Date sort, an empty name index or an empty company index give 0, which means
     * the search starts from the top.
     */
    private void findNewCardPosition() {
        if (StringUtil.isEmpty(newCardId)) {
            return;
        }
        new YNAsyncTask<String, Cursor, Integer>() {
            @Override
            protected Integer doInBackground(String... v) {
                mCardOperationController.setOnQueryCursorListener(new CardOperationController.OnQueryCursorListener() {
                    @Override
                    public void onQueryCursor(Cursor cursor) {
                        if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                            ScoreUtil.addHaveCardNum(cursor.getCount());
                        }
                        mMainExtraController.setGroupCount(cursor.getCount());
                    }
                });
                int sortType = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE",
                        DEFAULT_SORT_TYPE);
                int count;
                // Name sort counts cards in the selected group whose nameindex sorts before the
                // new card's and whose first character is at least 'a'. Single quotes are doubled
                // for the SQL literal. SQLite's substr with start 0 and length 2 returns only the
                // first character.
                if (StringUtil.isEmpty(newCardNameIndex)) {
                    count = 0;
                } else {
                    String selectFirst = newCardNameIndex.substring(0, 1);
                    String orderby = "nameindex<'" + newCardNameIndex.replace("'", "''") + "'";
                    String str = "select count(*) from _pellezo_card where groupid= " + "'" + GroupManageActivity.SELECT_GROUP_ID + "'" + " and " + orderby + " and userid=" + UserSharePreferences.getId() + " and isupload='1' and issuccess='1' and cardtype<>'1' and sync!=4 and middleresult<>1 and  targetId != '0' and Lower(substr(nameindex , 0 , 2)) >='a'";

                    // Company sort compares only the first character of the new card's company
                    // index.
                    if (sortType == SORT_TYPE_COMPANY) {
                        if (StringUtil.isEmpty(newCardCompanyIndex)) {
                            return 0;
                        }
                        selectFirst = StringUtil.isEmpty(newCardCompanyIndex) ? "" : newCardCompanyIndex.substring(0, 1);
                        orderby = "companyindex<'" + (StringUtil.isEmpty(newCardCompanyIndex) ? "" : newCardCompanyIndex.substring(0, 1)) + "'";
                        str = "select count(*) from _pellezo_card where groupid= " + "'" + GroupManageActivity.SELECT_GROUP_ID + "'" + " and " + orderby + " and userid=" + UserSharePreferences.getId() + " and isupload='1' and issuccess='1' and cardtype<>'1' and sync!=4 and middleresult<>1 and  targetId != '0' and Lower(substr(companyindex , 0 , 2)) >='a'";
                    } else if (sortType == SORT_TYPE_DATE) {
                        return 0;
                    }
                    // When the index starts with a digit, the estimate is all letter-first cards
                    // plus the digit-first cards that sort earlier. Example: index "3ab", 40
                    // letter-first cards and 2 cards between '1' and "3ab" give 42.
                    if (sortType != SORT_TYPE_DATE && Tool.isNumeric(selectFirst)) {
                        String str2;
                        if (sortType == SORT_TYPE_COMPANY) {
                            str = "select count(*) from _pellezo_card where groupid= " + "'" + GroupManageActivity.SELECT_GROUP_ID + "'" + " and " + orderby + " and userid=" + UserSharePreferences.getId() + " and isupload='1' and issuccess='1' and cardtype<>'1' and sync!=4 and middleresult<>1 and  targetId != '0' and Lower(substr(companyindex , 0 , 2)) >='1'";
                            str2 = "select count(*) from _pellezo_card where groupid like '%" + GroupManageActivity.SELECT_GROUP_ID + "%' and userid=" + UserSharePreferences.getId() + " and isupload='1' and issuccess='1' and cardtype<>'1' and sync!=4 and middleresult<>1 and  targetId != '0' and Lower(substr(companyindex , 0 , 2)) >='a'";
                        } else {
                            str = "select count(*) from _pellezo_card where groupid= " + "'" + GroupManageActivity.SELECT_GROUP_ID + "'" + " and " + orderby + " and userid=" + UserSharePreferences.getId() + " and isupload='1' and issuccess='1' and cardtype<>'1' and sync!=4 and middleresult<>1 and  targetId != '0' and Lower(substr(nameindex , 0 , 2)) >='1'";
                            str2 = "select count(*) from _pellezo_card where groupid= " + "'" + GroupManageActivity.SELECT_GROUP_ID + "'" + " and userid=" + UserSharePreferences.getId() + " and isupload='1' and issuccess='1' and cardtype<>'1' and sync!=4 and middleresult<>1 and  targetId != '0' and Lower(substr(nameindex , 0 , 2)) >='a'";
                        }
                        Cursor cursor = new Cards().rawQuery(str);
                        cursor.moveToFirst();
                        Cursor cursor2 = new Cards().rawQuery(str2);
                        cursor2.moveToFirst();
                        int count1 = cursor.getInt(0);
                        int count2 = cursor2.getInt(0);
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                        count = count1 + count2;
                    } else {
                        Cursor cursor = new Cards().rawQuery(str);
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return count;
            }

            // Hands the estimate to MainHandler as arg1. If the card actually sits before that
            // row, the search finds nothing and the list does not scroll.
            @Override
            protected void onPostExecute(Integer position) {
                super.onPostExecute(position);
                if (handler != null) {
                    Message message = new Message();
                    message.what = SCROLL_TO_NEW_CARD;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
                SystemUtil.printlnInfo("scrollToNewCardAndSplash = findNewCardPosition   " + position);
            }
        }.executeSerial();
    }

    /**
     * Fetches server updates for chat messages from the smallest local sequence number and writes
     * the corrected sequences back. It expects exactly one parameter, the user id; otherwise it
     * returns null at once.
     */
    public class UpdateChatMessageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            if (params == null || params.length != 1)
                return null;
            String userid = params[0];
            int minSequence = ChatMessages.queryMinSequence(
                    mContext, userid);
            DebugLog.logd("UpdateChatMessageTask", "min sequence:" + minSequence);
            // A zero or negative minimum sequence means nothing to update. The done flag is then
            // not set, so the task runs again on the next start.
            if (minSequence > 0) {
                try {
                    PellezoResponse jwRes = PellezoCardApi
                            .obtainUpdatedMessage(userid, minSequence);
                    List<ResponseMessageBean> msgs = jwRes.getData().getLetters();
                    if (msgs != null && msgs.size() > 0) {
                        DebugLog.logd("UpdateChatMessageTask", "obtainUpdatedMessage size:" + msgs.size());
                        List<ChatMessage> chatMsgs = new ArrayList<ChatMessage>(msgs.size());
                        for (ResponseMessageBean b : msgs) {
                            // Each bean is parsed and then processed. Only messages with a valid
                            // media type and a positive sequence are kept for the bulk update.
                            MessageParserFactory.IMessageParser parser = new MessageParserFactory.MessageBeanParser(b,
                                    userid);
                            ChatMessage cm = parser.parse();
                            parser.process();
                            if (cm.getMediatype() != ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_INVALID && cm.getSequence() > 0)
                                chatMsgs.add(cm);
                        }
                        if (chatMsgs.size() > 0) {
                            int updateNum = ChatMessages.bulkUpdateSequence(mContext, chatMsgs);
                            DebugLog.logd("UpdateChatMessageTask", "update message number:" + updateNum);
                        }
                    }
                    // Set only when the request and parsing succeed. An exception skips it, so the
                    // next start retries the sync.
                    PreferenceWrapper.put(userid, "CHAT_MESSAGE_UPDATED", true);
                    PreferenceWrapper.commit();
                } catch (Exception e) {
                    DebugLog.logd("UpdateChatMessageTask", "obtainUpdatedMessage exception", e);
                }
            }
            return null;
        }
    }

    /**
     * Pads the list with a footer so short lists still fill the screen. Estimated content is
     * header height + 80 dp per row + 144 dp, minus 25 dp when the list is empty. Example at 3 px
     * per dp with a 1920 px screen, 300 px header and 2 rows: 300 + 480 + 432 = 1212, so the
     * footer is 708 px. With 5 rows the total exceeds the screen and no footer is added.
     */
    private void dealFillView() {
        int delStatus = 0;
        if (holderAdapter.getCount() == 0) {
            delStatus = -SystemUtil.dipTOpx(25);
        }
        int all = mHeadHeight +
                holderAdapter.getCount() * SystemUtil.dipTOpx(80) +
                SystemUtil.dipTOpx(144) + delStatus;
        int h = SystemUtil.getPhoneScreenWH(this)[1] - all;

        // The old fill footer is removed first, so footers never stack up across reloads.
        if (mFillView != null) {
            userListView.removeFooterView(mFillView);
            mFillView = null;
        }
        if (h > 0) {
            mFillView = LayoutInflater.from(this).inflate(R.layout.view_fill_view, null);
            View fill = mFillView.findViewById(R.id.fill);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            fill.setLayoutParams(params);
            userListView.addFooterView(mFillView);
        }
    }

    /**
     * Date sort has no letter index. Otherwise letters are computed in the background, offset by
     * the starred rows when those are merged on top. The sort type is checked again after the
     * task, since it may have changed meanwhile.
     */
    private void getAsyLetter() {
        if (holderAdapter.setSortType() != SORT_TYPE_DATE) {
            new YNAsyncTask<Void, Void, Void>("getAsyLetter") {

                @Override
                protected Void doInBackground(Void... v) {
                    mCardOperationController.
                            getLetter(GroupManageActivity.SELECT_GROUP_ID,
                                    mShowCollect ? mCollectCount : 0);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (holderAdapter.setSortType() != SORT_TYPE_DATE) {
                        // The index hides only when both values are small: fewer than 5 letters
                        // and fewer than 20 cards. For example, 4 letters with 30 cards still
                        // shows the index.
                        if (mCardOperationController.getLetters().size() < 5 &&
                                mCardOperationController.getAllCount() < 20) {
                            mLetterListView.setVisibility(View.GONE);
                        } else {
                            mLetterListView.setMyLetters(mCardOperationController.getLetters());
                            mLetterListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mLetterListView.setVisibility(View.GONE);
                    }
                }
            }.executeOnExecutor();


        } else {
            mLetterListView.setVisibility(View.GONE);
        }

    }




    /**
     * Only the collect row is handled here. It toggles between collapsing and expanding the
     * starred cards and logs an analytics event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_collect:
                if (mShowCollect) {
                    collapseCollectList();
                    MobclickAgent.onEvent(this,"MY_COLLECTION_UNFOLD" );
                } else {
                    expandCollectList();
                    MobclickAgent.onEvent(this,"MY_COLLECTION_COLLAPSE" );
                }
                break;
        }
    }

    /**
     * Sets the flag before loadData so the rebuilt cursor includes the starred rows. The collapse
     * method below mirrors this with the flag cleared.
     */
    private void expandCollectList() {
        mShowCollect = true;
        mCollectExpandText.setText(getString(R.string.jw_collapse));
        mCollectImage.setBackgroundResource(R.drawable.jw_blue_expand);
        loadData();

    }

    private void collapseCollectList() {
        mShowCollect = false;
        mCollectExpandText.setText(getString(R.string.jw_expand));
        mCollectImage.setBackgroundResource(R.drawable.jw_blue_collapse);
        loadData();
    }

    /**
     * Reminder type 900 opens this app's system settings page.
     */
    @Override
    protected void onRemindBoxRightButtonClick(int type) {
        super.onRemindBoxRightButtonClick(type);
        if (type == 900) {
            SystemUtil.startAppDetailSettingActivity(this);
        }
    }

    /**
     * 点击卡片：有卡片时打开详情，否则跳转到待处理页面
     */
    public void onclickSkip(Card card) {
        // A null card opens the pending-card page instead of a detail page.
        if (card == null) {
            contactListSkip();
        } else {
            CardDetailNewActivity.open(this, card.getCardID());
        }
    }

    /********************* 消息模块 **********************/

    /**
     * 显示消息条数
     */
    public void showMsgCount() {
        // If offline counts are already in, the counts are computed now. Otherwise system counts
        // are marked done, so UpdateOfflineMsgCount posts code 7 later.
        if (offlineMsgComplete) {
            setMessageCount();
        } else {
            systemMsgComeFirst = true;
            systemMsgComplete = true;

        }
    }

    /**
     * First prunes stale chats, then sums offline and system unread counts to update the message
     * tab. It finally runs the new-user handshake with LoadBlessTask.
     */
    private void setMessageCount() {
        offlineMsgComplete = true;
        systemMsgComplete = true;
        // Rows hold target id, media type and content in columns 0, 1 and 2. A chat is deleted
        // when its target is not "0", it is not a greeting or greeting reply, its content is
        // empty, and no card has that targetId.
        Cursor cur = DaoBase.queryUnReadTargetID(userID);
        if (cur != null) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String selectionchat = "userid" + "=" + userID + " AND " + "targetId" + "=" + cur.getString(0);
                Cursor c = Cards.query(mContext, null, selectionchat, null, null);
                if (
                        (!"0".equals(cur.getString(0))) &&//消息中不是名片助手的消息
                                (!cur.getString(1).equals(String.valueOf(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_GREET.ordinal())) && !cur.getString(1).equals(String.valueOf(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY.ordinal()))) &&
                                //不是祝福消息
                                TextUtils.isEmpty(cur.getString(2)) &&
                                //内容为空
                                (c == null || c.getCount() <= 0)) {
                    //匹配表中无记录
                    ChatMessages.delete(mContext, "targetid=" + cur.getString(0) + " and userid=" + userID, null);
                }
                if (c != null) {
                    c.close();
                }
                cur.moveToNext();
            }
            cur.close();
        }

        String offlineCount = DaoBase
                .queryUnReadCount(userID, null);
        String systemCount;
        // Once the user has set _del_rmd to a value other than "0", system counts leave out
        // recommendation messages.
        String s = PreferenceWrapper.get(userID + "_del_rmd", "0");
        if ("0".equals(s)) {
            systemCount = DaoBase
                    .queryUnReadMessageCount(userID);
        } else {
            systemCount = DaoBase
                    .queryUnReadNotRecommendMessageCount(userID);
        }
        // Counts arrive as strings, and Integer.valueOf throws on non-numeric values. Pending
        // app-level messages start loadMessage. Otherwise a positive sum resets MessageActivity's
        // list (offline "2" and system "3" give 5), and any other sum is written to the tab badge.
        int offline = Integer.valueOf(offlineCount);
        int system = Integer.valueOf(systemCount);
        int count = offline + system;
        JwApplication jwApp = (JwApplication) getApplicationContext();
        int msgCount = jwApp.getJwMsgCount();
        if (msgCount > 0) {
            loadMessage(false);
        } else {
            if (count > 0) {
                MessageActivity.sResetMessageList(count);
            } else {
                NavigatTabActivity.setMessage(count + msgCount);
            }
        }
        // If bless data already finished, offline messages send code 1 to loadHandler now. For a
        // new user finishing first, newMsgFinish is left for LoadBlessTask to act on.
        if (offline > 0) {
            if (readyToLoad) {
                readyToLoad = false;
                loadHandler.sendEmptyMessage(1);
            } else if (NavigatTabActivity.newUser) {
                newMsgFinish = true;
            }
        }
    }

    /**
     * 加载消息
     *
     * @param Manual 为true为用户手动点击刷新消息，false为自动刷新消息
     */
    public void loadMessage(boolean Manual) {
        // messageIsLoading blocks re-entry while a load runs. A previous task that is still
        // running is cancelled before the new one starts, and offline messages are fetched
        // alongside it.
        if (!messageIsLoading) {
            messageIsLoading = true;
            if (messageLoadTask != null
                    && messageLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                messageLoadTask.cancel(true);
            }
            messageLoadTask = new MainMessageLoadTask(this, Manual);
            messageLoadTask.customExecute();
            MessageMaintenanceThread.getInstance().start();

            MessageManager.getInstance().obtainOfflineMessage();
        }
    }

    /**
     * Fetches messages newer than the local maximum id, stores unseen ones, raises notifications
     * and posts push statistics. It holds the activity through a WeakReference.
     */
    private class MainMessageLoadTask extends AsyncTask<String, Void, Void> {
        boolean Manual;
        WeakReference<Activity> mRef;

        public MainMessageLoadTask(Activity activity, boolean Manual) {
            mRef = new WeakReference<Activity>(activity);
            this.Manual = Manual;
        }

        public void customExecute() {
            // Without internet, the loading flag and the refresh state end at once, and the task
            // never runs.
            if (!Tool.hasInternet(mRef.get())) {
                // stop
                messageIsLoading = false;
                MessageActivity.sRefreshComplete();
            } else {
                if (handler != null) {
                    // Watchdog: after 40 s the refresh indicator ends, and a task that is still
                    // running is cancelled.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            MessageActivity.sRefreshComplete();
                            if (getStatus() == Status.RUNNING) {
                                cancel(true);
                            }
                        }
                    }, 40000);
                    super.execute();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // 获取最大的消息id
            String maxId = DaoBase.queryMaxMsgId(userID);
            int swapCount = 0;
            int updateCount = 0;
            int recommendCount = 0;
            int front = 0;
            int recommendUser = 0;
            int recommendCard = 0;
            JwMessage swapMsg = null;
            JwMessage updateMsg = null;
            JwMessage recommendMsg = null;
            // With no stored messages the request starts from id "0".
            if (TextUtils.isEmpty(maxId)) {
                maxId = "0";
            }

            List<JwMessage> newMessages = MessageRequest.getMsgArray(userID, maxId, false);
            if (newMessages != null && !newMessages.isEmpty()) {
                ContentValues cv = new ContentValues();
                int j = newMessages.size();
                for (int i = 0; i < j; i++) {
                    JwMessage msg = newMessages.get(i);
                    // TYPE_HAS_HIS_CARD messages are neither stored nor counted.
                    if (msg != null && msg.type.equals(JwMessage.TYPE_HAS_HIS_CARD)) {
                        continue;
                    }
                    // cv is reused, so it is cleared for each message. When a colleague is
                    // present, it is appended to Content after "@@@".
                    cv.clear();
                    cv.put("userid", userID);
                    cv.put("sourceId", msg.sourceId);
                    cv.put("sourceName", msg.sourceName);
                    cv.put("sourceCompany", msg.sourceCompany);
                    cv.put("sourceTitle", msg.sourceTitle);
                    cv.put("id", msg.msg_id);
                    cv.put("type", msg.type);
                    cv.put("distance", msg.distance);
                    cv.put("sourcePhoto", msg.sourcePhoto);
                    cv.put("sourcePhotoLocalPath", msg.sourcePhotoLocalPath);
                    cv.put("cardId", msg.cardId);
                    cv.put("dateline", msg.dateline);
                    cv.put("isread", msg.isread);
                    cv.put("totalCount", msg.totalCount);
                    cv.put("contactCount", msg.contactCount);
                    cv.put("contactedCount", msg.contactedCount);
                    cv.put("messageSource", msg.from);
                    cv.put("Content", msg.Content + (TextUtils.isEmpty(msg.colleague) ? "" : ("@@@" + msg.colleague)));
                    // Only messages not already stored by id, source and type are inserted and
                    // counted.
                    int existed = JwMessages.queryMessageBuyId(mRef.get(), msg.msg_id, msg.sourceId, msg.type);
                    if (existed <= 0) {
                        JwMessages.insertMessage(mRef.get(), cv);
                        if (msg.type.equals(JwMessage.TYPE_SWAP_CARD)) {
                            swapCount++;
                            swapMsg = msg;
                        }
                        // In the background or on the lock screen, updates and recommendations are
                        // counted for notifications. In the foreground, recommendations only count
                        // toward front for statistics.
                        if (SystemUtil.isBackground() || SystemUtil.isLockScreen()) {
                            if (msg.type.equals(JwMessage.TYPE_CARD_UPDATE)) {
                                updateCount++;
                                updateMsg = msg;
                            } else if (JwMessage.isRecommend(msg.type)) {
                                recommendCount++;
                                recommendMsg = msg;
                                if (msg.type.equals(JwMessage.TYPE_COLLEAGUE_CARD)) {
                                    recommendCard++;
                                } else {
                                    recommendUser++;
                                }
                            }
                        } else {
                            if (JwMessage.isRecommend(msg.type)) {
                                front++;
                                if (msg.type.equals(JwMessage.TYPE_COLLEAGUE_CARD)) {
                                    recommendCard++;
                                } else {
                                    recommendUser++;
                                }
                            }
                        }
                    }
                }
                // The swap notification uses the last stored swap message and fires only if that
                // message is unread ("0").
                if (swapCount > 0 && swapMsg != null && "0".equals(swapMsg.isread)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("jwcard://main/"));
                    intent.putExtra(
                            "NEW_MESSAGE_ABOARD",
                            true);
                    String desc = swapMsg.sourceName + getString(R.string.request_changecard);
                    LauncherUtil.showNotification(
                            103,
                            desc,
                            desc, intent);
                }
                if (updateCount > 0) {
                    NavigatTabActivity.setUpNotification(updateMsg,
                            updateCount, 1, "");
                }
                // The type is "257" when any recommendation is not a colleague card, else "258".
                // Push 1 reports a notified recommendation with status "0", and push 2 a
                // foreground one with status "3".
                if (recommendCount > 0) {
                    String recommendType;
                    if (recommendUser > 0) {
                        recommendType = "257";
                    } else {
                        recommendType = "258";
                    }
                    NavigatTabActivity.setUpNotification(recommendMsg,
                            recommendCount, 2, recommendType);
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = PUSH_STATISTICS;
                        Bundle b = new Bundle();
                        b.putInt("push", 1);
                        b.putString("type", recommendType);
                        b.putString("status", "0");
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }

                if (front > 0) {
                    String recommendType;
                    if (recommendUser > 0) {
                        recommendType = "257";
                    } else {
                        recommendType = "258";
                    }
                    Message msg;
                    if (handler != null) {
                        msg = handler.obtainMessage();
                        msg.what = PUSH_STATISTICS;
                        Bundle b = new Bundle();
                        b.putInt("push", 2);
                        b.putString("type", recommendType);
                        b.putString("status", "3");
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }

                ((JwApplication) mRef.get().getApplication()).setJwMsgCount(0);
            }
            ((JwApplication) mRef.get().getApplication()).setJwMsgCenterCount(0);

            // LOAD_LOCAL_MESSAGE is posted even when nothing arrived, so messageIsLoading is
            // cleared after an empty fetch as well.
            if (handler != null) {
                handler.sendEmptyMessage(LOAD_LOCAL_MESSAGE);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Clears the tab badge, ends the message list refresh and allows the next loadMessage.
     */
    private void updateLocalMessage() {
        NavigatTabActivity.setMessage(0);
        MessageActivity.sRefreshComplete();
        messageIsLoading = false;
    }

    /**
     * Reloads the list on every resume and shows pending my-card and replacement dialogs. It
     * records the active date, restarts matching, refreshes from the server from the second resume
     * on, and reloads groups. The findswapposition event also calls this method directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMainExtraController.onResume();
        Card.newNumeber = 0;

        hideTouristSelector();
        loadData();
        // The my-card success flag is consumed, so the code 6 dialog appears once, 500 ms after
        // resume.
        if (JwApplication.mJwApplication.isTakeMycardSuccess()) {
            JwApplication.mJwApplication.setTakeMycardSuccess(false);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(6, 500);
            }
        }
        if (Common.mb_replaceMycard == SysConstants.MYCARD_REPLACED) {
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_SHOW_MYCARD_REPLACED);
            }
        } else if (Common.mb_replaceMycard == SysConstants.MYCARD_REPLACE_CHECK) {
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_SHOW_MYCARD_CHECKUPDATE);
            }
        }

        // The last-active entry is written only when the formatted current date differs from the
        // stored one.
        if (Tool.hasInternet(this)) {
            String currentDate = Tool.formatTime(String.valueOf(System.currentTimeMillis()));

            String lastDate = PreferenceWrapper.get(
                    "lastactive-" + PreferenceWrapper.get("userID", "0"), "0");
            if (!currentDate.equals(lastDate)) {
                PreferenceWrapper.put("lastactive-"
                        + PreferenceWrapper.get("userID", "0"), currentDate);
                PreferenceWrapper.commit();
            }
        }

        if (PreferenceWrapper.get("touristimagenum", "0").equals("1")) {
            PreferenceWrapper.put("touristimagenum", "0");
            PreferenceWrapper.commit();
        }

        setReCard();
        // Skipped on the first resume, because onCreate already queried the server.
        if (mIsResume) {
            refresh();
        }
        mIsResume = true;
        setGroupListData();
    }

    /**
     * Loads groups asynchronously into mLeftGroupList, which the long-press menu receives. The
     * listener is replaced on each call.
     */
    public void setGroupListData() {
        if (mGroupController == null) {
            mGroupController = new GroupController(this);
        }
        mGroupController.setOnGroupProgressListener(new GroupController.OnGroupProgressListener() {
            @Override
            public void onGroup(List<Group> groups) {
                mLeftGroupList = groups;
            }
        }).getGroupsAsync();
    }

    /**
     * Offers the contact import page. Touches outside the dialog do not dismiss it.
     */
    private void showGuideImportCardDialog() {
        JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.guide_import_card));
        builder.setPositiveButton(R.string.go_and_see, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, ContactAddLead.class);
                intent.setAction("action_from_cardlist_tab");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        JwAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Moves data left by a tourist session to the logged-in user. When the stored tourist id
     * differs from the current user and has cards or images, a worker thread reassigns chats,
     * images and cards. It then clears the tourist id locally for 000000000 or after a successful
     * merge request. Contact cache rows move once per user, and matching ids reset the tourist id.
     */
    private void checkTouristsData() {
        final String touristsID = PreferenceWrapper.get("touristsModeUserID", "0");
        // 处理游客模式名片的相关业务
        DebugLog.loge(touristsID);
        if (!PreferenceWrapper.get("userID", "0").equals(touristsID)) {
            if (!touristsID.equals("0")) {
                boolean hasCard = Cards
                        .returnCardExcepSecretaryCount(mContext,
                                touristsID)
                        + Images.returnTouristCardCount(mContext,
                        touristsID) > 0;
                if(hasCard){
                    // Merging needs the network. When offline, the tourist data stays in place
                    // until a later call.
                    if (Tool.hasInternet(this)) {
                        // The try covers only creating and starting the thread. Exceptions inside
                        // run are not caught by it.
                        try {
                            new Thread(new Runnable() {
                                public void run() {
                                    final String touristUserId = PreferenceWrapper.get("touristsModeUserID", "0");
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    final String currentUserId = PreferenceWrapper
                                            .get("userID", "0");
                                    ChatMessages.updateChatUser(mContext,
                                            touristUserId, currentUserId);
                                    DebugLog.loge(touristUserId);
                                    Images.updateAllImage(mContext,
                                            touristUserId, currentUserId,
                                            Tool.nowTime());
                                    Images.updateFailImage(mContext,
                                            touristUserId, currentUserId,
                                            Tool.nowTime());
                                    Images.deleteImageByUserId(mContext,
                                            touristUserId);

                                    Cards.updateTouristCard(mContext,
                                            touristUserId, currentUserId);

                                    Cards.updateTouristInitCard(mContext,
                                            touristUserId, currentUserId);
                                    Cards.deleteCardbyUserId(mContext,
                                            touristUserId);
                                    if (touristUserId.equals("000000000")) {
                                        // 此体验账号不需要走服务端，直接将游客模式账号置为空。
                                        PreferenceWrapper.put(
                                                "touristsModeUserID", "0");
                                        PreferenceWrapper.commit();
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage(MESSAGE_CARD_UPDATE_ALL);
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        // The merge request carries an MD5 of the tourist id
                                        // joined with Tool.getKey(). Only HTTP 200 with status "0"
                                        // clears the tourist id. Any other status asks
                                        // MessageService for an update query, and other HTTP codes
                                        // or errors leave the tourist id for a later attempt.
                                        hashMap.put("trialUserId", touristUserId);
                                        hashMap.put("secret", MD5Util.md5(touristUserId + Tool.getKey()));
                                        hashMap.put("userId", currentUserId);
                                        hashMap.put("token", PreferenceWrapper.get("token", "0"));
                                        CardService userNetInterface = new CardService(
                                                SysConstants.REQUEST_MERGE_ACCOUNT,
                                                hashMap, "POST", "JSON");
                                        int statucode = userNetInterface
                                                .getStatusCode();
                                        if (userNetInterface
                                                .getError() == null) {
                                            if (statucode == 200) {
                                                if (userNetInterface.getResponseStatus().equals("0")) {
                                                    PreferenceWrapper.put(
                                                            "touristsModeUserID", "0");
                                                    PreferenceWrapper.commit();
                                                    if (handler != null) {
                                                        Message msg = handler.obtainMessage(MESSAGE_CARD_UPDATE_ALL);
                                                        handler.sendMessage(msg);
                                                    }
                                                } else {
                                                    Intent localintent = new Intent(
                                                            MainActivity.this,
                                                            MessageService.class);
                                                    localintent
                                                            .setAction(SysConstants.REQUEST_QUERY_UPDATE);
                                                    startService(localintent);
                                                }
                                            }
                                        }
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            }

            // contact_uploaded marks the contact cache move as done for this user. It is set after
            // the worker finishes the move.
            final boolean isUploaded = PreferenceWrapper.get(userID, "contact_uploaded", false);
            if (!touristsID.equals("0") && !isUploaded && getContactCount(touristsID) > 0) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            importTouristsContactData(touristsID, userID);
                            PreferenceWrapper.put(userID, "contact_uploaded", true);
                            PreferenceWrapper.commit();
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            PreferenceWrapper.put("touristsModeUserID", "0");
        }
    }

    /**
     * Counts contact cache rows owned by the tourist id. A null cursor counts as 0.
     */
    private int getContactCount(String touristUserId) {
        final String[] projection = new String[]{"_id"};
        final String where = "userid" + "=" + touristUserId;
        Cursor c = mContext.getContentResolver().query(JwProvider.CONTACT_CACHE_URI, projection, where, null, null);
        if (c != null) {
            int count = c.getCount();
            c.close();
            return count;
        }

        return 0;
    }

    /**
     * Reassigns contact cache rows and contact match rows from the tourist id to the new user id.
     */
    private void importTouristsContactData(String touristUserId, String newUserId) {
        final String where = "userid" + "="
                + touristUserId;
        ContentValues values = new ContentValues();
        values.put("userid", newUserId);
        mContext.getContentResolver().update(JwProvider.CONTACT_CACHE_URI,
                values, where, null);
        final String where2 = "userid" + "="
                + touristUserId;
        ContentValues values2 = new ContentValues();
        values2.put("userid", newUserId);
        mContext.getContentResolver().update(JwProvider.CONTACT_MATCH_URI,
                values2, where2, null);
    }

    /**
     * Asks the user to complete my card, listing the missing fields from Common.unCompleteFields,
     * and opens its editor.
     */
    private void showDialog() {
        Dialog dlg = new JwAlertDialog.Builder(this)
                .setTitle(R.string.tip_warm_prompt)
                .setMessage(getString(R.string.bless_info_notcomplete, Common.unCompleteFields(MainActivity.this)))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditCardActivity.open(MainActivity.this, JwApplication.getMyCard().cardID, true);
                    }
                }).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Routes results by request code. The card-count and group results update list state, 156421
     * leads to sending, and the gallery pick leads to OCR.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Card-count result: stores fcount, or -1 when absent, on selectedCard. The import guide
        // then shows once if every condition holds. A missing loginMode counts as "5", which skips
        // the guide.
        if (requestCode == REQUEST_CODE_CARD_COUNTS
                && resultCode == Activity.RESULT_OK) {
            if (selectedCard != null) {
                selectedCard.setfCardsCount(data.getIntExtra("fcount", -1));
            }

            if (!"5".equals(PreferenceWrapper.get("loginMode", "5"))
                    && isNewCardClicked
                    && !PreferenceWrapper.get(userID,
                    "showed_guide_import_card", false)
                    && !PreferenceWrapper.get(userID, "contact_uploaded", false)
                    && !Common.is2GNetwork() && data.getBooleanExtra("new_card_of_photo_recognized", false)) {
                showGuideImportCardDialog();
                PreferenceWrapper.put(userID, "showed_guide_import_card", true);
                PreferenceWrapper.commit();
            }
        } else if (requestCode == 156421) {
            if (!Tool.isMycardComplete()) {
                showDialog();
            } else {
                ChooseSendActivity.startActivity(this, null, null,
                        null, "2", null, 0);
            }

        } else if (requestCode == REQUEST_CODE_GROUP_MANAGER || requestCode == REQUEST_CODE_GROUP_MESSAGE) {
            // Only an OK result clears the selection and reloads, so a cancelled group screen
            // leaves the checked ids as they were.
            if (resultCode == Activity.RESULT_OK) {
                checkedCardIds.clear();
                loadData();
            }
        } else if (requestCode == DICM_TAKE_IMAGE) {
            // The picked image is resolved to a path and prepared by Common.prepareDICM_Image with
            // 1024 and 1024 before OCR. A null result, any exception or running out of memory
            // shows the not-an-image toast.
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    String selectedImagePath = Tool.getPath(uri, this);
                    File srcFile = new File(selectedImagePath);
                    File file = Common.prepareDICM_Image(this, srcFile, 1024, 1024);
                    if (file != null) {
                        Intent intent = new Intent(this, CardLocalOcrActivity.class);
                        intent.putExtra("cardType", "0");
                        intent.putExtra("localpath", file.getAbsolutePath());
                        intent.putExtra("from", "nofromcamera");
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
                    }
                } catch (Exception e) {
                    ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
                }
            }
        }
    }

    /**
     * Only in login mode "5" with 1 to 3 cards other than the secretary's; 0 or 4 cards show
     * nothing. The dialog is skipped while the activity is finishing.
     */
    private void showTrialDialog() {
        if (PreferenceWrapper.get(
                "loginMode", "").equals("5")) {
            if (Common.returnAllCardExcepSecretaryCount(
                    this, userID) > 0
                    && Common.returnAllCardExcepSecretaryCount(
                    this, userID) < 4) {
                Bundle bundle = new Bundle();
                if (Cards.returnSuccessCardCount(
                        mContext, userID) > 0) {
                    bundle.putString(DIALOG_MESSAGE, getString(R.string.hascardmessage));
                } else {
                    bundle.putString(DIALOG_MESSAGE, getString(R.string.nocardmessage));

                }
                if (!isFinishing()) {
                    showDialog(DIALOG_VERIFY, bundle);
                }
            }
        }
    }

    /**
     * Uses notification id 1, so a newer result replaces the older one. Tapping it opens
     * NavigatTabActivity with showDetail.
     */
    public void showMyCardNotification(Context context, boolean success) {
        Intent intent = new Intent(context, NavigatTabActivity.class);
        intent.putExtra("showDetail", true);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        String string;
        if (success) {
            string = getString(R.string.mycarddistingsuccess);
        } else {
            string = getString(R.string.mycarddistingfailed);
        }
        Notification notification = Common.getCommonNotification(context,
                string, context.getString(R.string.app_name),
                string, pi);
        notificationManager.notify(1, notification);
    }

    /**
     * Nulling handler stops new posts, but messages already queued still reach MainHandler. The
     * overlay is removed only if initOverlay added it. EventBus and both receivers are
     * unregistered to match their registration in onCreate.
     */
    @Override
    public void onDestroy() {
        if(mMainExtraController != null)
        mMainExtraController.onDestroy();
        if (mGuidePop != null && mGuidePop.isShowing()) {
            mGuidePop.dismiss();
            mGuidePop = null;
        }
        if (windowManager != null) {
            windowManager.removeView(overlay);
        }
        EventBus.getDefault().unregister(this);
        handler = null;

        super.onDestroy();
        msgReceiver.stop();
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(groupChangeReceiver);
        messageReqSended = false;
        if (mFindSameCardThread != null) {
            mFindSameCardThread.stopRun();
        }
    }

    /**
     * Only logs; no card list size is saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DebugLog.logd("onSaveInstanceState called");
        super.onSaveInstanceState(outState);
    }

    /**
     * Outside login mode "5", a missing timestamp starts the section import. Otherwise the query
     * counts as finished and a float view may show. QueryNewTask syncs groups in both cases. In
     * login mode "5", code 0 runs after one second to finish startup without a server query.
     */
    private void queryData() {
        String timestamp = PreferenceWrapper.get(userID, "timestamp",
                "0");
        if (!PreferenceWrapper.get("loginMode", "0").equals("5")) {
            boolean isQuerySection = timestamp.equals("0");
            if (isQuerySection) {//第一次登录
                querySection();
            } else {
                isQueryFinished = true;
                // The float view needs a network, a stored licai_activity_url for this user, and
                // is_display_licai not set to false.
                String url = PreferenceWrapper.get(PreferenceWrapper.get("userID", ""), "licai_activity_url", "");
                if (Tool.isNetworkServiceAvailable(this) && !TextUtils.isEmpty(url) &&
                        PreferenceWrapper.get("is_display_licai", true)) {
                    new FloatView(this, url).showFloat();
                }
            }

            new QueryNewTask("QueryNewTask", isQuerySection).executeNetwork();
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    private void onUpdateGuiDelete() {
        loadData(true, 1);
    }

    /**
     * Re-reads userID first, so a reload after an account change uses the current user.
     */
    private void onUpdateGui() {
        userID = PreferenceWrapper.get("userID", "0");
        loadData();
        MessageActivity.update();
    }

    private void onUpdateGuiAndShowPrompt() {
        mIsShowTrialLimit = true;
        onUpdateGui();
    }

    private void showTrialPromptDialog() {
        showTrialDialog();
    }


    /**
     * Syncs the group list from the server and, outside a section import, requests updates. An
     * error in one step is printed and the next step still runs.
     */
    private class QueryNewTask extends YNAsyncTask<String, String, String> {
        private boolean isQuerySection;

        QueryNewTask(String TAG, boolean isQuerySection) {
            super(TAG);
            this.isQuerySection = isQuerySection;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String result = null;

                try {
                    CardService cardServiceNetInterface;
                    HashMap<String, String> getgroupMap;

                    result = null;
                    userID = PreferenceWrapper.get("userID", "0");
                    getgroupMap = new HashMap<String, String>();
                    getgroupMap.put("userId", userID);
                    // 获取分组列表
                    cardServiceNetInterface = new CardService(
                            SysConstants.REQUEST_GET_GROUP, getgroupMap, "POST",
                            "JSON");
                    String status = cardServiceNetInterface.getResponseStatus();
                    if (status.equals("0")) {
                        // When IS_RE_SET_GROUP is set, groups are cleared first and every server
                        // group gets a fresh card count. An existing group, for which insert
                        // returns 0, is always recounted and updated.
                        JSONArray jsonArray = new JSONArray(cardServiceNetInterface.getGroup());
                        if (IS_RE_SET_GROUP) {
                            Groups.deleteNotUserAllGroup(mContext);
                        }
                        String groupIds = "";
                        // Inside the loop, a local userID from UserSharePreferences shadows the
                        // field.
                        String userID =  UserSharePreferences.getId();
                        boolean hasGroups = false;
                        for (int a = 0; a < jsonArray.length(); a++) {
                            hasGroups = true;
                            JSONObject bjsonObject = (JSONObject) jsonArray.opt(a);
                            Group group = new Group();
                            group.setGroupID(bjsonObject.getString("groupId"));
                            group.setUserID(userID);
                            group.setGroupName(bjsonObject.getString("name"));
                            group.setType(bjsonObject.getString("type"));
                            if (IS_RE_SET_GROUP) {
                                group.setUpdateGroupNum(true);
                                group.setGroupNum(Cards.returnCardCountByGroupId(mContext, userID, group.getGroupID()));
                            }
                            //无则插入，有则修改
                            if (Groups.insertGroupIfNotExist(mContext, userID,
                                    group, true) == 0) {
                                group.setUpdateGroupNum(true);
                                group.setGroupNum(Cards.returnCardCountByGroupId(mContext, userID, group.getGroupID()));
                                Groups.updateGroups(mContext, group);
                            }
                            // Ids are joined with commas and the trailing comma is cut, so 12 and
                            // 15 give "12,15". Local groups outside that list are deleted. An
                            // empty server list deletes nothing and keeps IS_RE_SET_GROUP true.
                            groupIds += group.getGroupID() + ",";
                        }
                        if (!StringUtil.isEmpty(groupIds)) {
                            groupIds = groupIds.substring(0, groupIds.length() - 1);
                            Groups.deleteGroupNoIn(mContext, groupIds);
                        }
                        if (hasGroups) {
                            IS_RE_SET_GROUP = false;
                        }
                    }
                    mCardOperationController.dealIOSCompatibleWith();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    userID = PreferenceWrapper.get("userID", "0");
                    String timestamp = PreferenceWrapper.get(userID,
                            "timestamp", "0");
                    if (!isQuerySection) {
                        // A "-1" timestamp is moved to "1" and committed before queryUpdate runs.
                        if ("-1".equals(timestamp)) {
                            PreferenceWrapper.put(userID, "timestamp", "1");
                            PreferenceWrapper.commit();
                        }
                        NetMethods.getInstance(mContext).queryUpdate(mContext);
                    }
                } catch (Exception e) {
                    DebugLog.logd("QueryNewTask", e.getMessage());

                }
                return result;
            } finally {
                // Code 0 is sent only for runs outside a section import. The section path gets it
                // from QueryListener.onQueryFinish, so the startup follow-ups run once.
                if (!isQuerySection) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_QUERYNEWTASK_POST);
            }

        }
    }

    /**
     * Main-thread dispatcher created in initData1. Each code runs one piece of UI work posted by
     * events, tasks or background threads.
     */
    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimeUtil timeUtil = new TimeUtil();
            switch (msg.what) {
                // Post-sync startup: dismiss the import dialog, commit group deletions, reload the
                // list and start message sync. Then merge tourist data, or show the float view in
                // login mode "5", and load messages.
                case 0:
                    if (mDialog != null && mDialog.isShowing()
                            && !isFinishing()) {
                        mDialog.dismiss();
                    }
                    isQueryNew = false;
                    if (!TextUtils.isEmpty(result)) {
                        ToastUtil.showMessage(mContext, getString(R.string.toast_message_import_card_intercept));
                    }

                    MessageService.commitGroupsDelete(mContext, userID);

                    loadData();

                    Intent serviceIntent = new Intent(mContext, MessageService.class);
                    serviceIntent.setAction(SysConstants.REQUEST_MSGC);
                    startService(serviceIntent);

                    if (!PreferenceWrapper.get("loginMode", "0").equals("5")) {
                        checkTouristsData();
                    } else {
                        String url = PreferenceWrapper.get(PreferenceWrapper.get("userID", ""), "licai_activity_url", "");
                        if (Tool.isNetworkServiceAvailable(MainActivity.this) && !TextUtils.isEmpty(url) &&
                                PreferenceWrapper.get("is_display_licai", true)) {
                            new FloatView(MainActivity.this, url).showFloat();
                        }
                    }
                    loadMessage(false);
                    break;
                case 4: // 刷新列表
                    // Errors are printed, so a failed reset does not stop the handler.
                    try {
                        userListView.setVisibility(View.VISIBLE);
                        changeGroup("0", getString(R.string.allcard));
                        userListView.setSelectionFromTop(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5: // 显示消息
                    showMsgCount();
                    break;
                case 6: // 名片拍摄
                    // The positive button switches to the me tab; cancel does nothing.
                    JwAlertDialog.Builder dialog = new JwAlertDialog.Builder(
                            MainActivity.this)
                            .setTitle(getString(R.string.prompt))
                            .setMessage(getString(R.string.mysuccess))
                            .setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    })
                            .setPositiveButton(getString(R.string.check),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            try {
                                                NavigatTabActivity
                                                        .changeTab("me");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                    dialog.show();
                    break;
                // arg1 is the progress and arg2 the maximum. The dialog is only touched while it
                // is showing.
                case MESSAGE_PROGRESS:// 动态改变进度条
                    if (mDialog != null && mDialog.isShowing()
                            && !isFinishing()) {
                        mDialog.setMax(msg.arg2);
                        mDialog.setProgress(msg.arg1);
                    }
                    break;
                case 7: // 设置离线消息界面显示数
                    setMessageCount();
                    break;
                case LOAD_LOCAL_MESSAGE:
                    updateLocalMessage();
                    break;
                // Updates notification 0 from mRemoteViews. The progress and the text are fixed at
                // 0 here.
                case NOTIFICATION_UPDATE: // 下载进度通知
                    mRemoteViews.setProgressBar(
                            R.id.progressBar,
                            100, 0, false);
                    Intent intent = new Intent();

                    mPendingIntent = PendingIntent.getActivity(
                            mContext, 0, intent, 0);
                    if (0 == 100) {// 下载完成
                        ToastUtil.makeText(
                                mContext,
                                getString(R.string.enddownload),
                                0)
                                .show();
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        Intent mIntent = new Intent(mContext,
                                NotificationOpenFileActivity.class);
                        Bundle b = new Bundle();
                        b.putString("filepath", myTempFile
                                .getAbsolutePath());
                        mIntent.putExtras(b);
                        mPendingIntent = PendingIntent.getActivity(
                                mContext, 0, mIntent, 0);
                    }
                    mRemoteViews.setTextViewText(R.id.tip, 0 + "%");
                    notification.contentView = mRemoteViews;
                    notification.contentIntent = mPendingIntent;
                    mNotificationManager.notify(0, notification);
                    break;

                /* 结束下拉刷新动画 */
                case MESSAGE_REFRESH_COMPLETE:
                    if (userListView != null) {
                        userListView.onRefreshComplete();
                    }
                    break;
                case MESSAGE_CARD_INIT_SUCCESS:
                    setGroupListData();
                    onUpdateGui();
                    break;
                case MESSAGE_UPDATE_GUI:
                    Images.setDealCardImage(MainActivity.this, mDealCardView);
                    onUpdateGui();
                    break;
                case MESSAGE_UPDATE_GUI_AND_SHOW_TRIAL_PROMPT:
                    onUpdateGuiAndShowPrompt();
                    break;
                case MESSAGE_SHOW_TRIAL_PROMPT:
                    showTrialPromptDialog();
                    break;
                case MESSAGE_CARD_UPDATE_ALL: // 成功合并体验卡片
                    // Asks MessageService for updates, reloads the list and tells the user that
                    // the merge finished.
                    Intent mintent = new Intent(MainActivity.this,
                            MessageService.class);
                    mintent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
                    startService(mintent);
                    onUpdateGui();
                    JwAlertDialog mergeDialog = new JwAlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.mergefinish)
                            .setPositiveButton(R.string.i_know,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).create();
                    Tool.showDialog(MainActivity.this, mergeDialog);
                    break;
                // push 1 creates a push record; any other value records a statistic.
                case PUSH_STATISTICS:
                    Bundle b = msg.getData();
                    if (b != null) {

                        String type = b.getString("type");
                        String status = b.getString("status");
                        if (b.getInt("push") == 1) {
                            NavigatTabActivity.createPush(mContext,
                                    userID, type, status, null);
                        } else {
                            NavigatTabActivity.statisticsPush(mContext, userID, type, status, null);
                        }
                    }
                    break;
                // Rebuilds my card from the stored user id and name, then forces a new same-card
                // search.
                case MSG_WHAT_UPDATE_CLOUD_DATA_FINISH: {

                    String mUserId = PreferenceWrapper.get(
                            "userID", "0");
                    String mUserName = PreferenceWrapper.get(
                            "username", "");
                    initMycard(MainActivity.this, mUserId, mUserName);
                    FindSameCardThread.IS_FIND = true;
                    mFindSameCardThread.startFind();
                    break;
                }
                case MSG_WHAT_IMPORT_CARD_FROM_CONTACTS_SUCCESS: {
                    Bundle data = msg.getData();
                    showDialogOfImportCardSuccess(data.getString("tip"), data.getInt("num"));
                    break;
                }
                // The shared state returns to INIT first, so the replaced dialog shows once.
                case MESSAGE_SHOW_MYCARD_REPLACED:
                    Common.mb_replaceMycard = SysConstants.MYCARD_REPLACE_INIT;
                    DebugLog.logd("replace", "MESSAGE_SHOW_MYCARD_REPLACED");
                    DebugLog.logd("replace", "NavigatTabActivity.s_gMyCard=" + JwApplication.s_gReplacecard.toString());
                    new JwAlertDialog.Builder(MainActivity.this)
                            .setTitle(getString(R.string.prompt))
                            .setMessage(getString(R.string.mycard_replaced))
                            .setPositiveButton(R.string.i_know, null)
                            .setNegativeButton(R.string.mycard, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    MainActivity.this.startActivity(new Intent(MainActivity.this, MyContactDetailActivityNew.class));

                                }
                            }).show();
                    break;
                case MSG_SCROLL_TO_BEGIN:
                    loadData();
                    break;
                // Searches from the estimate in arg1. A match scrolls and returns, which skips the
                // timing log.
                case SCROLL_TO_NEW_CARD:
                    int i = msg.arg1;
                    for (; i < holderAdapter.getCount(); i++) {
                        if (TextUtils.equals(holderAdapter.getItem(i).getCardID(), newCardId) ||
                                TextUtils.equals(holderAdapter.getItem(i).getLocalCardId(), newCardId)) {
                            userListView.setSelectionFromTop(userListView.getHeaderViewsCount() + i, SystemUtil.dipTOpx(25));
                            timeUtil.println("selection");
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
            timeUtil.println("mainHandler " + msg.what);
        }
    }

    /**
     * The list's clicks go to the listener set in initViewListener; this interface method does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * When online, starts the first-login import or a group and update sync, starts message sync
     * and commits group deletions. The pull indicator ends after 2 s when a network is available,
     * or at once with a network toast otherwise.
     */
    private void refresh() {
        if (Tool.hasInternet(this)) {
            Intent intent = new Intent(MainActivity.this,
                    MessageService.class);
            if (!isQueryNew) {
                String timestamp = PreferenceWrapper.get(userID + "_timestamp",
                        "0");
                if ("0".equals(timestamp)
                        && !PreferenceWrapper.get(
                        "loginMode", "0").equals("5")) {//第一次登录
                    querySection();
                } else {
                    isQueryFinished = true;
                    new QueryNewTask("QueryNewTask", false).executeNetwork();
                }
            }

            intent.setAction(SysConstants.REQUEST_MSGC);
            startService(intent);

            // 把已经同步成功的分组删除
            MessageService.commitGroupsDelete(mContext, userID);
        }

        // 延迟2秒关闭下拉刷新动画
        if (handler != null) {

            // 110001 is MESSAGE_REFRESH_COMPLETE.
            Message msg = handler.obtainMessage(110001);
            if (SystemUtil.isNetworkAvailable()) {
                handler.sendMessageDelayed(msg, 2000);
            } else {
                handler.sendMessage(msg);
                com.yn.framework.remind.ToastUtil.showFailMessage(R.string.jw_network_down);
            }
        }
    }

    /**
     * Both arguments are ignored; this only reloads the list.
     */
    private void changeGroup(String groupid, String groupName) {
        loadData(false);
    }

    private View.OnClickListener userInfoPopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAlertPopupWindow != null && mAlertPopupWindow.isShowing()) {
                mAlertPopupWindow.dismiss();
            }
        }
    };

    /**
     * The popup is dismissed on pause, so it is gone when the screen comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAlertPopupWindow != null && mAlertPopupWindow.isShowing()) {
            mAlertPopupWindow.dismiss();
        }
    }

    /**
     * Creates the popup once and reuses it. Each call swaps the image, sizes the popup to the
     * drawable's intrinsic size and shows it at the top-left corner, unless the activity is
     * finishing.
     */
    private void showPopupWindow(int popImageRes) {
        if (mAlertPopupWindow == null) {
            popupImage = new ImageView(mContext);
            mAlertPopupWindow = new PopupWindow(popupImage);
            popupImage.setOnClickListener(userInfoPopListener);
            mAlertPopupWindow.setOutsideTouchable(true);
            mAlertPopupWindow.setFocusable(true);
            mAlertPopupWindow.setTouchable(true);
        }
        Drawable bg = getResources().getDrawable(popImageRes);
        final View layout = findViewById(R.id.layout);
        Rect rectgle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int top = rectgle.top;
        popupImage.setImageDrawable(bg);
        mAlertPopupWindow.setWidth(bg.getIntrinsicWidth());
        mAlertPopupWindow.setHeight(bg.getIntrinsicHeight());
        mAlertPopupWindow.update();

        int location_x = 0;
        int location_y = 0;
        if(!isFinishing()){
            mAlertPopupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, location_x,
                    location_y);
        }
    }

    private ImageView popupImage;

    /**
     * Adds a letter overlay window that cannot take focus or touches, so touches pass to the views
     * below. It starts invisible and is removed in onDestroy.
     */
    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * String events from EventBus, delivered on the main thread. findswapposition calls onResume
     * directly, which also refreshes once mIsResume is true after the first resume.
     */
    public void onEventMainThread(String event) {
        if ("getBlessList".equals(event)) {
            getBlessList();
        } else if ("loadMessagenotmanual".equals(event)) {
            loadMessage(false);
        } else if ("loadMessagemanual".equals(event)) {
            loadMessage(true);
        } else if ("recognizemycardsuccess".equals(event)) {
            // The flag is consumed, so the code 6 dialog shows once.
            if (JwApplication.mJwApplication
                    .isTakeMycardSuccess()) {
                JwApplication.mJwApplication
                        .setTakeMycardSuccess(false);
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }
        } else if ("findswapposition".equals(event)) {
            onResume();
        }
    }

    public void getBlessList() {
        boolean loginFinish = false;
        if (loginFinish) {
            PreferenceWrapper.put(userID + "_bless_reqtime",
                    System.currentTimeMillis());
            PreferenceWrapper.commit();
            String timeStamp = PreferenceWrapper.get(userID + "_bless_ts",
                    "0");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", userID);
            params.put("category_id", "0");
            params.put("ts", timeStamp);
            LoadBlessTask loadTask = new LoadBlessTask(this);
            loadTask.customExecute(params);
        }
    }

    /**
     * Posts the bless request in the background. The templates are stored on the main thread, but
     * only while the activity is still alive.
     */
    class LoadBlessTask extends AsyncTask<HashMap<String, String>, Void, String> {
        WeakReference<Activity> mRef;

        public LoadBlessTask(Activity context) {
            mRef = new WeakReference<Activity>(context);
        }

        public void customExecute(HashMap<String, String> params) {
            super.execute(params);
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            String data = "";
            NetworkCenter messageNetInterface = new NetworkCenter(
                    SysConstants.REQUEST_GET_BLESS, params[0], "POST", "JSON");
            // On HTTP 200 the response type is kept in mNewType. Type "2" is stored at once and
            // resets a "1" view status. The returned timestamp is stored for the next request.
            if (messageNetInterface.getStatusCode() == 200) {
                mNewType = messageNetInterface.getResponseType();
                if ("2".equals(mNewType)) {// 当服务器返回信息为2时，本地直接记录
                    PreferenceWrapper.put(userID
                            + "_template_type", mNewType);
                    PreferenceWrapper.commit();
                    // 若之前用户选择过祝福，则将状态恢复
                    if ("1".equals(mViewStatus)) {
                        PreferenceWrapper.put(
                                userID + "_view_status", "0");
                        PreferenceWrapper.commit();
                    }
                }
                PreferenceWrapper.put(userID
                        + "_bless_ts", messageNetInterface.getResponseTs());
                PreferenceWrapper.commit();
                data = messageNetInterface.getResponseData();
                if ("2".equals(mNewType) && "[]".equals(data)) {
                    PreferenceWrapper.put(userID
                            + "_template_type", mNewType);
                    PreferenceWrapper.commit();
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // Missing JSON fields become empty strings through optString. A parse error skips the
            // rest of the list, including the save.
            if (mRef.get() != null && !mRef.get().isFinishing()) {
                if (!TextUtils.isEmpty(data)) {
                    ArrayList<Bless> blessArray = new ArrayList<Bless>();
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject bjsonObject = (JSONObject) jsonArray
                                    .opt(a);
                            Bless bless = new Bless();
                            bless.id = bjsonObject.optString("id");
                            bless.name = bjsonObject.optString("name");
                            bless.orderNumber = bjsonObject.optString("order");
                            bless.categoryId = bjsonObject
                                    .optString("categoryId");
                            bless.html = bjsonObject.optString("html5");
                            bless.picName = bjsonObject.optString("picName");
                            bless.middlePicName = bjsonObject
                                    .optString("middlePicName");
                            bless.smallPicName = bjsonObject
                                    .optString("smallPicName");
                            bless.content = bjsonObject.optString("text");
                            bless.urlRoot = bjsonObject.optString("urlRoot");
                            bless.operate = bjsonObject.optString("operate");
                            bless.type = bjsonObject.optString("type");
                            blessArray.add(bless);
                        }
                        saveBlessToLocal(blessArray);
                        // Type "1" is stored only after the templates have been saved.
                        if ("1".equals(mNewType)) {
                            PreferenceWrapper.put(userID + "_template_type",
                                    mNewType);
                            PreferenceWrapper.commit();
                        }
                        // New-user handshake with setMessageCount: send code 1 now if messages
                        // already finished, else leave readyToLoad for setMessageCount.
                        if (NavigatTabActivity.newUser) {
                            if (newMsgFinish) {
                                newMsgFinish = false;
                                loadHandler.sendEmptyMessage(1);
                            } else {
                                readyToLoad = true;
                            }
                        } else {
                            loadHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // With no data, a type "1" response still stores the template type.
                    if ("1".equals(mNewType)) {
                        PreferenceWrapper.put(userID
                                + "_template_type", mNewType);
                        PreferenceWrapper.commit();
                    }
                }
            }
        }
    }

    /**
     * Code 0 reports a finished template download with id, save path, part type and success flag.
     * Names follow savePath + userID + _bless_s or _bless_m + id + .jpg, or _bless_h + id +
     * /greeting_template/index.html. Example: path /p/, user 9 and id 4, small part, give
     * /p/9_bless_s4.jpg.
     */
    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    String blessId = data.getString("id");
                    String savePath = data.getString("path");
                    int type = data.getInt("type");
                    boolean success = data.getBoolean("success");
                    boolean ret = false;

                    if (success) {// 下载信纸成功
                        ContentValues cv = new ContentValues();
                        switch (type) {
                            case TYPE_GET_SMALLPIC:
                                ret = setSourceLocalName(blessId, type, savePath
                                        + userID + "_bless_s" + blessId + ".jpg");
                                cv.put("smallPicLocalName", savePath + userID
                                        + "_bless_s" + blessId + ".jpg");
                                break;
                            case TYPE_GET_MIDDLEPIC:
                                ret = setSourceLocalName(blessId, type, savePath
                                        + userID + "_bless_m" + blessId + ".jpg");
                                cv.put("middlePicLocalName", savePath + userID
                                        + "_bless_m" + blessId + ".jpg");
                                break;
                            case TYPE_GET_HTML:
                                ret = setSourceLocalName(blessId, type, savePath
                                        + userID + "_bless_h" + blessId
                                        + "/greeting_template/index.html");
                                cv.put("htmlLocalName", savePath + userID
                                        + "_bless_h" + blessId
                                        + "/greeting_template/index.html");
                                break;
                            default:
                                break;
                        }
                        String where = "userid = " + userID + " and id = " + blessId;
                        // When setSourceLocalName finished the whole template, operate becomes "1"
                        // in the stored row.
                        if (ret) {// 当信纸执行成功，改变操作符
                            cv.put("operate", "1");
                        }

                        Blesses.updateBless(mContext, cv, where,
                                null);
                        // In type "2" mode the template type is stored once no template is still
                        // downloading.
                        if ("2".equals(mNewType)) {
                            // 寻找未下载的信纸
                            List<Bless> tmpList = Blesses.queryAllLoadingMessage(mContext, userID);
                            if (tmpList == null || tmpList.size() <= 0) {
                                PreferenceWrapper.put(userID + "_template_type", "2");
                                PreferenceWrapper.commit();
                            }
                        }
                        if (type == TYPE_GET_SMALLPIC) { // 下载完小图，通知模板界面刷新
                            Intent broadcast = new Intent(
                                    TemplateListActivity.SMALL_PIC_DOWNLOAD_FINISH);
                            broadcast.putExtra("pic_id", blessId);
                            broadcast
                                    .putExtra("pic_path", savePath + userID
                                            + "_bless_s" + blessId + ".jpg");
                            mContext.sendBroadcast(broadcast);
                        }
                    } else {
                        // A failed HTML download clears the local HTML name in the in-memory list.
                        if (type == 2) {
                            ret = setSourceLocalName(blessId, type, "");
                        }
                    }
                    if (type == 2) {// 信纸下载完
                        // CheckBlessActivity receives the HTML result with its path, or an empty
                        // path on failure.
                        Intent broadcast = new Intent(
                                CheckBlessActivity.ACTION_NAME);
                        broadcast.putExtra("id", blessId);
                        broadcast.putExtra("success", success);
                        broadcast.putExtra(
                                "filepath",
                                success ? (savePath + userID + "_bless_h" + blessId
                                        + "/greeting_template/index.html") : "");
                        JwApplication.mContext.sendBroadcast(broadcast);
                    }
                    break;
            }
        }
    };

    /**
     * Records a downloaded part on the first template with this id. For templates with operate
     * "2", it finishes the template once its parts are in: type "1" needs s, m and h, and type "2"
     * needs m and h. Finishing moves pictures, unzips the HTML and sets operate "1", and only then
     * returns true. Example: id 7 receives s7, then m7, then h7 finishes it.
     */
    private boolean setSourceLocalName(String id, int type, String newValue) {
        String str = "";
        List<Bless> list;
        if ("1".equals(mNewType)) {
            list = mBlessList;
        } else {
            list = mMessageList;
        }

        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).id)) {
                switch (type) {
                    case TYPE_GET_SMALLPIC:
                        str = "s";
                        list.get(i).smallPicLocalName = newValue;
                        break;
                    case TYPE_GET_MIDDLEPIC:
                        str = "m";
                        list.get(i).middlePicLocalName = newValue;
                        break;
                    case TYPE_GET_HTML:
                        str = "h";
                        list.get(i).htmlLocalName = newValue;
                        list.get(i).isLoading = false;// 当信纸下载完成，正在下载中置为
                        // false，防止重复点击下载
                        break;
                    default:
                        break;
                }
                if ("2".equals(list.get(i).operate)) {// 最新操作的数据，检测是否文件都已下载完毕
                    updateHashMap.put(str + list.get(i).id, 1);
                    if ("1".equals(list.get(i).type)) {// 标准信纸，先获取三个文件，再移动目录，最后解压
                        if (Integer.valueOf(1).equals(updateHashMap.get("s" + list.get(i).id))
                                && Integer.valueOf(1).equals(updateHashMap.get("m" + list.get(i).id))
                                && Integer.valueOf(1).equals(updateHashMap.get("h" + list.get(i).id))) {// 三个文件都完整
                            // 获取文件名
                            int index = list.get(i).smallPicName.indexOf(".");
                            // 移动小图
                            moveFile(mPicDir + userID + "_"
                                            + list.get(i).smallPicName.substring(0, index) + ".jpg",
                                    list.get(i).smallPicLocalName);
                            // 获取文件名
                            index = list.get(i).middlePicName.indexOf(".");
                            // 移动中图
                            moveFile(mPicDir + userID + "_"
                                            + list.get(i).middlePicName.substring(0, index) + ".jpg",
                                    list.get(i).middlePicLocalName);
                            deCompressionFile(id);
                            list.get(i).operate = "1";
                            result = true;
                        }
                    }

                    if ("2".equals(list.get(i).type)) {// 个性化信纸
                        if (Integer.valueOf(1).equals(updateHashMap.get("m" + list.get(i).id))
                                && Integer.valueOf(1).equals(updateHashMap.get("h" + list.get(i).id))) {// 中图与Html都下载完了
                            // 获取文件名
                            int index = list.get(i).middlePicName.indexOf(".");
                            // 移动中图
                            moveFile(mPicDir + userID + "_"
                                            + list.get(i).middlePicName.substring(0, index) + ".jpg",
                                    list.get(i).middlePicLocalName);
                            deCompressionFile(id);
                            list.get(i).operate = "1";
                            result = true;
                        }
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Downloaded-part markers keyed by part prefix plus template id, with value 1 once that part
     * has arrived.
     */
    private HashMap<String, Integer> updateHashMap = new HashMap<String, Integer>();

    /**
     * 移动文件到另一目录中
     *
     * @param src
     * @param dest
     */
    private void moveFile(String src, String dest) {
        // Uses File.renameTo, which moves by renaming and does not copy across filesystems.
        File srcFolder = new File(src);
        File destFolder = new File(dest);
        srcFolder.renameTo(destFolder);
    }

    /**
     * 解压ZIP文件
     *
     * @param id
     */
    private void deCompressionFile(String id) {

        // The zip named after the template is extracted into a folder of the same name. It is
        // deleted in finally whether or not extraction succeeded.
        File file = new File(mHtmlDir + userID + "_bless_h" + id + ".zip");
        try {
            upZipFile(file, mHtmlDir + userID + "_bless_h" + id + File.separator);
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            file.delete();
        }
    }

    /**
     * 解压ZIP文件
     *
     * @param zipFile      压缩文件
     * @param folderPath   解压到的目标文件夹路径
     * @return 固定为0
     * @throws ZipException Up zip file.
     * @throws IOException  Signals that an I/O exception has occurred.
     * @Description: 支持中文名解压
     */
    @SuppressWarnings("unchecked")
    private int upZipFile(File zipFile, String folderPath) throws ZipException,
            IOException {
        // Entry names are re-read from ISO-8859-1 bytes as GB2312. Entries whose path resolves
        // outside folderPath are skipped. Files are copied through a 1 KB buffer, and both streams
        // are closed in finally.
        ZipFile zfile = new ZipFile(zipFile);
        try {
            Enumeration zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            File baseFolder = new File(folderPath);
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                if (ze.isDirectory()) {
                    String dirstr = folderPath + ze.getName();
                    String dirstr1 = new String(dirstr.getBytes("8859_1"), "GB2312");
                    File f = new File(dirstr1);
                    if (isInsideFolder(baseFolder, f)) {
                        f.mkdir();
                    }
                    continue;
                }
                File outFile = getRealFileName(folderPath, ze.getName());
                if (!isInsideFolder(baseFolder, outFile)) {
                    continue;
                }
                OutputStream os = new BufferedOutputStream(
                        new FileOutputStream(outFile));

                InputStream is = null;
                try {
                    is = new BufferedInputStream(zfile.getInputStream(ze));
                    int readLen = 0;
                    while ((readLen = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, readLen);
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    os.close();
                }
            }
        } finally {
            zfile.close();
        }
        return 0;
    }

    /**
     * 给定根目录，返回一个相对路径所对应的实际文件名.
     *
     * @param baseDir      :指定根目录
     * @param absFileName  :相对路径名，来自于ZipEntry中的name
     * @return java.io.File 实际的文件
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        // Rebuilds each path part under baseDir, re-decoding it the same way. Example: baseDir /h/
        // and greeting_template/index.html give /h/greeting_template/index.html.
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if (dirs.length > 0) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);

            }
            boolean inside;
            try {
                inside = isInsideFolder(new File(baseDir), ret);
            } catch (IOException e) {
                inside = false;
            }
            // Parent folders are created only when they resolve inside baseDir, for example
            // /h/greeting_template in the case above.
            if (inside && !ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            return ret;
        }
        return ret;
    }

    /**
     * Compares canonical paths, which resolve .. and links. Appending a separator stops /a/bc from
     * counting as inside /a/b.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Operate "1" or "2" inserts or updates the full row, and "1" also carries local file names.
     * An existing "1" row is only rewritten for ids 19 to 22, 25 and 26, whose small picture
     * points at /android_asset/<id>.jpg. Operate "3" updates only the operate column, and any
     * other value is ignored.
     */
    private void saveBlessToLocal(ArrayList<Bless> blessArray) {
        if (blessArray != null && !blessArray.isEmpty()) {
            Bless bless;
            ContentValues cv = new ContentValues();
            int size = blessArray.size();
            for (int i = 0; i < size; i++) {
                bless = blessArray.get(i);
                if ("1".equals(bless.operate) || "2".equals(bless.operate)) {
                    cv.clear();
                    cv.put("userid", userID);
                    cv.put("id", bless.id);
                    cv.put("name", bless.name);
                    cv.put("orderNumber", bless.orderNumber);
                    cv.put("categoryId", bless.categoryId);
                    cv.put("html", bless.html);
                    cv.put("picName", bless.picName);
                    cv.put("middlePicName", bless.middlePicName);
                    cv.put("smallPicName", bless.smallPicName);
                    cv.put("content", bless.content);
                    cv.put("urlRoot", bless.urlRoot);
                    cv.put("operate", bless.operate);
                    cv.put("type", bless.type);
                    if ("1".equals(bless.operate)) {// 当操作符为1时，要记录本地路径
                        cv.put("htmlLocalName", bless.htmlLocalName);
                        cv.put("picLocalName", bless.picLocalName);
                        cv.put("middlePicLocalName", bless.middlePicLocalName);
                        cv.put("smallPicLocalName", bless.smallPicLocalName);
                        if (Blesses.queryBless(mContext, userID,
                                bless.id) == null) {
                            Blesses.insertBless(mContext,
                                    cv);
                        } else {
                            if ("19".equals(bless.id) || "20".equals(bless.id)
                                    || "21".equals(bless.id)
                                    || "22".equals(bless.id)
                                    || "25".equals(bless.id)
                                    || "26".equals(bless.id)) {
                                String where = "userid = " + userID + " and id = " + bless.id;
                                cv.put("smallPicLocalName", "/android_asset/" + bless.id + ".jpg");
                                Blesses.updateBless(mContext, cv, where,
                                        null);
                            }
                        }
                    } else {
                        if (Blesses.queryBless(mContext, userID,
                                bless.id) != null) {
                            String where = "userid = " + userID + " and id = " + bless.id;
                            Blesses.updateBless(mContext, cv,
                                    where, null);
                        } else {
                            Blesses.insertBless(mContext,
                                    cv);
                        }
                    }
                } else if ("3".equals(bless.operate)) {
                    cv.clear();
                    cv.put("operate", bless.operate);
                    String where = "userid = " + userID + " and id = " + bless.id;
                    Blesses.updateBless(mContext, cv, where,
                            null);
                }
            }

        }
    }

    private void contactListSkip() {

        // Opens the pending-card page and records behaviour action 1002.
        startActivity(new Intent(this, DealDisposeActivity.class));
        Behaviour.addAction("1002", this);

    }

    /**
     * Loads my card from images if any exist, otherwise from cards, using queryMycard2 when more
     * than one my-card row exists. A card that is not found is cleared with allClean. The card,
     * user id and user name are stored on the application.
     */
    public void initMycard(Context context, String userID, String userName) {
        boolean bExist = true;
        Card card = new Card();
        card.setUserID(userID);
        int imageCount = Images.returnMyCardCount(
                this, userID);
        if (imageCount > 0) {
            Images.queryMycard(this, card);
        } else {
            if (Cards
                    .returnMyCardCount(context, userID) > 1) {
                bExist = Cards.queryMycard2(
                        this, card);
            } else {
                bExist = Cards.queryMycard(this, card);
            }
        }
        if (!bExist) {
            card.allClean();
        }
        JwApplication jwApp = (JwApplication) context
                .getApplicationContext();
        jwApp.setUserId(userID);
        jwApp.setUserName(userName);
        JwApplication.setMyCard(card);
    }


    /**
     * Posts to MainHandler so the dialog is built on the main thread.
     */
    public void showImportCardSuccessDialog(String tip, int cardUserNum) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_WHAT_IMPORT_CARD_FROM_CONTACTS_SUCCESS);
            Bundle data = new Bundle();
            data.putString("tip", tip);
            data.putInt("num", cardUserNum);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * With at least one matched user, offers the contact import page; otherwise it only confirms.
     */
    private void showDialogOfImportCardSuccess(String tip, int cardUserNum) {
        JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
        builder.setMessage(tip);
        if (cardUserNum > 0) {
            builder.setPositiveButton(R.string.go_and_see, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(MainActivity.this, ContactAddFromContactActivity.class));
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
        } else {
            builder.setPositiveButton(R.string.confirm, null);
        }
        builder.create().show();
    }

    /**
     * Builds company pinyin indexes on a worker thread. It runs when companyIndex2 for this user
     * is already "1" or when there are cards. With no cards and no flag it returns without setting
     * the flag, so the check repeats on the next launch.
     */
    private void dealCompany() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = UserSharePreferences.get("companyIndex2" + UserSharePreferences.getId());
                if (!"1".equals(key)) {
                    if (new Cards().getCardCount(MainActivity.this) == 0) {
                        return;
                    }
                }
                mIsDealCompany = true;
                new Cards().dealCompanyPinyin();
                UserSharePreferences.set("companyIndex2" + UserSharePreferences.getId(), "1");

            }
        }).start();
    }

    /**
     * Runs once per hasChangedSortType, and any sort type other than 1 and 2 is labelled by
     * company. The very first call only sets the label and scrolls to the top; later calls also
     * close the progress dialog and show the toast.
     */
    private void showSwitchSortTypeToast() {
        if (hasChangedSortType) {
            hasChangedSortType = false;
            int sortType = PreferenceWrapper.get(userID,
                    "MAIN_LIST_SORT_TYPE",
                    DEFAULT_SORT_TYPE);
            String toastMsg = "已按公司排序";
            String name = "公司";
            if (sortType == 1) {//姓名排序
                name = "姓名";
                toastMsg = getString(R.string.toast_sortwithname);
            } else if (sortType == 2) {//时间排序
                name = "时间";
                toastMsg = getString(R.string.toast_sortwithtime);
            }
            if (mIsFirst) {
                closeProgressDialog();
                com.yn.framework.remind.ToastUtil.showNormalMessage(toastMsg);
            }
            mIsFirst = true;
            mSortTextView.setText(name);
            userListView.setSelection(0);
        }
    }

    /**
     * Registers the new-card and exit receiver and the group-change receiver. Both are
     * unregistered in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.pellezo.card.action.newcard");
        myIntentFilter.addAction(BROADCAST_ACTION_EXIT);
        registerReceiver(mBroadcastReceiver, myIntentFilter);

        IntentFilter groupChangeIntentFilter = new IntentFilter("BROADCAST_GROUP_CHNAGE");
        registerReceiver(groupChangeReceiver, groupChangeIntentFilter);
    }

    /**
     * Reloads groups for the BROADCAST_GROUP_CHNAGE action; other or null intents are ignored.
     */
    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"BROADCAST_GROUP_CHNAGE".equals(intent.getAction())) {
                return;
            }
            setGroupListData();
        }

    };
    /*
     * 查询section
	 */
    private void querySection() {
        // Starts one section import at a time. mIsLoadCard blocks further starts until
        // onQueryFinish, and each start gets a new listener.
        if (!mIsLoadCard) {
            mIsLoadCard = true;
            QuerySectionTask sectionTask = new QuerySectionTask(userID);
            mOnQueryListener = new QueryListener();
            sectionTask.setOnQueryListener(mOnQueryListener);
            sectionTask.start();
        }
    }

    private void initViewListener() {
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view,
                                                 int position, long id) {

                // List positions count header rows, so those are subtracted. Headers and footers
                // fall outside 0 to count - 1 and are ignored.
                int pos = position - userListView.getHeaderViewsCount();
                if (pos >= holderAdapter.getCount() || pos < 0) {
                    return;
                }
                Card card = holderAdapter.getItem(pos);

                if (pos < holderAdapter.getCount()) {
                    onclickSkip(card);
                }
            }
        });
        userListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View view, int position, long arg3) {
                        // Long press works only outside login mode "5", and not for a card whose
                        // targetid is "0". It shows the card menu with the current group list.
                        boolean res = false;
                        int cardPosition = position - userListView.getHeaderViewsCount();
                        if (!PreferenceWrapper.get(
                                "loginMode", "0").equals("5")) {
                            if (cardPosition >= 0 && cardPosition < holderAdapter.getCount()) {
                                Card card = holderAdapter.getItem(cardPosition);
                                if (card == null || "0".equals(card.getTargetid())) {
                                    return false;
                                }
                                if (mMainController == null) {
                                    mMainController = new MainController(MainActivity.this);
                                }
                                mMainController.onLongShow(card, mLeftGroupList);
                                return true;
                            }
                        }
                        return res;
                    }
                });
    }

    private PullToRefreshSectionListView.OnRefreshListener refreshListener = new PullToRefreshSectionListView.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshSectionListView refreshView) {
            // Pull-to-refresh runs the same refresh used on resume.
            refresh();
        }
    };

    /**
     * Adds the header before setAdapter and shares checkedCardIds with the adapter. The collect
     * row goes to this activity's onClick, and the pending row opens the pending-card page. A SQL
     * tool entry appears when BuildConfig.ENVIRONMENT is false.
     */
    private void initListViewData() {
        mHeadView = getLayoutInflater().inflate(R.layout.user_listview_header, null);
        userListView.addHeaderView(mHeadView);
        holderAdapter = new CardHolderAdapter(this, userID, userListView);
        holderAdapter.setCheckedCardIds(checkedCardIds);
        userListView.setAdapter(holderAdapter);
        mCollectTitle = (TextView) mHeadView.findViewById(R.id.collect_title);
        mCollectExpandText = (TextView) mHeadView.findViewById(R.id.status);
        mCollectImage = (ImageView) mHeadView.findViewById(R.id.collect_image);
        mCollectLayout = mHeadView.findViewById(R.id.rl_collect);
        mCollectLayout.setOnClickListener(this);
        mDealCardView = mHeadView.findViewById(R.id.deal_card_item);
        mDealCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DealDisposeActivity.class));
            }
        });

        if (!com.yn.framework.system.BuildConfig.ENVIRONMENT) {
            View view = userListView.findViewById(R.id.textSql);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SqlActivity.open(getContext());
                }
            });
        }

        mMainExtraController.initHeaderView(mHeadView);
    }

    /**
     * Event for onEventMainThread: an action from the constants below plus an optional tip and
     * count. tip is null and count is 0 when the shorter constructors are used.
     */
    public static class MainUpdateEvent {
        public static String ACTION_UPDATE_REPLACE_STATUS = "action_update_replace_status";
        public static String ACTION_CARD_INIT_SUCCESS = "action_card_init_success";
        public static String ACTION_DELETE_MYCARD_STATUS = "action_delete_mycard_status";
        public static String ACTION_UPDATE_GUI_QUIET = "action_update_gui_quiet";
        public static String ACTION_REFRESH_LIST = "action_refresh_list";
        public static String ACTION_REFRESH_TOP_GROUP = "action_refresh_top_group";
        public static String ACTION_UPDATE_GUI = "action_update_gui";
        public static String ACTION_UPDATE_GUI_AND_SHOW_TRIAL_PROMPT = "action_udate_gui_show_trial_prompt";
        public static String ACTION_UPDATE_OFFLINE_MSG_COUNT = "action_update_offline_msg_count";
        public static String ACTION_SCROLL_TO_BEIGIN = "action_scroll_to_beigin";
        public static String ACTION_NOTIFY_DATA_CHANGED = "action_notify_data_changed";
        public static String ACTION_SHOW_IMPORT_CARD_SUCCESS_DIALOG = "action_show_import_card_success_dialog";
        public static String ACTION_QUERY_UPDATE = "action_query_update";
        public static String DISPLAY_LICAI_POP = "displaylicaipop";
        public static String ACTION_SCROLL_TO_TOP = "scrolltotop";
        public static String ACTION_GET_SWAP_DATA = "getswapdata";
        private String action;
        private String tip;
        private int count;

        public MainUpdateEvent(String action) {
            this.action = action;
        }

        public MainUpdateEvent(String action, String tip) {
            this.action = action;
            this.tip = tip;
        }

        public MainUpdateEvent(String action, String tip, int count) {
            this.action = action;
            this.tip = tip;
            this.count = count;
        }

        public String getAction() {
            return action;
        }

        public String getTip() {
            return tip;
        }

        public int getCount() {
            return count;
        }
    }
}
