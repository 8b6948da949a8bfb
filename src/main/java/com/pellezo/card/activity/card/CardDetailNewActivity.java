/*
 * Shows the detail page for one business card: a list header with photo, name, position, company,
 * group and remark, a list of the card's entry rows, and a footer with update and verification
 * times. startThreadRun reloads the card: doBackground resolves the id and queries the local card
 * store into mCard, and handlerMessage then builds the header, body and footer from it. mCard and
 * mCardId are shared state that onCallBack, onNewIntent and activity results replace or reload.
 * Clicks are split between the activity's onClick and MyMenuClickListener (edit, share, save to
 * contacts). Socket messages and swap-card replies update the card's request status and switch the
 * contact button.
 */
package com.pellezo.card.activity.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.AddRemarkActivity;
import com.pellezo.card.ChatActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.SelectGroupActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.util.ChoosePictureActivity;
import com.pellezo.card.activity.util.SeePhotoActivity;
import com.pellezo.card.adapter.CardDetailAdapter;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.CardDetailController;
import com.pellezo.card.controller.card.CardUpdateController;
import com.pellezo.card.controller.card.SaveContactController;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.controller.home.CardShareController;
import com.pellezo.card.controller.home.MainController;
import com.pellezo.card.controller.newcard.NewCardController;
import com.pellezo.card.dialog.EditHeadFloatWindow;
import com.pellezo.card.dialog.ShareFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.ViewEntry;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.card.CardMainLayout;
import com.pellezo.card.ui.util.HeadView;
import com.pellezo.cardmj.weixin.WeChat;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用户名片资料详情页
 */

public class CardDetailNewActivity extends ChoosePictureActivity implements CardDetailAdapter.CardDetailItemClickListener, DialogInterface.OnCancelListener {

    /**
     * Boolean extra key, set to true on the intent that opens AddRemarkActivity from this page.
     */
    public final static String FROM_CARD_DETAIL = "from_card_detail";

    /**
     * Handles the edit, share and save-to-local clicks; built in initData, so setViewData, which
     * attaches it, must run after initData.
     */
    protected MyMenuClickListener mMenuClickListener;
    private Context context = this;
    private HeadView mHeadImageView;
    private TextView mNameTextView;
    private TextView mTitleTextView;
    private TextView mCompanyTextView;
    private ImageView mIconImageView;
    private TextView mIconTextView;
    //备注
    private TextView mRemarkTextView;

    private ListView mListView;
    protected boolean show = true;
    private TextView mUpdateTime;
    private TextView mUploadTime;
    private TextView mSaveToLocalTextView;
    private TextView mShowMoreView;
    private View mHeadView;
    private View mEditButtonView;
    private Button mQuitMerge;
    private ImageButton mCollectBtn;
    private EditHeadFloatWindow mEditHeadFloatWindow;
    private View mRemarkView;
    private MainController mMainController;
    private CardMainLayout mLayout;
    private TextView mGroupTextView;
    private View mLayoutGroup;

    private CardController mCardController;
    private CardDetailController mCardDetailController;

    private ShareFloatWindow mShareFloatWindow;

    protected View mBtReturn;

    private SaveContactController mSaveContactController;

    /**
     * Intent extras captured in initData; may be null, and updateInfo guards for that before
     * reading "updatemessage".
     */
    private Bundle mBundle;
    private CardShareController mCardShareController;

    private View mSaveToLocalLayout;

    //名片展现
    private Card mCard;

    //名片展现信息
    protected ArrayList<ViewEntry> mBodyInfoEntries;
    /**
     * Created lazily by the first showMoreInfo call and reused afterwards with new entries.
     */
    protected CardDetailAdapter mBodyInfoAdapter;

    /**
     * Set in setViewData and cleared at the end of updateInfo, so the card update check runs on
     * the first handled load only, not on later reloads.
     */
    private boolean isUpdate = false;

    private String mUserId;
    /**
     * Result of the lookup by remapped id in shareByWechat.
     */
    protected boolean bExist;

    /**
     * Value of the "new_type" extra in onNewIntent meaning the card got a new id and its data must
     * be fetched again.
     */
    public static final int CHANGE_ID = 10;
    /**
     * Id used for the local query; empty until getNewId fills it from the intent, and overwritten
     * by onCallBack and onNewIntent.
     */
    private String mCardId = "";

    /**
     * Set when share is tapped before the card data is synced; onCallBack reads it to open the
     * share dialog once the replacement card arrives.
     */
    private boolean mIsClickShare = false;

    /**
     * True when a matching local contact was found; starts true and is overwritten by the
     * checkoutLocal result. Its negation is passed to saveCardToContact.
     */
    private boolean mSaveLocalContactStatus = true;


    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle saveInstanceState) {
        // Calls the base class overload that takes the layout id instead of
        // super.onCreate(Bundle), which is why the missing-super-call lint check is suppressed.
        super.onCreate(saveInstanceState, R.layout.card_detail);
    }

    @Override
    public boolean isSocket() {
        return !super.isSocket();
    }

    @Override
    protected void onSocketMessage(SocketModel message) {
        super.onSocketMessage(message);
        // The other side confirmed the swap: mark the card as swapped ("2") and stored, persist
        // it, and let setUserStatus switch the contact button to private message.
        if ("SWAP_CARD_CONFIRM".equals(message.getAction())) {
            if (mCard != null) {
                mCard.setReqStatus("2");
                mCard.setStore("true");
                Cards.updateCardReqStatus(CardDetailNewActivity.this, mCard);
                setUserStatus();
                ToastUtil.showNormalMessage("对方已同意添加好友");
            }
        }
    }

    @Override
    public void onCallBack(Object... object) {
        // Expects object[0] to be an old card id and object[1] the replacement Card. It acts only
        // when object[0] matches the current card and the current card is not yet synced
        // (isAsyData false).
        super.onCallBack(object);

        if (null != object && null != mCard && !StringUtil.isEmpty(mCard.cardID)
                && mCard.cardID.equals((String) object[0]) && !mCard.isAsyData()) {
            // Replaces the card only when the incoming id differs, so a callback carrying the same
            // id changes nothing; the new card's new tag is cleared and editing is shown again.
            if (!mCard.cardID.equals(((Card) object[1]).cardID)) {
                mCard = (Card) object[1];
                mCardId = mCard.cardID;
                SystemUtil.printlnInfo("复制给我的mCardId是:" + mCardId);
                removeTag();
                mEditButtonView.setVisibility(View.VISIBLE);

                // A pending share finishes only while the progress dialog is still up; if the
                // dialog is already gone, mIsClickShare stays set.
                if (mIsClickShare) {
                    if (isProgressShow()) {
                        mIsClickShare = false;
                        closeProgressDialog();
                        showShareDialog();
                    }
                }
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Captures the user id and extras and builds the controllers that later hooks use:
        // mCardDetailController in onNewIntent, itemClick and save, and mSaveContactController in
        // checkoutLocal.
        mUserId = UserSharePreferences.getId();
        mBundle = getIntent().getExtras();
        mCardDetailController = new CardDetailController(this);
        mSaveContactController = new SaveContactController(CardDetailNewActivity.this);
        mMenuClickListener = new MyMenuClickListener();
    }

    @Override
    protected boolean isCutImage() {
        return false;
    }

    @Override
    protected void initView() {

        super.initView();
        // The header is inflated without a parent and added as a list header, so its views are
        // found through mHeadOrigin, while the remaining views come from the activity layout.
        View mHeadOrigin = LayoutInflater.from(this).inflate(R.layout.head_card_detail, null);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.addHeaderView(mHeadOrigin);
        mSaveToLocalTextView = (TextView) mHeadOrigin.findViewById(R.id.save_to_local_text);
        mIconImageView = (ImageView) mHeadOrigin.findViewById(R.id.imageView2);
        mIconTextView = (TextView) mHeadOrigin.findViewById(R.id.textView2);
        View footView = LayoutInflater.from(this).inflate(R.layout.listviewfooter, null);
        mUpdateTime = (TextView) footView.findViewById(R.id.tv_updatetime);
        mUploadTime = (TextView) footView.findViewById(R.id.tv_uploadtime);
        mQuitMerge = (Button) findViewById(R.id.quit_merge);
        // The footer is added as non-selectable; it holds the update and upload time rows that
        // initListFoot fills.
        mListView.addFooterView(footView, null, false);
        mHeadImageView = (HeadView) mHeadOrigin.findViewById(R.id.head);
        mNameTextView = (TextView) mHeadOrigin.findViewById(R.id.name);
        mTitleTextView = (TextView) mHeadOrigin.findViewById(R.id.position);
        mCompanyTextView = (TextView) mHeadOrigin.findViewById(R.id.company);

        mGroupTextView = (TextView) mHeadOrigin.findViewById(R.id.group);
        mShowMoreView = (TextView) findViewById(R.id.more_info);

        mRemarkTextView = (TextView) findViewById(R.id.remark);
        mRemarkView = findViewById(R.id.layout_remark);
        mHeadView = findViewById(R.id.headLayout);
        mSaveToLocalLayout = findViewById(R.id.save_tolocal);
        mBtReturn = findViewById(R.id.btnReturn);
        mEditButtonView = findViewById(R.id.edit_card);
        mCollectBtn = (ImageButton) findViewById(R.id.btn_collect);
        mLayoutGroup = mHeadOrigin.findViewById(R.id.layout_group);

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Arms the one-time update check done in updateInfo on the first load.
        isUpdate = true;

        mLayout = (CardMainLayout) findViewById(R.id.detail_layout);
        mLayout.init(mListView);

        String from = getIntentString("from");
        boolean mChangeImage = true;
        // Opened from "SameCardDetailActivity", the page is read-only: edit, group, remark,
        // collect and operate controls are hidden, and button_layout (with quit-merge) shows only
        // when the "showQuitBtn" extra is true.
        if ("SameCardDetailActivity".equals(from)) {
            mChangeImage = false;
        }

        if (!mChangeImage) {
            mEditButtonView.setVisibility(View.GONE);
            mLayoutGroup.setVisibility(View.GONE);
            mRemarkView.setVisibility(View.GONE);
            mCollectBtn.setVisibility(View.GONE);
            findViewById(R.id.operateLayout).setVisibility(View.GONE);
            findViewById(R.id.button_layout).setVisibility(getIntent().getBooleanExtra("showQuitBtn", false) ? View.VISIBLE : View.GONE);
        }
        mLayout.setChangeImage(mChangeImage);

        mCardController = new CardController(this);

        mBtReturn.setOnClickListener(this);
        mHeadView.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mSaveToLocalLayout.setOnClickListener(mMenuClickListener);
        // Disabled until checkoutLocal's background contact check finishes and sets the right
        // label.
        mSaveToLocalLayout.setEnabled(false);
        findViewById(R.id.btn_layout_bottom_first).setOnClickListener(this);
        findViewById(R.id.call_phone).setOnClickListener(this);
        findViewById(R.id.share_card).setOnClickListener(mMenuClickListener);
        mEditButtonView.setOnClickListener(mMenuClickListener);
        mHeadImageView.setOnClickListener(this);

        mRemarkView.setOnClickListener(this);
        mQuitMerge.setOnClickListener(this);
        mLayoutGroup.setOnClickListener(this);
        mShowMoreView.setOnClickListener(this);


        // The group row is hidden whenever UserSharePreferences.isLoad() is false.
        if (!UserSharePreferences.isLoad()) {
            mLayoutGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Guarded because mLayout is only assigned in setViewData.
        if (mLayout != null) {
            mLayout.changeHeadSize();
        }

    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        // Starts a card load through startThreadRun.
        startThreadRun();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Three cases. When new_type is CHANGE_ID, the card is reloaded only if the controller
        // recorded a change-id click; the flag is cleared first so a repeated intent does not
        // reload again. Otherwise a "url" updates the card photo, an "actType" reloads under a new
        // "cardId", and anything else goes to the layout's head pager.
        int newType = intent.getIntExtra("new_type", 0);
        String actType = intent.getStringExtra("actType");
        String url = intent.getStringExtra("url");

        if (newType == CHANGE_ID) {//换新id重新获取数据
            if (mCardDetailController.isClickChangeId()) {
                mCardDetailController.setIsClickChangeId(false);
                if (mBodyInfoAdapter != null) {
                    mBodyInfoAdapter.setMyCard();
                }
                startThreadRun();
            }
        } else {
            if (!StringUtil.isEmpty(url)) {
                mLayout.upDataCardPhoto(url);
            } else if (!StringUtil.isEmpty(actType)) {//来回复名片之后换新id需要重新获取
                // Setting mCardId makes getNewId use it directly and skip the old-to-new id map.
                mCardId = intent.getStringExtra("cardId");
                startThreadRun();
            } else {
                mLayout.setHeadViewPage(intent);
            }
        }

    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        // An id made only of digits leaves cardID empty, and any other id is also passed as
        // cardID. For example, "12345" queries with ("12345", ""), while "a1b2" queries with
        // ("a1b2", "a1b2"); TextUtils.isDigitsOnly is true for an empty string, so an empty id
        // also gives "".
        String cardId = getNewId();
        String cardID = "";
        if (!TextUtils.isDigitsOnly(cardId)) {
            cardID = cardId;
        }
        mCard = Cards.queryCardByCardid(CardDetailNewActivity.this, UserSharePreferences.getId(), cardId, cardID, false);
        // Starts the asynchronous local-contact check; mCard is used right after without a null
        // check, so the query is expected to return a card.
        checkoutLocal();
        // Clears the new tag when the card is marked new or localSourceType is not "-1", unless
        // the caller passed removetag false.
        if (("1".equals(mCard.isnew) || !"-1".equals(mCard.localSourceType))
                && getIntent().getBooleanExtra("removetag", true)) {
            removeTag();
        }

        //加入了名片显示自己号码
        String mobile = UserSharePreferences.getLoginPhone();
        // For cardType "1", the login phone is put first in the mobile field, with several numbers
        // joined by "@@@". For example, login "P" and mobile "Q" give "P@@@Q". The contains test
        // is a substring check, so the login number counts as present if it appears anywhere in
        // the field.
        if ("1".equals(mCard.getCardType())) {
            if (StringUtil.isPhoneNum(mobile)) {
                if (StringUtil.isEmpty(mCard.getMobile())) {

                    mCard.mobile = mobile;
                } else {
                    if (!mCard.mobile.contains(mobile)) {
                        mCard.mobile = mobile + "@@@" + mCard.mobile;
                    }
                }
            }

        }

        return mCard;
    }

    /**
     * The task reads the mCard field when it runs, not a snapshot. On completion it records
     * whether a matching contact exists, shows "update" or "save" accordingly, and enables the
     * button that setViewData disabled.
     */
    private void checkoutLocal() {
        if (mCard != null) {
            new YNAsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    return mSaveContactController.checkCardIsHaveFromLocalByNameMobile(mCard);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    mSaveLocalContactStatus = aBoolean;
                    mSaveToLocalTextView.setText(aBoolean ? R.string.jw_update_local_contact : R.string.save_to_local);
                    mSaveToLocalLayout.setEnabled(true);
                }
            }.executeOnExecutor();
        }
    }

    /**
     * Hands the current card to NewCardController.changeNewCard; called from doBackground and from
     * onCallBack after a card swap.
     */
    private void removeTag() {
        NewCardController controller = new NewCardController(this);
        controller.changeNewCard(mCard);
    }

    /**
     * Returns mCardId if already set. Otherwise it reads the intent's "cardId", replaces it with
     * its new id when the application's old-to-new map has one, and stores the result in mCardId.
     * For example, intent "A" with map A→B returns "B" and later loads use "B" without the map.
     */
    private String getNewId() {
        String selectId;
        if (!StringUtil.isEmpty(mCardId)) {
            selectId = mCardId;
        } else {
            selectId = getIntentString("cardId");
            JwApplication application = (JwApplication) getApplications();
            String newId = application.getOld2NewCardIdsMap().get(selectId);
            if (!StringUtil.isEmpty(newId)) {
                selectId = newId;
            }
            mCardId = selectId;
        }
        return selectId;
    }

    @Override
    protected void handlerMessage(Object message) {
        // Runs after doBackground has set mCard. It fills header, body, update check and footer,
        // then silently resends the swap request when one is pending ("1") but the card is not
        // stored ("false").
        super.handlerMessage(message);

        //设置头部信息
        buildHeaderInfo();
        buildBodyInfo();
        updateInfo();
        initListFoot();
        if ("1".equals(mCard.getReqStatus()) && "false".equals(mCard.store)) {
            isFriends();
        }

    }

    // 显示头信息
    public void buildHeaderInfo() {
        // targetId "0" marks the user's own card: editing and remark are hidden, pulling the
        // layout is turned off, and the save, call and share layouts are disabled.
        Card card = mCard;
        //是否我的名片
        if ("0".equals(card.getTargetId())) {
            findViewById(R.id.edit_card).setVisibility(View.INVISIBLE);
            mRemarkView.setVisibility(View.GONE);
            mLayout.setPull(false);
            setLayoutEnable(R.id.save_tolocal);
            setLayoutEnable(R.id.call_phone);
            setLayoutEnable(R.id.share_card);
        }
        mHeadImageView.setCard(mCard, 75, 75);

        SystemUtil.printlnInfo("设置头像----" + mCard.getPhotoRemotePath());
        // The Chinese last and first names are concatenated, followed by the English parts
        // separated by spaces. Empty English parts leave trailing spaces, e.g. "王小明" plus three
        // spaces, which is why the name view gets a trimmed copy while the title does not.
        card.name = card.lastName +card.firstName+ " " + card.enFirstName + " " + card.enMiddleName + " " + card.enLastName;
        // Position and company can hold several values joined by "@@@". All positions are shown
        // space-separated, but only the first company; a value without the separator splits into
        // one element.
        String[] positions = card.position.split("@@@");
        String[] companies = card.company.split("@@@");
        //设置标题
        TextView titleName = (TextView)findViewById(R.id.titleName);
        titleName.setText(card.name);

        // The name view stays unchanged when the built name looks like an email; the title shows
        // it regardless.
        if (!StringUtil.isEmail(card.name)) {
            /**
             *设置名字
             */
            mNameTextView.setText(card.name.trim());
        }

        if (positions.length != 0) {
            mTitleTextView.setText(StringUtil.getArraySeparate(" ", positions));
        }
        if (companies.length != 0) {
            mCompanyTextView.setText(companies[0]);
        }

        // An empty remark leaves the remark view's existing text.
        if (!StringUtil.isEmpty(mCard.remark)) {
            mRemarkTextView.setText(mCard.remark);
        }

        /**
         * 是否收藏(更新UI)
         */
        mCollectBtn.setImageResource(mCard.getStart() == 1 ? R.drawable.jw_collect : R.drawable.jw_uncollect);
    }

    /**
     * Disables the group and its direct children only, not deeper descendants; the id must belong
     * to a ViewGroup.
     */
    private void setLayoutEnable(int id) {
        ViewGroup viewGroup = (ViewGroup) findViewById(id);
        viewGroup.setEnabled(false);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setEnabled(false);
        }
    }

    public void buildBodyInfo() {
        // CardType "1" cards and the user's own card skip the own-user lookup and hide the group
        // row, top line and collect button. Type "1" also hides operations and remark, while the
        // own card updates the contact button and hides editing.
        if ("1".equals(mCard.cardType) || "0".equals(mCard.getTargetId())) {
            mLayoutGroup.setVisibility(View.GONE);
            findViewById(R.id.cardDetailTopLine).setVisibility(View.GONE);
            if ("1".equals(mCard.cardType)) {
                findViewById(R.id.operateLayout).setVisibility(View.GONE);
                mRemarkView.setVisibility(View.GONE);
            } else {
                setUserStatus();
                mEditButtonView.setVisibility(View.GONE);
            }
            mCollectBtn.setVisibility(View.GONE);
        } else {
            getISUser();
        }

        mLayout.setCard(mCard, true);
        mLayout.setHeadViewPager();


        // English commas in the group name are shown as Chinese commas, and an empty name shows
        // "未分组".
        if (!StringUtil.isEmpty(mCard.getGroupName())) {
            mGroupTextView.setText(StringUtil.changeENComma2CHComma(mCard.getGroupName()));
        } else {
            mGroupTextView.setText("未分组");
        }

        // Rebuilds the rows with the current expanded state, or collapsed on the first load.
        showMoreInfo(true);

    }

    public void initListFoot() {
        // Unless loginMode is "5", a blank group name is replaced in memory with the ungrouped
        // label; trim() assumes the name is not null.
        String unGrouped = PreferenceWrapper.get("loginMode", "0");
        if (!unGrouped.equals("5") && mCard.groupName.trim().equals("")) {
            mCard.groupName = getString(R.string.CH_unGrouped);
        }
        String updatetime = null;
        // An empty dateLine is set to the current time in milliseconds, so there is always
        // something to format. If formatting throws, the time stays null and the row, together
        // with the remark footer, is hidden. All whitespace is removed from the formatted text.
        if (StringUtil.isEmpty(mCard.dateLine)) {
            mCard.dateLine = String.valueOf(new Date().getTime());
        }
        try {
            updatetime = Tool.TimeGetDay(mCard.dateLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updatetime != null)
            updatetime = updatetime.replaceAll("\\s*", "");
        if (!TextUtils.isEmpty(updatetime)) {

            mUpdateTime.setVisibility(View.VISIBLE);
            mUpdateTime.setText(getString(R.string.cardupdatetime) + updatetime);
        } else {
            mUpdateTime.setVisibility(View.GONE);
            findViewById(R.id.layout_remark_foot).setVisibility(View.GONE);
        }

        String verifyTime = null;

        // Same handling for the verification time from lastupdate, except that only this row is
        // hidden when formatting fails.
        if (StringUtil.isEmpty(mCard.lastupdate)) {
            mCard.lastupdate = String.valueOf(new Date().getTime());
        }
        try {
            verifyTime = Tool.TimeGetDay(mCard.lastupdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (verifyTime != null)
            verifyTime = verifyTime.replaceAll("\\s*", "");
        if (!TextUtils.isEmpty(verifyTime)) {
            mUploadTime.setVisibility(View.VISIBLE);
            mUploadTime.setText(getString(R.string.carduploadtime) + verifyTime);
        } else {
            mUploadTime.setVisibility(View.GONE);
        }

    }


    protected void showMoreInfo(boolean isRefresh) {
        // The view's tag holds the expanded state and is null before the first call. Trace: the
        // first refresh has a null tag and falls to the last branch (collapsed, "更多信息", tag
        // false). A tap with false takes the second branch (expanded, "收起", tag true). Another tap
        // with true falls to the last branch again. A refresh with a tag keeps the current state.
        Boolean isExpanded = (Boolean) mShowMoreView.getTag();
        if (isRefresh && isExpanded != null) {
            mBodyInfoEntries = mCardController.card2ViewEntry(mCard, true, isExpanded.booleanValue());
        } else if (isExpanded != null && !isExpanded.booleanValue()) {
            mBodyInfoEntries = mCardController.card2ViewEntry(mCard, true, true);
            mShowMoreView.setSelected(true);
            mShowMoreView.setTag(true);
            mShowMoreView.setText("    收起");
        } else {
            mBodyInfoEntries = mCardController.card2ViewEntry(mCard, true, false);
            mShowMoreView.setSelected(false);
            mShowMoreView.setTag(false);
            mShowMoreView.setText("    更多信息");
        }


        // setMyCard is applied only when the adapter is first created for a type "1" card; later
        // calls just swap entries and notify.
        if (mBodyInfoAdapter == null) {
            mBodyInfoAdapter = new CardDetailAdapter(this, mBodyInfoEntries);
            if ("1".equals(mCard.cardType)) {
                mBodyInfoAdapter.setMyCard();
            }
            mListView.setAdapter(mBodyInfoAdapter);
        } else {
            mBodyInfoAdapter.setViewEntrys(mBodyInfoEntries);
            mBodyInfoAdapter.notifyDataSetChanged();
        }
    }

    private void getISUser() {
        // A server lookup is skipped when the card is already marked own-user, has a target other
        // than "-1", or has a pending request. Otherwise jw_get_is_own_user is sent with the card
        // id and target id.
        if (mCard.isOwnUser == 1 || !"-1".equals(mCard.targetId) || "1".equals(mCard.getReqStatus()))
            setUserStatus();
        else {
            YNController ynController = new YNController(this);
            ynController.sendMessage(R.array.jw_get_is_own_user, new String[]{mCard.cardID, mCard.targetId});
        }
    }

    public void onGetOwnUser(String result) {
        JSON json = new JSON(result);
        String target = json.getString("target");
        if (!"-1".equals(target) && !StringUtil.isEmpty(target)) {
            String[] targets = target.split("@@@");
            mCard.isOwnUser = 1;
            mCard.setTargetId(targets[0]);
            mCardController.saveIsOwnUser(mCard);
        }
        setUserStatus();
    }

    private void setUserStatus() {
        // A card that is not stored and is not the user's own offers "递名片" (send card); the others
        // offer a private message.
        if (!"true".equals(mCard.getStore()) && !"0".equals(mCard.getTargetId())) {
            mIconTextView.setText("递名片");
            mIconImageView.setImageResource(R.drawable.jw_give_card);
        } else {
            mIconTextView.setText("私信");
            mIconImageView.setImageResource(R.drawable.jw_iv_sx);
        }
    }

    public void onGetOwnUserError(String result) {
    }

    /**
     * The window is created once and reused. Share type 0 goes to WeChat, 1 to QQ, 2 to SMS, and
     * any other value to email.
     */
    private void showShareDialog() {
        if (mShareFloatWindow == null) {
            mShareFloatWindow = new ShareFloatWindow(this);
        }
        mShareFloatWindow.show(ShareFloatWindow.SHARE_CARD_LIST, new ShareFloatWindow.OnShareListener() {
            @Override
            public void onShare(int mShareType) {
                if (mShareType == 0) {
                    CardDetailNewActivity.this.shareByWechat();
                } else if (mShareType == 1) {//qq
                    WeChat.getInstance().shareQQMyCard(CardDetailNewActivity.this, mCard);
                } else if (mShareType == 2) {
                    SystemUtil.startSms(CardDetailNewActivity.this, CardTool.formatShare(CardDetailNewActivity.this, mCard, CardTool.SHARE_OTHER_CARD_MES), "");
                } else {
                    SystemUtil.startEmail(CardDetailNewActivity.this, "分享1张名片给您",
                            CardTool.formatShare(CardDetailNewActivity.this, mCard, CardTool.SHARE_OTHER_CARD_EMAL));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code. 1002 carries the new "remark"
        // extra, so data must be non-null; an empty remark shows the "添加备注" placeholder. Both 1002
        // and 22 reload the card.
        if (resultCode == 1002) {
            mCard.remark = data.getStringExtra("remark");
            if (!StringUtil.isEmpty(mCard.remark)) {
                mRemarkTextView.setText(mCard.remark);
            } else {
                mRemarkTextView.setText("添加备注");
            }
            startThreadRun();
        } else if (resultCode == 22) {
            startThreadRun();
        }
    }

    @Override
    protected void selectImagePath(final String path) {
        // The photo is saved through the controller first; the header then shows the picked file
        // after 100 ms, only if it exists. The Handler posts on the calling thread's looper.
        mCardController.updatePhotoCard(mCard, path);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    mHeadImageView.setHeadImage(path, 75, 75);
                }
            }
        }, 100);
    }

    protected void shareByWechat() {
        // Sharing needs the card in the local store and its sync bit 1 clear; for example, sync 3
        // gives 3 & 1 = 1, so a slow-network toast is shown, while sync 2 shares.
        boolean isExist = Cards.queryCard(CardDetailNewActivity.this, mCard);
        if (isExist) {
            if ((mCard.getSync() & 1) == 1) {
                com.pellezo.card.tool.ToastUtil.makeText(getApplicationContext(), R.string.network_is_slow, 0).show();
            } else {
                WeChat.getInstance().shareWechatCard(mCard);
            }
        } else {

            JwApplication application = JwApplication.mJwApplication;
            // When the card is missing locally, its id is switched to the mapped new id and
            // queried again. The whole old-to-new map is cleared, not only this entry. With no
            // mapping nothing happens.
            String newId = application.getOld2NewCardIdsMap().get(mCard.cardID);
            if (!TextUtils.isEmpty(newId)) {
                mCard.cardID = newId;
                bExist = Cards.queryCard(CardDetailNewActivity.this, mCard);
                application.getOld2NewCardIdsMap().clear();
                if (bExist) {
                    if ((mCard.getSync() & 1) == 1) {
                        com.pellezo.card.tool.ToastUtil.makeText(getApplicationContext(), R.string.network_is_slow, 0).show();
                    } else {
                        WeChat.getInstance().shareWechatCard(mCard);
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // A fresh intent per click; only the remark case uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head: {
                // Acts when the head view is missing, isHead() is true, or the card is type "1". A
                // type "1" card whose target is not "0" gets the edit-head window, created once,
                // where camera and album are blocked while mLayout.isEditImage() is false. Every
                // other case opens the remote photo in the viewer.
                if (mHeadImageView == null || mHeadImageView.isHead() || "1".equals(mCard.getCardType())) {
                    if (!mCard.getTargetId().equals("0") && "1".equals(mCard.getCardType())) {
                        if (mEditHeadFloatWindow == null) {
                            mEditHeadFloatWindow = new EditHeadFloatWindow(this);
                            mEditHeadFloatWindow.setOnChoosePhotoListener(new EditHeadFloatWindow.OnChoosePhotoListener() {
                                @Override
                                public void onCamera() {
                                    if (mLayout.isEditImage()) {
                                        startImageFromCamera();
                                    } else {
                                        ToastUtil.showNormalMessage("您的名片正在审核中，请稍后再进行编辑");
                                    }
                                }

                                @Override
                                public void onPhoto() {
                                    if (mLayout.isEditImage()) {
                                        startImageFromAlbum();
                                    } else
                                        ToastUtil.showNormalMessage("您的名片正在审核中，请稍后再进行编辑");
                                }
                            });
                        }
                        mEditHeadFloatWindow.show(mCard);
                    } else {
                        SeePhotoActivity.open(this,mCard.getPhotoRemotePath());
                    }
                }

                break;
            }
            case R.id.headLayout: {
                mLayout.scrollAuto();
                 break;
            }
            case R.id.btnReturn: {
                finish();
                break;
            }
            case R.id.btn_collect: {
                // Toggles start between 0 and 1 and stamps the time. When uncollected, the icon
                // uses the black variant while the layout is expanded. An analytics event and
                // toast are sent, then the card is persisted.
                mCard.setStart(mCard.getStart() == 0 ? 1 : 0);
                mCard.setStartTime("" + System.currentTimeMillis());
                MobclickAgent.onEvent(this, mCard.getStart() == 1 ? "CARDDETAIL_COLLECTION" : "CARDDETAIL_CANCEL_COLLECTION");
                /**
                 * 是否收藏
                 */
                mCollectBtn.setImageResource(mCard.getStart() == 1 ? R.drawable.jw_collect : mLayout.isExpand() ? R.drawable.jw_uncollect_black : R.drawable.jw_uncollect);


                ToastUtil.showToast(mCard.getStart() == 1 ? getString(R.string.jw_collect_success) : getString(R.string.jw_cancel_collect), true);
                mCardController.updateCard(mCard);
                 break;
            }
            case R.id.quit_merge: {
                // Returns RESULT_OK with the launching intent as result data.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            }
            case R.id.btn_layout_bottom_first: {
                // Contact is offered for the user's own card, or when judgeExist returns true.
                if ("0".equals(mCard.getTargetId()) || MyContactDetailActivityNew.judgeExist(getContext())) {
                    contactHim();
                }
                 break;
            }
            case R.id.call_phone:
                callPhone();
                break;
            case R.id.layout_group:
                SelectGroupActivity.open(this, mCard.getGroupName(), mCard.getGroupID(), mCard);

                break;
            case R.id.layout_remark:
                intent.setClass(this, AddRemarkActivity.class);
                intent.putExtra("intent_card", mCard);
                intent.putExtra(FROM_CARD_DETAIL, true);
                // Returns are handled by result code 1002 in onActivityResult.
                startActivityForResult(intent, 1002);
                break;

            case R.id.more_info:
                // Passing false makes showMoreInfo toggle between expanded and collapsed.
                showMoreInfo(false);
                break;

            default:
                // Unmatched ids fall through to the base class handler.
                super.onClick(v);
                break;
        }

    }

    private void contactHim() {
        // Ignores rapid repeat taps. A stored card with target "-1" shows a notice dialog; another
        // stored card opens chat only with internet; a card that is not stored starts the
        // invitation share instead.
        if (Tool.isFastDoubleClick()) {//防止快速点击
            return;
        }
        if ("true".equals(mCard.getStore())) {
            if ("-1".equals(mCard.getTargetId())) {
                String message = getResources().getString(R.string.looknoticemessage);
                String title = getResources().getString(R.string.looknoticetitle);
                int id = R.string.i_know;
                Common.createDialog(CardDetailNewActivity.this, message, title, id);

            } else {
                if (!Tool.hasInternet(CardDetailNewActivity.this)) {
                    com.pellezo.card.tool.ToastUtil.showImageToast(context, context.getString(R.string.network_isslow), R.drawable.toast_fail, 0);
                    return;
                }
                ChatActivity.open(CardDetailNewActivity.this, mCard);
            }


        } else {
            startInvitation();

        }
    }

    private void isFriends() {
        doSwapCardRequest();
    }


    public void doSwapCardRequest() {
        // Sends the swap request from this page with refer REFER_CARD_DETAIL, text "sixin" and
        // isFriend true.
        doSwapcardRequest(mUserId, mCard.getTargetId(), mCard.getCardID(), Refer.REFER_CARD_DETAIL, "sixin", true);
    }

    protected void doSwapcardRequest(String userid, String targetId, String cardId, String refer, String text, final boolean isFriend) {
        // The callback receives !isFriend as its second argument. On success, a data.target other
        // than "-1" marks the request pending ("1") and persists it. Failure statuses 121 and 122
        // are handled like a socket confirmation: swapped ("2"), stored, persisted and the button
        // refreshed.
        HttpServiceHelper.doSwapCard(this, userid, targetId, cardId, true, true, refer, "", text, new HttpRequestCallBack(this, !isFriend, true) {

            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                JSON json = new JSON(resultData.getJson());
                String status = json.getStrings("data.target");
                if (!"-1".equals(status)) {
                    mCard.setReqStatus("1");
                    Cards.updateCardReqStatus(CardDetailNewActivity.this, mCard);
                }

            }

            @Override
            public void onFailureReceive(BaseResponse resultData) {

                String status = resultData.getStatus();
                if ("121".equals(status) || "122".equals(status)) {
                    mCard.setReqStatus("2");
                    mCard.setStore("true");
                    Cards.updateCardReqStatus(CardDetailNewActivity.this, mCard);
                    setUserStatus();
                }

            }
        });
    }

    private void startInvitation() {
        // The share controller is created on first use and reused.
        if (mCardShareController == null) {
            mCardShareController = new CardShareController(this);
        }
        mCardShareController.showShare(mCard);
    }

    @Override
    public void onGetPictureEnd(int requestCode, Object result) {

    }


    @Override
    public void onCancel(DialogInterface arg0) {

    }


    public void callPhone() {
        // MainController is created on first use and reused for later calls.
        if (mMainController == null) mMainController = new MainController(this);
        mMainController.onPhoneShow(mCard);
    }

    @Override
    public void itemClick(int position) {
        // Row clicks are handed to the controller together with the adapter and the current card.
        mCardDetailController.itemClick(position, mBodyInfoAdapter, mCard);
    }

    @Override
    protected void onRemindBoxRightButtonClick(int flag) {
        super.onRemindBoxRightButtonClick(flag);
        switch (flag) {
            // Flag 900 is the remind box shown when contact-write permission is missing; its right
            // button opens the app's settings page.
            case 900:
                SystemUtil.startAppDetailSettingActivity(this);
                break;
        }
    }

    private void updateInfo() {
        // Runs once per setViewData. It updates a stored card when the card reports isUpdate() or
        // the "updatemessage" extra is true, and the flag is cleared either way.
        if (isUpdate) {
            boolean isOcr = false;
            if (mBundle != null) {
                isOcr = mBundle.getBoolean("updatemessage", false);
            }
            if ((mCard.isUpdate() || isOcr) && "true".equals(mCard.getStore())) {
                new CardUpdateController(CardDetailNewActivity.this, mCard, mBundle).updateCard();
            }
        }
        isUpdate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeMessageService();

    }

    /**
     * Starts the page with only "cardId", so getNewId resolves it through the old-to-new id map.
     */
    public static void open(Context context, String cardId) {
        Intent intent = new Intent(context, CardDetailNewActivity.class);
        intent.putExtra("cardId", cardId);
        context.startActivity(intent);
    }

    private class MyMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.edit_card: {
                    // The edit page is started with request code 22 and gets the caller's
                    // removetag value. onActivityResult reloads on result code 22.
                    Intent intent = new Intent(CardDetailNewActivity.this, EditCardActivity.class);
                    intent.putExtra("id", mCard.cardID);
                    intent.putExtra("isMyCard", false);
                    intent.putExtra("type", 1);
                    intent.putExtra("removetag", getIntent().getBooleanExtra("removetag", true));
                    startActivityForResult(intent, 22);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    Behaviour.addAction("2009", context);
                    break;
                }
                case R.id.share_card: {//分享
                    // An already synced card opens the share dialog at once. Otherwise the flag is
                    // set and a progress dialog shown until onCallBack delivers the synced card.
                    if (mCard != null && mCard.isAsyData()) {
                        showShareDialog();
                        mIsClickShare = false;
                    } else {
                        mIsClickShare = true;
                        showProgressDialog();
                    }
                    break;
                }
                case R.id.save_tolocal: {

                    // With permission, the card is saved with the negated status (true when no
                    // local match was found), after which the state and label switch to "update".
                    // Without permission, remind box 900 offers the settings page.
                    if (PermissionsChecker.isCheckWritContact()) {
                        mCardDetailController.saveCardToContact(mCard, !mSaveLocalContactStatus);
                        if (!mSaveLocalContactStatus) mSaveLocalContactStatus = true;
                        mSaveToLocalTextView.setText(R.string.jw_update_local_contact);
                        Behaviour.addAction("2004", context);
                    } else {
                        showRemindBox(new String[]{"取消", "去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", 900);
                    }
                    break;
                }

            }
        }
    }

}
