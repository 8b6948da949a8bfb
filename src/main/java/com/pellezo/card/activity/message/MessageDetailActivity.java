/*
 * Shows one of three message lists, chosen by the int extra "msgdetail": recommended new people
 * (TYPE_RECOMMEND), card updates (TYPE_UPDATE) or nearby swap requests (TYPE_NEARBY_SWAP).
 * Messages are read from the local message store through JwMessages, collapsed to one per sourceId
 * and sorted newest first by sortList, then handed to the main-looper taskHandler, whose
 * what-codes rebind the adapters and set the state of the "update all" button. The recommend
 * screen uses RecommendAdapter, which draws the first mJwMessageNum rows from mMessageList and the
 * rest from totalList, the cards fetched by loadData and loadMore. The other two screens use
 * MessageAdapter. mStatusHash holds a per-row button state keyed by sourceId, or by cardId when
 * sourceId is "-1"; it is filled from local cards and preferences, then overwritten by server
 * replies and by swap or invite requests, which also write reqstatus to the card table or to a
 * "<userId>_req_<id>" preference.
 */
package com.pellezo.card.activity.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.BaseTabSubActivity;
import com.pellezo.card.ChangeCardDetailActivity;
import com.pellezo.card.ContactDetailActivity;
import com.pellezo.card.ImageLoadConfigFactory;
import com.pellezo.card.MainActivity;
import com.pellezo.card.MessageRequest;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.card.UpdateCardRecordActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.CardStatusController;
import com.pellezo.card.controller.card.CardUpdateController;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.MessageType;
import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.ResponseDataBean;
import com.pellezo.card.entity.ResponseStatusCode;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.UrlConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.RecommendCardResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.menu.MenuCallback;
import com.pellezo.card.menu.MenuDelegate;
import com.pellezo.card.menu.MenuItem;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.util.HeadView;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.util.manager.LauncherUtil;
import com.pellezo.card.view.JwAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MenuCallback so that the MenuDelegate built for the nearby-swap screen can take its
 * "agree all" and "ignore all" items from this activity.
 */
public class MessageDetailActivity extends BaseTabSubActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemLongClickListener,
        OnScrollListener, MenuCallback {
    /**
     * what-codes for taskHandler. LOAD_MESSAGE, DELETE_MESSAGE and LOAD_SWAP rebind or refresh a
     * list; ADD_HASHMAP_STATUS carries one server status as an Object[] of {id, status}.
     */
    private static final int LOAD_MESSAGE = 0;
    private static final int DELETE_MESSAGE = 1;
    private static final int ADD_HASHMAP_STATUS = 300;
    /**
     * Value of the "msgdetail" extra that selects the nearby-swap screen. enterSwapDetail also
     * uses the literal 102 as its request code, which has the same value.
     */
    public static final int TYPE_NEARBY_SWAP = 102;


    /**
     * Results posted by the worker threads in updateAllCards and swapCardBatch, so that dialogs
     * and views are only touched on the main looper.
     */
    private static final int UPDATE_CARD_SUCCESS = 2;
    private static final int UPDATE_CARD_FAIL = 3;
    private static final int BATCH_SWAP_SUCCESS = 4;
    private static final int BATCH_SWAP_FAIL = 5;
    private static final int LOAD_SWAP = 6;

    /**
     * Button states stored in mStatusHash. The first three are keyed by sourceId for a registered
     * source; STATUS_INVITE and STATUS_INVITE_SENDED are keyed by cardId when sourceId is "-1";
     * STATUS_SENDING marks a request still in flight and makes the row show a progress bar.
     */
    private static final int STATUS_CONTACT = 0;
    private static final int STATUS_ADD_CONTACT = 1;
    public static final int STATUS_REQ_SENDED = 2;
    private static final int STATUS_INVITE = 3;
    private static final int STATUS_INVITE_SENDED = 4;
    public static final int STATUS_SENDING = 5;

    /**
     * Action values put in the Bundle given to MessageHandleTask. Only TASK_ACTION_AGREE is
     * compared: the reply sent to the server is "true" only for it.
     */
    public static final String TASK_ACTION_AGREE = "1";
    public static final String TASK_ACTION_IGNORE = "2";

    private View mFooterView;
    /**
     * Static handle set in onCreate and cleared in onDestroy. MessageAdapter's agree button passes
     * it to Common.createGotoCompileDialog as the host activity.
     */
    public static MessageDetailActivity mInstance = null;

    /**
     * Bound to the thread that constructs the activity. Only what-code 100 does anything: it
     * reloads the recommend list, and onActivityResult sends it when the detail screen returns
     * result code 101.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    initRecommendMessage();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private MessageAdapter mMessageAdapter;
    private RecommendAdapter mRecommendAdapter;

    private Context mContext;

    public static final String MESSAGE_DETAIL = "msgdetail";

    /**
     * Rows shown by both adapters. Some paths replace the whole list (LOAD_SWAP,
     * initUpdateMessage, newUpdateMessage, updateAllCards) and others change it in place. The
     * adapters read this field on every call, so either way is seen after the next
     * notifyDataSetChanged.
     */
    private List<JwMessage> mMessageList = new ArrayList<JwMessage>();
    private ListView mListView;
    private RelativeLayout mEmptyView;
    private RelativeLayout mBackGround;

    public static final int TYPE_RECOMMEND = 100;
    public static final int TYPE_UPDATE = 101;
    public static final int TYPE_CARD_RECOMM = 200;

    /**
     * WHERE clause for the recommend messages of the current user, built once in onCreate and
     * reused by every call to initRecommendMessage.
     */
    private String mSelection = null;
    private ProgressDialog mDialog;
    private int mMessageType;
    /**
     * Number of the newest messages to show as unread, taken from the launching intent.
     * setUnReadMessage uses it once and then sets it to 0, so later reloads do not mark them
     * again.
     */
    private int unReadcount = 0;
    private String mUserId;

    /**
     * mTotMessageList is the full sorted recommend list and mJwMessageTotNum its size.
     * mJwMessageNum is the number of message rows at the top of the list; RecommendAdapter and
     * onItemClick use it to tell message rows from recommended-card rows.
     */
    private List<JwMessage> mTotMessageList;
    private int mJwMessageTotNum;
    private int mJwMessageNum;
    private boolean mLoading;
    /**
     * Paging state for recommended cards. loadData and loadMore set mTotalPage to 4, loadMore adds
     * one to mCurrentPage after each page that is not empty, and onScroll keeps mVisibleLastIndex
     * current.
     */
    private int mCurrentPage=1;
    private int mTotalPage;
    private int mVisibleLastIndex;
    /**
     * Recommended cards drawn after the message rows. loadData replaces its contents and loadMore
     * appends to it; changeView and unChangeView index into it directly.
     */
    private List<RecommendCard> totalList=new ArrayList<RecommendCard>();
    /**
     * Card id of the last card on the most recent page. loadMore sends it as the cursor for the
     * next page.
     */
    private String mStartCardId;
    /**
     * Null until initRecommendMessage creates a fresh map, so the update and swap screens never
     * write to it. Readers in the adapter check for null first.
     */
    private HashMap<String, Integer> mStatusHash;
    /**
     * Index into totalList of the recommended card last opened from onItemClick. onActivityResult
     * uses it for TYPE_CARD_RECOMM results.
     */
    private int mItemPosition;
    private int mCardPosition;
    /**
     * Message last opened from the recommend list. onActivityResult refreshes its status and
     * copies the edited name, photo, title and company back into it.
     */
    private JwMessage mSelectedJwMessage;

    private ProgressDialog mUpdateDialog;
    private MessageDeleteTask mDeleteTask;

    /**
     * Source ids whose status was asked from the server. They are only ever added, so
     * onSocketMessage asks again for every id collected so far.
     */
    private List<String> mSourceIds=new ArrayList<String>();
    /**
     * Created on the main looper in onCreate. Worker threads and network callbacks send what-codes
     * or post runnables here so that views and the shared lists change only on the main thread.
     */
    private Handler taskHandler;
    private Button updateAll;
    // 操作补弹出菜单
    private MenuDelegate mNearbySwapMenu;
    private ProgressDialog mAgreedDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommend_message);
        LauncherUtil.cancelNotification(103);

        mContext = this;
        mInstance = this;

        // Falls back to "0" when no user is stored. The id is then concatenated unquoted into the
        // WHERE clauses below.
        mUserId = PreferenceWrapper.get("userID", "0");

        mSelection = JwMessage.getRecommend(mUserId);
        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);
        ImageView mEmptyPic = (ImageView)findViewById(R.id.empty_icon);
        mBackGround = (RelativeLayout) findViewById(R.id.messageexchange);
        mFooterView = findViewById(R.id.card_detail_footer_view);

        mListView = (ListView) findViewById(R.id.recommendlist);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setEmptyView(mEmptyView);
        updateAll = (Button) findViewById(R.id.btnUpdateAll);
        updateAll.setOnClickListener(this);
        findViewById(R.id.recommend_btnReturn).setOnClickListener(this);

        // -1 when the extra is missing; no branch then matches, so no list is ever loaded.
        mMessageType = getIntent().getIntExtra(MESSAGE_DETAIL, -1);
        unReadcount = getIntent().getIntExtra("unReadcount", 0);
        // The recommend screen draws its own separators, so the list divider is removed; it never
        // uses the bulk button, so that stays GONE.
        if (mMessageType == TYPE_RECOMMEND) {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
            ((TextView) findViewById(R.id.btnTitle)).setText(R.string.join_new_people);
            updateAll.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mEmptyPic.setBackgroundResource(R.drawable.meiyouhuanmingpianqingqiu);

        } else if (mMessageType == TYPE_UPDATE) {
            updateAll.setVisibility(View.INVISIBLE);

            ((TextView) findViewById(R.id.btnTitle)).setText(R.string.business_card_update);
            mEmptyPic.setBackgroundResource(R.drawable.meiyoumingpiangengxinxinxi);
        } else if(mMessageType == TYPE_NEARBY_SWAP){
            updateAll.setText(R.string.all_agreed);
            ((TextView) findViewById(R.id.btnTitle)).setText(R.string.exchanging_requests);
            mEmptyPic.setBackgroundResource(R.drawable.meiyouhuanmingpianqingqiu);
            initOptionPopupWindow();
        }

        taskHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The first LOAD_MESSAGE creates RecommendAdapter and starts the
                    // recommended-card request; later ones only refresh the rows. Each
                    // ADD_HASHMAP_STATUS message sends LOAD_MESSAGE again, so every server status
                    // causes a redraw.
                    case LOAD_MESSAGE:
                        if (mRecommendAdapter == null) {
                            mRecommendAdapter = new RecommendAdapter(mContext);
                            mListView.setAdapter(mRecommendAdapter);
                            // the recommended cards follow the messages
                            loadData();
                        } else {
                            mRecommendAdapter.notifyDataSetChanged();
                        }
                        Tool.dismissDialog(MessageDetailActivity.this, mDialog);
                        break;

                    // Sent after a row has been removed from mMessageList, from clearMessage or
                    // MessageDeleteTask. The empty view is forced visible only on the recommend
                    // screen, and the adapter to refresh is chosen by screen type.
                    case DELETE_MESSAGE:
                        if(mMessageType==TYPE_RECOMMEND && mMessageList.size()<=0){
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        Tool.dismissDialog(MessageDetailActivity.this, mUpdateDialog);
                        if(mMessageType==TYPE_RECOMMEND){
                            mRecommendAdapter.notifyDataSetChanged();
                        }else{
                            mMessageAdapter.notifyDataSetChanged();
                        }
                        // The button is disabled and greyed when the list is empty. It is hidden
                        // with INVISIBLE, not GONE, except on the recommend screen, where it is
                        // always GONE.
                        updateAll.setEnabled(mMessageList.size() > 0);
                        if (!updateAll.isEnabled()) {
                            updateAll.setTextColor(getResources().
                                    getColor(R.color.button_text_no_enable));
                        }
                        if (mMessageType == TYPE_RECOMMEND) {
                            updateAll.setVisibility(View.GONE);
                        } else if (mMessageList.size() == 0) {
                            updateAll.setVisibility(View.INVISIBLE);
                        } else {
                            updateAll.setVisibility(View.VISIBLE);
                        }
                        break;

                    // By the time this arrives the worker in updateAllCards has already reloaded
                    // mMessageList. sReadLocalInfo refreshes the summary kept by MessageActivity,
                    // and MessageService is started with REQUEST_QUERY_UPDATE.
                    case UPDATE_CARD_SUCCESS:
                        MessageActivity.sReadLocalInfo();
                        Tool.dismissDialog(MessageDetailActivity.this, mUpdateDialog);
                        ToastUtil.showMessage(getApplicationContext(), getString(R.string.update_all_success));
                        mMessageAdapter.notifyDataSetChanged();
                        updateAll.setEnabled(mMessageList.size() > 0);
                        if (!updateAll.isEnabled()) {
                            updateAll.setTextColor(getResources().
                                    getColor(R.color.button_text_no_enable));
                        }
                        if (mMessageList.size() == 0) {
                            updateAll.setVisibility(View.INVISIBLE);
                        } else {
                            updateAll.setVisibility(View.VISIBLE);
                        }

                        // Explicit service intent whose action is REQUEST_QUERY_UPDATE; it runs
                        // after every successful bulk update.
                        Intent intent = new Intent(mContext, MessageService.class);
                        intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
                        startService(intent);
                        break;
                    case UPDATE_CARD_FAIL:
                        Tool.dismissDialog(MessageDetailActivity.this, mUpdateDialog);
                        ToastUtil.showMessage(getApplicationContext(), getString(R.string.networkUnavailable));
                        mMessageAdapter.notifyDataSetChanged();
                        break;
                    // swapCardBatch queues a runnable that clears mMessageList just before it
                    // sends this code, and the looper runs them in that order, so the size checks
                    // below see an empty list.
                    case BATCH_SWAP_SUCCESS:
                        MessageActivity.sReadLocalInfo();
                        Tool.dismissDialog(MessageDetailActivity.this, mUpdateDialog);
                        ToastUtil.showMessage(getApplicationContext(), getString(R.string.addgroupsuccess));
                        mMessageAdapter.notifyDataSetChanged();
                        updateAll.setEnabled(mMessageList.size() > 0);
                        if (!updateAll.isEnabled()) {
                            updateAll.setTextColor(getResources().
                                    getColor(R.color.button_text_no_enable));
                        }
                        if (mMessageList.size() == 0) {
                            updateAll.setVisibility(View.INVISIBLE);
                        } else {
                            updateAll.setVisibility(View.VISIBLE);
                        }
                        break;
                    case BATCH_SWAP_FAIL:
                        Tool.dismissDialog(MessageDetailActivity.this, mUpdateDialog);
                        ToastUtil.showMessage(getApplicationContext(), getString(R.string.swap_all_fail));
                        mMessageAdapter.notifyDataSetChanged();
                        break;
                    // msg.obj is the sorted list built by initSwapMessage. It replaces
                    // mMessageList, and the background that initSwapMessage disabled is enabled
                    // again.
                    case LOAD_SWAP:
                        mMessageList = (List<JwMessage>) msg.obj;
                        if (mMessageAdapter == null) {
                            mMessageAdapter = new MessageAdapter(MessageDetailActivity.this);
                            mListView.setAdapter(mMessageAdapter);
                        } else {
                            mMessageAdapter.notifyDataSetChanged();
                        }
                        updateAll.setEnabled(mMessageList.size()>0);
                        if (!updateAll.isEnabled()) {
                            updateAll.setTextColor(getResources().
                                    getColor(R.color.button_text_no_enable));
                        }
                        if (mMessageList.size() == 0) {
                            updateAll.setVisibility(View.INVISIBLE);
                        } else {
                            updateAll.setVisibility(View.VISIBLE);
                        }
                        mBackGround.setEnabled(true);
                        break;
                    // Writes the server's status over the local guess for that id, then asks for a
                    // redraw through LOAD_MESSAGE. The case has no break and runs on into default,
                    // which does nothing.
                    case ADD_HASHMAP_STATUS:
                        Object[] obj = (Object[]) msg.obj;
                        mStatusHash.put((String) obj[0], (Integer) obj[1]);
                        taskHandler.sendEmptyMessage(LOAD_MESSAGE);
                    default:
                        break;
                }
            }
        };

        // Only the recommend screen loads in onCreate; the update and swap screens reload in every
        // onResume.
        if (mMessageType == TYPE_RECOMMEND) {
            initRecommendMessage();
        }

        // The read-flag update runs on a plain thread so the database write stays off the main
        // thread, and it runs only for the three known screen types.
        final int value = getIntentInt(MESSAGE_DETAIL);

        if(TYPE_RECOMMEND ==value ||
                TYPE_NEARBY_SWAP ==value ||
                TYPE_UPDATE ==value){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (TYPE_RECOMMEND == value) {
                        JwMessages.updateNewPeopleRed(MessageDetailActivity.this);
                    } else if (TYPE_NEARBY_SWAP == value) {
                        JwMessages.updateSwapCardRead(MessageDetailActivity.this);
                    } else {
                        JwMessages.updateCardUpdateRead(MessageDetailActivity.this);
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean isSocket() {
        return mMessageType == TYPE_RECOMMEND;
    }

    @Override
    protected void onSocketMessage(SocketModel message) {
        super.onSocketMessage(message);
        switch (message.getAction()) {
            case "SWAP_CARD_REQUEST":
            case "SWAP_CARD_CONFIRM":
                getCardStatus(mSourceIds);

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMessageType == TYPE_UPDATE) {
            initUpdateMessage();
            updateAllCard();
        }else if(mMessageType == TYPE_NEARBY_SWAP) {
            initSwapMessage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    //region ==================================== Menu Callback ====================================
    @Override
    public void onCreateMenu(LinkedHashMap<Integer, MenuItem> menus) {
        menus.clear();
        MenuItem agreeItem = new MenuItem();
        agreeItem.id = R.id.menu_agree_all;
        agreeItem.icon = R.drawable.menu_agree;
        agreeItem.label = R.string.all_allow;
        menus.put(agreeItem.id, agreeItem);

        MenuItem ignorItem = new MenuItem();
        ignorItem.id = R.id.menu_ignore_all;
        ignorItem.icon = R.drawable.menu_ignore;
        ignorItem.label = R.string.all_ignore;
        menus.put(ignorItem.id, ignorItem);
    }

    @Override
    public void onPrepareMenu(LinkedHashMap<Integer, MenuItem> menus) {
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        switch (item.id) {
            case R.id.menu_agree_all:
                 if(TextUtils.isEmpty(JwApplication.getMyCard().cardID)){
                     JwApplication.getMyCard().userID = mUserId;
                     Cards.queryMycard(MessageDetailActivity.this, JwApplication.getMyCard());
                 }

                if (Tool.isMycardComplete()) {
                    createConfirmateDialog(this, true);
                } else {
                    Common.createGotoCompileDialog(this);
                }

                break;
            case R.id.menu_ignore_all:
                createConfirmateDialog(this, false);
                break;
            default:
                break;
        }
    }
    //endregion

    private void initOptionPopupWindow() {
        // Only called for the nearby-swap screen, so mNearbySwapMenu stays null on the other
        // screens.
        mNearbySwapMenu = new MenuDelegate(this, this);
    }

    private void showCardOperationPopup() {
        mNearbySwapMenu.open();
    }

    // 初始化swap数据
    private void initSwapMessage() {
        mBackGround.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<JwMessage> messages;
                // 选择条件会被外层括号包裹，借此拼出 group by 子句
                String selection = "userid=" + mUserId + " and type="+JwMessage.TYPE_SWAP_CARD+" )"+" "+" group by "+" ( sourceId";
                // Rows are ordered by dateline DESC here, but sortList rebuilds the list and sorts
                // it again.
                messages = JwMessages.selectJwMessageFromArgs(MessageDetailActivity.this, null, selection, null, "dateline DESC");

                if (messages != null) {
                    if (messages != null) {
                        mJwMessageNum = messages.size();
                    }
                    // sortList drops any remaining duplicate sourceIds and sorts newest first, so
                    // setUnReadMessage marks the newest rows.
                    sortList(messages);
                    setUnReadMessage(messages);
                    Message msg = Message.obtain();
                    msg.what = LOAD_SWAP;
                    msg.obj = messages;
                    taskHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 遍历请求名片列表, 请求更新名片信息
     */
    private void updateAllCard() {
        if(!StringUtil.isEmpty(mMessageList)) {
            final List<JwMessage> messages = new ArrayList<>(mMessageList);
            new YNAsyncTask<List<JwMessage>, Void, Void>(){
                @Override
                protected Void doInBackground(List<JwMessage>... v) {
                    List<JwMessage> messages = v[0];
                    CardUpdateController controller = new CardUpdateController(MessageDetailActivity.this);
                    for(JwMessage jw: messages){
                        Card tmpCard = Cards.queryCardByTargetId(mContext, jw.userId, jw.sourceId);
                        if(tmpCard != null && tmpCard.isUpdate() && "true".equals(tmpCard.getStore())){
                            controller.updateCard(tmpCard);
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(messages);
        }
    }

    /**
     * The query, sort and first bind run on the calling thread, so the list appears at once. A
     * background task then refreshes the names and photos shown from the local card table and
     * binds again in onPostExecute.
     */
    private void initUpdateMessage() {
        List<JwMessage> messages;
        String selection = "userid=" + mUserId + " and (type=" + JwMessage.TYPE_CARD_UPDATE + ")";
        messages = JwMessages.selectJwMessageFromArgs(this, null, selection, null, null);
        if (messages != null) {
            mJwMessageNum = messages.size();
        }
        sortList(messages);
        setUnReadMessage(messages);

        this.mMessageList = messages;
        messageNotifyDataSetChange();

        new YNAsyncTask<List<JwMessage>, Void, Void>(){
            @Override
            protected Void doInBackground(List<JwMessage>... v) {
                String userId = UserSharePreferences.getId();
                for (JwMessage jwMessage : v[0]) {
                    // Messages with no card id, or with "-1", have no local card to compare with
                    // and are skipped.
                    if(StringUtil.isEmpty(jwMessage.cardId) || "-1".equals(jwMessage.cardId)){
                        continue;
                    }
                    Card card = Cards.returnCardByCardId1(MessageDetailActivity.this, userId, jwMessage.cardId);
                    if(card == null) {
                        continue;
                    }
                        // 更新名片头像，昵称
                    if(!jwMessage.sourceName.equals(card.getAllName().trim()) || !jwMessage.sourcePhoto.equals(card.getPhotoRemotePath())){
                        jwMessage.sourceName = card.getAllName().trim();
                        jwMessage.sourcePhoto = card.getPhotoRemotePath();

                        ContentValues values = new ContentValues();
                        values.put("sourceName", jwMessage.sourceName);
                        values.put("sourcePhoto", jwMessage.sourcePhoto);
                        String where = "userid = ? and cardId = ?";
                        // The update matches userid and cardId, so every stored message about that
                        // card gets the new name and photo, not just this row.
                        JwMessages.updateMessage(MessageDetailActivity.this, values, where, new String[]{userId, jwMessage.cardId});
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                messageNotifyDataSetChange();
            }
        }.executeOnExecutor(messages);
    }

    /**
     * Creates MessageAdapter on the first call and only refreshes it after that.
     */
    private void messageNotifyDataSetChange(){
        if (mMessageAdapter == null) {
            mMessageAdapter = new MessageAdapter(this);
            mListView.setAdapter(mMessageAdapter);
        } else {
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks up to unReadcount rows from the top as unread and stops at the list size. For example,
     * with unReadcount 3 and two messages, rows 0 and 1 get isread "0" and the count is reset to
     * 0.
     */
    private void setUnReadMessage(List<JwMessage> messages) {
        if (unReadcount > 0) {
            int i = 0;
            while (i < unReadcount && i != messages.size()) {
                messages.get(i).isread = "0";
                i++;
            }
            unReadcount = 0;
        }
    }

    private void initRecommendMessage() {
        // The dialog can be cancelled. If it is dismissed before RecommendAdapter exists, the
        // dismiss listener shows a toast that the action was cancelled.
        mDialog = ProgressDialog.show(MessageDetailActivity.this, "", getString(R.string.loaddataing), true, true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mRecommendAdapter == null) {
                    ToastUtil.makeText(mContext, getString(R.string.opthasconcelled), Toast.LENGTH_SHORT).show();
                }
            }
        });
        new Thread() {
            @Override
            public void run() {
                // The query runs off the main thread; the rest runs on the main looper. It creates
                // a fresh status map, fills it from local data, asks the server about the ids
                // collected in mSourceIds, and only then copies the list into mMessageList.
                // LOAD_MESSAGE is sent even when the query returns null, so the adapter is still
                // created and the progress dialog still dismissed.
                final List<JwMessage> totMessageList = JwMessages.selectJwMessageFromArgs(mContext, null, mSelection, null, null);
                taskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                // A new map is created for each load, so statuses from an earlier load are dropped
                // before setReqStatus fills the map again.
                mStatusHash = new HashMap<String, Integer>();
                mTotMessageList = totMessageList;
                if (mTotMessageList != null) {
                    sortList(mTotMessageList);
                    setUnReadMessage(mTotMessageList);
                    int mTotMessageCount = mTotMessageList.size();


                    // setReqStatus returns a non-empty id only when the local state leaves the
                    // status open, and only those ids are sent to the server.
                    for (int i = 0; i < mTotMessageCount; i++) {
                        String id = setReqStatus(mTotMessageList.get(i));
                        if(!StringUtil.isEmpty(id)) {
                            mSourceIds.add(id);
                        }
                    }
                    // The request is asynchronous; its replies come back later through
                    // ADD_HASHMAP_STATUS, after the LOAD_MESSAGE sent below.
                    getCardStatus(mSourceIds);
                    mJwMessageTotNum = mTotMessageCount;
                    // mJwMessageNum is set to the full size, so every message is shown and the
                    // load-more branch in onClick has nothing left to add.
                    mMessageList.clear();
                    mJwMessageNum = mTotMessageList.size();
                    mMessageList.addAll(mTotMessageList);
                }
                taskHandler.sendEmptyMessage(LOAD_MESSAGE);
                    }
                });
            }
        }.start();
    }

    /**
     * 发送查询名片状态请求
     */
    private void getCardStatus(List<String> sourceIds) {
        if (!StringUtil.isEmpty(sourceIds)) {
            CardStatusController controller = new CardStatusController(this);
            controller.getStatus(sourceIds, new CardStatusController.OnBackListener() {
                @Override
                public void onBack(String sourceId, int status) {
                    int result = STATUS_ADD_CONTACT;
                    if (status == 2) {
                        result = STATUS_CONTACT;
                    } else if (status == 1) {
                        result = STATUS_REQ_SENDED;
                    }
                    Message message = Message.obtain();
                    message.obj = new Object[]{sourceId, result};
                    message.what = ADD_HASHMAP_STATUS;
                    taskHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Rows that share a trimmed sourceId collapse into one, and the one later in the input list
     * wins because put overwrites. The rest are sorted by dateline parsed as long, newest first.
     * For example, datelines "100" and "200" give 100 − 200 = −100, the comparator returns 1, and
     * "200" goes first.
     */
    private void sortList(List<JwMessage> list) {
        HashMap<String, JwMessage> map = new HashMap<String, JwMessage>();
        for (JwMessage message : list) {
            map.put(message.sourceId.trim(), message);
        }
        list.clear();
        list.addAll(map.values());
        Collections.sort(list, new Comparator<JwMessage>() {
            @Override
            public int compare(JwMessage object1, JwMessage object2) {
                Long compare = Long.parseLong(object1.dateline) -
                        Long.parseLong(object2.dateline);
                return compare == 0 ? 0 : compare > 0 ? -1 : 1;
            }
        });
    }

    /**
     * Puts the local status for one message into mStatusHash and returns the id the server should
     * be asked about, or an empty string. For a registered source with no local card, the
     * preference "<userId>_req_<sourceId>" decides and the id is always returned. With a local
     * card, only reqStatus "1" returns the id. When sourceId is "-1" the entry is keyed by cardId
     * and nothing is returned; for example, a preference "1" for card "55" stores
     * STATUS_INVITE_SENDED under "55".
     */
    private String setReqStatus(JwMessage message) {
        String sourceId = "";
        if(message==null){
            return sourceId;
        }
        if(!"-1".equals(message.sourceId)) {
            // sqlLiteral quotes and escapes the source id; mUserId is concatenated as it is.
            Card card = Cards.queryCard(this, "userid="+mUserId+" AND targetId="+sqlLiteral(message.sourceId));
            if(card == null || TextUtils.isEmpty(card.cardID)) {
                String reqStatus = PreferenceWrapper.get(mUserId + "_req_"+message.sourceId, "0");
                if ("0".equals(reqStatus)) {
                    mStatusHash.put(message.sourceId, STATUS_ADD_CONTACT);
                } else if ("1".equals(reqStatus)) {
                    mStatusHash.put(message.sourceId, STATUS_REQ_SENDED);
                } else if ("2".equals(reqStatus)) {
                    mStatusHash.put(message.sourceId, STATUS_CONTACT);
                } else {
                    mStatusHash.put(message.sourceId, STATUS_ADD_CONTACT);
                }
                return message.sourceId;
            } else {
                // A card that is stored counts as a contact whatever its reqStatus.
                if("true".equals(card.store) || "2".equals(card.reqStatus)) {
                    mStatusHash.put(message.sourceId, STATUS_CONTACT);
                } else if("0".equals(card.reqStatus)) {
                    mStatusHash.put(message.sourceId, STATUS_ADD_CONTACT);
                } else if ("1".equals(card.reqStatus)) {
                    mStatusHash.put(message.sourceId, STATUS_REQ_SENDED);
                    sourceId= message.sourceId;
                } else
                    mStatusHash.put(message.sourceId, STATUS_ADD_CONTACT);
            }
        } else if(!"-1".equals(message.cardId)) {
            Card card = Cards.queryCard(this, "userid="+mUserId+" AND cardid="+sqlLiteral(message.cardId));
            if(card != null && !TextUtils.isEmpty(card.cardID)) {
                // A local card whose reqStatus is neither "0" nor "1" leaves no entry, so the
                // adapter's null check skips the button state for that row.
                if ("0".equals(card.reqStatus)) {
                    mStatusHash.put(message.cardId, STATUS_INVITE);
                } else if ("1".equals(card.reqStatus)) {
                    mStatusHash.put(message.cardId, STATUS_INVITE_SENDED);
                }
            }else {
                String reqStatus = PreferenceWrapper.get(mUserId + "_req_"+message.cardId, "0");
                if ("0".equals(reqStatus)) {
                    mStatusHash.put(message.cardId, STATUS_INVITE);
                } else {
                    mStatusHash.put(message.cardId, STATUS_INVITE_SENDED);
                }
            }
        }
        return sourceId;
    }

    /**
     * Reloads the update messages on the calling thread, without setUnReadMessage. Unlike the
     * taskHandler paths, it also resets the button text to white when the list is not empty.
     */
    private void newUpdateMessage() {
        String selection = "userid=" + mUserId + " and (type=" + JwMessage.TYPE_CARD_UPDATE + ")";
        this.mMessageList = JwMessages.selectJwMessageFromArgs(this, null, selection, null, null);
        sortList(mMessageList);
        if (mMessageAdapter == null) {
            mMessageAdapter = new MessageAdapter(this);
            mListView.setAdapter(mMessageAdapter);
        } else {
            mMessageAdapter.notifyDataSetChanged();
        }
        if (mMessageList.size() == 0) {
            updateAll.setVisibility(View.INVISIBLE);
        } else {
            updateAll.setVisibility(View.VISIBLE);
        }
        updateAll.setEnabled(mMessageList.size() > 0);
        if (!updateAll.isEnabled()) {
            updateAll.setTextColor(getResources().
                    getColor(R.color.button_text_no_enable));
        } else {
            updateAll.setTextColor(getResources().
                    getColor(R.color.white));
        }
    }

    /**
     * A registered source that is already a contact opens CardDetailActivity when a card id can be
     * found. Every other case opens ContactDetailActivity with request code 100, so the result
     * comes back to onActivityResult. A message type not handled here calls sLoadNewApp and opens
     * nothing.
     */
    private void enterRecommendDetail(JwMessage jwmsg) {
        if (jwmsg != null) {
            mSelectedJwMessage = jwmsg;
            if(!"-1".equals(jwmsg.sourceId) && mStatusHash.get(jwmsg.sourceId) == STATUS_CONTACT) {
                Intent intent = new Intent(mContext, CardDetailActivity.class);
                Bundle bundle = new Bundle();
                // When the message has no card id, one is borrowed from the local card with the
                // same targetId and kept on the message for later clicks.
                if("-1".equals(jwmsg.cardId)) {
                    Card card = Cards.queryCard(MessageDetailActivity.this, "userid="+mUserId+" AND targetId="+sqlLiteral(jwmsg.sourceId));
                    if(card != null && !TextUtils.isEmpty(card.cardID)){
                        jwmsg.cardId = card.cardID;
                    }
                }
                // If no card id was found, control falls through to the ContactDetailActivity path
                // below.
                if(!"-1".equals(jwmsg.cardId)) {
                    bundle.putString("cardId", jwmsg.cardId);
                    bundle.putString("userId", jwmsg.userId);
                    bundle.putString("actType", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                }
            }
            Intent intent = new Intent(mContext, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cardId", jwmsg.cardId);
            bundle.putString("userId", jwmsg.userId);
            bundle.putString("targetId", jwmsg.sourceId);
            bundle.putString("name", jwmsg.sourceName);
            bundle.putString("cmp", jwmsg.sourceCompany);
            bundle.putString("pos", jwmsg.sourceTitle);
            bundle.putString("picpath", jwmsg.sourcePhoto);
            bundle.putString("msgid", jwmsg.msg_id);
            bundle.putString("text", jwmsg.colleague);
            bundle.putBoolean("fromrecommend", true);
            // The status falls back to STATUS_ADD_CONTACT when the map has no entry for this
            // source.
            if(mStatusHash.get(jwmsg.sourceId)!=null) {
                bundle.putInt("status", mStatusHash.get(jwmsg.sourceId));
            } else {
                bundle.putInt("status", STATUS_ADD_CONTACT);
            }
            bundle.putString("fcount", jwmsg.totalCount);
            bundle.putString("concount", jwmsg.contactCount);
            bundle.putString("bsvcount", jwmsg.contactedCount);
            bundle.putSerializable("msg", new MessageActivity.MyJwMessage(jwmsg));

            if (jwmsg.type.equals(JwMessage.TYPE_IN_MY_CONTACT)) {
                bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
                intent.putExtras(bundle);
            } else if (jwmsg.type.equals(JwMessage.TYPE_IN_HIS_CONTACT)) {
                bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
                bundle.putBoolean("recommend", true);
                intent.putExtras(bundle);
            } else if (jwmsg.type.equals(JwMessage.TYPE_NOTICE_CARD_MATCHED_FROM_CONTACTS)) {
                bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE_CARD_MATCHED);
                intent.putExtras(bundle);
            } else if (jwmsg.type.equals(JwMessage.TYPE_HAS_YOUR_CARD)) {
                bundle.putInt("type", MessageActivity.MESSAGETYPE_HASCARD);
                // For TYPE_HAS_YOUR_CARD the status put above is written again, this time read
                // straight from the map.
                bundle.putInt("status", mStatusHash.get(jwmsg.sourceId));
                intent.putExtras(bundle);
            } else if (jwmsg.type.equals(JwMessage.TYPE_RECOMMEND_COLLEAGUE) || jwmsg.type.equals(JwMessage.TYPE_COLLEAGUE_CARD)) {
                bundle.putInt("type", jwmsg.type.equals(JwMessage.TYPE_RECOMMEND_COLLEAGUE) ? MessageActivity.MESSAGETYPE_RECOMMEND_COLLEAGUE : MessageActivity.MESSAGETYPE_COLLEAGUE_CARD);
                bundle.putString("msgtype", jwmsg.type);
                intent.putExtras(bundle);
            } else if (jwmsg.type.equals(JwMessage.TYPE_COLLECTED)) {
                bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
                bundle.putBoolean("collect", true);
                intent.putExtras(bundle);
            } else {
                MessageActivity.sLoadNewApp();
                return;
            }
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Looks up the local card for the message's sourceId. With no card id, a dialog offers to
     * delete the message, through NotFoundMessageListener, and reload the list. With a card,
     * UpdateCardRecordActivity opens only when the card is stored; otherwise a toast is shown.
     */
    private void enterUpdateDetail(JwMessage jwmsg) {
        if (jwmsg != null) {
            Card card = new Card();
            card.setUserID(mUserId);
            card.setTargetId(jwmsg.sourceId);
            card = Cards.queryCard(this, "userid=" + card.getUserID() + " AND targetId=" + sqlLiteral(card.getTargetId()));
            if (TextUtils.isEmpty(card.getCardID())) {
                new JwAlertDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.card_not_found))
                        .setNegativeButton(R.string.i_know, new NotFoundMessageListener(jwmsg.msg_id))
                        .show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("cardId", jwmsg.cardId);
                bundle.putString("userId", jwmsg.userId);
                bundle.putString("targetId", jwmsg.sourceId);
                bundle.putString("name", jwmsg.sourceName);
                bundle.putString("cmp", jwmsg.sourceCompany);
                bundle.putString("pos", jwmsg.sourceTitle);
                bundle.putString("picpath", jwmsg.sourcePhoto);
                bundle.putString("msgid", jwmsg.msg_id);
                bundle.putSerializable("msg", new MessageActivity.MyJwMessage(jwmsg));
                if ("true".equals(card.getStore())) {
                    UpdateCardRecordActivity.open(this, card.getCardID());
                } else {
                    com.yn.framework.remind.ToastUtil.showNormalMessage("互为好友才可以接收名片更新信息");
                }
            }
        }
    }

    /**
     * 处理附近交换信息
     */
    private void enterSwapDetail(JwMessage jwmsg) {
        if (jwmsg != null) {
            Intent intent = new Intent(mContext, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cardId", jwmsg.cardId);
            bundle.putString("userId", mUserId);
            bundle.putString("targetId", jwmsg.sourceId);
            bundle.putString("name", jwmsg.sourceName);
            bundle.putString("cmp", jwmsg.sourceCompany);
            bundle.putString("pos", jwmsg.sourceTitle);
            bundle.putString("picpath", jwmsg.sourcePhoto);
            bundle.putString("msgid", jwmsg.msg_id);
            bundle.putSerializable("msg", new MessageActivity.MyJwMessage(jwmsg));
            bundle.putString("picurl", jwmsg.sourcePhoto);
            bundle.putInt("type", MessageActivity.MESSAGETYPE_REQUEST);
            intent.putExtras(bundle);
            startActivityForResult(intent, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mMessageAdapter!=null) {
            mMessageAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == 101) {
                    handler.sendEmptyMessage(100);
                } else {
                    setReqStatus(mSelectedJwMessage);
                    if(data!=null && mSelectedJwMessage!=null) {
                        String pic = data.getStringExtra("pic");
                        String name = data.getStringExtra("name");
                        String title = data.getStringExtra("title");
                        String company = data.getStringExtra("company");
                        // The fields are written back only when a photo or a name came back; title
                        // and company are then added if they are present too. The row is matched
                        // by user, sourceId and type.
                        if(!TextUtils.isEmpty(pic) || !TextUtils.isEmpty(name)) {
                            String where = "userid=? and sourceId=? and type=?";
                            String[] whereArgs = new String[]{mUserId, mSelectedJwMessage.sourceId, mSelectedJwMessage.type};
                            ContentValues cv = new ContentValues();
                            if(!TextUtils.isEmpty(pic)) {
                                mSelectedJwMessage.sourcePhoto = pic;
                                cv.put("sourcePhoto", pic);
                            }
                            if(!TextUtils.isEmpty(name)) {
                                mSelectedJwMessage.sourceName = name;
                                cv.put("sourceName", name);
                            }
                            if(!TextUtils.isEmpty(title)){
                                mSelectedJwMessage.sourceTitle = title;
                                cv.put("sourceTitle", title);
                            }
                            if(!TextUtils.isEmpty(company)){
                                mSelectedJwMessage.sourceCompany = company;
                                cv.put("sourceCompany", company);
                            }
                            JwMessages.updateMessage(mContext, cv, where, whereArgs);
                        }
                    }

                    if (mRecommendAdapter == null) {
                        mRecommendAdapter = new RecommendAdapter(this);
                        mListView.setAdapter(mRecommendAdapter);
                    }else{
                        mRecommendAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Result from ChangeCardDetailActivity, opened from onItemClick. A reqstatus of "1"
            // marks the recommended card at mItemPosition as sent, which disables its button.
            case TYPE_CARD_RECOMM:
                if (data != null) {
                    String reqStatus = data.getStringExtra("reqstatus");
                    if (!TextUtils.isEmpty(reqStatus)
                            && (totalList != null)
                            && (totalList.size() >= mItemPosition)) {
                        if ("1".equals(reqStatus)) {
                            totalList.get(mItemPosition).setReqStatus(1);
                            mRecommendAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Update screen only: marks every update message of the user as read in the database, then
     * reloads the list and the button state on the calling thread.
     */
    public void updateMessageList() {
        if (mMessageType == TYPE_UPDATE) {
            ContentValues cv = new ContentValues();
            cv.put("isread", "1");
            String selection = "userid=" + mUserId + " and (type=" + JwMessage.TYPE_CARD_UPDATE + ")";
            JwMessages.updateMessage(this, cv, selection, null);
            newUpdateMessage();
        }
    }

    /**
     * On the recommend and swap screens the delete goes to the server through MessageDeleteTask,
     * and a task still running is cancelled first. On the update screen the message is deleted
     * both through MessageActivity and in the local store, and the row is removed at once. Both
     * paths end in DELETE_MESSAGE.
     */
    private void clearMessage(int position) {
        if (mMessageType == TYPE_RECOMMEND || mMessageType == TYPE_NEARBY_SWAP) {
            if (!Tool.hasInternet(this)) {
                ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
                return;
            }
            if(mDeleteTask!=null && mDeleteTask.getStatus()== AsyncTask.Status.RUNNING) {
                mDeleteTask.cancel(true);
            }
            mUpdateDialog= ProgressDialog.show(mContext, "", getString(R.string.rev_handle), true, true);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", mUserId);
            params.put("ids", mMessageList.get(position).msg_id);
            mDeleteTask = new MessageDeleteTask(this,position);
            mDeleteTask.customExecute(params);
        } else if (mMessageType == TYPE_UPDATE) {
            MessageActivity.deleUpdateMsgFromCS(mContext, mUserId, mMessageList.get(position).sourceId, null);
            JwMessages.deleteUpdateMessage(mContext, mUserId, mMessageList.get(position).sourceId);
            mMessageList.remove(position);
            // Position 0 is the newest row, so removing it refreshes the summary kept by
            // MessageActivity.
            if (position == 0) {
                MessageActivity.sReadLocalInfo();
            }
            taskHandler.sendEmptyMessage(DELETE_MESSAGE);
        }
    }

    /**
     * sendRequest has already set the row to STATUS_SENDING, and the refresh here shows its
     * progress bar. Server status "121" is handled like success, "122" makes the row a contact,
     * and any other failure or error returns it to STATUS_ADD_CONTACT; onFinally redraws in every
     * case.
     */
    private void handleSwapCardAction(final JwMessage message) {
        // 启动加载圈
        mRecommendAdapter.notifyDataSetChanged();
        HttpServiceHelper.doSwapCard(this, mUserId, message.sourceId, "-1", true, true,
                Refer.REFER_MESSAGE_RECOMMEND, "", null, new HttpRequestCallBack(this, false, false) {
                    @Override
                    public void onSuccessReceive(BaseResponse resultData) {
                        int i = updateCardReqStatus(message.sourceId, message.cardId, 1);
                        // No card row matched, so the state goes to a preference instead;
                        // setReqStatus reads that preference when no local card exists.
                        if (i <= 0) {
                            PreferenceWrapper.put(mUserId + "_req_" + message.sourceId, "1");
                            PreferenceWrapper.commit();
                        }
                        new JwMessages().updateOldPeopleCardId(message.sourceId, "-1");
                        mStatusHash.remove(message.sourceId);
                        mStatusHash.put(message.sourceId, STATUS_REQ_SENDED);
                    }

                    @Override
                    public void onFailureReceive(BaseResponse resultData) {
                        if (resultData.getStatus().equals("121")) {
                            int i = updateCardReqStatus(message.sourceId, message.cardId, 1);
                            if (i <= 0) {
                                PreferenceWrapper.put(mUserId + "_req_" + message.sourceId, "1");
                                PreferenceWrapper.commit();
                            }
                            mStatusHash.remove(message.sourceId);
                            mStatusHash.put(message.sourceId, STATUS_REQ_SENDED);
                        } else if ("122".equals(resultData.getStatus())) {
                            int i = updateCardReqStatus(message.sourceId, message.cardId, 2);
                            if (i <= 0) {
                                PreferenceWrapper.put(mUserId + "_req_" + message.sourceId, "2");
                                PreferenceWrapper.commit();
                            }
                            mStatusHash.remove(message.sourceId);
                            mStatusHash.put(message.sourceId, STATUS_CONTACT);
                        } else {
                            mStatusHash.remove(message.sourceId);
                            mStatusHash.put(message.sourceId, STATUS_ADD_CONTACT);
                            ToastUtil.showMessage(getApplicationContext(), resultData.getMessage());
                        }
                    }

                    @Override
                    public void onServerError(Exception error) {
                        mStatusHash.remove(message.sourceId);
                        mStatusHash.put(message.sourceId, STATUS_ADD_CONTACT);
                    }

                    @Override
                    public void onIoError(Exception error) {
                        mStatusHash.remove(message.sourceId);
                        mStatusHash.put(message.sourceId, STATUS_ADD_CONTACT);
                    }

                    @Override
                    public void onFinally() {
                        super.onFinally();
                        mRecommendAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Same flow as handleSwapCardAction for sources without an account, but keyed by cardId and
     * using the SMS invite call. Only success and status "121" give STATUS_INVITE_SENDED;
     * everything else returns the row to STATUS_INVITE.
     */
    private void handleInviteAction(final JwMessage message) {
        mRecommendAdapter.notifyDataSetChanged();

        HttpServiceHelper.inviteCardBySMS(this, mUserId, message.cardId, new HttpRequestCallBack(this, false, false) {
            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                int i = updateCardReqStatus(null, message.cardId, 1);
                if (i <= 0) {
                    PreferenceWrapper.put(mUserId + "_req_" + message.cardId, "1");
                    PreferenceWrapper.commit();
                }
                mStatusHash.remove(message.cardId);
                mStatusHash.put(message.cardId, STATUS_INVITE_SENDED);
            }

            @Override
            public void onFailureReceive(BaseResponse resultData) {
                if (resultData.getStatus().equals("121")) {
                    int i = updateCardReqStatus(null, message.cardId, 1);
                    if (i <= 0) {
                        PreferenceWrapper.put(mUserId + "_req_" + message.cardId, "1");
                        PreferenceWrapper.commit();
                    }
                    mStatusHash.remove(message.cardId);
                    mStatusHash.put(message.cardId, STATUS_INVITE_SENDED);
                } else {
                    mStatusHash.remove(message.cardId);
                    mStatusHash.put(message.cardId, STATUS_INVITE);
                    ToastUtil.showMessage(getApplicationContext(), resultData.getMessage());
                }
            }

            @Override
            public void onServerError(Exception error) {
                mStatusHash.remove(message.cardId);
                mStatusHash.put(message.cardId, STATUS_INVITE);
            }

            @Override
            public void onIoError(Exception error) {
                mStatusHash.remove(message.cardId);
                mStatusHash.put(message.cardId, STATUS_INVITE);
            }

            @Override
            public void onFinally() {
                mRecommendAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns a value into an SQL literal for the concatenated WHERE clauses: null becomes the
     * keyword NULL, and anything else is single-quoted with inner quotes doubled, so O'Neil
     * becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Sets reqstatus on the matching card rows and returns how many changed; callers store a
     * preference when it is 0. An empty targetId makes the match use cardid instead.
     */
    private int updateCardReqStatus(String targetId, String cardid, int req) {
        String where;
        String[] whereArgs;
        if (TextUtils.isEmpty(targetId)) {
            where = "cardid=? AND userid=?";
            whereArgs = new String[]{StringUtils.trimNull(cardid), mUserId};
        } else {
            where = "targetId=? AND userid=?";
            whereArgs = new String[]{StringUtils.trimNull(targetId), mUserId};
        }

        ContentValues values = new ContentValues();
        values.put("reqstatus", String.valueOf(req));
        return getContentResolver().update(JwProvider.CARD_CONTENT_URI, values, where, whereArgs);
    }

    /**
     * Deletes one message on the server. The activity is held weakly and the row position is fixed
     * when the task is created. customExecute checks the connection again before it starts the
     * task.
     */
    class MessageDeleteTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {

        WeakReference<Activity> mRef;
        int position;

        public MessageDeleteTask(Activity context,int position) {
            super();
            mRef = new WeakReference<>(context);
            this.position = position;
        }

        public void customExecute(HashMap<String, String> params) {
            if (!Tool.hasInternet(mRef.get())) {
                ToastUtil.showImageToast(mRef.get(), mRef.get().getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
                return;
            }
            super.execute(params);
        }

        @Override
        protected Boolean doInBackground(HashMap<String, String>... params) {
            NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_DEL_MSG_NEW, params[0], "POST", "JSON");
            boolean result = false;
            // Success needs both HTTP 200 and a response status of "0"; anything else counts as
            // failure.
            if (messageNetInterface.getStatusCode() == 200) {
                if ("0".equals(messageNetInterface.getResponseStatus())) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the activity is gone or finishing, the result is dropped and neither the list nor
            // the database is changed.
            if (mRef.get() == null || mRef.get().isFinishing()) {
                return;
            }
            if (result) {
                JwMessages.deleteMessageById(mContext, mMessageList.get(position).msg_id);
                if(mMessageList.get(position)!=null) {
                    // Invite rows, whose sourceId is "-1", keep their preference and status under
                    // cardId; other rows keep them under sourceId. Both are removed so that a
                    // message received again starts with no stored state.
                    if("-1".equals(mMessageList.get(position).sourceId)){
                        PreferenceWrapper.remove(mUserId + "_req_" + mMessageList.get(position).cardId);
                        PreferenceWrapper.commit();
                        if(mStatusHash!=null){
                            mStatusHash.remove(mMessageList.get(position).cardId);
                        }
                    }else {
                        PreferenceWrapper.remove(mUserId + "_req_" + mMessageList.get(position).sourceId);
                        PreferenceWrapper.commit();
                        if (mStatusHash != null)
                            mStatusHash.remove(mMessageList.get(position).sourceId);
                    }
                }
                mMessageList.remove(position);
                // mJwMessageNum must shrink together with mMessageList, or RecommendAdapter would
                // count the deleted row and shift every recommended-card index by one.
                mJwMessageNum--;
                if (position == 0) {
                    MessageActivity.sReadLocalInfo();
                }
                taskHandler.sendEmptyMessage(DELETE_MESSAGE);
            } else {
                ToastUtil.makeText(mContext, getString(R.string.request_failed),
                        2).show();
            }
        }
    }

    /**
     * A first pass looks for any listed card that is stored locally with store "false". When
     * updateType is true and such a card exists while the user's own card is incomplete, the
     * compile dialog is shown instead. Otherwise a worker thread sends the card ids, applies the
     * returned cards to the local store, reloads the list and posts UPDATE_CARD_SUCCESS or
     * UPDATE_CARD_FAIL.
     */
    private void updateAllCards(final boolean agreed, final boolean updateType) {
        boolean hasUnstoredCard = false;
        for (int i = 0; i < mMessageList.size(); i++) {
            JwMessage jm = mMessageList.get(i);
            Card card = Cards.queryCardByTargetId(mContext, jm.userId, jm.sourceId);
            if (card != null) {
                if (card.store.equals("false")) {
                    hasUnstoredCard = true;
                    break;
                }
            }
        }
        if (updateType && hasUnstoredCard && !Tool.isMycardComplete()) {
            Common.createGotoCompileDialog(this);
        } else {
            mUpdateDialog = ProgressDialog.show(mContext, "",
                    getString(R.string.dlg_msg_updating), true, true);
            new Thread() {
                @Override
                public void run() {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    StringBuilder sb = new StringBuilder();
                    if (mMessageList !=  null && mMessageList.size() > 0) {
                        for (int i = 0; i < mMessageList.size(); i++) {
                            JwMessage tmpJwMessage = mMessageList.get(i);
                            Card tmpCard;
                            // When updateType is true, every card id is sent and the lookup is
                            // skipped by short-circuit. Otherwise only ids whose local card is
                            // missing or not stored "false" are sent. For example, card ids 11, 12
                            // and 13 with updateType true give "11,12,13".
                            if (updateType || (tmpCard = Cards.queryCardByTargetId(mContext, tmpJwMessage.userId, tmpJwMessage.sourceId)) == null || !tmpCard.store.equals("false")) {
                                sb.append(tmpJwMessage.cardId);
                                if (i < mMessageList.size() - 1) {
                                    sb.append(",");
                                }
                            }
                        }
                    } else {
                        // An empty list sends the placeholder "-1" instead of an empty parameter.
                        sb.append("-1");
                    }

                    hashMap.put("userId", mUserId);
                    hashMap.put("apply", agreed ? "true" : "false");
                    hashMap.put("total", updateType ? "true" : "false");
                    hashMap.put("cardIds", sb.toString());
                    NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_UPDATE_ALL,
                            hashMap, "POST", "JSON");
                    if (messageNetInterface.getError() != null) {
                        taskHandler.sendEmptyMessage(UPDATE_CARD_FAIL);
                    } else {
                        int statusCode = messageNetInterface.getStatusCode();
                        if (statusCode == 200) {
                            // With updateType true, all update messages of the user are deleted;
                            // otherwise only those whose card is stored locally are deleted.
                            if (updateType) {
                                String where = "userid=" + mUserId + " and type=" + JwMessage.TYPE_CARD_UPDATE;
                                JwMessages.deleteMessage(mContext, where, null);
                            } else {
                                for (int i = 0; i < mMessageList.size(); i++) {
                                    Card card = Cards.queryCard(mContext, "userid="+mUserId+" AND targetId="+sqlLiteral(mMessageList.get(i).sourceId));
                                    if(card!=null && "true".equals(card.store)){
                                        String where = "userid=? and sourceId=? and type=" + JwMessage.TYPE_CARD_UPDATE;
                                        JwMessages.deleteMessage(mContext, where, new String[]{mUserId, mMessageList.get(i).sourceId});
                                    }
                                }
                            }
                            // Posts the string event "message_activity_update" to the default
                            // EventBus for subscribers elsewhere.
                            EventBus.getDefault().post("message_activity_update");

                            try {
                                JSONArray jsonCardsArray = new JSONArray(messageNetInterface.getCardsArray());
                                for (int i = 0; i < jsonCardsArray.length(); i++) {
                                    JSONObject jcard = (JSONObject) jsonCardsArray.opt(i);
                                    Card card = Card.obtainCardFromJSONObject(jcard, mUserId);
                                    if (card != null) {
                                        Card oldCard = Cards.queryCard(MessageDetailActivity.this, "userid=" + mUserId + " AND targetId=" + sqlLiteral(card.targetId));
                                        // For a stored local card, the server's fields are kept
                                        // but the local identity and settings (ids, image paths,
                                        // group, remark, privacy, contact link) are copied onto
                                        // it. The update flag is cleared, and the card is
                                        // re-indexed and saved. An unstored local card only gets
                                        // reqStatus "1".
                                        if (oldCard != null) {
                                            if ("true".equals(oldCard.store)) {
                                                card.setUpdate(false);
                                                card.setCardID(oldCard.getCardID());
                                                card.setImageID(oldCard.getImageID());
                                                card.setUserID(oldCard.getUserID());
                                                card.setStore(oldCard.getStore());
                                                card.setCardType(oldCard.getCardType());
                                                card.setTargetId(oldCard.getTargetId());
                                                card.setPrivacy(oldCard.getPrivacy());
                                                card.setImagePath(oldCard.getImagePath());
                                                card.setImageSmallPath(oldCard.getImageSmallPath());
                                                card.setRemark(oldCard.getRemark());
                                                card.setGroupID(oldCard.getGroupID());
                                                card.setGroupName(oldCard.getGroupName());
                                                card.setSignature(oldCard.getSignature());
                                                card.contactRawId = oldCard.contactRawId;
                                                SearchIndex.indexCardSingle(card);
                                                Cards.updateCardByCardID(MessageDetailActivity.this, card);
                                            } else {
                                                oldCard.setReqStatus("1");
                                                Cards.updateCardReqStatus(MessageDetailActivity.this, oldCard);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The list is reloaded on the worker thread and assigned before
                            // UPDATE_CARD_SUCCESS is sent, so the handler reads the new size.
                            String selection = "userid=" + mUserId + " and (type=" + JwMessage.TYPE_CARD_UPDATE + ")";
                            mMessageList = JwMessages.selectJwMessageFromArgs(mContext, null, selection, null, null);
                            sortList(mMessageList);
                            taskHandler.sendEmptyMessage(UPDATE_CARD_SUCCESS);
                        } else {
                            taskHandler.sendEmptyMessage(UPDATE_CARD_FAIL);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Replies to every listed swap request in one call, sending their message ids joined by
     * commas, or "-1" for an empty list. On HTTP 200 all swap messages of the user are deleted
     * locally and "remove_req_messages" is posted. When agreeing, each returned card is marked
     * store "true" and passed to NetMethods.handleServerCard.
     */
    private void swapCardBatch(final boolean agreed) {
        mUpdateDialog = ProgressDialog.show(mContext, "",
                getString(R.string.rev_handle), true, true);
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                StringBuilder sb = new StringBuilder();
                if (mMessageList != null && mMessageList.size() > 0) {
                    for (int i = 0; i < mMessageList.size(); i++) {
                        sb.append(mMessageList.get(i).msg_id);
                        if (i < mMessageList.size() - 1) {
                            sb.append(",");
                        }
                    }
                } else {
                    sb.append("-1");
                }

                hashMap.put("userId", mUserId);
                hashMap.put("reply", agreed ? "true" : "false");
                hashMap.put("msgIdList", sb.toString());
                hashMap.put("displayMobile", "true");
                hashMap.put("displayPhone", "true");

                NetworkCenter messageNetInterface = new NetworkCenter(UrlConstants.SWAP_CARDR_ESP_BATCH, hashMap, "POST", "JSON");
                if (messageNetInterface.getError() != null) {
                    taskHandler.sendEmptyMessage(BATCH_SWAP_FAIL);
                } else {
                    int statusCode = messageNetInterface.getStatusCode();
                    if (statusCode == 200) {
                        String where = "userid=" + mUserId + " and type=" + JwMessage.TYPE_SWAP_CARD;
                        JwMessages.deleteMessage(mContext, where, null);
                        EventBus.getDefault().post("remove_req_messages");
                        if (agreed) {
                            try {
                                JSONArray jsonCardArray = new JSONArray(messageNetInterface.getCardArray());
                                for (int i = 0; i < jsonCardArray.length(); i++) {
                                    JSONObject jcard = (JSONObject) jsonCardArray.opt(i);
                                    jcard.putOpt("store", "true");
                                    NetMethods.getInstance(mContext).handleServerCard(jcard);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is cleared on the main looper, not on this thread, and is
                        // queued before BATCH_SWAP_SUCCESS, so the handler sees it empty.
                        taskHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMessageList != null) {
                                    mMessageList.clear();
                                }
                            }
                        });
                        taskHandler.sendEmptyMessage(BATCH_SWAP_SUCCESS);
                    } else {
                        taskHandler.sendEmptyMessage(BATCH_SWAP_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Rows below mJwMessageNum are messages: each is marked read, and the update and swap screens
     * open their detail view. On the recommend screen these rows are opened by the row's own click
     * listener in RecommendAdapter. Rows further down are recommended cards, opened with request
     * code TYPE_CARD_RECOMM.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        this.mPosition = position;
        if (position < mJwMessageNum) {
            if ("0".equals(mMessageList.get(position).isread)) {
                mMessageList.get(position).isread = "1";
            }
            if (mMessageType == TYPE_UPDATE) {
                enterUpdateDetail(mMessageList.get(position));
            } else if(mMessageType == TYPE_NEARBY_SWAP) {
                enterSwapDetail(mMessageList.get(position));
            }
            return;
        }

        if(Tool.isFastDoubleClick())
        {
            return;
        }
        int mCurrentPosition;
        if (mMessageList != null) {
            // Turns the list position into a totalList index; for example, with no header views
            // and 5 messages, position 7 maps to card 2.
            mCurrentPosition = position - mListView.getHeaderViewsCount() - mMessageList.size();
        } else {
            mCurrentPosition = position - mListView.getHeaderViewsCount();
        }

        if (totalList != null
                && mCurrentPosition < totalList.size()
                && totalList.get(mCurrentPosition) != null) {
            mItemPosition = mCurrentPosition;
            RecommendCard card = totalList.get(mItemPosition);

            Card nCard = convertToCard(card);
            ChangeCardDetailActivity.startThisActivity(this, nCard, TYPE_CARD_RECOMM, Refer.NewJoinedFriendsDetailViewCtrl);

        }
    }

    private Card convertToCard(RecommendCard oCard) {
        Card nCard = new Card();

        if (null != oCard) {
            nCard.setUserID(mUserId);
            nCard.setCardID(oCard.getCardId());
            nCard.setTargetId(oCard.getUserId());
            nCard.setCompany(oCard.getCompany());
            String[] emails = oCard.getEmail();
            if (null != emails && emails.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i=0;i<emails.length;i++) {
                    if (i != emails.length-1) {
                        sb.append(emails[i]).append("@@@");
                    } else {
                        sb.append(emails[i]);
                    }
                }
                nCard.setEmail(sb.toString());
            }

            String[] mobiles = oCard.getMobile();
            if (null != mobiles && mobiles.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i=0;i<mobiles.length;i++) {
                    if (i != mobiles.length-1) {
                        sb.append(mobiles[i]).append("@@@");
                    } else {
                        sb.append(mobiles[i]);
                    }
                }
                nCard.setMobile(sb.toString());
            }
            nCard.setPosition(oCard.getTitle());

            nCard.setStore("false");
            nCard.setCardType("0");
            nCard.name = oCard.getName();
            nCard.setIsupload("1");
            nCard.setIssuccess("1");
            nCard.setPhotoRemotePath(oCard.getHeadUrl());
            nCard.setReqStatus(""+oCard.getReqStatus());
        }

        return nCard;
    }

    /**
     * Position of the last item click, set at the top of onItemClick.
     */
    private int mPosition;

    /**
     * The load-more branch adds up to three more messages from mTotMessageList. The return button
     * finishes with the last row, which after sortList is the oldest message, as the "msg" result.
     * The bulk button confirms "update all" on the update screen and "agree all" on the swap
     * screen.
     */
    @Override
    public void onClick(View v) {
        JwMessage message = null;
        switch (v.getId()) {
            case R.id.msg_user_recommend_load_more_iv:
                if (!Tool.isFastDoubleClick()) {
                    if (mJwMessageNum < mJwMessageTotNum && mJwMessageTotNum != 0) {
                        if ((mJwMessageTotNum - mJwMessageNum) > 3) {
                            // The arguments are evaluated left to right, so fromIndex is the old
                            // count and toIndex the count after adding 3. For example, with 10 in
                            // total and 5 shown, rows 5 to 7 are added and mJwMessageNum becomes
                            // 8; the next click adds 8 and 9 and sets it to 10.
                            mMessageList.addAll(mTotMessageList.subList(mJwMessageNum, mJwMessageNum += 3));
                        } else {
                            mMessageList.addAll(mTotMessageList.subList(mJwMessageNum, mJwMessageTotNum));
                            mJwMessageNum = mJwMessageTotNum;
                        }
                    }
                    mRecommendAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.recommend_btnReturn:
                Intent intent = new Intent();
                message = mMessageList != null && mMessageList.size() > 0 ? mMessageList.get(mMessageList.size() - 1) : null;
                intent.putExtra("msg", message);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btnUpdateAll:
                if (mMessageType == TYPE_UPDATE) {
                    JwAlertDialog builder = new JwAlertDialog.Builder(this)
                            .setTitle(R.string.update_all)
                            .setMessage(R.string.get_card_not_contact)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateAllCards(true, true);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    builder.show();
                }else if (mMessageType == TYPE_NEARBY_SWAP) {
                    String loginMode  = PreferenceWrapper.get("loginMode", "0");
                    // Login mode "5" is sent to LoginActivity instead of agreeing; the swap agree
                    // button in MessageAdapter makes the same check.
                    if(loginMode.equals("5"))
                    {
                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    else {
                        if(TextUtils.isEmpty(JwApplication.getMyCard().cardID)){
                            JwApplication.getMyCard().userID = mUserId;
                            Cards.queryMycard(MessageDetailActivity.this, JwApplication.getMyCard());
                        }

                        if (Tool.isMycardComplete()){
                            createConfirmateDialog(this, true);
                        } else {
                            Common.createGotoCompileDialog(this);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Does nothing if the activity is finishing. The message text is formatted with the user's
     * incomplete card fields, and confirming calls swapCardBatch with the chosen answer.
     */
    private void createConfirmateDialog(Activity currentActivity, boolean agree) {
        if (!currentActivity.isFinishing()) {
            final boolean ag = agree;
            String msg = currentActivity.getString(agree ? R.string.tip_confirm_agree : R.string.tip_confirm_ignore
                    , Common.unCompleteFields(currentActivity));
            new JwAlertDialog
                    .Builder(currentActivity)
                    .setTitle(agree ? R.string.all_allow : R.string.all_ignore)
                    .setMessage(msg)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            swapCardBatch(ag);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JwMessage message = null;
            Intent intent = new Intent();
            message = mMessageList != null && mMessageList.size() > 0 ? mMessageList.get(mMessageList.size() - 1) : null;
            intent.putExtra("msg", message);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                   final int position, long id) {
        if( mMessageType != TYPE_RECOMMEND && position >=0) {
			String[] items = {getString(R.string.deletemessage)};			
			JwAlertDialog.Builder builder = new JwAlertDialog.Builder(mContext);
		    builder.setTitle(   mMessageList.get(position).sourceName);
		    builder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which) {
		                case 0:
		                    clearMessage(position);
		                    break;
		                default:
		                    break;
		            }
		        }
		    }).create().show();
		    return true;
		}
        return false;
    }


    /**
     * Holds the views of a message row on the recommend screen. getView checks the tag's class to
     * tell these rows from recommended-card rows.
     */
    private class ViewHolderRecommend {
        public LinearLayout mParent;
        public RelativeLayout mMsgEntity;
        public HeadView userImage;
        public TextView mName;
        public TextView mCompany;
        public TextView mPosition;
        public TextView mTime; // 消息到达时间
        public TextView mContent;
        public Button mButton;
        public TextView mStatus;
        public ImageButton mLoadMoreIV; // 行底加载更多按钮
        public ProgressBar mProgressBar; // 进度条
        public RelativeLayout isRead;
        public View line;
    }

    /**
     * Answers one swap request from MessageAdapter's agree button. Server status SUCCESS and
     * status 30 both count as handled: the message is deleted locally, "remove_req_messages" is
     * posted and the row at the stored position is removed. Any other status shows the server's
     * message.
     */
    class MessageHandleTask extends AsyncTask<Bundle, Void, ResponseDataBean> {
        MessageActivity.MyJwMessage jwMessage;
        String mAction;
        int position;

        public MessageHandleTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            if (!Tool.hasInternet(mContext)) {
                ToastUtil.showImageToast(mContext, mContext.getString(R.string.network_isslow), R.drawable.toast_fail, 2);
            } else {
                // The dialog is created once and shown again through Tool.showDialog on later
                // runs.
                if (mAgreedDialog == null) {
                    mAgreedDialog = ProgressDialog.show(mContext, "", getString(R.string.rev_handle), true, true);
                } else {
                    Tool.showDialog(MessageDetailActivity.this, mAgreedDialog);
                }
            }
        }

        @Override
        protected ResponseDataBean doInBackground(Bundle... params) {
            Bundle bundle = params[0];
            jwMessage = new MessageActivity.MyJwMessage((JwMessage) bundle.getSerializable("message"));
            mAction = bundle.getString("action");
            position = bundle.getInt("position");
            String userId = bundle.getString("userid");
            String openMobile = String.valueOf(jwMessage.openMobile);
            String openPhone = String.valueOf(jwMessage.openPhone);
            String id = jwMessage.msg_id;
            // The reply is "true" only when the action equals TASK_ACTION_AGREE.
            String reply = String.valueOf(TASK_ACTION_AGREE.equals(mAction));
            return MessageRequest.ResponseSwapCard(mContext, userId, id, reply, openMobile, openPhone);
        }

        @Override
        protected void onPostExecute(ResponseDataBean result) {
            Tool.dismissDialog(MessageDetailActivity.this,mAgreedDialog);
            if (result == null) {
                ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            } else {
                FindSameCardThread.reFindCard();

                boolean isHaveAgree = result.getStatus() == 30;
                if (result.getStatus() != ResponseStatusCode.SUCCESS && !isHaveAgree) {
                    ToastUtil.showMessage(getApplicationContext(), result.getMessage());
                } else {
                    // For an ignore, the message is deleted only when a local card exists for the
                    // source, and that card's "new" flag is cleared first, with a GUI update event
                    // posted to MainActivity.
                    if (!TASK_ACTION_AGREE.equals(mAction) && !isHaveAgree) {
                        Card card = Cards.queryCardByTargetId(mContext, mUserId, jwMessage.sourceId);
                        ToastUtil.showMessage(mContext, getString(R.string.ignored));
                        if (card != null) {
                            if ("1".equals(card.getIsnew())) {
                                card.setIsnew("0");
                                Cards.updateCardNewState(mContext, card.getCardID(), mUserId, "" + card.getSync(), "0");
                                EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                            }
                            JwMessages.deleteMessage(mContext, "id=?", new String[]{jwMessage.msg_id});
                            EventBus.getDefault().post("remove_req_messages");
                        }
                    } else {
                        JwMessages.deleteMessage(mContext, "id=?", new String[]{jwMessage.msg_id});
                        EventBus.getDefault().post("remove_req_messages");
                        ToastUtil.showMessage(mContext, getString(R.string.ignored_y));
                    }
                    if(mMessageList.size()!=0) {
                        mMessageList.remove(position);
                    }

                    mMessageAdapter.notifyDataSetChanged();

                    // Once the list shows no rows, the bulk button is disabled, greyed and hidden.
                    if(mListView.getCount() ==0){
                        updateAll.setEnabled(false);
                        if (!updateAll.isEnabled()) {
                            updateAll.setTextColor(getResources().
                                    getColor(R.color.button_text_no_enable));
                        }
                        updateAll.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }

    }



    /**
     * Adapter for the update and swap screens; one row for each entry of mMessageList, using the
     * shared MessageActivity.ViewHolder and the item_chatlist layout.
     */
    private class MessageAdapter extends BaseAdapter {

        WeakReference<LayoutInflater> mRef;

        public MessageAdapter(Context context) {
            mRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be set before any data is loaded.
            return mMessageList == null ? 0 : mMessageList.size();

        }

        @Override
        public Object getItem(int position) {
            return mMessageList == null || position > mMessageList.size() - 1 ? null : mMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            MessageActivity.ViewHolder holder = null;
            if (convertView == null) {
                holder = new MessageActivity.ViewHolder();
                convertView = mRef.get().inflate(R.layout.item_chatlist, null);
                holder.userImage = (HeadView) convertView.findViewById(R.id.user_image);
                holder.mName = (TextView) convertView.findViewById(R.id.item_username);
                holder.mContent = (TextView) convertView.findViewById(R.id.chat_content);
                holder.mTime = (TextView) convertView.findViewById(R.id.rectime);
                holder.mCount = (TextView) convertView.findViewById(R.id.msg_count);
                holder.mCountMore = (TextView) convertView.findViewById(R.id.msg_count_more);
                holder.isread = (RelativeLayout) convertView.findViewById(R.id.chatItem);
                holder.agreedIV = convertView.findViewById(R.id.agreed_btn);

                holder.mPosition = (TextView) convertView.findViewById(R.id.item_position);
                holder.mCompany = (TextView) convertView.findViewById(R.id.item_company);
                holder.mDistance = (TextView) convertView.findViewById(R.id.distance);
                holder.mUpdateCardTextView = (TextView)convertView.findViewById(R.id.updateTime);
                holder.mUpdateCardTimeLayout = convertView.findViewById(R.id.updateTimeLayout);
                holder.line = convertView.findViewById(R.id.line);

                convertView.setTag(holder);

            } else {
                holder = (MessageActivity.ViewHolder) convertView.getTag();
            }

            if(mMessageList!=null && mMessageList.size()>position) {
                final JwMessage message = mMessageList.get(position);
                // A sourceId of "0" gets a fixed avatar instead of a photo loaded from
                // sourcePhoto.
                if("0".equals(message.sourceId)){
                    holder.userImage.setImageResource(R.drawable.jwxms_headview);
                } else {
                    holder.userImage.setHeadImage(message.sourcePhoto, message.sourceName, 55, 55);
                }

                // Only swap-request rows show the distance and the agree button. The button
                // captures this row's position and message, which MessageHandleTask later uses to
                // remove the row.
                if(JwMessage.TYPE_SWAP_CARD.equals(message.type)) {
                    if(!TextUtils.isEmpty(message.distance)){
                        holder.mDistance.setText(message.distance);
                        holder.mDistance.setVisibility(View.VISIBLE);
                    }else {
                        holder.mDistance.setVisibility(View.GONE);
                    }
                    holder.agreedIV.setVisibility(View.VISIBLE);

                    // 同意按钮事件响应
                    holder.agreedIV.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View arg0) {
                                                              String loginMode = PreferenceWrapper.get("loginMode", "0");
                                                              if (loginMode.equals("5")) {
                                                                  Intent intent = new Intent(MessageDetailActivity.this, LoginActivity.class);
                                                                  startActivity(intent);
                                                              } else if (!Tool.isMycardComplete()) {
                                                                  Common.createGotoCompileDialog(mInstance);
                                                              } else {
                                                                  Bundle params = new Bundle();
                                                                  params.putInt("position", position);
                                                                  params.putString("userid", mUserId);
                                                                  params.putSerializable("message", message);
                                                                  params.putString("action", TASK_ACTION_AGREE);

                                                                  new MessageHandleTask().execute(params);
                                                              }
                                                          }
                                                      }
                    );
                }else {
                    holder.agreedIV.setVisibility(View.GONE);
                }


                holder.mCount.setVisibility(View.GONE);
                holder.mCountMore.setVisibility(View.GONE);
                holder.mName.setText(message.sourceName);
                // On the update screen the date is shown in the separate update-time view set
                // below, not in mTime.
                if (mMessageType != TYPE_UPDATE) {
                    holder.mTime.setText(MessageActivity.parseMessageDate(mContext, Long.parseLong(message.dateline)));
                }
                if(!TextUtils.isEmpty(message.sourceTitle) && !TextUtils.isEmpty(message.sourceCompany)){
                    // Title and company can hold several values joined by "@@@"; only the first is
                    // shown, so "A@@@B" shows "A".
                    String[] title = message.sourceTitle.split("@@@", 2);
                    String[] company = message.sourceCompany.split("@@@", 2);
                    holder.mContent.setVisibility(View.GONE);
                    boolean isUpdate = mMessageType == TYPE_UPDATE;
                    int visible = (isUpdate?View.GONE:View.VISIBLE);
                    holder.mPosition.setVisibility(visible);
                    holder.mCompany.setVisibility(visible);
                    if(!isUpdate) {
                        holder.mPosition.setText(title[0]);
                        holder.mCompany.setText(company[0]);
                    }else{
                        holder.mUpdateCardTimeLayout.setVisibility(View.VISIBLE);
                        holder.mUpdateCardTextView.setText(MessageActivity.parseMessageDate(mContext, Long.parseLong(message.dateline)));
                    }
                }else if(TextUtils.isEmpty(message.sourceTitle) && TextUtils.isEmpty(message.sourceCompany)){
                    holder.mContent.setVisibility(View.VISIBLE);
                    holder.mPosition.setVisibility(View.GONE);
                    holder.mCompany.setVisibility(View.GONE);
                    holder.mContent.setSingleLine(true);
                    holder.mContent.setText("");
                }else if(!TextUtils.isEmpty(message.sourceTitle)){
                    holder.mContent.setVisibility(View.GONE);
                    String[] title = message.sourceTitle.split("@@@", 2);
                    holder.mPosition.setVisibility(View.VISIBLE);
                    holder.mPosition.setText(title[0]);
                    holder.mCompany.setVisibility(View.GONE);
                }else {
                    String[] company = message.sourceCompany.split("@@@", 2);
                    holder.mContent.setVisibility(View.GONE);
                    holder.mPosition.setVisibility(View.GONE);
                    holder.mCompany.setVisibility(View.VISIBLE);
                    holder.mCompany.setText(company[0]);
                }
            }


            // The last row hides its separator line.
            if (mMessageList.size()-1 == position) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Adapter for the recommend screen. Positions below mJwMessageNum are messages and the rest
     * are recommended cards; for example, with 4 messages and 10 cards the count is 14 and
     * position 6 is totalList[2]. getView draws view type 1 as a message row and type 2 as a
     * recommended card.
     */
    private class RecommendAdapter extends BaseAdapter implements View.OnClickListener {

        WeakReference<LayoutInflater> mRef;

        public RecommendAdapter(Context context) {
            mRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            if (mJwMessageNum == 0 && totalList.size() == 0)
                return 0;
            return mJwMessageNum == 0 ? totalList.size() : (mJwMessageNum + totalList.size());
        }

        @Override
        public Object getItem(int position) {
            // When mMessageList is null the card index is the position itself; otherwise the
            // message count is subtracted.
            return position <mJwMessageNum && mJwMessageNum != 0 ? mMessageList.get(position) :
                    (totalList.size()==0 ? null : (mMessageList==null ? totalList.get(position): totalList.get(position-mJwMessageNum)));
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's own message_type. getViewTypeCount is not overridden, so
            // a recycled view can come from the other layout, and getView checks the tag's class
            // before reusing it.
            return position<mJwMessageNum && mJwMessageNum != 0
                    ? mMessageList.get(position).getMessage_type()
                    :(totalList.size()==0 ? super.getItemViewType(position)
                    :(mJwMessageNum==0 ? totalList.get(position).getMessage_type():
                    totalList.get(position - mJwMessageNum).getMessage_type()));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if (getItemViewType(position) == 1) {
                final JwMessage message = mMessageList.get(position);
                ViewHolderRecommend holder = null;
                // A recycled view tagged RecommViewHolder belongs to the card layout, so the
                // message layout is inflated again.
                if (convertView == null || (convertView.getTag() instanceof RecommViewHolder)) {
                    holder = new ViewHolderRecommend();
                    convertView = mRef.get().inflate(R.layout.message_user_recommend, null);
                    holder.mParent = (LinearLayout) convertView.findViewById(R.id.ll_item);
                    holder.mParent.setOnClickListener(this);
                    holder.mMsgEntity = (RelativeLayout) convertView.findViewById(R.id.message_entity);
                    holder.userImage = (HeadView) convertView.findViewById(R.id.avatar);
                    holder.mName = (TextView) convertView.findViewById(R.id.name);
                    holder.mName.getPaint().setFakeBoldText(true);
                    holder.mCompany = (TextView) convertView.findViewById(R.id.title_and_company);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.title_and_position);
                    holder.mTime = (TextView) convertView.findViewById(R.id.message_time);
                    holder.mContent = (TextView) convertView.findViewById(R.id.message_content);
                    holder.mButton = (Button) convertView.findViewById(R.id.btn_add_to_contact);
                    holder.mButton.setOnClickListener(this);
                    holder.mStatus = (TextView) convertView.findViewById(R.id.status);
                    holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                    holder.isRead = (RelativeLayout) convertView.findViewById(R.id.message_entity);
                    holder.mLoadMoreIV = (ImageButton) convertView.findViewById(R.id.msg_user_recommend_load_more_iv);
                    holder.line = convertView.findViewById(R.id.line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderRecommend) convertView.getTag();
                }
                holder.mLoadMoreIV.setVisibility(View.GONE);
                // Sources without an account (sourceId "-1") get the add-group icon instead of a
                // photo.
                if ("-1".equals(message.sourceId)) {
                    holder.userImage.setImageResource(R.drawable.addgroup_item_icon);
                } else {
                    holder.userImage.setHeadImage(message.sourcePhoto, message.sourceName, 55, 55);
                }
                holder.mName.setText(message.sourceName);
                holder.mTime.setText(MessageActivity.parseDate(mContext, Long.parseLong(message.dateline)));
                if (!TextUtils.isEmpty(message.sourceTitle) && !TextUtils.isEmpty(message.sourceCompany)) {
                    String[] title = message.sourceTitle.split("@@@", 2);
                    String[] company = message.sourceCompany.split("@@@", 2);
                    holder.mPosition.setText(title[0]);
                    holder.mCompany.setText(company[0]);
                } else if (!TextUtils.isEmpty(message.sourceTitle) || !TextUtils.isEmpty(message.sourceCompany)) {
                    if(!TextUtils.isEmpty(message.sourceTitle)){
                        String[] title = message.sourceTitle.split("@@@", 2);
                        holder.mCompany.setText(title[0]);
                    }else {
                        String[] company = message.sourceCompany.split("@@@", 2);
                        holder.mCompany.setText(company[0]);
                    }
                } else {
                    holder.mCompany.setText("");
                }

                // The icon and text before the content depend on the message type; any type other
                // than the two checked gets the "has your contact" pair.
                Drawable drawable = null;
                if (JwMessage.TYPE_IN_MY_CONTACT.equals(message.type)) {
                    drawable = getResources().getDrawable(
                            R.drawable.zainidetongxunlu);
                    holder.mContent.setText(R.string.ta_in_coll);
                } else if (JwMessage.TYPE_HAS_YOUR_CARD.equals(message.type)) {
                    drawable = getResources().getDrawable(
                            R.drawable.younimingpian);
                    holder.mContent.setText(R.string.ta_has_your_business);
                } else {
                    drawable = getResources().getDrawable(
                            R.drawable.younidelianxifangshi);
                    holder.mContent.setText(R.string.ta_has_your_contact);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.mContent.setCompoundDrawables(drawable, null,null, null);
                if (mMessageType == TYPE_RECOMMEND) {
                    holder.mContent.setVisibility(View.VISIBLE);

                    // The button state is read from mStatusHash under cardId for invite rows and
                    // under sourceId for registered sources; rows with no entry skip the switch.
                    if("-1".equals(message.sourceId)) {
                        if(mStatusHash!=null && mStatusHash.get(message.cardId)!=null) {
                            switch (mStatusHash.get(message.cardId)) {
                                case STATUS_INVITE:
                                    holder.mButton.setEnabled(true);
                                    holder.mButton.setVisibility(View.VISIBLE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mButton.setText(R.string.inviteentry);
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    break;
                                case STATUS_INVITE_SENDED:
                                    holder.mButton.setEnabled(false);
                                    holder.mButton.setVisibility(View.VISIBLE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mButton.setText(R.string.status_invite_sended);
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    break;
                                case STATUS_SENDING:
                                    holder.mButton.setVisibility(View.GONE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mProgressBar.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    holder.mButton.setEnabled(true);
                                    holder.mButton.setVisibility(View.VISIBLE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mButton.setText(R.string.inviteentry);
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    } else {
                        if(mStatusHash!=null && mStatusHash.get(message.sourceId)!=null) {

                            switch (mStatusHash.get(message.sourceId)) {
                                case STATUS_REQ_SENDED:
                                    holder.mButton.setVisibility(View.VISIBLE);
                                    holder.mButton.setEnabled(false);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mButton.setText(R.string.sended);
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    break;
                                case STATUS_CONTACT:
                                    holder.mButton.setVisibility(View.VISIBLE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mButton.setEnabled(false);
                                    holder.mButton.setText(R.string.status_contacted);
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    break;
                                case STATUS_ADD_CONTACT:
                                    holder.mButton.setEnabled(true);
                                    holder.mButton.setVisibility(View.VISIBLE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mButton.setText(R.string.card_exchange);
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    break;
                                case STATUS_SENDING:
                                    holder.mButton.setVisibility(View.GONE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mProgressBar.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    holder.mButton.setEnabled(true);
                                    holder.mButton.setVisibility(View.VISIBLE);
                                    holder.mStatus.setVisibility(View.GONE);
                                    holder.mButton.setText(R.string.card_exchange);
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                } else if(mMessageType == TYPE_UPDATE){
                    holder.mContent.setVisibility(View.GONE);
                    holder.mButton.setVisibility(View.GONE);
                    holder.mProgressBar.setVisibility(View.GONE);
                }

                // Listeners are set again on every bind so that they capture this row's position
                // and message rather than those of the row the view last showed.
                holder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendRequest(position, message);
                    }
                });

                holder.mMsgEntity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is marked read in memory before the detail screen opens.
                        if ("0".equals(mMessageList.get(position).isread)) {
                            mMessageList.get(position).isread = "1";
                        }


                        if(mMessageType==TYPE_RECOMMEND){
                            enterRecommendDetail(message);
                        }else if(mMessageType == TYPE_UPDATE){
                            enterUpdateDetail(message);
                        }
                    }
                });

                holder.mMsgEntity.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(position >= 0) {
                            String[] items = {getString(R.string.deletemessage)};
                            JwAlertDialog.Builder builder = new JwAlertDialog.Builder(mContext);
                            builder.setTitle(mMessageList.get(position).sourceName);
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            clearMessage(position);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).create().show();
                        }
                        return true;
                    }
                });
                if (mMessageList.size()-1 == position) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                view = convertView;
            } else if (getItemViewType(position) == 2) {
                final RecommendCard card = (RecommendCard) getItem(position);
                RecommViewHolder holderRec = null;
                if (convertView == null || (convertView != null && (convertView.getTag() instanceof ViewHolderRecommend))) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_recommend, null);
                    holderRec = new RecommViewHolder();
                    bindView(convertView, holderRec);
                    convertView.setTag(holderRec);
                } else {
                    holderRec = (RecommViewHolder) convertView.getTag();
                }
                initCommonView(holderRec, card, position);
                view = convertView;
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }

        /**
         * Checks the position, login mode "5", a complete own card and the connection, in that
         * order. It then sets the row to STATUS_SENDING and sends a swap for registered sources or
         * an invite when sourceId is "-1".
         */
        private void sendRequest(int position, JwMessage message) {
            if (position < 0 || position >= mMessageList.size()) {
                return;
            }
            String loginMode = PreferenceWrapper.get("loginMode", "0");
            if (loginMode.equals("5")) {
                Intent loginIntent = new Intent(MessageDetailActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            } else if (!Tool.isMycardComplete()) {
                Common.createGotoCompileDialog(MessageDetailActivity.this);
            } else if (!Tool.hasInternet(getApplicationContext())) {
                ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            } else {
                if(mMessageList.get(position)!=null) {
                    if("-1".equals(message.sourceId)) {
                        mStatusHash.remove(message.cardId);
                        mStatusHash.put(message.cardId, STATUS_SENDING);
                    } else {
                        mStatusHash.remove(message.sourceId);
                        mStatusHash.put(message.sourceId, STATUS_SENDING);
                    }

                    if (!"-1".equals(mMessageList.get(position).sourceId)) { //对方是注册用户，发送交换名片请求
                        handleSwapCardAction(mMessageList.get(position));
                    } else { //对方没有名片，UI更改为已邀请
                        handleInviteAction(mMessageList.get(position));
                    }
                }
            }
        }

    }

    /**
     * Finds the views of the item_recommend layout and stores them in the holder; getView calls it
     * once per inflated card view.
     */
    protected void bindView(View convertView, RecommViewHolder holderRec) {
        holderRec.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
        holderRec.nameView = (TextView) convertView.findViewById(R.id.name);
        holderRec.tvCompany = (TextView) convertView.findViewById(R.id.title_and_company);
        holderRec.pb = (ProgressBar) convertView.findViewById(R.id.progressbar);
        holderRec.btnAdd = (Button) convertView.findViewById(R.id.btn_add_to_contact);
        holderRec.tvStr = (TextView) convertView.findViewById(R.id.item_recommed_tv);
    }

    protected class RecommViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView tvCompany;
        TextView tvStatus;
        Button btnAdd;
        TextView tvStr;
        ProgressBar pb;
    }

    /**
     * Binds one recommended card. reqStatus 1 shows a disabled "sent" button, and the section
     * label shows only on the first card row (position equal to mJwMessageNum). The click handler
     * turns the list position back into a totalList index before calling makeRequest.
     */
    protected void initCommonView(RecommViewHolder holder, final RecommendCard data, final int position) {
        if (1 == data.getReqStatus()) {
            holder.btnAdd.setText(R.string.sended);
            holder.btnAdd.setEnabled(false);
        } else {
            holder.btnAdd.setText(R.string.card_exchange);
            holder.btnAdd.setEnabled(true);
        }

        if(position-mJwMessageNum == 0){
            holder.tvStr.setVisibility(View.VISIBLE);
        }else {
            holder.tvStr.setVisibility(View.GONE);
        }

        holder.btnAdd.setTag(data);
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }

                if(!Tool.isMycardComplete()){
                    showCardStateDialog();
                }else {
                    mCardPosition = position - mJwMessageNum;
                    makeRequest(mCardPosition, (RecommendCard) v.getTag(), holder.pb, holder.btnAdd);
                }
            }
        });

        // isAdding is set by makeRequest and cleared by changeView or unChangeView, so the
        // progress bar still shows when the row is redrawn during a request.
        if (data.isAdding()) {
            holder.pb.setVisibility(View.VISIBLE);
        } else {
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.pb.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(data.getHeadUrl(), holder.avatarView, ImageLoadConfigFactory.AVATAR);
        holder.nameView.setText(data.getName());

        String companyName = "";
        String title = "";

        if (!TextUtils.isEmpty(data.getCompany())) {
            String[] companys = Tool.split("@@@", data.getCompany());

            companyName = companys.length > 0 ? companys[0] : "";
        }

        if (!TextUtils.isEmpty(data.getTitle())) {
            String[] titles = Tool.split("@@@", data.getTitle());
            title =titles.length > 0 ? titles[0] : "";
        }
        // Shows the first title and first company joined by "|"; for example, title "Sales@@@Ops"
        // and company "North" give "Sales|North", and missing values leave an empty side.
        holder.tvCompany.setText(title+"|"+companyName);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && mRecommendAdapter != null
                && !mLoading
                && mVisibleLastIndex == mRecommendAdapter.getCount() - 1){
        }else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && mCurrentPage >= mTotalPage
                && view.getLastVisiblePosition() == view.getCount() - 1){
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last visible data row, with header views not counted.
        mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1 - mListView.getHeaderViewsCount();
    }

    /**
     * The positive button only closes the dialog; the negative one opens
     * PerfectInformationActivity to complete the card. Touching outside does not close it.
     */
    private void showCardStateDialog() {
        JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.msg_detail_dialog_title));
        builder.setMessage(getString(R.string.msg_detail_dialog_msg));
        builder.setPositiveButton(getString(R.string.cancel),null);
        builder.setNegativeButton(getString(R.string.fixcard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PerfectInformationActivity.open(MessageDetailActivity.this);
            }
        });
        JwAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Tool.showDialog(MessageDetailActivity.this, dialog);
    }

    /**
     * Asks for the first page of 25 recommended cards with an empty start id. A page that is not
     * empty replaces totalList, sets each card's type to RECOMMTYPE so RecommendAdapter draws it
     * as a card row, and keeps the last card id as the cursor. The progress dialog is dismissed on
     * success and on every failure callback.
     */
    protected void loadData() {
        HttpServiceHelper.cardRecommend(getApplicationContext(), mUserId, "", 1, 25,
                new HttpRequestCallBack(getApplicationContext(), false,
                        false) {
                    @Override
                    public void onSuccessReceive(BaseResponse resultData) {
                        mTotalPage = 4;
                        List<RecommendCard> list = null;
                        if (resultData != null
                                && resultData instanceof RecommendCardResponse
                                && ((RecommendCardResponse) resultData).getData() != null) {
                            list = ((RecommendCardResponse) resultData).getData().getList();
                        }
                        if (list != null && list.size() > 0) {
                            for(RecommendCard card: list) {
                                card.setMessage_type(MessageType.RECOMMTYPE);
                            }
                            totalList.clear();
                            totalList.addAll(list);
                            RecommendCard card = list.get(list.size() - 1);
                            if(card!=null) {
                                mStartCardId = card.getCardId();
                            }
                        }

                        mRecommendAdapter.notifyDataSetChanged();

                        Tool.dismissDialog(MessageDetailActivity.this, mDialog);
                    }

                    @Override
                    public void onFailureReceive(BaseResponse resultData) {
                        super.onFailureReceive(resultData);
                        Tool.dismissDialog(MessageDetailActivity.this, mDialog);
                    }

                    @Override
                    public void onIoError(Exception error) {
                        super.onIoError(error);
                        Tool.dismissDialog(MessageDetailActivity.this, mDialog);
                    }

                    @Override
                    public void onNetWorkInvalid() {
                        super.onNetWorkInvalid();
                        Tool.dismissDialog(MessageDetailActivity.this, mDialog);
                    }

                    @Override
                    public void onServerError(Exception error) {
                        super.onServerError(error);
                        Tool.dismissDialog(MessageDetailActivity.this, mDialog);
                    }

                });
    }

    protected void loadMore(int page) {
        // Pages above 4 are ignored, matching the mTotalPage value set by the callbacks.
        if (page > 4)
            return;
        mFooterView.setVisibility(View.VISIBLE);
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mListView.getBottom());
            }
        });
        // Sends mStartCardId as the cursor. A page that is not empty is appended and moves the
        // cursor and mCurrentPage on. Every outcome clears mLoading and hides the footer.
        HttpServiceHelper.cardRecommend(getApplicationContext(), mUserId, mStartCardId, page, 25,
                new HttpRequestCallBack(getApplicationContext(), false,
                        false) {
                    @Override
                    public void onSuccessReceive(BaseResponse resultData) {
                        mTotalPage = 4;
                        List<RecommendCard> list = null;
                        if (resultData != null
                                && resultData instanceof RecommendCardResponse
                                && ((RecommendCardResponse) resultData).getData() != null) {
                            list = ((RecommendCardResponse) resultData).getData().getList();
                        }
                        if (list != null && list.size() > 0) {
                            for(RecommendCard card: list) {
                                card.setMessage_type(MessageType.RECOMMTYPE);
                            }
                            totalList.addAll(list);
                            RecommendCard card = list.get(list.size() - 1);
                            if(card!=null) {
                                mStartCardId = card.getCardId();
                            }
                            mCurrentPage++;
                        }

                        mLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        mRecommendAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onServerError(Exception error) {
                        mLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        super.onServerError(error);
                    }

                    @Override
                    public void onNetWorkInvalid() {
                        mLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        super.onNetWorkInvalid();
                    }

                    @Override
                    public void onFailureReceive(BaseResponse resultData) {
                        mLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        super.onFailureReceive(resultData);
                    }

                    @Override
                    public void onIoError(Exception error) {
                        mLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        super.onIoError(error);
                    }

                });
    }

    /**
     * Sends a swap request for one recommended card. The card is marked as adding and its button
     * swapped for a progress bar. Success and status "121" mark it sent through changeView; other
     * outcomes restore the button through unChangeView and show a toast.
     */
    protected void makeRequest(final int position, RecommendCard card, final ProgressBar pb, final View btn) {
        if (Tool.hasInternet(getApplicationContext())) {
            try {
                card.setAdding(true);
                pb.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
                HttpServiceHelper.doSwapCard(getApplicationContext(), mUserId, card.getUserId(), card.getCardId(),
                        true, true, Refer.NewJoinedFriendsViewCtrl,"", null,
                        new HttpRequestCallBack(getApplicationContext(), false, false) {
                    @Override
                    public void onSuccessReceive(BaseResponse resultData) {
                        changeView(position);
                    }

                    @Override
                    public void onFailureReceive(BaseResponse resultData) {
                        if (resultData.getStatus().equals("121")) {
                            changeView(position);
                        } else {
                            unChangeView(position);
                            Toast.makeText(getApplicationContext(), resultData.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onIoError(Exception error) {
                        unChangeView(position);
                        Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onIoError(error);
                    }

                    @Override
                    public void onNetWorkInvalid() {
                        unChangeView(position);
                        Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onNetWorkInvalid();
                    }

                    @Override
                    public void onServerError(Exception error) {
                        unChangeView(position);
                        Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onServerError(error);
                    }

                });
            } catch (Exception e) {
                pb.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as makeRequest, except that the refer argument sent with the swap request is
     * empty.
     */
    protected void makeAgreedRequest(final int position, RecommendCard card,
                              final ProgressBar pb,final View btn){
        if (Tool.hasInternet(getApplicationContext()))
        {
            try
            {
                card.setAdding(true);
                pb.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
                HttpServiceHelper.doSwapCard(getApplicationContext(), mUserId, card.getUserId(), card.getCardId()
                        , true, true, "","", null, new HttpRequestCallBack(getApplicationContext(), false, false) {
                    @Override
                    public void onSuccessReceive(BaseResponse resultData) {
                        changeView(position);
                    }

                    @Override
                    public void onFailureReceive(BaseResponse resultData) {
                        if (resultData.getStatus().equals("121")) {
                            changeView(position);
                        } else {
                            unChangeView(position);
                            Toast.makeText(getApplicationContext(), resultData.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onIoError(Exception error) {
                        unChangeView(position);
                        Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onIoError(error);
                    }

                    @Override
                    public void onNetWorkInvalid() {
                        unChangeView(position);
                        Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onNetWorkInvalid();
                    }

                    @Override
                    public void onServerError(Exception error) {
                        unChangeView(position);
                        Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow),
                                Toast.LENGTH_SHORT).show();
                        super.onServerError(error);
                    }
                });
            }
            catch (Exception e)
            {
                pb.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the adding flag so the next bind shows the button again; the position is a totalList
     * index, not a list position.
     */
    protected void unChangeView(int position) {
        totalList.get(position).setAdding(false);
        mRecommendAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the card as sent, which the next bind shows as a disabled "sent" button, and shows a
     * toast that the request was sent.
     */
    protected void changeView(final int position) {
        ToastUtil.showMessage(getApplicationContext(),getString(R.string.toast_request_sent));
        totalList.get(position).setAdding(false);
        totalList.get(position).setReqStatus(1);
        mRecommendAdapter.notifyDataSetChanged();
    }

    /**
     * Button handler for the card-not-found dialog: it deletes the message by id and reloads the
     * update list so the row disappears.
     */
    private class NotFoundMessageListener implements DialogInterface.OnClickListener {

        private String messageid;

        NotFoundMessageListener(String messageid) {
            this.messageid = messageid;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            JwMessages.deleteMessageById(MessageDetailActivity.this, messageid);
            initUpdateMessage();
        }
    }
}
