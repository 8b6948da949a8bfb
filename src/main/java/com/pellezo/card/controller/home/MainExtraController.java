/*
 * Runs the home screen's header bar and "my card" header of the card list. onCreate wires the
 * click targets, the update check, the popup windows and a network listener. initHeaderView must
 * then bind the header views before onResume, because getMyCard's result handler and changeGroup
 * write into them. getSwapData starts GetSwapCardAsyncTask, which fetches a shared card by code,
 * stores or merges it in the local database via saveCardToDataBase, and hands the new card's id
 * and indexes to MainActivity through static fields and an EventBus message. Several fields are
 * shared between the background tasks and the click handlers.
 */
package com.pellezo.card.controller.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.ChatActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.home.AddCardTypeChooseActivity;
import com.pellezo.card.activity.home.BatchCardActivity;
import com.pellezo.card.activity.home.SearchCardActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.own.MyQRCodeActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.dialog.CardSortFloatWindow;
import com.pellezo.card.dialog.ForceUpdateDialog;
import com.pellezo.card.dialog.MainRightMenuFunctionFloatWindow;
import com.pellezo.card.dialog.ShareFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.network.CardService;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.ActivityLifecycleUtil;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.cardmj.weixin.WeChat;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.NetworkConnectChangedReceiver;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 首页的一些功能例如启动搜索页面、二维码扫描、显示分享名片wondows等
 */

public class MainExtraController extends YNController implements View.OnClickListener {

    /**
     * Sort popup; setSortOnCheckListener forwards the caller's listener to it, so it must be built
     * in onCreate before that call.
     */
    private CardSortFloatWindow mCardSortFloatWindow;

    private View mDealCardView;//我的交易片控件
    private View mMyCardView; //我的名片
    private TextView mGroupCardNumTextView;//组里面的名片数量
    private TextView mMyCardNameView;//我的名片名称


    /**
     * Loaded off the main thread by getMyCard and read by the header click and share handlers;
     * stays null until the first load finishes.
     */
    private Card mMyCard;
    /**
     * Created in GetSwapCardAsyncTask.onPreExecute and dismissed in its onPostExecute, so a second
     * overlapping task replaces the reference to the first dialog.
     */
    private ProgressDialog progressDialog;
    private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver;
    private ShareFloatWindow mShareFloatWindow;

    private MainRightMenuFunctionFloatWindow mRightMenuFunctionFloatWindow;

    private View mSmallRedView;
    private View mLargerRedView;

    /**
     * True from the start of getMyCard until its onPostExecute; OnMyCardListener refuses clicks
     * while it is set, so they never act on a half-loaded mMyCard.
     */
    private boolean mIsReadCard = false;

    private View mHaveView;
    private View mCreateView;

    /**
     * Group id last seen by changeGroup; its empty start value matches an empty
     * GroupManageActivity.SELECT_GROUP_ID, so the first call then changes nothing.
     */
    private String mHaveSelectGroupId = "";
    private ViewHolder mViewHolder;

    /**
     * Supplied by the screen through setGroupCount; zero blocks the batch action in onClick.
     */
    private int mGroupCount = 0;

    public MainExtraController(YNCommonActivity activity) {
        super(activity);
        // mMethodObj is inherited from YNController and is pointed at this controller.
        mMethodObj = this;
    }

    public void onCreate() {
        SaveToContactsHelper.init();
        // Asks for the version check; the JSON reply is handled in onUpdateSuccess.
        sendMessage(R.array.jw_update_version);
        mShareFloatWindow = new ShareFloatWindow(mActivity);
        mRightMenuFunctionFloatWindow = new MainRightMenuFunctionFloatWindow(this, (MainActivity) mActivity);
        // Closing the right-hand menu also hides the mask that onClick shows before opening it,
        // keeping the two paired.
        mRightMenuFunctionFloatWindow.setOnDismissionListener(new FloatWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                NavigatTabActivity.closeMaskView();
            }
        });
        mCardSortFloatWindow = new CardSortFloatWindow(mActivity);
        // Each id in this list must exist in the activity layout, or addListener's findViewById
        // returns null and the listener call throws.
        addListener(R.id.addCard, R.id.smallAddCard, R.id.group, R.id.smallGroup,
                R.id.batch, R.id.smallBatch, R.id.smallSearch, R.id.search, R.id.sao,
                R.id.moreOperation, R.id.smallMoreOperation, R.id.smallSortType, R.id.sortType, R.id.jwxms);

        // Both toolbars contain a child with the same id, so each lookup is scoped to its own
        // parent to reach both red points.
        mSmallRedView = findViewById(R.id.smallMoreOperation).findViewById(R.id.sameCardRedPoint);
        mLargerRedView = findViewById(R.id.moreOperation).findViewById(R.id.sameCardRedPoint);

        mNetworkConnectChangedReceiver = NetworkConnectChangedReceiver.instance(mActivity);
        mNetworkConnectChangedReceiver.setOnNetworkListener(new NetworkConnectChangedReceiver.OnNetworkListener() {
            @Override
            public void onNetwork(int statue) {
                // Any nonzero network state restarts the message refresh; zero logs the socket
                // out.
                if (statue != 0) {
                    MessageService.openRefresh(mActivity);
                } else {
                    new SocketController().logout();
                }
            }
        });
    }


    private void addListener(int... clickIds) {
        for (int clickId : clickIds) {
            findViewById(clickId).setOnClickListener(this);
        }
    }

    public void setGroupCount(int groupSize) {
        mGroupCount = groupSize;
    }

    public void setSortOnCheckListener(CardSortFloatWindow.OnCheckListener listener) {
        mCardSortFloatWindow.setCheckListener(listener);
    }

    /**
     * Sets both red points together so the large and small toolbars always agree.
     */
    public void setHeadViewSameFoundCardViewVisible(int visible) {
        mLargerRedView.setVisibility(visible);
        mSmallRedView.setVisibility(visible);
    }

    public void onUpdateSuccess(String text) {
        JSON json = new JSON(text);
        ForceUpdateDialog updateDialog = null;
        // Only types 1 and 2 show a dialog, and only type 2 passes true as the last argument; any
        // other type, or a missing key, shows nothing.
        int type = json.getInt("type");
        if (type == 1 || type == 2) {
            String message = json.getString("text");
            String title = json.getString("title");
            updateDialog = new ForceUpdateDialog(mActivity, title, message, type == 2);
            updateDialog.show();
        }
    }


    public void onResume() {
        // The header views used here are bound in initHeaderView, which must run first.
        getMyCard();
        changeGroup();
        Images.setDealCardImage(mActivity, mDealCardView);
    }

    private void changeGroup() {
        // Acts only when the selected group differs from the one recorded at the previous call;
        // the id is recorded afterwards either way.
        if (!GroupManageActivity.SELECT_GROUP_ID.equals(mHaveSelectGroupId)) {
            if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                setHeaderViewVisible(View.VISIBLE);
            } else {
                setHeaderViewVisible(View.VISIBLE);
            }
        }
        mHaveSelectGroupId = GroupManageActivity.SELECT_GROUP_ID;
    }

    /**
     * For example a count of 12 shows "全部名片 (12张)"; with no view bound yet the call does nothing.
     */
    public void setGroupInfo(int groupCardCount) {
        if (mGroupCardNumTextView != null) {
            String groupCardNum = "全部名片 (" + groupCardCount + "张)";
            mGroupCardNumTextView.setText(groupCardNum);
            // Light grey background when no group is selected (all cards), white when a group
            // filter is active.
            if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                mGroupCardNumTextView.setBackgroundColor(0xfff5f5f5);
            } else {
                mGroupCardNumTextView.setBackgroundColor(Color.WHITE);
            }

        }
    }

    private void setHeaderViewVisible(int visible) {
        mMyCardView.setVisibility(visible);
        mDealCardView.setVisibility(visible);

    }

    /**
     * Hides the given view while a group is selected and shows it when none is selected.
     */
    public void setViewVisible(View view) {
        String groupId = GroupManageActivity.SELECT_GROUP_ID;
        if (!StringUtil.isEmpty(groupId)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void getMyCard() {
        // The database read runs in doInBackground and the header is filled in onPostExecute,
        // which runs back on the main thread.
        new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mIsReadCard = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                String userId = UserSharePreferences.getId();
                mMyCard = Cards.returnMyCard(mActivity, userId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A card counts as present only if it exists and isPerfectPersonalInformation;
                // otherwise the create prompt and the default avatar drawable are shown.
                if (mMyCard != null && mMyCard.isPerfectPersonalInformation()) {
                    mHaveView.setVisibility(View.VISIBLE);
                    mCreateView.setVisibility(View.GONE);
                    mMyCardNameView.setText(mMyCard.getAllName());
                    CardHolderAdapter.setHeadView(mMyCard, mViewHolder);
                } else {
                    mHaveView.setVisibility(View.GONE);
                    mCreateView.setVisibility(View.VISIBLE);
                    mViewHolder.userImage.setVisibility(View.GONE);
                    mViewHolder.userImageS.setVisibility(View.VISIBLE);
                    mViewHolder.userImageTv.setVisibility(View.GONE);
                    mViewHolder.userImageS.setImageResource(R.drawable.d_touxiang);
                }
                // Cleared only in onPostExecute, so clicks stay blocked until the result has been
                // drawn.
                mIsReadCard = false;
            }
        }.executeOnExecutor();
    }

    public void initHeaderView(View headerView) {
        // One listener serves the whole card area and its QR and send buttons and tells them apart
        // by view id.
        OnMyCardListener mOnMyCardListener = new OnMyCardListener();
        View myCardView = headerView.findViewById(R.id.myCard);
        mDealCardView = headerView.findViewById(R.id.deal_card_item);//交易名片
        mMyCardView = myCardView;//我的名片
        mMyCardNameView = (TextView) myCardView.findViewById(R.id.name);
        mGroupCardNumTextView = (TextView) headerView.findViewById(R.id.showCardNum);
        mHaveView = myCardView.findViewById(R.id.haveCard);
        mCreateView = myCardView.findViewById(R.id.createCard);
        myCardView.findViewById(R.id.qrCard).setOnClickListener(mOnMyCardListener);
        myCardView.findViewById(R.id.sendCard).setOnClickListener(mOnMyCardListener);
        myCardView.setOnClickListener(mOnMyCardListener);
        mViewHolder = new ViewHolder();
        // The holder is filled here and reused by getMyCard, so this method must run before the
        // first onResume.
        CardHolderAdapter.initHeadView(mViewHolder, myCardView);
    }


    private class OnMyCardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mIsReadCard) {
                ToastUtil.showNormalMessage("正在获取名片信息请稍后");
                return;
            }

            switch (v.getId()) {
                case R.id.myCard:
                    // A complete card opens its detail page; an incomplete card with an id opens
                    // the edit page for that id; with no card or an empty id the edit page opens
                    // blank.
                    if (mMyCard != null && mMyCard.isPerfectPersonalInformation()) {
                        CardDetailNewActivity.open(mActivity, mMyCard.getCardID());
                    } else {
                        if (mMyCard != null && !StringUtil.isEmpty(mMyCard.cardID)) {
                            PerfectInformationActivity.open((Context) mActivity, mMyCard.cardID, true);
                        } else {
                            PerfectInformationActivity.open(mActivity);
                        }
                    }

                    break;
                case R.id.qrCard:
                    MyQRCodeActivity.open(mActivity);
                    MobclickAgent.onEvent(mActivity, "CARD_QR");
                    break;
                case R.id.sendCard:
                    showShareMyCardFloatWindow();
                    MobclickAgent.onEvent(mActivity, "SEND_CARD");
                    break;
            }

        }
    }


    /**
     * The null check rebuilds the window if the field is unset, although onCreate already creates
     * it.
     */
    private void showShareMyCardFloatWindow() {
        //初始化
        if (mShareFloatWindow == null) {
            mShareFloatWindow = new ShareFloatWindow(mActivity);
        }
        mShareFloatWindow.show(ShareFloatWindow.MY_CARD_SHARE_MAIN_CARD, new ShareFloatWindow.OnShareListener() {
            @Override
            public void onShare(int position) {
                // Positions come from the popup: 0 and 2 both use WeChat and differ only in the
                // boolean passed, 1 sends SMS, 3 QQ and 4 email.
                switch (position) {
                    case 0:
                        WeChat.getInstance().shareWeChatMyCard(mMyCard, false);
                        break;
                    case 1:
                        //发短信
                        String name1 = mMyCard.getAllName();
                        // The message embeds the link built by WeixinUtil.formUrlNoS from the card
                        // id and user id; the empty string is passed as the SMS recipient.
                        String msg1 = "我是" + name1 + ",这是我的名片:" + WeixinUtil.formUrlNoS(mMyCard.getCardid(), mMyCard.getUserID()) + "  请惠存";
                        SystemUtil.startSms(mActivity, msg1, "");
                        break;
                    case 2:
                        WeChat.getInstance().shareWeChatMyCard(mMyCard, true);
                        break;
                    case 3:
                        WeChat.getInstance().shareQQMyCard(mActivity, mMyCard);
                        break;
                    case 4:
                        //发邮件
                        String name = mMyCard.getAllName();
                        String msg = "我是" + name + ",这是我的最新名片:" + WeixinUtil.formUrlNoS(mMyCard.getCardid(), mMyCard.getUserID()) + "  请惠存";
                        SystemUtil.startEmail(mActivity, name + "的最新名片", msg);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each action appears twice, once for the large header and once for the small collapsed
        // toolbar, and both ids share one case.
        switch (v.getId()) {
            case R.id.sao:
                // Scanning is refused without a network, with a toast and no analytics event.
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.showNormalMessage("因网络原因无法显示页面,请检查网络是否正常");
                    return;
                }
                CameraActivity.openOnlyQR(mActivity);
                MobclickAgent.onEvent(mActivity, "home_scan");
                break;
            case R.id.group:
            case R.id.smallGroup:
                GroupManageActivity.open(mActivity, -1);
                MobclickAgent.onEvent(mActivity, "home_group");
                break;
            case R.id.smallAddCard:
            case R.id.addCard:
                AddCardTypeChooseActivity.open(mActivity);
                MobclickAgent.onEvent(mActivity, "home_add_card");
                break;
            case R.id.smallBatch:
            case R.id.batch:
                // Batch editing needs at least one card, judged by the count passed to
                // setGroupCount.
                if (mGroupCount == 0) {
                    ToastUtil.showNormalMessage("请先添加名片");
                    return;
                }
                BatchCardActivity.open(mActivity);
                MobclickAgent.onEvent(mActivity, "home_batch");
                break;
            case R.id.smallSearch:
            case R.id.search:
                MobclickAgent.onEvent(mActivity, "HOME_SEARCH");
                SearchCardActivity.open(mActivity);
                break;
            case R.id.smallSortType:
            case R.id.sortType:
                mCardSortFloatWindow.show();
                MobclickAgent.onEvent(mActivity, "home_sorty");
                break;
            case R.id.smallMoreOperation:
            case R.id.moreOperation:
                // Shows the mask before the menu; the dismiss listener set in onCreate hides it
                // again.
                NavigatTabActivity.showMaskView();
                mRightMenuFunctionFloatWindow.show(v);
                MobclickAgent.onEvent(mActivity, "home_more");
                break;
            case R.id.jwxms:
                ChatActivity.open(mActivity, "0");
                break;
            default:
                break;
        }
    }


    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Looks up views in the activity's whole layout, not in the list header; header views are
     * bound separately in initHeaderView.
     */
    private View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * 接收名片
     */
    public void getSwapData(String scode) {
        GetSwapCardAsyncTask getSwapCardAsyncTask = new GetSwapCardAsyncTask();
        // params[0] is the stored user id (or "0" if none is stored) and params[1] is the share
        // code.
        getSwapCardAsyncTask.execute(PreferenceWrapper.get("userID", "0"), scode);
    }

    /**
     * 接收名片
     */
    public class GetSwapCardAsyncTask extends AsyncTask<String, Integer, Card> {

        /**
         * Set only when doInBackground throws; a null result without an exception means the server
         * refused or failed, and the user then sees no toast.
         */
        private Exception mError;

        @Override
        protected Card doInBackground(String... params) {

            try {
                HashMap<String, String> requestMap = new HashMap<>();
                requestMap.put("userId", params[0]);
                requestMap.put("scode", params[1]);

                CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_SHARE_CARD, requestMap, "POST", "JSON");

                // A transport error returns null without setting mError.
                if (cardServiceNetInterface.getError() != null) {
                    return null;
                }

                // Success needs HTTP 200 and a response status of "0".
                if (cardServiceNetInterface.getStatusCode() == 200 && "0".equals(cardServiceNetInterface.getResponseStatus())) {

                    JSONObject cardJson = cardServiceNetInterface.getCardJSONObject();
                    Card card = Card.obtainCardFromJSONObject(cardJson, params[0]);
                    // Builds the English name from the non-empty parts, e.g. first "John", middle
                    // empty, last "Smith" gives "John Smith".
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(card.getEnFirstName())) {
                        sb.append(card.getEnFirstName()).append(" ");
                    }
                    if (!TextUtils.isEmpty(card.getEnMiddleName())) {
                        sb.append(card.getEnMiddleName()).append(" ");
                    }
                    if (!TextUtils.isEmpty(card.getEnLastName())) {
                        sb.append(card.getEnLastName());
                    }
                    card.setEnName(sb.toString());
                    // The Chinese name joins last and first name with no space; the English name
                    // is appended after a space, or used alone when the Chinese part is empty,
                    // e.g. "WangLi" plus "John Smith" gives "WangLi John Smith".
                    card.name = card.lastName + card.firstName;
                    card.name = card.name + (TextUtils.isEmpty(card.getEnName()) ? "" : TextUtils.isEmpty(card.name) ? card.getEnName() : " " + card.getEnName());

                    // Saving runs inside doInBackground, so the database write stays off the main
                    // thread.
                    saveCardToDataBase(card);
                    return card;

                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e("MainExtraController", "receive shared card failed", e);
                mError = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Card result) {
            super.onPostExecute(result);

            // Dismisses through whatever activity is current now, since the user may have moved on
            // while the request ran.
            Tool.dismissDialog(ActivityLifecycleUtil.getCurrentActivity(), progressDialog);

            if (result == null) {
                if (mError != null) {
                    ToastUtil.showNormalMessage("接收名片失败");
                }
                return;
            }

            // These static fields let MainActivity find the received card in its list after the
            // "findswapposition" event that follows.
            MainActivity.newCardId = result.getCardID();
            MainActivity.newCardNameIndex = result.getNameindex();
            MainActivity.newCardCompanyIndex = result.companyIndex;
            MainActivity.newCardDateLine = "" + result.getDateLine();

            EventBus.getDefault().post("findswapposition");


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is indeterminate and cancellable, and cancelling it does not stop the
            // task.
            progressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.now_loading), true, true);

        }

    }

    /**
     * 本地数据库保存名片信息
     *
     * @param mCard 名片信息
     */
    private void saveCardToDataBase(Card mCard) {
        // Every received card first gets a fresh UUID and the local owner id; in the update branch
        // the id is swapped back to the stored card's id.
        mCard.setCardID(Tool.getUUID());
        mCard.setUserID(PreferenceWrapper.get("userID", "0"));
        mCard.setUpdate(false);
        mCard.setGroupID("1");
        mCard.setGroupName(JwApplication.getAppContext().getString(R.string.groupname1));
        mCard.setIsnew("1");
        mCard.setMiddleResult("0");
        mCard.isupload = "1";
        mCard.setIssuccess("1");
        mCard.setCardtype("0");
        mCard.setStore("false");
        // The creation time and the last update time both take the current time, in milliseconds,
        // as a string.
        mCard.setDateLine(""
                + System.currentTimeMillis());
        mCard.setLastupdate(""
                + System.currentTimeMillis());

        //保存名片
        String mUserID = PreferenceWrapper.get("userID", "0");
        //判断是否之前已经存储过该用户的名片，如果已存储,更新之,不存则insert
        if (!"-1".equals(mCard.getTargetId())) {
            int cardCount = Cards.returnCardCountByTargetID(JwApplication.getAppContext(), mUserID, mCard.getTargetId());
            if (cardCount > 0) {
                Card oldCard = Cards.returnCardByTargetId(JwApplication.getAppContext(), mUserID, mCard.getTargetId());
                // When no old card can be read, or the stored card has type "1", the method
                // returns without writing and without starting MessageService.
                if (oldCard == null || oldCard.cardType.equals("1")) {
                    return;
                }
                // The update keeps the existing row's group, card id, store flag and photo path,
                // so the user's own grouping and the stored photo survive.
                mCard.setGroupID(oldCard.groupID);
                mCard.setGroupName(oldCard.getGroupName());
                mCard.doUpdate();
                mCard.setCardID(oldCard.getCardID());
                mCard.setStore(oldCard.getStore());
                mCard.setPhotoRemotePath(oldCard.getPhotoRemotePath());
                Cards.updateCardByCardID(JwApplication.getAppContext(), mCard);
                SearchIndex.indexCardSingle(mCard);
            } else {
                mCard.doNew();
                SearchIndex.indexCardSingle(mCard);
                Cards.insertCard(JwApplication.getAppContext(), mCard);
            }
        } else {
            mCard.doNew();
            SearchIndex.indexCardSingle(mCard);
            Cards.insertCard(JwApplication.getAppContext(), mCard);
        }

        // Starts MessageService after each successful insert or update.
        Intent intent = new Intent(JwApplication.getAppContext(), MessageService.class);
        JwApplication.getAppContext().startService(intent);

    }
}
