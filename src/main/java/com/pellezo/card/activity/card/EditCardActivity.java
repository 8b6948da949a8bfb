/*
 * Edits one business card, which is either loaded from the local database, started blank for
 * manual entry, parsed from a QR code string, or filled from local OCR results passed in the
 * intent. Intent extras pick the mode. doBackground builds the Card and its editable ViewEntry
 * rows, and handlerMessage then adds the footers that fit the mode and binds the list. Saving runs
 * from the right top-bar button through saveCard, which copies the rows back into the Card and
 * checks the name and input errors. save() then takes one of three paths: a background insert
 * task, a controller update, or the saveNewCard hook. mCard, mOCRMap and mIsMyCard are set in
 * doBackground and read by most later steps.
 */
package com.pellezo.card.activity.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.ImageActivity;
import com.pellezo.card.LocalOcrFailActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.MyCardImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.newcard.GroupCardActivity;
import com.pellezo.card.activity.settings.SwitchButton;
import com.pellezo.card.activity.util.SeePhotoActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.CardDeleteController;
import com.pellezo.card.controller.card.CardDetailController;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.controller.home.OCRController;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.OcrResult;
import com.pellezo.card.entity.ViewEntry;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.model.camera.Rect;
import com.pellezo.card.multipic.PicChooseActivity;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Pinyin;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.card.EditCardListView;
import com.pellezo.card.ui.card.ImageCardView;
import com.pellezo.card.ui.card.PrefectInformationModel;
import com.pellezo.card.ui.card.PrefectInformationView;
import com.pellezo.card.util.ScoreUtil;
import com.pellezo.card.util.Setting;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.manager.LogManager;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCardActivity extends BaseActivity implements EditCardListView.OnOCRPathListener {
    /**
     * Keys passed to showRemindBox that come back in onRemindBoxLeftButtonClick or
     * onRemindBoxRightButtonClick to tell which dialog was answered. The bare keys 10, 11 and 12
     * play the same role elsewhere. IS_FINISH and IS_FORCED_BACK are acted on only from the left
     * button.
     */
    protected final int IS_FINISH = 2;
    protected final int IS_DELETE = 3;
    protected final int IS_RE_SHOOT = 4;
    protected final int IS_RE_EXPORT = 5;
    protected final int IS_FORCED_BACK = 6;

    /**
     * Compared with the result code, not the request code, in onActivityResult.
     */
    protected static final int ACTIVITY_EDIT_NAME = 1002;
    /**
     * Request code used when reShootMyCard starts MyCardImageActivity.
     */
    private static final int PHOTO_TAKE_IMAGE = 1009;

    /**
     * Values of the "type" intent extra read by getType: EDIT_EDIT makes doBackground load the
     * card by id, and any other value starts from a new Card.
     */
    public static final int EDIT_EDIT = 1;//编辑模式
    public static final int EDIT_NEW = 2;//手动添加新名片模式

    private EditCardListView mListView;//名片编辑列表
    private ImageCardView mOrcImageView;//本地OCR后显示原始名片图像
    private ImageCardView mOrcBackImageView;//显示名片背面图像
    private PrefectInformationView mPrefectInformationView;//完善资料界面
    protected String mCardType;//名片类型
    protected Card mCard;//当前编辑的名片
    private View mHeadView;

    private CardController mController;
    private CardDeleteController mCardDeleteController;//删除名片控制

    /**
     * Filled by OCRController.ocr2Card in doBackground, with keys such as "1_0" or "0_2" that
     * onOcrPath looks up. It is non-null only when OCR results arrived, and save() and
     * onCallBackSuccess treat non-null as the mark of the OCR new-card path.
     */
    private Map<String, Rect> mOCRMap;//本地OCR之后解析结果矩形框映射关系
    /**
     * Becomes true in doBackground when the loaded card's cardType is "1" or the intent asks for
     * the user's own card.
     */
    private boolean mIsMyCard;//是否编辑我的名片
    private View mAddCardImageButton;//添加名片图片按钮
    private YNImageView mFontCardImageView;//正面名片图像
    private YNImageView mBackCardImageView;//反面名片图像
    private View mCardImageLayout;//名片图片布局
    private View mCardTitleView;//名片图片标题栏
    private TextView mAddCardNameTextView;//名片图片名称或者提示文字
    /**
     * Set when the intent asks for the user's own card but the loaded card is not of type "1". It
     * sends save() down the SaveNewCardTask path.
     */
    private boolean mMyCardNewCreate = false;//新建我的名片
    /**
     * Stays "1" when no group_id extra is given. initIntentSave fills the name from
     * R.string.groupname1 in that case. Both values are passed to startCloud.
     */
    protected String mGroupId = "1";//所属分组id
    protected String mGroupName = "";//所属分组名称
    private TextView mSeeCardImageButton;//查看名片正面/背面切换按钮
    private SwitchButton mSwitchButton;//自动保存到手机通讯录上面的switchButton
    private View mEditTitleLayout;


    /**
     * Stays -1 until addBackCardImageView sets STATUS_CHANGE_BACK_IMAGE. onNewIntent uses it to
     * decide whether a returned image url replaces the back image or fills the first empty slot.
     */
    private int mStatus = -1;
    protected final int STATUS_CHANGE_BACK_IMAGE = 1;

    private ImageView mBackImageIconView;
    private TextView mBackImageNameView;
    private View mBackImageView;
    /**
     * Set by dealInput so that onResume registers the layout listener again after onPause has
     * removed it.
     */
    private boolean mIsListenerInput = false;
    private ListMenuFloatWindow mChangeBackImageFloatWindow;
    /**
     * Cache for getOcrResult, so the serializable "ocrresult" extra is read from the intent only
     * once.
     */
    private List<OcrResult> mOcrResults;


    /**
     * Raw "from" extra. saveOCREnd compares it with "from_shoot_guide".
     */
    private String mFromSign; //拍摄的相关

    /**
     * Set true by save(). While it is true, saveCard only shows a toast and the back button offers
     * a forced exit instead of a discard prompt.
     */
    protected boolean mIsSave = false;//是否属于保存状态
    /**
     * Errors returned by viewEntry2Card. showError handles the head entry, and confirming a key-11
     * dialog removes that head and moves on to the next.
     */
    private List<CardController.InputError> mInputError; //错误检查
    private View mCloudView;
    /**
     * Created once in dealInput, added to mShowView on each dealInput call and removed in onPause.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    /**
     * Taken from the "localpath" extra. saveCardToDataBase writes it into picUrl when it is
     * non-empty, and startCloud uploads it.
     */
    private String pictureLocalPath;//图片路径

    @Override
    protected int[] getHttpId() {
        if (isCreateNewCard() && !mIsMyCard) {
            return new int[]{R.id.layout};
        }
        return super.getHttpId();
    }

    @Override
    protected boolean isShowLoadFail() {
        return false;
    }

    @Override
    public void onHttpSuccess(Object resultObj, View layout) {
        // Stores the "boolSaveToContacts" flag from the response, then lets the controller apply
        // it to the switch. mSwitchButton exists only for new cards that are not the user's own,
        // which is the same condition getHttpId uses.
        super.onHttpSuccess(resultObj, layout);

        JSON json = new JSON(resultObj.toString());
        Setting.setSaveContacts(json.getItemBoolean("boolSaveToContacts"));
        mController.setSwitchButton(mSwitchButton);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the layout, title and right-button label to the BaseActivity overload instead of
        // the one-argument super, which is why the MissingSuperCall lint is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_edit_card, R.string.editecard, R.string.btn_save);
    }

    @Override
    protected void initTopBarView() {
        super.initTopBarView();
        // With OCR results, a "from" of "nofromcamera" gives the re-import label, and any other
        // value, absent included, gives the reshoot label. onLeftButtonClick makes the same test
        // to pick its dialog.
        if (getOcrResult() != null) {
            mBarView.closeLeftImage();
            if (!"nofromcamera".equals(getIntentString("from"))) {
                mBarView.setLeftText(R.string.reshoot);
            } else {
                mBarView.setLeftText(R.string.reexport);
            }
        } else {
            mBarView.closeLeftImage();
            mBarView.setLeftText(R.string.cancel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dealInput registers the keyboard listener again. Half a second later, the front
        // ImageCardView receives one synthetic ACTION_MOVE event at (0,0), with the same time as
        // both down time and event time.
        if (getOcrResult() != null || mIsListenerInput) {
            dealInput();
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 0, 0);
                    mOrcImageView.onTouchEvent(motionEvent);

                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed here because dealInput adds it again on the next resume. Without
        // this it would be registered once more on every resume.
        if (mOnLayoutChangeListener != null && mShowView != null) {
            mShowView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A "change" extra holds JSON whose keys "1" and "2" replace the front and back urls
        // together. Otherwise a "url" extra adds one image: with mStatus set it goes to the back,
        // and if not it fills picUrl when that is empty, else backPicUrl when that is empty.
        // Example: mStatus -1, picUrl "a", backPicUrl empty gives backPicUrl = url.
        String json = intent.getStringExtra("change");
        if (!StringUtil.isEmpty(json)) {
            JSON data = new JSON(json);
            mCard.picUrl = data.getString("1");
            mCard.backPicUrl = data.getString("2");
            setCardImage();
            // Marks the list as edited, so leaving now asks before discarding.
            mListView.setIsEdit(true);
        } else {
            String url = intent.getStringExtra("url");
            if (!StringUtil.isEmpty(url)) {
                if (mStatus == STATUS_CHANGE_BACK_IMAGE) {
                    mCard.backPicUrl = url;
                    changeBackCardImageText();
                    mOrcBackImageView.loadHttpBitmap(url);
                    // The back image view is shown only when there is no front image, because a
                    // front image, when present, stays the one on view.
                    if (StringUtil.isEmpty(mCard.picUrl)) {
                        mOrcBackImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (StringUtil.isEmpty(mCard.picUrl)) {
                        mCard.picUrl = url;
                    } else if (StringUtil.isEmpty(mCard.backPicUrl)) {
                        mCard.backPicUrl = url;
                    }
                    setCardImage();

                }
                // Marks the list as edited whenever a url was applied.
                mListView.setIsEdit(true);
            }
        }
    }

    /**
     * 延迟放大效果
     */
    private void dealInput() {
        // The listener reads mShowView's bottom edge. A shrink of more than keyHeight counts as
        // the keyboard opening: both image views start their delayed focus and are restored 10 ms
        // later. A growth of the same size counts as closing, and the whole bitmap is shown again.
        // keyHeight is index 1 of getPhoneScreenWH divided by 3, so 1920 gives 640, and a bottom
        // moving from 1800 to 1100 (700) counts as opening. Zero bottoms, as on a first layout,
        // are ignored.
        mIsListenerInput = true;
        if (mOnLayoutChangeListener == null)
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    int screenWidth = SystemUtil.getPhoneScreenWH(EditCardActivity.this)[1];
                    final int keyHeight = screenWidth / 3;

                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                        mOrcImageView.startDelayFocus();
                        mOrcBackImageView.startDelayFocus();

                        getMainHandler().postDelayed(new Runnable() {
                            public void run() {
                                mOrcImageView.restore();
                                mOrcBackImageView.restore();
                            }
                        }, 10);
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                        getMainHandler().postDelayed(new Runnable() {
                            public void run() {
                                mOrcImageView.setAllSeeBitmap();
                                mOrcBackImageView.setAllSeeBitmap();
                            }
                        }, 10);
                    }
                }
            };
        mShowView.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    public void onLeftButtonClick(View v) {
        // Requires v to be non-null, so the hardware back key, which passes null, skips the
        // re-shoot and re-import prompt and goes on to the unsaved-edit check.
        if (getOcrResult() != null && v != null) {
            if ("nofromcamera".equals(getIntentString("from"))) {
                showRemindBox(new String[]{"取消", "重新导入"}, "是否导入", "提示", IS_RE_EXPORT);
            } else {
                showRemindBox(new String[]{"取消", "重新拍摄"}, "是否重新拍摄", "提示", IS_RE_SHOOT);
                MobclickAgent.onEvent(this, UmengKey.SINGLERECOGNITION_SHOOT);
            }
        } else if (mListView != null && mListView.isEdit()) {
            // While a save is running the prompt offers a forced exit, and otherwise it offers to
            // discard edits. Both are left-button keys handled in onRemindBoxLeftButtonClick.
            if (mIsSave) {
                showRemindBox(new String[]{"强制退出", "继续保存"}, "正在保存名片，是否退出", "提示", IS_FORCED_BACK);
            } else {
                showRemindBox(new String[]{"放弃编辑", "继续核对"}, "是否放弃编辑", "放弃编辑", IS_FINISH);
            }
        } else {
            super.onLeftButtonClick(v);
        }
        SystemUtil.closeInputMethodManager(mAddCardImageButton);
    }

    @Override
    protected void initIntentSave(Bundle savedInstanceState) {
        // Reads the launch extras once. group_id is JSON with "id" and "name". A missing extra, or
        // an empty name, falls back to R.string.groupname1, and a missing extra also leaves
        // mGroupId at "1".
        super.initIntentSave(savedInstanceState);
        mFromSign = getIntent().getStringExtra("from");
        mCardType = getCardType();
        pictureLocalPath = getImagePhoto();
        String groupJsonString = getIntentString("group_id");
        if (!StringUtil.isEmpty(groupJsonString)) {
            JSON json = new JSON(groupJsonString);
            mGroupId = json.getString("id");
            mGroupName = json.getString("name");
            if (StringUtil.isEmpty(mGroupName)) {
                mGroupName = getString(R.string.groupname1);
            }
        } else {
            mGroupName = getString(R.string.groupname1);
        }
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // The controllers are created here because doBackground and handlerMessage call
        // mController.
        mController = new CardController(this);
        mCardDeleteController = new CardDeleteController(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (EditCardListView) findViewById(R.id.listView);
        mOrcImageView = (ImageCardView) findViewById(R.id.imageView);
        mOrcBackImageView = (ImageCardView) findViewById(R.id.backCardImage);
        mPrefectInformationView = (PrefectInformationView) findViewById(R.id.perfectInformationView);
        mEditTitleLayout = findViewById(R.id.myEditLayout);
        mHeadView = findViewById(R.id.headView);
        mSeeCardImageButton = (TextView) findViewById(R.id.seeCardImage);
    }


    @Override
    protected void setViewData() {
        super.setViewData();
        // For an OCR launch, this inflates the accurate-recognition footer (its btnUploadCard
        // reaches startCloud through onClick) and shows the local photo using the first OCR
        // result's oration value. It reads index 0 of the OCR list, so the list must not be empty.
        if (getOcrResult() != null) {
            mCloudView = LayoutInflater.from(this).inflate(R.layout.foot_accurate_card, null);
            mCloudView.setOnClickListener(this);
            mOrcImageView.setVisibility(View.VISIBLE);
            mHeadView.setVisibility(View.VISIBLE);
            mOrcImageView.setFile(getImagePhoto(), getOcrResult().get(0).oration);
            MobclickAgent.onEvent(this, "ScanSuccess");
            LogManager.addLog("本地识别成功进入到名片编辑页面");
        }

        mSeeCardImageButton.setOnClickListener(this);
    }

    @Override
    protected Object doBackground(Object... params) {
        // The card source follows this order: a QR string first, then an EDIT_EDIT lookup by id,
        // else a blank Card. A QR string that fails to parse, or an id with no row, returns null,
        // and handlerMessage then reports the card missing and finishes.
        if (!StringUtil.isEmpty(getQRCardString())) {
            String str = getQRCardString();
            try {
                JSONObject jsonObject = new JSONObject(str);
                mCard = Card.qrjson2Card(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            mCard = getType() == EDIT_EDIT ? Cards.returnCardByCardId(this, UserSharePreferences.getId(), getKeyIdString())
                    : new Card();
        }
        if (mCard == null) {
            return null;
        }
        //修改UserId
        mCard.setUserID(UserSharePreferences.getId());

        //将本地ocr结果填充到名片实体对象上
        List<OcrResult> ocrResults = getOcrResult();
        // OCR fills the Card fields and records, for each field, the rectangle it came from, so
        // picking a field can highlight its source in the photo.
        if (ocrResults != null) {
            mCard.picUrl = getImagePhoto();
            //该mOCRMap保存每一个识别结果与图片预览坐标的映射关系
            OCRController mOCRController = new OCRController(this);
            mOCRMap = mOCRController.ocr2Card(ocrResults, mCard);
            mListView.setOcrResult(mOCRMap);
            mListView.setOnOCRPathListener(this);
            mListView.setIsEdit(true);
        }
        // The user's own card is detected either from the card itself or from the intent. In the
        // second case the type is forced to "1" and the card is flagged as newly created.
        mIsMyCard = "1".equals(mCard.cardType);
        if (mIsMyCard || getIsMyCard()) {
            if (!mIsMyCard) {
                mCardType = "1";
                mMyCardNewCreate = true;
            }
            mIsMyCard = true;
            mListView.setEditMyCard(true);
            String loginType = UserSharePreferences.getLoginPhone();
            // The login id is merged into the matching field, joined by "@@@". Login "A" with
            // mobile "B" gives "A@@@B", a mobile already containing "A" is left as is, and an
            // empty mobile becomes "A". mHandAddType records 0 for phone, 1 for email and 2 for
            // copied sns, and sns is copied only when the card's own sns is empty.
            if (StringUtil.isPhoneNum86(loginType) || StringUtil.isPhoneNum(loginType)) {
                if (!StringUtil.isEmpty(mCard.mobile) && !mCard.mobile.contains(loginType)) {
                    mCard.mobile = loginType + "@@@" + mCard.mobile;
                } else if (StringUtil.isEmpty(mCard.mobile)) {
                    mCard.mobile = UserSharePreferences.getLoginPhone();
                }
                mCard.mHandAddType = 0;
            } else if (StringUtil.isEmail(loginType)) {
                if (!StringUtil.isEmpty(mCard.email) && !mCard.email.contains(loginType)) {
                    mCard.email = loginType + "@@@" + mCard.email;
                } else if (StringUtil.isEmpty(mCard.email)) {
                    mCard.email = loginType;
                }
                mCard.mHandAddType = 1;
            } else {
                if (StringUtil.isEmpty(mCard.sns)) {
                    mCard.sns = JwApplication.getMyCard().sns;
                    mCard.mHandAddType = 2;

                }
            }
        }
        if (mIsMyCard) {
            // An OCR scan supplies only the front, so the user's own card keeps the back image of
            // the stored copy held by JwApplication.
            if (getOcrResult() != null) {
                Card card = JwApplication.getMyCard();
                if (card != null)
                    mCard.backPicUrl = card.backPicUrl;

            }
        }
        // Returns the rows that handlerMessage casts to an ArrayList of ViewEntry.
        return mController.editCard2ViewEntry(mCard, mIsMyCard);
    }

    @Override
    protected void handlerMessage(Object object) {
        super.handlerMessage(object);
        // A null here means doBackground could not build a card.
        if (object == null) {
            ToastUtil.showFailMessage("名片不存在");
            this.finish();
        } else {
            if (mIsMyCard) {
                LogManager.addLog("当前编辑我的名片");
            } else {
                // The back-image footer is offered only for cards that are not the user's own, and
                // addBackCardImageView adds it only when an image or OCR result exists.
                addBackCardImageView();
            }

            if (getOcrResult() != null) {
                // Several OCR fields can map to the same rectangle, so duplicates are dropped by
                // equals before drawing. If "1_0" and "0_2" hold equal rects, only one outline is
                // drawn.
                Set<Map.Entry<String, Rect>> mSet = mOCRMap.entrySet();
                Iterator<Map.Entry<String, Rect>> iterator = mSet.iterator();
                List<Rect> rectList = new ArrayList<Rect>();
                while (iterator.hasNext()) {
                    Map.Entry<String, Rect> entry = iterator.next();
                    Rect rect = entry.getValue();
                    boolean isNewRect = true;
                    for (Rect keptRect : rectList) {
                        if (keptRect.equals(rect)) {
                            isNewRect = false;
                        }
                    }
                    if (isNewRect) {
                        rectList.add(rect);
                    }
                }
                mOrcImageView.setAllSeeBitmap(rectList);
                // For the user's own card the cloud footer is added but hidden, and the scanned
                // photo is hidden too.
                if (mIsMyCard && mCloudView != null) {
                    mCloudView.setVisibility(View.GONE);
                }
                mListView.addFooterView(mCloudView);

                if (mIsMyCard) {
                    mOrcImageView.setVisibility(View.GONE);
                }
            } else if (!mIsMyCard) {
                // When editing a saved card that is not the user's own, both stored images are
                // loaded, the header shows if either exists, and only one view is visible, front
                // first, back only when there is no front.
                boolean isHaveFront = false;
                boolean isHaveBack = false;
                if (!StringUtil.isEmpty(mCard.picUrl)) {
                    mOrcImageView.loadHttpBitmap(mCard.picUrl);
                    isHaveFront = true;
                }
                if (!StringUtil.isEmpty(mCard.backPicUrl)) {
                    mOrcBackImageView.loadHttpBitmap(mCard.backPicUrl);
                    isHaveBack = true;
                }
                mHeadView.setVisibility(isHaveBack || isHaveFront ? View.VISIBLE : View.GONE);
                mOrcBackImageView.setVisibility(View.GONE);
                mOrcImageView.setVisibility(View.GONE);

                if (isHaveFront) {
                    mOrcImageView.setVisibility(View.VISIBLE);
                } else if (isHaveBack) {
                    mOrcBackImageView.setVisibility(View.VISIBLE);
                }
                // Enables the keyboard zoom behaviour and sets mIsListenerInput, so onResume keeps
                // registering it.
                dealInput();
            }

            // The delete footer appears only for an existing card, meaning an id is present, that
            // is not the user's own.
            if (!StringUtil.isEmpty(getKeyIdString()) && !mIsMyCard) {
                View mFootDeleteView = LayoutInflater.from(this).inflate(
                        R.layout.foot_edit_delete_card, null);
                View mDeletedView = mFootDeleteView.findViewById(R.id.deleteCard);
                mDeletedView.setOnClickListener(this);
                mListView.addFooterView(mFootDeleteView);
            }

            @SuppressWarnings("unchecked")
            ArrayList<ViewEntry> viewEntries = (ArrayList<ViewEntry>) object;
            mListView.setCard(mCard);
            mListView.setAdapter(viewEntries);
            if (mIsMyCard) {
                // A PrefectInformationModel passed through the "prefect" extra wins. Otherwise the
                // controller supplies one.
                PrefectInformationModel model = (PrefectInformationModel) getIntent().getSerializableExtra("prefect");
                if (model == null)
                    model = mController.getPrefectInformationModel();
                mListView.setPrefectInformation(mPrefectInformationView, model);
            }

            // The image thumbnail footer is built only for the user's own card without OCR.
            // setCardImage and the onNewIntent url path use the views created here.
            if (mIsMyCard && mOCRMap == null) {
                View mFootView = LayoutInflater.from(this).inflate(R.layout.foot_edit_card, null);

                mFontCardImageView = (YNImageView) mFootView.findViewById(R.id.card1);
                mBackCardImageView = (YNImageView) mFootView.findViewById(R.id.card2);
                mAddCardImageButton = mFootView.findViewById(R.id.addButton);
                View mRePhotoMyCardView = mFootView.findViewById(R.id.reSeeCard);
                mCardImageLayout = mFootView.findViewById(R.id.cardAdd);
                mCardTitleView = mFootView.findViewById(R.id.cardTitle);
                mAddCardNameTextView = (TextView) mFootView.findViewById(R.id.addCardName);
                mAddCardImageButton.setOnClickListener(this);
                mFontCardImageView.setOnClickListener(this);
                mBackCardImageView.setOnClickListener(this);
                mRePhotoMyCardView.setOnClickListener(this);
                mCardImageLayout.setOnClickListener(this);
                mListView.addFooterView(mFootView);

                setCardImage();
            }
            if (mIsMyCard) {
                mBarView.setTitle("我的资料");
            }
            if (!mIsMyCard && mEditTitleLayout != null) {
                mEditTitleLayout.setVisibility(View.GONE);
            }
            // The save-to-contacts switch exists only for new cards that are not the user's own.
            // saveContact and startCloud read its checked state.
            if (isCreateNewCard() && !mIsMyCard) {
                View save = LayoutInflater.from(this).inflate(R.layout.foot_auot_save_contacts, null);
                mSwitchButton = (SwitchButton) save.findViewById(R.id.save_contacts);
                mListView.addFooterView(save);
                mController.setSwitchButton(mSwitchButton);
            }
        }
    }


    private void addBackCardImageView() {
        // The footer is inflated at most once and then reused. Setting mStatus here makes later
        // picker results in onNewIntent replace the back image.
        if ((mCard != null && (!StringUtil.isEmpty(mCard.picUrl) || !StringUtil.isEmpty(mCard.backPicUrl)))
                || getOcrResult() != null) {
            if (mBackImageView == null) {
                mBackImageView = LayoutInflater.from(this).inflate(R.layout.foot_edit_back_card_image, null);
                mListView.addFooterView(mBackImageView);
                mBackImageView.setOnClickListener(this);
                mBackImageIconView = (ImageView) mBackImageView.findViewById(R.id.icon);
                mBackImageNameView = (TextView) mBackImageView.findViewById(R.id.name);
            }
            mStatus = STATUS_CHANGE_BACK_IMAGE;
            changeBackCardImageText();
        }
    }

    private void changeBackCardImageText() {
        // The label and icon switch between adding and changing the back. The view toggle button
        // is shown only when both a front and a back url exist.
        if (StringUtil.isEmpty(mCard.backPicUrl)) {
            mBackImageNameView.setText("添加背面");
            mBackImageIconView.setImageResource(R.drawable.jw_edit_add_back_card_image);
        } else {
            mBackImageNameView.setText("修改背面");
            mBackImageIconView.setImageResource(R.drawable.jw_edit_change_back_card_image);
        }
        //判断是否显示查看名片的按钮
        mSeeCardImageButton.setVisibility(!StringUtil.isEmpty(mCard.picUrl) && !StringUtil.isEmpty(mCard.backPicUrl) ? View.VISIBLE : View.GONE);//查看卡片按钮
    }

    private boolean isCreateNewCard() {
        // True for an OCR launch or an EDIT_NEW launch.
        return getOcrResult() != null || getType() == EDIT_NEW;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onLeftButtonClick with a null view and consumed, so the same
        // prompts apply as for the top-bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onLeftButtonClick(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EditNameActivity.setCard copies the edited names into mCard. The list shows the Chinese
        // last and first names, two spaces, then the English first, middle and last. Example:
        // "Li", "Lei", "Lei", "", "Li" gives "LiLei  LeiLi". The user's own card updates the
        // profile view with getAllName instead.
        if (resultCode == ACTIVITY_EDIT_NAME) {
            if (!StringUtil.isEmpty(data.getStringExtra("isEdit"))) {
                mListView.setIsEdit(true);
            }
            EditNameActivity.setCard(data, mCard);
            if (!mIsMyCard)
                mListView.setName(mCard.getLastName() + mCard.getFirstName() + "  " + mCard.getEnFirstName() + mCard.getEnMiddleName() + mCard.getEnLastName());
            else if (mPrefectInformationView != null)
                mPrefectInformationView.setNameText(mCard.getAllName());
        } else if (resultCode == 4) {
            // A result code of 4 passes result 23 with this activity's intent up to the caller and
            // closes.
            setResult(23, getIntent());
            finish();
        }

    }

    @Override
    public void finish() {
        // The keyboard is closed before finishing, on every path that calls finish.
        SystemUtil.closeInputMethodManager(mBarView);
        super.finish();
    }

    private void setCardImage() {
        // Thumbnails are 125 by 70 dp. Every view is reset to visible first, so each call reflects
        // the current urls.
        int height = SystemUtil.dipTOpx(70);
        int width = SystemUtil.dipTOpx(125);
        String imageUrl = "";
        String imageBackUrl = "";
        mCardImageLayout.setVisibility(View.VISIBLE);
        mCardTitleView.setVisibility(View.VISIBLE);
        mAddCardImageButton.setVisibility(View.VISIBLE);
        mBackCardImageView.setVisibility(View.VISIBLE);
        // Four cases. Both urls show two thumbnails and hide the add button. Front only hides the
        // back thumbnail and prompts for the back. Back only shows the back url in the front slot
        // and prompts for the front. Neither hides the title and image layout.
        if (!StringUtil.isEmpty(mCard.picUrl)) {
            imageUrl = mCard.picUrl;
            if (!StringUtil.isEmpty(mCard.backPicUrl)) {
                imageBackUrl = mCard.backPicUrl;
                mAddCardImageButton.setVisibility(View.GONE);
                mBackCardImageView.setVisibility(View.VISIBLE);
            } else {
                mBackCardImageView.setVisibility(View.GONE);
                mAddCardNameTextView.setText("添加名片反面");
            }
        } else {
            if (!StringUtil.isEmpty(mCard.backPicUrl)) {
                imageUrl = mCard.backPicUrl;
                mAddCardNameTextView.setText("添加名片正面");
                mBackCardImageView.setVisibility(View.GONE);
            } else {
                mCardTitleView.setVisibility(View.GONE);
                mCardImageLayout.setVisibility(View.GONE);
                mAddCardNameTextView.setText("添加名片");
            }
        }


        if (!StringUtil.isEmpty(imageUrl)) {
            NetworkPhotoTask task = NetworkPhotoTask.build();
            task.url = StringUtils.getUrlString(imageUrl);
            task.height = height;
            task.width = width;
            task.startDrawId = R.drawable.card_touxiang;
            // A local file is read with isGetImageFromCache false, so the image is not taken from
            // the cache.
            if (StringUtil.isLocalFile(imageUrl)) {
                task.isGetImageFromCache = false;
            }
            mFontCardImageView.setImageParams(task);
        }
        if (!StringUtil.isEmpty(imageBackUrl)) {
            NetworkPhotoTask task = NetworkPhotoTask.build();
            task.url = StringUtils.getUrlString(imageBackUrl);
            task.height = height;
            task.width = width;
            if (StringUtil.isLocalFile(imageBackUrl)) {
                task.isGetImageFromCache = false;
            }
            task.startDrawId = R.drawable.card_touxiang;
            mBackCardImageView.setImageParams(task);
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        saveCard();
    }

    public void saveCard() {
        // Guards against a second save while one is running.
        if (mIsSave) {
            ToastUtil.showNormalMessage("正在保存名片中，请稍后...");
        } else {
            LogManager.addLog("开始保存名片");
            Card card = JwApplication.getMyCard();
            // A scanned QR card whose targetId equals the user's own card is refused with dialog
            // key 12, whose left button closes the screen.
            if (!StringUtil.isEmpty(getQRCardString()) && card != null && !StringUtil.isEmpty(card.targetId) &&
                    card.targetId.equals(mCard.targetId)) {
                showRemindBox(new int[]{R.string.ok}, R.string.isyourcard, R.string.looknoticetitle, 12);
                return;
            }
            mInputError = mController.viewEntry2Card(mCard, mListView.getListData(), mIsMyCard);
            if (mIsMyCard) {
                PrefectInformationModel model = mPrefectInformationView.getPrefectInformationModel();
                // Returns without any message when the profile view yields no model.
                if (model == null) return;
                mController.setCardMainInfo(mCard, model);
                MobclickAgent.onEvent(JwApplication.mContext, "CREATE_MYCARD_COMPLETE");
            }
            // At least one of the Chinese last name, Chinese first name or the joined English name
            // must be non-empty. Otherwise a toast asks for a real name.
            boolean isCHLastName = StringUtil.isEmpty(mCard.getLastName()) ? false : true;
            boolean isCHFirstName = StringUtil.isEmpty(mCard.getFirstName()) ? false : true;
            boolean isENNAme = StringUtil.isEmpty(mCard.getEnFirstName() + mCard.getEnMiddleName() + mCard.getEnLastName()) ? false : true;
            if (!isENNAme && !isCHFirstName && !isCHLastName) {
                ToastUtil.showFailMessage("请输入真实姓名");
            } else {

                SystemUtil.closeInputMethodManager(mBarView);
                // Copies the rows and the profile model into mCard again, after the keyboard is
                // closed, before the errors are checked.
                mInputError = mController.viewEntry2Card(mCard, mListView.getListData(), mIsMyCard);
                if (mIsMyCard) {
                    PrefectInformationModel model = mPrefectInformationView.getPrefectInformationModel();
                    if (model == null) return;
                    mController.setCardMainInfo(mCard, model);
                }

                if (mInputError.size() != 0) {
                    showError();
                } else {
                    save();
                }
            }
        }
    }

    private void showError() {
        // Handles only the first error, because the loop always breaks. Type 1 asks for
        // confirmation under key 11. Other types show a toast and open the keyboard on the
        // offending EditText, and the user must save again.
        for (CardController.InputError error : mInputError) {
            if (error.type == 1) {
                showRemindBox(new String[]{"取消", "确定"}, error.error, "提示", 11);
            } else {
                ToastUtil.showFailMessage(error.error);
                SystemUtil.showInputMethodManagerNow(error.editText, null);
            }
            break;
        }
    }

    @Override
    protected void onRemindBoxRightButtonClick(int key) {
        super.onRemindBoxRightButtonClick(key);
        if (key == IS_DELETE) {
            // Deletes by cardID. On success it returns to the group currently selected in
            // GroupManageActivity, or to the main tabs when no group is selected.
            HashSet<String> idList = new HashSet<String>();
            idList.add(mCard.cardID);
            mCardDeleteController.setOnDeleteCardSuccessListener(new CardDeleteController.OnDeleteCardSuccessListener() {
                @Override
                public void onDeleteSuccess() {
                    if (!StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                        GroupCardActivity.open(EditCardActivity.this, GroupManageActivity.SELECT_GROUP_ID, GroupManageActivity.SELECT_GROUP_NAME, "0");
                    } else {
                        NavigatTabActivity.open(EditCardActivity.this);
                    }
                }
            });
            mCardDeleteController.deleteCard(idList);
            SystemUtil.closeInputMethodManager(mListView);
        } else if (key == IS_RE_SHOOT) {
            // Reshooting the user's own card goes to its dedicated camera. Other cards reopen
            // ImageActivity with the raw group_id JSON. Either way this screen closes.
            if (mIsMyCard) {
                reShootMyCard();
            } else {
                ImageActivity.open(this, getIntentString("group_id"));
            }
            finish();
            MobclickAgent.onEvent(this, UmengKey.DETERMINE_SINGLE_RECOGNITIONSHOOT);
        } else if (key == 11) {
            // The user accepted the head error, so it is dropped. Saving goes ahead once the list
            // is empty, otherwise the next error is shown.
            mInputError.remove(0);
            if (mInputError.size() == 0) {
                save();
            } else {
                showError();
            }
        } else if (key == IS_RE_EXPORT) {
            // Re-import opens the picture chooser with argument 4 and closes this screen.
            PicChooseActivity.open(this, 4);
            finish();
        }
    }

    @Override
    protected void onRemindBoxLeftButtonClick(int key) {
        super.onRemindBoxLeftButtonClick(key);
        // Key 10 comes from the reSeeCard dialog, whose first, left button is reshoot. For
        // IS_FINISH and IS_FORCED_BACK the left buttons are discard and forced exit, which close
        // the keyboard and call BaseActivity's finish directly.
        if (key == 10) {
            reShootMyCard();
        } else if (key == 12) {
            SystemUtil.closeInputMethodManager(mBarView);
            finish();
        } else if (key == IS_FINISH || key == IS_FORCED_BACK) {
            SystemUtil.closeInputMethodManager(mBarView);
            super.finish();
        }
    }

    private void reShootMyCard() {
        // Stores "batchcamera" = "1" under the current user id, default "0", before launching the
        // camera.
        PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "batchcamera", "1");
        PreferenceWrapper.commit();
        Intent mintent = new Intent(EditCardActivity.this, MyCardImageActivity.class);
        mintent.putExtra("reshoot", true);
        startActivityForResult(mintent, PHOTO_TAKE_IMAGE);
        finish();
    }

    private void save() {
        // The contact copy starts on its own background task before the card itself is saved.
        saveContact();
        mIsSave = true;
        showProgressDialog();
        // This follows the same three-way choice as onCallBackSuccess. An OCR card or a newly
        // created own card goes to SaveNewCardTask with mCardType. EDIT_EDIT updates in place with
        // source type "-1" and a removetag flag inverted from the extra (default true gives
        // false), then finishes at once. Anything else calls saveNewCard, which does nothing in
        // this class.
        if (mOCRMap != null || (mIsMyCard && mMyCardNewCreate)) {
            mCard.setCardType(mCardType);
            new SaveNewCardTask(this).customExecute(mCard);
        } else if (getType() == EDIT_EDIT) {
            mCard.setSourceType("-1");
            mController.updateCard(mCard, true, !getIntent().getBooleanExtra("removetag", true));
            saveUpdateEnd();
        } else {
            saveNewCard();
        }
    }


    /**
     * Writes a new card to the database off the main thread, then picks where to navigate. It
     * reads mCard and the other outer fields directly, and the weak activity reference is kept
     * only in mRef.
     */
    private class SaveNewCardTask extends YNAsyncTask<Card, Void, Void> {
        WeakReference<Activity> mRef;

        SaveNewCardTask(Activity activity) {
            super();
            mRef = new WeakReference<Activity>(activity);
        }

        public void customExecute(Card card) {
            super.executeOnExecutor(card);
        }

        @Override
        protected Void doInBackground(Card... params) {
            if (mOrcImageView != null) {
                // Saves the scanned bitmap before the card row is written.
                mOrcImageView.saveBitmap();
            }
            // Builds the English name from the non-empty first, middle and last parts, each
            // followed by a single space except the last. "Fang", "", "Wang" gives "Fang Wang".
            StringBuilder name = new StringBuilder();
            if (!TextUtils.isEmpty(mCard.getEnFirstName())) {
                name.append(mCard.getEnFirstName()).append(" ");
            }
            if (!TextUtils.isEmpty(mCard.getEnMiddleName())) {
                name.append(mCard.getEnMiddleName()).append(" ");
            }
            if (!TextUtils.isEmpty(mCard.getEnLastName())) {
                name.append(mCard.getEnLastName());
            }
            mCard.setEnName(name.toString());
            // The display name is lastName + firstName, plus a space and the English name when
            // both are present. Example: "Wang"+"Fang" and "Fang Wang" give "WangFang Fang Wang".
            // With no Chinese name it is just "Fang Wang".
            mCard.name = mCard.lastName + mCard.firstName;
            mCard.name = mCard.name + (TextUtils.isEmpty(mCard.getEnName()) ? "" :
                    (TextUtils.isEmpty(mCard.name) ? mCard.getEnName() : " " + mCard.getEnName()));
            saveCardToDataBase();
            if (!mIsMyCard) {
                ScoreUtil.setFirstUser();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A "fromcamera" card that is not the user's own opens the saved-card page.
            // "nofromcamera" opens the selected group or the main tabs. Any other value navigates
            // nowhere from here.
            String from = getIntentString("from");
            if ("fromcamera".equals(getIntentString("from")) && !mIsMyCard) {
                CardSavedSuccessActivity.open(EditCardActivity.this, mCard.cardID);
            } else if ("nofromcamera".equals(from)) {
                if (TextUtils.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                    NavigatTabActivity.open(EditCardActivity.this);
                } else {
                    GroupCardActivity.open(EditCardActivity.this, GroupManageActivity.SELECT_GROUP_ID, GroupManageActivity.SELECT_GROUP_NAME, "0");
                }
            }

            // The new card's id, pinyin company index, name index and date line are published in
            // MainActivity's static fields.
            MainActivity.newCardId = mCard.getLocalCardId();
            MainActivity.newCardCompanyIndex = Pinyin.getInstance().getPinyinNotStrickToLowerCase(mCard.getCompany());
            MainActivity.newCardNameIndex = mCard.getNameindex();
            MainActivity.newCardDateLine = mCard.getDateLine() + "";
            Intent intentToService = new Intent(getApplicationContext(), MessageService.class);
            // Only a card of type "1" adds the fromLocalOcr flag for MessageService.
            if (!TextUtils.isEmpty(mCardType) && mCardType.equals("1")) {
                intentToService.putExtra("fromLocalOcr", true);
            }
            startService(intentToService);
            // Result 22 is the same code saveUpdateEnd returns.
            EditCardActivity.this.setResult(22);
            EditCardActivity.this.finish();
        }
    }

    private void saveContact() {
        new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs only when the save-to-contacts switch exists and is checked.
                if (mSwitchButton != null && mSwitchButton.isChecked()) {
                    CardDetailController mCardDetailController = new CardDetailController(EditCardActivity.this);
                    mCardDetailController.saveCardToContact(mCard, true);
                }
                return null;
            }
        }.executeOnExecutor();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.seeCardImage://查看名片按钮的事件
                // The button's own label tells which side is showing. A label equal to the
                // view-back text flips to the back, any other label to the front.
                if ("查看背面".equals(mSeeCardImageButton.getText())) {
                    switchShowBackCardImage();
                } else {
                    switchShowFrontCardImage();
                }
                break;
            case R.id.btnUploadCard://点击准确识别的按钮的事件

                MobclickAgent.onEvent(this, UmengKey.ACCURATE_RECOGNITION);
                startCloud();
                break;
            case R.id.changeBackImage:

                String[] items;
                // The delete item is offered only when a back image exists, and setColor paints
                // index 2, that item, in opaque red.
                if (!StringUtil.isEmpty(mCard.backPicUrl)) {
                    items = new String[]{"拍照", "选择相册照片", "删除"};
                } else {
                    items = new String[]{"拍照", "选择相册照片"};
                    MobclickAgent.onEvent(this, "edit_card_background");
                }
                // The float window and its listener are created once and reused. Items are matched
                // by their display text.
                if (mChangeBackImageFloatWindow == null) {
                    mChangeBackImageFloatWindow = new ListMenuFloatWindow(this, new ListMenuFloatWindow.OnItemListener() {
                        @Override
                        public void onItemClick(String item) {

                            switch (item) {
                                case "拍照":
                                    ImageActivity.open(EditCardActivity.this);
                                    break;
                                case "选择相册照片":
                                    ImageActivity.openOnlyChooseImage(EditCardActivity.this);
                                    break;
                                case "删除":
                                    // Deleting clears only the url, refreshes the footer label and
                                    // returns the preview to the front.
                                    mCard.backPicUrl = "";
                                    changeBackCardImageText();
                                    switchShowFrontCardImage();
                                    break;
                            }
                        }
                    });
                    mChangeBackImageFloatWindow.setTheme(R.style.jw_score_float);
                }
                if (items.length == 3) {
                    mChangeBackImageFloatWindow.setColor(2, 0xffff0000);
                }
                mChangeBackImageFloatWindow.show(items);

                break;
            case R.id.card1:
                // Opens the photo editor at index 0 for the front thumbnail and index 1 for the
                // back.
                SeePhotoActivity.openEditImage(this, mCard, 0);
                break;
            case R.id.card2:
                SeePhotoActivity.openEditImage(this, mCard, 1);
                break;
            case R.id.addButton:
                ImageActivity.open(this);
                break;
            case R.id.reSeeCard:
                // Reshoot is the left button here, so its action runs in
                // onRemindBoxLeftButtonClick under key 10.
                showRemindBox(new int[]{R.string.reshoot_simple, R.string.cancel},
                        R.string.take_my_cardpic_prmopt, -1, 10);
                MobclickAgent.onEvent(this, UmengKey.TO_IDENTIFY_THE);
                break;
            case R.id.deleteCard:
                // Confirmation arrives on the right button as IS_DELETE.
                showRemindBox(new int[]{R.string.cancel, R.string.ok}, R.string.deletecardtv,
                        R.string.deletecard, IS_DELETE);
                break;
        }
    }

    private void switchShowBackCardImage() {
        // Shows the back preview and relabels the button so the next click returns to the front.
        mOrcBackImageView.setVisibility(View.VISIBLE);
        mOrcImageView.setVisibility(View.GONE);
        mSeeCardImageButton.setText("查看正面");

    }

    private void switchShowFrontCardImage() {
        mOrcBackImageView.setVisibility(View.GONE);
        // The front view is shown only when a front url exists, so a card with only a back shows
        // no preview here.
        if (!StringUtil.isEmpty(mCard.picUrl)) {
            mOrcImageView.setVisibility(View.VISIBLE);
        }
        mSeeCardImageButton.setText("查看背面");

    }


    @Override
    public void onOcrPath(EditText editText, String key) {
        // Called by EditCardListView with a field key. Key "1" uses rect "1_0" if present, else
        // "0_2", else an empty array. Any other key looks up its single rect. The image view is
        // restored before the new rects are outlined.
        Rect[] rect = new Rect[0];
        if (key.equals("1")) {
            Rect rect1 = mOCRMap.get("1_0");
            Rect rect2 = mOCRMap.get("0_2");
            if (rect1 != null) {
                rect = new Rect[]{rect1};
            } else if (rect2 != null) {
                rect = new Rect[]{rect2};
            }
        } else {
            rect = new Rect[]{
                    mOCRMap.get(key)};
        }

        mOrcImageView.restore();
        mOrcImageView.setRect(rect);
    }

    /**
     * hook for saving a new card, empty here
     */
    protected void saveNewCard() {
    }

    /**
     * read OCR result
     */
    @SuppressWarnings("unchecked")
    private List<OcrResult> getOcrResult() {
        // Reads the serializable "ocrresult" extra on the first call and returns the cached list
        // afterwards. It is null when no OCR result was passed.
        if (mOcrResults == null) {
            mOcrResults = (List<OcrResult>) getIntent().getSerializableExtra("ocrresult");
        }
        return mOcrResults;
    }

    /**
     * read image photo
     *
     * @return image phote path
     */
    public String getImagePhoto() {
        // Path of the local photo from the "localpath" extra.
        return getIntentString("localpath");
    }

    /**
     * read card type
     *
     * @return card type
     */
    private String getCardType() {
        // Raw "cardType" extra. doBackground may later replace mCardType with "1".
        return getIntent().getStringExtra("cardType");
    }

    private int getType() {
        // The "type" extra, compared with EDIT_EDIT and EDIT_NEW.
        return getIntentInt("type");
    }

    private boolean getIsMyCard() {
        // True when the isMyCard extra is set or the card type is "1".
        return getIntent().getBooleanExtra("isMyCard", false) || "1".equals(mCardType);
    }


    /**
     * Get Qrcode String
     *
     * @return qrcode string
     */
    public String getQRCardString() {
        // QR payload from the "qrcoderesult" extra. doBackground parses it as JSON.
        return getIntentString("qrcoderesult");
    }


    protected void onCallBackSuccess(Object... params) {
        // Sets the static flag on LocalOcrFailActivity, then picks the end step. EDIT_EDIT and
        // plain new cards return via saveUpdateEnd, while OCR cards and newly created own cards go
        // through saveOCREnd.
        LocalOcrFailActivity.IS_FINISH = true;
        if (getType() == EDIT_EDIT) {
            saveUpdateEnd();
        } else if (mOCRMap != null || (mIsMyCard && mMyCardNewCreate)) {
            saveOCREnd();
            LogManager.addLog("保存名片成功");
        } else {
            saveUpdateEnd();
        }
    }

    private void saveUpdateEnd() {
        // Calls FindSameCardThread.reFindCard, then returns result 22 with the launch intent.
        FindSameCardThread.reFindCard();
        Intent intent = getIntent();
        EditCardActivity.this.setResult(22, intent);
        finish();
    }

    private void saveOCREnd() {
        // The user's own card returns result 18. A launch from the shoot guide also posts
        // "close_image_activity", and every call posts the scroll-to-beginning event to
        // MainActivity.
        if (!TextUtils.isEmpty(mCardType) && mCardType.equals("1")) {
            EditCardActivity.this.setResult(18, getIntent());
        }
        if (!TextUtils.isEmpty(mFromSign) && mFromSign.equals("from_shoot_guide")) {
            EventBus.getDefault().post("close_image_activity");
        }
        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_SCROLL_TO_BEIGIN));
        EditCardActivity.this.finish();
    }

    /**
     * save the card to the database
     */
    private void saveCardToDataBase() {
        // One new UUID serves as both card id and local card id. The date line and timestamp each
        // read the current clock separately.
        String cardId = Tool.getUUID();

        mCard.setCardID(cardId);
        mCard.setLocalCardId(cardId);
        mCard.setDateLine(System.currentTimeMillis() + "");
        mCard.setTimeStamp(System.currentTimeMillis());
        mCard.setUserID(PreferenceWrapper.get("userID", "0"));
        mCard.setUpdate(false);
        // The group comes from GroupManageActivity's static selection, not mGroupId. It defaults
        // to id "1" and the ungrouped label.
        mCard.setGroupID(TextUtils.isEmpty(GroupManageActivity.SELECT_GROUP_ID) ? "1" : GroupManageActivity.SELECT_GROUP_ID);
        mCard.setGroupName(TextUtils.isEmpty(GroupManageActivity.SELECT_GROUP_NAME) ? "未分组" : GroupManageActivity.SELECT_GROUP_NAME);
        mCard.setMiddleResult("4");
        mCard.isupload = "1";
        mCard.setIssuccess("1");
        // The local photo path replaces any picUrl set earlier.
        if (!StringUtil.isEmpty(pictureLocalPath)) {
            mCard.picUrl = pictureLocalPath;
        }
        mCard.doQRcodeNewCard();

        mCard.setVerifyTime(Common.getDate());
        if (!TextUtils.isEmpty(mCardType)) {
            mCard.setCardtype(mCardType);
        }
        // For the user's own card, the login username is merged into the mobile or email field by
        // the login state, in the same "@@@" form as doBackground. A username of "0" is the
        // default of the preference read and is skipped.
        if (!TextUtils.isEmpty(mCardType) && mCardType.equals("1")) {
            mCard.setPhotoLocalPath("");
            if (JwApplication.mJwApplication.getmLoginState() == SysConstants.LOGIN_STATE_MOBILE
                    || JwApplication.mJwApplication.getmLoginState() == SysConstants.LOGIN_STATE_SINA_MOBILE) {// 手机
                String phoneNumber = PreferenceWrapper.get("username", "0");
                if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("0")) {
                    if (TextUtils.isEmpty(mCard.mobile)) {
                        mCard.mobile = phoneNumber;
                    } else if (!mCard.mobile.contains(phoneNumber)) {
                        mCard.mobile = phoneNumber + "@@@" + mCard.mobile;
                    }
                }
            } else if (JwApplication.mJwApplication.getmLoginState() == SysConstants.LOGIN_STATE_EMAIL
                    || JwApplication.mJwApplication.getmLoginState() == SysConstants.LOGIN_STATE_SINA_EMAIL) {// 邮箱
                String emailSer = PreferenceWrapper.get("username", "0");
                if (!TextUtils.isEmpty(emailSer) && !emailSer.equals("0")) {
                    if (TextUtils.isEmpty(mCard.email)) {
                        mCard.email = emailSer;
                    } else if (!mCard.email.contains(emailSer)) {
                        mCard.email = emailSer + "@@@" + mCard.email;
                    }
                }
            }
            // Without a stored own card, a new row is inserted. With one, the existing card id is
            // reused, from the cached card or else the database, and the photo paths and target id
            // are carried over.
            if (!isMyCardExistInDataBase()) {
                mCard.doNew();
                mCard.doPhotoChange();
                DebugLog.logd(mCard.toString());
                Cards.insertCard(this, mCard);
                JwApplication.setMyCard(mCard);
            } else {// 已存在我的名片，沿用原cardId进行更新
                String id = JwApplication.getMyCard().getCardID();
                if (StringUtil.isEmpty(id)) {
                    id = Cards.returnMyCard(this, UserSharePreferences.getId()).cardID;
                }
                mCard.setCardID(id);

                // If the cached own card is null, the exception is caught and printed, and the
                // update goes ahead without those three fields.
                try {
                    mCard.setPhotoRemotePath(JwApplication.getMyCard().getPhotoRemotePath());
                    mCard.setPhotoLocalPath(JwApplication.getMyCard().getPhotoLocalPath());
                    mCard.setTargetId(JwApplication.getMyCard().getTargetId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCard.doUpdate();
                Cards.updateMycardInCard(this, mCard);
                JwApplication.setMyCard(mCard);
            }
        } else { // 非我的名片，直接insert
            // Cards that are not the user's own are flagged new, indexed for search and inserted.
            // Each comma-separated group id other than "1" gets its count raised by 1, so "5,7"
            // raises groups 5 and 7.
            mCard.setIsnew("1");
            mCard.setLastupdate(System.currentTimeMillis() + "");
            mCard.doNew();
            SearchIndex.indexCardSingle(mCard);
            if (!"1".equals(mCard.getGroupID()) && !StringUtil.isEmpty(mCard.getGroupID())) {
                String[] ids = mCard.getGroupID().split(",");
                for (String id : ids) {
                    Groups.addGroupNum(this, id, 1);
                }
            }
            Cards.insertCard(this, mCard);
            // Announces the inserted card's id to receivers of the new-card action.
            sendNewCardBroadcast();
        }
    }

    /**
     * Exposes the front preview view.
     */
    public ImageCardView getImageCardView() {
        return mOrcImageView;
    }

    private void startCloud() {
        // Reached only from the accurate-recognition footer, which exists for OCR launches. Those
        // count as new cards, so for a card that is not the user's own, mSwitchButton has been
        // created in handlerMessage.
        CardController controller = new CardController(this);
        controller.startCloud(pictureLocalPath, mCardType, mGroupId, mGroupName, mSwitchButton.isChecked());
    }

    private boolean isMyCardExistInDataBase() {
        // Checks by the stored userID preference, default "0", whether the user's own card is
        // already saved.
        return Cards.queryMycard(JwApplication.mContext, PreferenceWrapper.get("userID", "0"));
    }

    /**
     * sends a new card broadcast
     */
    private void sendNewCardBroadcast() {
        // Sends a one-element id list, plus the flag asking receivers to check the trial dialog.
        Intent broadcastIntent = new Intent("com.pellezo.card.action.newcard");
        ArrayList<String> broadList = new ArrayList<String>(1);
        broadList.add(mCard.cardID);
        broadcastIntent.putStringArrayListExtra("INTENT_KEY_NEW_CARD", broadList);
        //检查是否要弹出试用过期提示框
        broadcastIntent.putExtra("isCheckTrialDialog", true);
        JwApplication.mContext.sendBroadcast(broadcastIntent);
    }

    public static void open(Activity activity, String id) {
        // Opens an existing card that is not the user's own.
        open(activity, id, false);
    }

    public static void open(Activity activity, String id, boolean isMyCard) {
        // Always edits an existing card by id and waits for a result under request code 22, the
        // value saveUpdateEnd and SaveNewCardTask return.
        Intent intent = new Intent(activity, EditCardActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isMyCard", isMyCard);
        intent.putExtra("type", EDIT_EDIT);
        activity.startActivityForResult(intent, 22);
    }

    public static void open(Activity activity, PrefectInformationModel model, String id) {
        // Opens the user's own profile with a prepared model. EDIT_EDIT is set only when an id is
        // given, and no result is awaited.
        Intent intent = new Intent(activity, EditCardActivity.class);
        intent.putExtra("isMyCard", true);
        intent.putExtra("prefect", model);
        if (!StringUtil.isEmpty(id)) {
            intent.putExtra("id", id);
            intent.putExtra("type", EDIT_EDIT);
        }
        activity.startActivity(intent);
    }

    public static void openNew(Activity activity, String groupId) {
        // Launches EditNewCardActivity with an empty cardId, the group JSON and EDIT_NEW, then
        // logs the manual-entry analytics event.
        Intent intent = new Intent(activity, EditNewCardActivity.class);
        intent.putExtra("cardId", "");
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", EDIT_NEW);
        intent.putExtra("editnew", true);
        activity.startActivity(intent);
        MobclickAgent.onEvent(activity, UmengKey.MANUALLY_ENTER);
    }
}
