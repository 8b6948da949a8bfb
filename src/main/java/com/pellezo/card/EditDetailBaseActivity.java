/*
 * Edits one contact card. It loads a Card from OCR results, a QR JSON string, intent IDs or the
 * logged-in user, turns its fields into EditEntry rows in four section lists, and renders each row
 * as an editable view. Subclasses supply buildEntries, buildViews, save and showCardScreenshot,
 * and onCreate calls buildEntries before buildViews. Before each rebuild the typed text is copied
 * back into the entries so it survives. The "more" menus add rows, the delete icon hides them, and
 * per-field counters with MoreEntry flags keep each field within its limit. On save, getCardInfo
 * or getLocalCardInfo rebuild the Card, joining multi-valued fields with "@@@", and savePost
 * stores it and finishes.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.adapter.CardEntryAdapter;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.SingleChooseDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Entry;
import com.pellezo.card.entity.OcrResult;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.DensityUtil;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.view.WithClearerEditText;
import com.pellezo.card.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the finish, cancel, "more" and English-name buttons, the delete
 * icons and the picker fields, and as the focus listener for section separators.
 */
public abstract class EditDetailBaseActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * Choice ids for the "more" menus. Each equals the position of its MoreEntry in
	 * mDetailMoreItems and of its text in the array built by initMoreItems, so showMore can call
	 * mDetailMoreItems.get(choice) directly; renumbering one breaks that lookup.
	 */
	static final int COMPANY = 1;
	static final int TITLE = 0;
	static final int DEP = 2;
	static final int INDUSTRY = 4;
	static final int SINA_BLOG = 5;
	static final int ADDRESS = 3;

	/**
	 * Section types passed to buildViewsForSection and buildViewForEntry. They pick the separator
	 * title and the parent layout, and no separator is added for SECTION_HEADERINFO.
	 */
	final static int SECTION_HEADERINFO = 2; // header block
	final static int SECTION_DETAIL = 3;
	final static int SECTION_CONTACT = 4;
	final static int SECTION_OTHER = 5;
	final static int SECTION_DETAIL_COMPANY = 6;
	final static int OTHER_ORGANIZATION = 0;
	final static int OTHER_NOTE = 1;

	/**
	 * Each list holds its section's rows in display order, rows marked deleted included;
	 * buildEntry keeps each list sorted by kind.
	 */
	ArrayList<EditEntry> mHeaderInfoEntries = new ArrayList<EditEntry>(); // header block
	ArrayList<EditEntry> mDetailInfoEntries = new ArrayList<EditEntry>();// detail block
	ArrayList<EditEntry> mContactInfoEntries = new ArrayList<EditEntry>();// contact block
	ArrayList<EditEntry> mOtherEntries = new ArrayList<EditEntry>();// other block
	/**
	 * Holds the four lists in the order header, detail, contact, other once setupSections has run.
	 * saveEntries, getCardInfo and getLocalCardInfo reach every row through CardEntryAdapter over
	 * this list.
	 */
	ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();

	protected ViewGroup mContentView;
	protected CircularImage mPhotoView;
	protected LinearLayout mHeaderLayout;
	protected LinearLayout mContactLayout;
	protected LinearLayout mDetailLayout;
	protected RelativeLayout mBtn_showEnName;
	protected RelativeLayout mBtn_contactMore;

	private FrameLayout mPhoto;
	protected TextView mTitleTV;

	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * The activity itself, used for the date dialog and the Cards update, unlike mContext, which
	 * onCreate sets to the base context.
	 */
	private Context context = this;

	/**
	 * The edit field that the cancel button of a mobile or email warning refocuses; getCardInfo
	 * and getLocalCardInfo set it while checking rows.
	 */
	View viewNeedFocus;
	/**
	 * Both photo paths are copied into mCard when getCardInfo or getLocalCardInfo rebuild it;
	 * mCardType is compared with "1" in setCardFoucus.
	 */
	protected String mPhotoLocalPath;
	protected String mPhotoRemotePath;
	protected String mCardType;

	/**
	 * Selects the list that showMore and findChoiceFromItems work on.
	 */
	protected final int MORE_TYPE_DETAIL = 1;
	protected final int MORE_TYPE_CONTACT = 2;
	public static final int DIALOG_DATE_PICKER = 1;
	public static final int DIALOG_CHOOSE_INDUSTRY = 2;

	/**
	 * Further choice ids that continue the static numbering. IM through FAX index
	 * mDetailMoreItems; MOBILE, WORK_NUMBER and E_MAIL index mContactMoreItems after BASE_DATA is
	 * subtracted; REMARK has no slot in the 14-element array of initMoreItems.
	 */
	int IM = 6;
	int SCHOOL = 7;
	int BIRTHDAY = 8;
	int WEB_SITE = 9;
	int FAX = 10;
	int MOBILE = 11;
	int WORK_NUMBER = 12;
	int E_MAIL = 13;
	int REMARK = 14;
	// first index of the contact "more" items
	protected int BASE_DATA = 11;

	/**
	 * When true, initMoreItems starts the title, department, school and birthday items disabled,
	 * the industry field gets tag 32 instead of 9, an empty company blocks saving, and a deleted
	 * row always re-enables a detail item.
	 */
	protected boolean isCompanyCard;
	/**
	 * Set by onClick just before the date picker opens; the picker writes its result into this
	 * field.
	 */
	private EditText birthView;
	protected EditText mIndustroyView;
	/**
	 * Progress dialog that is dismissed on destroy, when savePost finishes, and when the user goes
	 * back to complete the card.
	 */
	protected ProgressDialog mDialog;
	/**
	 * One menu item. nChoice is its choice id, bExitst says whether it is still offered, item is
	 * the menu text that findChoiceFromItems matches, and label is the row label that
	 * EnableInfoItem matches after a delete.
	 */
	static final class MoreEntry {
		int nChoice = -1;
		boolean bExitst = true;
		String item;
		String label;

		public MoreEntry(int choice, String inItem, boolean inbExist, String viewlable) {
			this.nChoice = choice;
			this.item = inItem;
			this.bExitst = inbExist;
			this.label = viewlable;
		}
	}

	/**
	 * Filled by initMoreItems; showMore lists only the items whose bExitst is true.
	 */
	protected ArrayList<MoreEntry> mDetailMoreItems = new ArrayList<MoreEntry>();
	protected ArrayList<MoreEntry> mContactMoreItems = new ArrayList<MoreEntry>();

	/**
	 * One editable row. Its view is set each time buildViewForEntry renders it, and getData falls
	 * back to the stored data while no view exists.
	 */
	static final class EditEntry extends Entry {
		public EditDetailBaseActivity activity;

		/**
		 * labelIcon is a drawable id, or -1 for none. actionIcon works only as a flag: -1 hides
		 * the delete icon and any other value shows it, because buildViewForEntry never loads it
		 * as an image.
		 */
		public int labelIcon = -1;
		public int actionIcon = -1;
		/**
		 * Deleted rows stay in their list but are skipped when views are built and when the card
		 * is read back.
		 */
		public boolean isDeleted = false;
		/**
		 * One of the mUpdateMembers strings; getCardInfo compares it to choose the Card field that
		 * receives the row's text.
		 */
		public String cardMember;
		public View view;

		public EditEntry() {

		}

		public EditEntry(EditDetailBaseActivity activity) {
			this.activity = activity;
		}

		public EditEntry(EditDetailBaseActivity activity, String label, int type, String data, Uri uri, long id) {
			this.activity = activity;
			this.label = label;
			this.data = data;
			this.uri = uri;
			this.id = id;
		}

		/**
		 * Prefers the live text of the rendered edit field. Without a view it returns the stored
		 * data, or "" when that is null.
		 */
		public String getData() {
			if (view != null) {
				WithClearerEditText v = (WithClearerEditText) view
						.findViewById(R.id.mycardedit_modifymobile_ET);
				CharSequence text = v.getEditText().getText();
				if (text != null)
					return text.toString();
			} else {
				DebugLog.loge("view in getData() empty!");
			}
			return (data != null) ? data.toString() : "";
		}
	}

	protected EditText mEtLastName;
	protected EditText mEtFirstName;
	private EditText mEtLastEnName;
	protected EditText mEtFirstEnName;
	protected EditText mEtMiddleEnName;
	protected EditText mEtTitle;
	protected EditText mEtCompany;

	private EditText mEtEmail;
	private EditText mEtMobile;
	private EditText mFirstMobile;

	/**
	 * Row counts per multi-valued field. They are compared with the SysConstants limits to disable
	 * menu items, raised by showMore and the add*Entry methods, and lowered when a row of kind 2
	 * to 8 is deleted.
	 */
	protected int mMobileCount = 0;
	protected int mTitleCount = 0;
	protected int mWorkPhoneCount = 0;
	protected int mEmailCount = 0;
	protected int mCompanyCount = 0;
	protected int mAddressCount = 0;
	protected int mDepCount = 0;
	/**
	 * Replaced wholesale for QR input; getCardInfo and getLocalCardInfo clean and refill it from
	 * the rows on save.
	 */
	protected Card mCard = new Card();

	/**
	 * The continue flags are set when the user chooses to save past a mobile or email format
	 * warning; after that the matching check is skipped on every later save.
	 */
	private boolean mbMobileContinue = false;
	private boolean mbEmailContinue = false;
	/**
	 * Snapshot taken by setInfoState of the fields the card had; checkAndSaveCardInfo compares it
	 * with the rebuilt card.
	 */
	private boolean mbHasMobile = false;
	private boolean mbHasTitle = false;
	private boolean mbHasEmail = false;
	private boolean mbHasCompany = false;

	/**
	 * This base version ignores every result, including requests 1001 and 1002 started by addGroup
	 * and addRemark.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Read from the "needfoucs" extra; when true, the first mobile field gets focus and the
	 * keyboard once the views exist.
	 */
	private boolean needMobileFocus;

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Name kinds are set to -5 through -1, so buildEntry sorts name rows before every
		// non-negative kind, in the order last, first, English last, English first, English
		// middle. These are static fields of CardEntryAdapter, so this must run before any entry
		// is built.
		CardEntryAdapter.KIND_LAST_NAME = -5;
		CardEntryAdapter.KIND_FIRST_NAME = -4;
		CardEntryAdapter.KIND_EN_LAST_NAME = -3;
		CardEntryAdapter.KIND_EN_FIRST_NAME = -2;
		CardEntryAdapter.KIND_EN_MIDDLE_NAME = -1;
		// The lists must be registered before buildEntries fills them and before saveEntries walks
		// mSections.
		setupSections();
		mInflater = getLayoutInflater();
		mContext = getBaseContext();

		// Kept in mContentView so that setCardFoucus can clear focus and hideInputMethod can check
		// it.
		mContentView = (ViewGroup) mInflater.inflate(R.layout.other_card_edit, null);
		setContentView(mContentView);
		mHeaderLayout = (LinearLayout) findViewById(R.id.layout_name);
		mContactLayout = (LinearLayout) findViewById(R.id.layout_contact);
		mDetailLayout = (LinearLayout) findViewById(R.id.layout_detail);

		// The keyboard starts hidden; only the needMobileFocus path below shows it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mPhotoView = (CircularImage) findViewById(R.id.photo);

		View btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		findViewById(R.id.btnFinish).setOnClickListener(this);

		mBtn_showEnName = (RelativeLayout) findViewById(R.id.btn_show_Enname);
		mBtn_showEnName.setOnClickListener(this);

		mBtn_contactMore = (RelativeLayout) findViewById(R.id.btn_contact_more);
		mBtn_contactMore.setOnClickListener(this);
		findViewById(R.id.btn_detail_more).setOnClickListener(this);

		mPhoto = (FrameLayout) findViewById(R.id.RL_photo);
		mPhoto.setVisibility(View.VISIBLE);
		mTitleTV = (TextView) findViewById(R.id.editCard);
		// Layouts without an editCard view fall back to the second child of the title bar.
		if (mTitleTV == null) {
			mTitleTV = (TextView) ((ViewGroup) findViewById(R.id.title_bar)).getChildAt(1);
		}

		// The extras are tested in this order and the first match wins; an intent without any of
		// them reaches the login check in the last branch.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getBoolean("localocr", false)) {
			mShowOcrResult = true;
			// The OCR list is folded into mCard by initCard. Only this branch sets mShowOcrResult
			// and creates mOcrKey, which buildViewForEntry uses to number the OCR tags.
			mOcrResultList = (ArrayList<OcrResult>) getIntent().getSerializableExtra("ocrresult");
			initCard(mOcrResultList);
			mOcrKey = new HashMap<Integer, Integer>();
		} else if (bundle != null && bundle.getBoolean("qrcodeedit", false)) {
			String jsonStr = bundle.getString("qrcoderesult");

			// A JSON parse failure is printed, and mCard stays the blank Card it was created as.
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				mCard = Card.qrjson2Card(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (bundle != null && bundle.getBoolean("editnew", false)) {
			mPhoto.setVisibility(View.VISIBLE);
		}else if (bundle != null && bundle.containsKey("userId")) {
			mCard.userID = bundle.getString("userId");
			mCard.cardID = bundle.getString("cardId");
			needMobileFocus = bundle.getBoolean("needfoucs", false);
		}
		else {
			// When "login" is "0" the user is sent to the login screen with CLEAR_TOP and this
			// screen finishes. finish() does not return from onCreate, so the entries and views
			// below are still built for the blank card.
			String isLogin = PreferenceWrapper.get("login", "0");
			if (isLogin.equals("0")) {
				PreferenceWrapper.put("lead", "0");
				PreferenceWrapper.commit();
				Intent mIntent = new Intent(EditDetailBaseActivity.this, LoginActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				this.finish();
			} else {
				mCard.userID = PreferenceWrapper.get("userID", "");
				mCard.cardID = "";
			}
		}

		// buildEntries fills the section lists from mCard, and buildViews renders them.
		// mFirstMobile exists only after buildViews, so the focus request must follow it.
		buildEntries();
		buildViews();
		if (needMobileFocus) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			if (mFirstMobile != null) {
				mFirstMobile.requestFocus();
			}
		}
		// The remote photo path is used when it is present; the local path is used only when the
		// remote one is empty.
		ImageLoader.getInstance().displayImage(
				!TextUtils.isEmpty(mCard.getPhotoRemotePath()) ? mCard.getPhotoRemotePath() : mCard.getPhotoLocalPath(),
				mPhotoView, ImageLoadConfigFactory.AVATAR);

	}

	public void finish() {

		super.finish();
	}

	/**
	 * Copies OCR results into mCard by result key, and records in mOcrResult each value's image
	 * path under "key_index", the same strings buildViewForEntry puts on the edit fields. Null or
	 * empty results are skipped, and keys without a case here are ignored. In most cases the first
	 * value fills the field and later ones are appended after "@@@".
	 */
	private void initCard(ArrayList<OcrResult> mOcrResultList) {
		if (mOcrResultList != null) {
			mOcrResult = new HashMap<String, String>();
			for (int i = 0; i < mOcrResultList.size(); i++) {
				if (mOcrResultList.get(i) == null || TextUtils.isEmpty(mOcrResultList.get(i).content)) {
					continue;
				}

				// k becomes the position of the appended value, counted from 0 among the values
				// already in the field.
				int k = 0;
				switch (mOcrResultList.get(i).key) {
				case 0: // English name
					// Split on single spaces, and only while enFirstName is empty. One, two or
					// three parts fill first; first and last; or first, middle and last. Four or
					// more parts are ignored. "A B C" gives first A, middle B, last C under keys
					// 0_2, 0_4 and 0_3.
					String[] arr = mOcrResultList.get(i).content.split(" ");
					if (arr != null && arr.length > 0) {
						if (TextUtils.isEmpty(mCard.enFirstName)) {
							if (arr.length == 1) {
								mCard.enFirstName = arr[0];
								mOcrResult.put(mOcrResultList.get(i).key + "_" + 2, mOcrResultList.get(i).bitmapPath);
							} else if (arr.length == 2) {
								mCard.enFirstName = arr[0];
								mCard.enLastName = arr[1];
								mOcrResult.put(mOcrResultList.get(i).key + "_" + 2, mOcrResultList.get(i).bitmapPath);
								mOcrResult.put(mOcrResultList.get(i).key + "_" + 3, mOcrResultList.get(i).bitmapPath);
							} else if (arr.length == 3) {
								mCard.enFirstName = arr[0];
								mCard.enMiddleName = arr[1];
								mCard.enLastName = arr[2];
								mOcrResult.put(mOcrResultList.get(i).key + "_" + 2, mOcrResultList.get(i).bitmapPath);
								mOcrResult.put(mOcrResultList.get(i).key + "_" + 3, mOcrResultList.get(i).bitmapPath);
								mOcrResult.put(mOcrResultList.get(i).key + "_" + 4, mOcrResultList.get(i).bitmapPath);
							}
						}
					}
					break;
				case 1: // name
					if (TextUtils.isEmpty(mCard.lastName)) {
						// The surname ends at the last space. When there is no space, or only a
						// leading one, it is 2 characters long if the text is longer than 3,
						// otherwise 1. "ABCD" gives "AB" and "CD", "ABC" gives "A" and "BC", and
						// "AB CD" gives "AB" and " CD".
						int surnameEnd = mOcrResultList.get(i).content.lastIndexOf(" ");
						if (surnameEnd <= 0) {
							if (mOcrResultList.get(i).content.length() > 3) {
								surnameEnd = 2;
							} else {
								surnameEnd = 1;
							}
						}
						mCard.lastName = mOcrResultList.get(i).content.substring(0, surnameEnd);
						mCard.firstName = mOcrResultList.get(i).content.substring(surnameEnd);
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 1, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 2: // position
					if (TextUtils.isEmpty(mCard.position)) {
						mCard.position = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.position += "@@@" + mOcrResultList.get(i).content;
						// k counts the separators: after "a" then "b", position is "a@@@b", with
						// length 5 and 2 without separators, so (5 - 2) / 3 = 1 and the key is
						// "2_1"; a third value gets "2_2".
						k = (mCard.position.length() - mCard.position.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 3: // work phone
					if (TextUtils.isEmpty(mCard.phoneCompany)) {
						mCard.phoneCompany = mOcrResultList.get(i).content;
						// The literal "3" matches this case's key, so the keys follow the same
						// "key_index" form.
						mOcrResult.put("3_0", mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.phoneCompany += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.phoneCompany.length() - mCard.phoneCompany.replaceAll("@@@", "").length())
								/ "@@@".length();
						mOcrResult.put("3" + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 4: // fax
					if (TextUtils.isEmpty(mCard.fax)) {
						mCard.fax = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.fax += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.fax.length() - mCard.fax.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 5: // mobile
					if (TextUtils.isEmpty(mCard.mobile)) {
						mCard.mobile = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.mobile += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.mobile.length() - mCard.mobile.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 6: // email
					if (TextUtils.isEmpty(mCard.email)) {
						mCard.email = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.email += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.email.length() - mCard.email.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 7: // web site
					if (TextUtils.isEmpty(mCard.webSite)) {
						mCard.webSite = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.webSite += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.webSite.length() - mCard.webSite.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 8: // IM
					if (TextUtils.isEmpty(mCard.im)) {
						mCard.im = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						// IM values are joined with ";", which is one character long, so the
						// number of removed characters is already the index of the new value.
						mCard.im += ";" + mOcrResultList.get(i).content;
						k = mCard.im.length() - mCard.im.replaceAll(";", "").length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 9: // address
					if (TextUtils.isEmpty(mCard.address)) {
						mCard.address = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.address += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.address.length() - mCard.address.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 11: // company
					if (TextUtils.isEmpty(mCard.company)) {
						mCard.company = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.company += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.company.length() - mCard.company.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				case 12: // department
					if (TextUtils.isEmpty(mCard.dep)) {
						mCard.dep = mOcrResultList.get(i).content;
						mOcrResult.put(mOcrResultList.get(i).key + "_" + 0, mOcrResultList.get(i).bitmapPath);
					} else {
						mCard.dep += "@@@" + mOcrResultList.get(i).content;
						k = (mCard.dep.length() - mCard.dep.replaceAll("@@@", "").length()) / "@@@".length();
						mOcrResult.put(mOcrResultList.get(i).key + "_" + k, mOcrResultList.get(i).bitmapPath);
					}
					break;
				}
			}
		}
	}

	/**
	 * Maps menu text back to its choice id: the first item of the selected list with equal text
	 * wins. It returns -1 when nothing matches, or when moreType is neither constant and the empty
	 * new list is searched.
	 */
	protected int findChoiceFromItems(String item, int moreType) {

		ArrayList<MoreEntry> mMoreItems = new ArrayList<EditDetailBaseActivity.MoreEntry>();
		int nChoice = -1;
		switch (moreType) {
		case MORE_TYPE_DETAIL:
			mMoreItems = mDetailMoreItems;
			break;
		case MORE_TYPE_CONTACT:
			mMoreItems = mContactMoreItems;
			break;
		default:
			break;
		}

		Iterator<MoreEntry> iterator = mMoreItems.iterator();
		while (iterator.hasNext()) {
			MoreEntry moreEntry = iterator.next();
			if (moreEntry.item.equals(item)) {
				nChoice = moreEntry.nChoice;
				break;
			}
		}

		return nChoice;

	}

	/**
	 * Dialogs created here through showDialog are built once per id and reused; onPrepareDialog
	 * refreshes them before each display.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE_PICKER:
			// Writes year-MM-dd with a zero-padded month and day; monthOfYear is 0-based, so 1990,
			// 2, 7 becomes "1990-03-07". The initial date given here is replaced by
			// onPrepareDialog.
			dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					final int month = monthOfYear + 1;
					final int day = dayOfMonth;
					birthView.setText(new StringBuilder().append(year).append("-")
							.append((month < 10) ? "0" + month : month).append("-").append((day < 10) ? "0" + day : day));
				}
			}, 2012, 1, 1);

			break;
		case DIALOG_CHOOSE_INDUSTRY:
			SingleChooseDialog dlg = new SingleChooseDialog(this);
			// Choosing an entry writes its text into the field saved in mIndustroyView by onClick.
			final String[] items = getResources().getStringArray(R.array.industry_category);
			dlg.setTitle(R.string.chooseindustry);
			dlg.setSingleChoiceItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					if (mIndustroyView != null)
						mIndustroyView.setText(items[position]);
				}
			});
			dlg.setNegativeButton(R.string.cancel, null);
			dialog = dlg;
			break;
		}

		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DIALOG_DATE_PICKER:
			if (birthView != null) {
				String date = birthView.getText().toString();
				int y, m, d;
				String[] parts;
				// "1990-03-07" gives y 1990, m 2 (the picker's 0-based month) and d 7. Text that
				// does not split into exactly three parts falls back to today. A non-numeric part
				// makes Integer.valueOf throw NumberFormatException, which is not caught here.
				if (date != null && (parts = date.split("-")).length == 3) {
					y = Integer.valueOf(parts[0]);
					m = Integer.valueOf(parts[1]) - 1;
					d = Integer.valueOf(parts[2]);
				} else {
					// get today's date
					Calendar c = Calendar.getInstance();
					y = c.get(Calendar.YEAR);
					m = c.get(Calendar.MONTH);
					d = c.get(Calendar.DAY_OF_MONTH);
				}
				DatePickerDialog dateDialog = (DatePickerDialog) dialog;
				dateDialog.updateDate(y, m, d);
			}
			break;
		case DIALOG_CHOOSE_INDUSTRY:
			SingleChooseDialog dlg = (SingleChooseDialog) dialog;
			String items[] = getResources().getStringArray(R.array.industry_category);
			// The stored industry is preselected only on an exact text match; when nothing matches
			// the checked item is left unchanged.
			String originalString = mIndustroyView.getText().toString();
			if (mIndustroyView != null && originalString.length() > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(originalString)) {
						dlg.setSingleCheckedItem(i);
						break;
					}
				}
			}
			break;
		}
	}

	/**
	 * Hides the keyboard of the window that holds the focused view. With no focused view,
	 * getCurrentFocus returns null, and the resulting exception is caught and printed.
	 */
	protected void hideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) EditDetailBaseActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && mContentView != null) {
				imm.hideSoftInputFromWindow(EditDetailBaseActivity.this.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The progress dialog is dismissed and the keyboard hidden before the window goes away in
		// super.onDestroy.
		Tool.dismissDialog(EditDetailBaseActivity.this, mDialog);
		hideInputMethod();
		super.onDestroy();
	}

	/**
	 * Fills both menus. The detail list must follow choice ids 0 to 10, because showMore indexes
	 * it with the choice. The contact list holds MOBILE, WORK_NUMBER and E_MAIL at 0, 1 and 2,
	 * which is id minus BASE_DATA. It must run before the add*Entry methods, which disable items
	 * through these positions.
	 */
	protected void initMoreItems() {
		final String items[] = new String[14];
		items[TITLE] = getString(R.string.Title);
		items[COMPANY] = getString(R.string.Company);
		items[DEP] = getString(R.string.Dep);
		items[ADDRESS] = getString(R.string.Address);
		items[INDUSTRY] = getString(R.string.industry);
		items[SINA_BLOG] = getString(R.string.sinaWeibo);
		items[IM] = getString(R.string.IM);
		items[SCHOOL] = getString(R.string.school);
		items[BIRTHDAY] = getString(R.string.birthday);
		items[WEB_SITE] = getString(R.string.Website);
		items[FAX] = getString(R.string.Fax);
		items[MOBILE] = getString(R.string.Mobile);
		items[WORK_NUMBER] = getString(R.string.Phone);
		items[E_MAIL] = getString(R.string.Email);

		mDetailMoreItems.add(new MoreEntry(TITLE, items[TITLE], (isCompanyCard ? false : true),
				getString(R.string.lbTitle)));
		mDetailMoreItems.add(new MoreEntry(COMPANY, items[COMPANY], true, getString(R.string.lbCompany)));
		mDetailMoreItems.add(new MoreEntry(DEP, items[DEP], (isCompanyCard ? false : true), getString(R.string.lbDep)));
		mDetailMoreItems.add(new MoreEntry(ADDRESS, items[ADDRESS], true, getString(R.string.lbAddress)));
		mDetailMoreItems.add(new MoreEntry(INDUSTRY, items[INDUSTRY], true, getString(R.string.lbIndustry)));
		mDetailMoreItems.add(new MoreEntry(SINA_BLOG, items[SINA_BLOG], true, getString(R.string.weibo)));
		mDetailMoreItems.add(new MoreEntry(IM, items[IM], true, getString(R.string.lbIM)));
		mDetailMoreItems.add(new MoreEntry(SCHOOL, items[SCHOOL], (isCompanyCard ? false : true),
				getString(R.string.lbSchool)));
		mDetailMoreItems.add(new MoreEntry(BIRTHDAY, items[BIRTHDAY], (isCompanyCard ? false : true),
				getString(R.string.lbBirthday)));
		mDetailMoreItems.add(new MoreEntry(WEB_SITE, items[WEB_SITE], true, getString(R.string.lbWebsite)));
		mDetailMoreItems.add(new MoreEntry(FAX, items[FAX], true, getString(R.string.lbFax)));

		mContactMoreItems.add(new MoreEntry(MOBILE, items[MOBILE], true, getString(R.string.lbMobile)));
		mContactMoreItems.add(new MoreEntry(WORK_NUMBER, items[WORK_NUMBER], true, getString(R.string.lbPhoneWork)));
		mContactMoreItems.add(new MoreEntry(E_MAIL, items[E_MAIL], true, getString(R.string.lbEmail)));
	}

	/**
	 * Joins the offered items with commas and splits them again; the trailing comma yields no
	 * empty item. With nothing offered, the result is the one-element array [""] that checkMore
	 * tests. Item text containing a comma would show as two menu lines.
	 */
	protected String[] getItems(ArrayList<MoreEntry> moreItems) {
		StringBuilder sb = new StringBuilder();
		Iterator<MoreEntry> iterator = moreItems.iterator();
		while (iterator.hasNext()) {
			MoreEntry moreEntry = iterator.next();
			DebugLog.logd("moreEntry.label=" + moreEntry.label + ", moreEntry.bExitst=" + moreEntry.bExitst);
			if (moreEntry.bExitst) {
				sb.append(moreEntry.item);
				sb.append(",");
			}
		}
		DebugLog.logd("items=" + sb.toString());
		return sb.toString().split(",");
	}

	/**
	 * Call it after mCard is loaded and before getCardInfo rebuilds it, so the flags describe the
	 * card as it was first shown.
	 */
	protected void setInfoState() {
		if (!TextUtils.isEmpty(mCard.mobile)) {
			mbHasMobile = true;
		} else {
			mbHasMobile = false;
		}

		if (!TextUtils.isEmpty(mCard.position)) {
			mbHasTitle = true;
		} else {
			mbHasTitle = false;
		}

		if (!TextUtils.isEmpty(mCard.company)) {
			mbHasCompany = true;
		} else {
			mbHasCompany = false;
		}

		if (!TextUtils.isEmpty(mCard.email)) {
			mbHasEmail = true;
		} else {
			mbHasEmail = false;
		}
	}

	protected void addMobileEntry(Card card, String[] updateMembers) {
		String mobiles[] = card.mobile.split("@@@");
		mMobileCount = mobiles.length;
		buildEntry(mContactInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbMobile), mobiles[0],
				-1, updateMembers[7], 5);
		for (int i = 1; i < mMobileCount; i++) {
			String mobile = mobiles[i].trim();
			if (!TextUtils.isEmpty(mobile) && !mobile.equals("+86") && !mobile.equals("+1")) {
				buildEntry(mContactInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbMobile),
						mobiles[i], android.R.drawable.sym_action_call, updateMembers[7], 5);
			}
			if (mMobileCount >= SysConstants.MAX_MOBILE_COUNT) {
				mContactMoreItems.get(MOBILE - BASE_DATA).bExitst = false;
			}
		}
	}

	/**
	 * An empty field adds no rows and leaves the count at 0. Every row here gets a delete icon,
	 * and blank or prefix-only values are skipped but still counted.
	 */
	protected void addWorkNumberEntry(Card card, String[] updateMembers) {
		if (!TextUtils.isEmpty(card.phoneCompany)) {
			String phones[] = card.phoneCompany.split("@@@");
			mWorkPhoneCount = phones.length;
			for (int i = 0; i < mWorkPhoneCount; i++) {
				String phone = phones[i].trim();
				if (!TextUtils.isEmpty(phone) && !phone.equals("+86") && !phone.equals("+1")) {
					buildEntry(mContactInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbPhone),
							phones[i], android.R.drawable.sym_action_call, updateMembers[4], 6);
				}
				if (mWorkPhoneCount >= SysConstants.MAX_WORK_NUMBER_COUNT) {
					mContactMoreItems.get(WORK_NUMBER - BASE_DATA).bExitst = false;
				}
			}
		}
	}

	/**
	 * Additional emails use actionIcon 1 only to show the delete icon. The limit is checked once,
	 * after all rows are added.
	 */
	protected void addEmailEntry(Card card, String[] updateMembers) {
		String emails[] = card.email.split("@@@");
		mEmailCount = emails.length;
		buildEntry(mContactInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbEmail), emails[0], -1,
				updateMembers[10], 7);
		for (int i = 1; i < mEmailCount; i++) {
			String email = emails[i].trim();
			if (!TextUtils.isEmpty(email)) {
				buildEntry(mContactInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbEmail), email,
						1, updateMembers[10], 7);
			}
		}
		if (mEmailCount >= SysConstants.MAX_EMAIL_COUNT) {
			mContactMoreItems.get(E_MAIL - BASE_DATA).bExitst = false;
		}
	}

	/**
	 * English rows are added only when at least one English part exists; otherwise the button that
	 * adds them is shown. The order of the calls does not matter, since buildEntry sorts by kind.
	 */
	protected void addNameEntry(Card card, String[] updateMembers) {
		if (TextUtils.isEmpty(card.enFirstName) && TextUtils.isEmpty(card.enMiddleName)
				&& TextUtils.isEmpty(card.enLastName)) {
			mBtn_showEnName.setVisibility(View.VISIBLE);
		} else {
			mBtn_showEnName.setVisibility(View.GONE);
			buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbEnLastName), card.enLastName, -1,
					updateMembers[24], CardEntryAdapter.KIND_EN_LAST_NAME);
			buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbEnFirstName), card.enFirstName, -1,
					updateMembers[25], CardEntryAdapter.KIND_EN_FIRST_NAME);
			buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbEnMiddleName), card.enMiddleName, -1,
					updateMembers[26], CardEntryAdapter.KIND_EN_MIDDLE_NAME);
		}
		buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbLastName), card.lastName, -1,
				updateMembers[22], CardEntryAdapter.KIND_LAST_NAME);
		buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbFirstName), card.firstName, -1,
				updateMembers[23], CardEntryAdapter.KIND_FIRST_NAME);
	}

	protected void addTitleEntry(Card card, String[] updateMembers) {
		// card.position must be non-null; a value without "@@@" yields one row.
		String titles[] = card.position.split("@@@");
		// the first entry has no delete action
		buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbTitle), titles[0], -1,
				updateMembers[2], 2);
		mTitleCount = titles.length;
		for (int i = 1; i < mTitleCount; i++) {
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbTitle), titles[i],
					android.R.drawable.sym_action_call, updateMembers[2], 2);
		}
		if (mTitleCount >= SysConstants.MAX_TITLE_COUNT) {
			mDetailMoreItems.get(TITLE).bExitst = false;
		}
	}

	protected void addCompanyEntry(Card card, String[] updateMembers) {
		// card.company must be non-null. The limit check is inside the loop, so a single company
		// never disables the item.
		String companies[] = card.company.split("@@@");
		mCompanyCount = companies.length;
		// the first entry has no delete action
		buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbCompany), companies[0],
				-1, updateMembers[8], 3);
		for (int i = 1; i < mCompanyCount; i++) {
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, getString(R.string.lbCompany),
					companies[i], 1, updateMembers[8], 3);
			if (mCompanyCount >= SysConstants.MAX_COMPANY_COUNT) {
				mDetailMoreItems.get(COMPANY).bExitst = false;
			}
		}
	}

	/**
	 * Adds the remark row, kind 25, with the action icon set. It goes through buildViewEntry, so
	 * its data is neither trimmed nor required to be non-null. saveRemarkEntry expects it to be
	 * the first row of mOtherEntries.
	 */
	protected void buildOtherInfoEx() {

		Card card = mCard;
		final String[] updateMembers = mUpdateMembers;
		buildViewEntry(mOtherEntries, -1, // icon
				getString(R.string.lbRemark), // label
				card.remark, // data
				R.drawable.jia, // actionIcon
				updateMembers[14], // cardMember
				25);

	}

	/**
	 * Appends at the end, unlike buildEntry, and keeps data as given, null included.
	 */
	private EditEntry buildViewEntry(ArrayList<EditEntry> entries, int labelIcon, String label, String data,
			int actionIcon, String cardMember, int kind) {
		final EditEntry entry = new EditEntry();
		entry.labelIcon = labelIcon;
		entry.label = label;
		entry.data = data;
		entry.actionIcon = actionIcon;
		entry.cardMember = cardMember;
		entry.kind = kind;

		entries.add(entry);
		return entry;
	}

	/**
	 * data must be non-null because it is trimmed. The row is inserted before the first row whose
	 * kind is strictly greater, so rows of equal kind keep their add order. With kinds [2, 3, 3,
	 * 8], adding kind 3 gives n = 3, and the new row lands after both 3s and before the 8.
	 */
	protected EditEntry buildEntry(ArrayList<EditEntry> entries, int labelIcon, String label, String data,
			int actionIcon, String cardMember, int kind) {
		final EditEntry entry = new EditEntry();
		entry.labelIcon = labelIcon;
		entry.label = label;
		entry.data = data.trim();
		entry.actionIcon = actionIcon;
		entry.cardMember = cardMember;
		entry.kind = kind;

		// keep the entries ordered by kind
		final int count = entries.size();
		int n = 0;
		for (; n < count; n++) {
			if (kind < entries.get(n).kind) {
				break;
			}
		}

		entries.add(n, entry);
		return entry;
	}

	/**
	 * Only appends a separator and one view per live row, so the caller must clear the layout
	 * first, as buildHeaderViews does. Live rows are counted first, and a section with none gets
	 * the standalone separator without a title.
	 */
	protected void buildViewsForSection(LinearLayout layout, ArrayList<EditEntry> section, int sectionType) {
		ViewGroup header = null;
		int childrens = 0;
		for (int i = section.size() - 1; i >= 0; i--) {
			final EditEntry entry = section.get(i);
			if (!entry.isDeleted) {
				childrens++;
			}
		}
		if (childrens == 0) {
			header = (ViewGroup) mInflater.inflate(R.layout.edit_separator_alone, layout, false);
		} else {
			header = (ViewGroup) mInflater.inflate(R.layout.edit_separator, layout, false);
			TextView txtHeader = (TextView) header.findViewById(R.id.text);
			if (sectionType == SECTION_DETAIL) {
				txtHeader.setText(getString(R.string.detail_info));
			} else if (sectionType == SECTION_CONTACT) {
				txtHeader.setText(getString(R.string.contact_info));
			} else if (sectionType == SECTION_DETAIL_COMPANY) {
				txtHeader.setText(getString(R.string.companyInfo));
			} else if (sectionType == SECTION_OTHER) {
				txtHeader.setText(getString(R.string.otherInfo));
			}
		}

		// The separator is selected while it has focus (see onFocusChange). It is not added for
		// the header section.
		header.setOnFocusChangeListener(this);
		if (sectionType != SECTION_HEADERINFO) {
			layout.addView(header);
		}
		// checkMore runs before the rows are built, so the visibility of the "more" buttons tested
		// below is current.
		checkMore();
		for (int i = 0; i < section.size(); i++) {
			// Rows built with the no-argument constructor have no activity, so it is set on each
			// rebuild.
			section.get(i).activity = this;
			if (!section.get(i).isDeleted) {
				final View view = buildViewForEntry(section.get(i), sectionType);
				layout.addView(view);
				// The last row's divider is hidden when no visible button follows it in its
				// section. Only the row at the last index is checked, so when that row is deleted
				// no divider is hidden.
				if (i == section.size() - 1) {
					if ((sectionType == EditDetailBaseActivity.SECTION_HEADERINFO
							&& mBtn_showEnName.getVisibility() != View.VISIBLE)
							|| (sectionType == EditDetailBaseActivity.SECTION_CONTACT && findViewById(
									R.id.btn_contact_more).getVisibility() != View.VISIBLE)
							|| (sectionType == EditDetailBaseActivity.SECTION_DETAIL && findViewById(
									R.id.btn_detail_more).getVisibility() != View.VISIBLE)) {
						view.findViewById(R.id.main_line).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	protected void addGroup() {
		Intent intent = new Intent(this, EditCardGroupsActivity.class);
		intent.putExtra("cardID", mCard.cardID);
		intent.putExtra("groupID", mCard.groupID);
		intent.putExtra("requestForResult", true);
		startActivityForResult(intent, 1001);
	}

	private void addRemark() {
		Intent intent = new Intent(this, AddRemarkActivity.class);
		intent.putExtra("intent_card", mCard);
		intent.putExtra("requestForResult", true);
		startActivityForResult(intent, 1002);
	}

	private void checkMore() {
		String[] detailRemainItems = getItems(mDetailMoreItems);
		String[] contactRemainItems = getItems(mContactMoreItems);

		if (TextUtils.isEmpty(detailRemainItems[0])) {
			disableDetailMoreBtn();
		}

		if (!isCompanyCard && TextUtils.isEmpty(contactRemainItems[0])) {
			disableContactMoreBtn();
		}
	}

	protected void disableDetailMoreBtn() {
		findViewById(R.id.btn_detail_more).setVisibility(View.GONE);
	}

	protected void disableContactMoreBtn() {
		mBtn_contactMore.setVisibility(View.GONE);
	}

	protected void enableDetailMoreBtn() {
		findViewById(R.id.btn_detail_more).setVisibility(View.VISIBLE);
	}

	protected void enableContactMoreBtn() {
		mBtn_contactMore.setVisibility(View.VISIBLE);
	}

	/**
	 * The section's layout is passed only for layout parameters, and the view is not attached
	 * here; SECTION_OTHER gets no parent. The view is stored in the entry and the entry in the
	 * view's tag, which findEntryForView relies on.
	 */
	View buildViewForEntry(EditEntry entry, int sectionType) {
		ViewGroup parent = null;
		if (sectionType == SECTION_HEADERINFO) {
			parent = mHeaderLayout;
		} else if (sectionType == SECTION_DETAIL) {
			parent = mDetailLayout;
		} else if (sectionType == SECTION_DETAIL_COMPANY || sectionType == SECTION_CONTACT) {
			parent = mContactLayout;
		}
		final Resources resources = mContext.getResources();
		View view = mInflater.inflate(R.layout.edititem, parent, false);
		entry.view = view;
		view.setTag(entry);
		final WithClearerEditText clearView = (WithClearerEditText) view
				.findViewById(R.id.mycardedit_modifymobile_ET);

		ImageView labelIcon = (ImageView) view.findViewById(R.id.labelIcon);
		if (entry.labelIcon != -1) {
			labelIcon.setImageDrawable(resources.getDrawable(entry.labelIcon));
			labelIcon.setVisibility(View.VISIBLE);
		} else {
			labelIcon.setVisibility(View.INVISIBLE);
		}
		final TextView label = (TextView) view.findViewById(R.id.label);
		label.setText(entry.label);

		final EditText data = (EditText) clearView.findViewById(R.id.et);

		MyOnFocusChangeListener ofcl = new MyOnFocusChangeListener(clearView);
		// Birthday and industry fields are not focusable; a click opens the matching picker, and
		// the Integer tag tells onClick which one. Whether the industry tag is 32 or 9 depends on
		// isCompanyCard, not on the row's kind.
		if (entry.kind == 22) { // birthday
			data.setFocusable(false);
			data.setSelected(true);
			data.setOnClickListener(this);
			data.setTag(22);
		} else if (entry.kind == 9 || entry.kind == 32) { // industry
			data.setFocusable(false);
			data.setSelected(true);
			data.setOnClickListener(this);
			if (isCompanyCard)
				data.setTag(32);
			else
				data.setTag(9);
		} else if (entry.kind == CardEntryAdapter.KIND_FIRST_NAME) {
			// The name fields are kept for setCardFoucus. Their OCR tags match initCard: "1_0"
			// last, "1_1" first, "0_2" English first, "0_3" English last, "0_4" English middle.
			mEtFirstName = data;
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				data.setTag((1) + "_" + 1);
			}
		} else if (entry.kind == CardEntryAdapter.KIND_LAST_NAME) {
			mEtLastName = data;
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				data.setTag((1) + "_" + 0);
			}
		} else if (entry.kind == CardEntryAdapter.KIND_EN_LAST_NAME) {
			mEtLastEnName = data;
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				data.setTag((0) + "_" + 3);
			}

			// keep only latin letters
			mEtLastEnName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String temp = "";
					temp = Tool.stringFilter("[^a-zA-Z]", mEtLastEnName.getText().toString());
					if (!mEtLastEnName.getText().toString().equals(temp)) {
						mEtLastEnName.setText(temp);
						int tempPosition = temp.length();
						mEtLastEnName.setSelection(tempPosition);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (entry.kind == CardEntryAdapter.KIND_EN_FIRST_NAME) {
			mEtFirstEnName = data;
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				data.setTag((0) + "_" + 2);
			}
			mEtFirstEnName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String temp = "";
					temp = Tool.stringFilter("[^a-zA-Z]", mEtFirstEnName.getText().toString());
					if (!mEtFirstEnName.getText().toString().equals(temp)) {
						mEtFirstEnName.setText(temp);
						int tempPosition = temp.length();
						mEtFirstEnName.setSelection(tempPosition);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (entry.kind == CardEntryAdapter.KIND_EN_MIDDLE_NAME) {
			mEtMiddleEnName = data;
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				data.setTag((0) + "_" + 4);
			}
			mEtMiddleEnName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String temp = "";
					temp = Tool.stringFilter("[^a-zA-Z]", mEtMiddleEnName.getText().toString());
					if (!mEtMiddleEnName.getText().toString().equals(temp)) {
						mEtMiddleEnName.setText(temp);
						int tempPosition = temp.length();
						mEtMiddleEnName.setSelection(tempPosition);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (entry.kind == 5 || entry.kind == 27) { // mobile
			// The mobile row without a delete icon is the one focused for needMobileFocus.
			// mEtMobile ends up as the last mobile row built, and setCardFoucus focuses that
			// field.
			if (entry.actionIcon == -1) {
				mFirstMobile = data;
				mFirstMobile.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			mEtMobile = data;

			mEtMobile.setInputType(InputType.TYPE_CLASS_PHONE);
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				// mOcrKey counts the rows built so far per kind, so the nth mobile row gets tag
				// "5_n", matching the order of initCard. The count is keyed by kind, so two kinds
				// sharing an OCR key, such as 3 and 26 under "11_", are numbered separately. It
				// must be cleared before every rebuild, as the delete and showMore paths do.
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((5) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((5) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 2) { // title
			mEtTitle = data;
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((2) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((2) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 3 || entry.kind == 26) { // company
			// Company rows use OCR key 11; the branches below use email 6, fax 4, address 9, work
			// phone 3, web site 7, department 12 and IM 8, the same keys initCard fills.
			mEtCompany = data;
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((11) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((11) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 7 || entry.kind == 30) { // email
			mEtEmail = data;
			mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((6) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((6) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 29 || entry.kind == 24) { // fax
			data.setInputType(InputType.TYPE_CLASS_PHONE);
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((4) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((4) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 31 || entry.kind == 8) { // address
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((9) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((9) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 28 || entry.kind == 6) { // work phone
			data.setInputType(InputType.TYPE_CLASS_PHONE);
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((3) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((3) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 23 || entry.kind == 33) { // web site
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((7) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((7) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 4) { // department
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((12) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((12) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		} else if (entry.kind == 12 || entry.kind == 35) { // IM
			if (mShowOcrResult) {
				data.setOnFocusChangeListener(ofcl);
				if (mOcrKey.get(entry.kind) != null) {
					int k = mOcrKey.get(entry.kind);
					data.setTag((8) + "_" + k);
					mOcrKey.put(entry.kind, k + 1);
				} else {
					data.setTag((8) + "_" + 0);
					mOcrKey.put(entry.kind, 1);
				}
			}
		}

		if (data != null) {
			String hint = entry.label;
			if (!TextUtils.isEmpty(hint)) {
				// The hint is the label with every non-breaking space followed by a colon removed.
				hint = hint.replaceAll("\u00A0:", "");
				data.setHint(hint);
				data.setHintTextColor(0xffa2b2c1);
			}
			if (entry.kind == CardEntryAdapter.KIND_FIRST_NAME || entry.kind == CardEntryAdapter.KIND_LAST_NAME
					|| entry.kind == CardEntryAdapter.KIND_EN_LAST_NAME
					|| entry.kind == CardEntryAdapter.KIND_EN_FIRST_NAME
					|| entry.kind == CardEntryAdapter.KIND_EN_MIDDLE_NAME) {
				// Name rows are cut to 20 characters and limited to 20 while typing. A null
				// entry.data throws inside the try; the exception is printed and setText then
				// receives null.
				try {
					if (entry.data.length() > 20) {
						entry.data = entry.data.substring(0, 20);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(20);
				data.setFilters(FilterArray);
				data.setText(entry.data);
				data.setSelection(data.getText().length());
			} else {

				data.setText(entry.data);
				data.setSelection(data.getText().length());
			}
		}

		final ImageView action = (ImageView) view.findViewById(R.id.actionIcon);
		// A visible icon routes its clicks to onClick's delete branch. INVISIBLE rather than GONE
		// keeps the space, so rows stay aligned.
		if (entry.actionIcon != -1) {
			action.setVisibility(View.VISIBLE);
			action.setOnClickListener(this);
		} else {
			action.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Walks from the clicked view up through its parents until a tag holds an EditEntry; the row
	 * view carries one from buildViewForEntry. It returns null when no ancestor has one.
	 */
	protected EditEntry findEntryForView(View v) {
		EditEntry entry = null;
		do {
			Object tag = v.getTag();
			if (tag != null && tag instanceof EditEntry) {
				entry = (EditEntry) tag;
				break;
			}
			ViewParent parent = v.getParent();
			if (parent != null && parent instanceof View) {
				v = (View) parent;
			} else {
				v = null;
			}
		} while (v != null);

		return entry;
	}

	/**
	 * Must run only once; a second call would add every list to mSections twice.
	 */
	protected void setupSections() {
		mSections.add(mHeaderInfoEntries);
		mSections.add(mDetailInfoEntries);
		mSections.add(mContactInfoEntries);
		mSections.add(mOtherEntries);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnFinish:
			save();
			break;
		case R.id.btnCancel:
			showDiscardDialog();
			break;
		case R.id.et:
			// Tags are Integers set by buildViewForEntry, so they are compared as strings.
			if (v.getTag().toString().equals(String.valueOf(22))) {
				birthView = (EditText) v;
				showDialog(DIALOG_DATE_PICKER);
			} else if (v.getTag().toString().equals(String.valueOf(9))
					|| v.getTag().toString().equals(String.valueOf(32))) {
				mIndustroyView = (EditText) v;
				showDialog(DIALOG_CHOOSE_INDUSTRY);
			}
			break;
		case R.id.actionIcon:
			DebugLog.logd("R.id.actionIcon is clicked");
			JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
			builder.setTitle(getString(R.string.delete)).setMessage(getString(R.string.affirmdelete))
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing mOcrKey lets the rebuild below number the OCR tags from 0
							// again.
							if (mOcrKey != null) {
								mOcrKey.clear();
							}

							EditEntry entry = findEntryForView(v);
							if (entry != null) {
								WithClearerEditText view = (WithClearerEditText) entry.view
										.findViewById(R.id.mycardedit_modifymobile_ET);
								EditText et = view.getEditText();
								// The text is cleared so the deleted row reads as empty, and the
								// row is hidden at once; the counters for kinds 2 to 8 free a slot
								// under the limit.
								et.setText(null);
								entry.view.setVisibility(View.GONE);
								entry.isDeleted = true;
								switch (entry.kind) {
								case 2:
									mTitleCount--;
									break;
								case 3:
									mCompanyCount--;
									break;
								case 4:
									mDepCount--;
									break;
								case 5:
									mMobileCount--;
									break;
								case 6:
									mWorkPhoneCount--;
									break;
								case 7:
									mEmailCount--;
									break;
								case 8:
									mAddressCount--;
									break;
								}
							}

							// On personal cards, contact rows re-enable their item in the contact
							// menu; the label for phone rows is mapped to lbPhoneWork because the
							// contact menu item carries that label. All other rows, and every row
							// on company cards, re-enable a detail item.
							if (!isCompanyCard
									&& (entry.label.equals(getString(R.string.lbMobile))
											|| entry.label.equals(getString(R.string.lbPhone))
											|| entry.label.equals(getString(R.string.lbPhoneWork)) || entry.label
												.equals(getString(R.string.lbEmail)))) {
								EnableInfoItem(entry.label.equals(getString(R.string.lbPhone)) ? getString(R.string.lbPhoneWork)
										: entry.label, mContactMoreItems);
								enableContactMoreBtn();
							} else {
								EnableInfoItem(entry.label, mDetailMoreItems);
								enableDetailMoreBtn();
							}

							// saveEntries must come before buildViews: the rebuild creates new
							// views from entry.data, so text typed in other rows would otherwise
							// be lost.
							saveEntries();
							buildViews();
						}
					}).show();
			break;
		case R.id.btn_show_Enname:
			// The header's typed text is saved first because refreshHearder rebuilds the header.
			// Sorted by kind, the three English rows land after the Chinese ones, and e, the
			// English last-name row, receives focus.
			mBtn_showEnName.setVisibility(View.GONE);
			saveHeaderEntries();
			EditDetailBaseActivity.EditEntry e = buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbEnLastName),
					"", -1, mUpdateMembers[24], CardEntryAdapter.KIND_EN_LAST_NAME);
			buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbEnFirstName), "", -1,
					mUpdateMembers[25], CardEntryAdapter.KIND_EN_FIRST_NAME);
			buildEntry(mHeaderInfoEntries, -1, getString(R.string.lbEnMiddleName), "", -1,
					mUpdateMembers[26], CardEntryAdapter.KIND_EN_MIDDLE_NAME);
			refreshHearder(e);
			break;
		case R.id.btn_contact_more:
			// The text is saved before the menu opens, because picking an item rebuilds every
			// view.
			saveEntries();
			showMore(MORE_TYPE_CONTACT);
			break;
		case R.id.btn_detail_more:
			saveEntries();
			showMore(MORE_TYPE_DETAIL);
			break;
		}
	}

	/**
	 * Matches the row label, not the menu text, and re-offers only the first match; with no match
	 * nothing changes.
	 */
	protected void EnableInfoItem(String label, ArrayList<MoreEntry> mMoreItems) {
		Iterator<MoreEntry> iterator = mMoreItems.iterator();
		while (iterator.hasNext()) {
			MoreEntry moreEntry = iterator.next();
			if (moreEntry.label.equals(label)) {
				moreEntry.bExitst = true;
				break;
			}
		}
	}

	private void saveHeaderEntries() {
		for (final EditDetailBaseActivity.EditEntry entry : mHeaderInfoEntries) {
			String data = entry.getData();
			entry.data = data;
		}
	}

	/**
	 * Rebuilding replaces entry.view, so the focus request has to come after buildHeaderViews.
	 */
	private void refreshHearder(EditDetailBaseActivity.EditEntry entry) {
		buildHeaderViews();
		final WithClearerEditText clearView = (WithClearerEditText) entry.view
				.findViewById(R.id.mycardedit_modifymobile_ET);
		View dataView = clearView.getEditText();
		if (dataView == null) {
			dataView = clearView;
			dataView.requestFocus();
		} else {
			dataView.requestFocus();
		}
	}

	private void buildHeaderViews() {
		final LinearLayout layoutHeader = mHeaderLayout;
		// buildViewsForSection only appends, so the old header views are removed first.
		layoutHeader.removeAllViews();
		buildViewsForSection(layoutHeader, mHeaderInfoEntries, SECTION_HEADERINFO);
	}

	protected void showMore(final int moreType) {
		String[] items = null;

		switch (moreType) {
		case MORE_TYPE_DETAIL:
			items = getItems(mDetailMoreItems);
			break;
		case MORE_TYPE_CONTACT:
			items = getItems(mContactMoreItems);
			break;
		default:
			break;
		}
		// shownItems is the filtered array actually displayed, captured for the click listener.
		final String[] shownItems = items;
		JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choosetype));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditEntry e = null;
				final String[] updateMembers = mUpdateMembers;
				// shownItems is the filtered list actually shown, so which indexes into it rather than the
				// full menu; the choice is looked up by text, and text that is not found gives -1.
				int choice = findChoiceFromItems(shownItems[which], moreType);
				if (mShowOcrResult && mOcrKey != null) {
					mOcrKey.clear();
				}

				if (choice == TITLE) {
					// The first title or company row has no delete icon; rows added after it get
					// one.
					if (mTitleCount == 0) {
						e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbTitle), "", -1,
								updateMembers[2], 2);
					} else {
						e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbTitle), "", 1,
								updateMembers[2], 2);
					}
					mTitleCount++;
					if (mTitleCount >= SysConstants.MAX_TITLE_COUNT) {
						mDetailMoreItems.get(TITLE).bExitst = false;
					}

				}
				if (choice == COMPANY) {

					if (mCompanyCount == 0) {
						e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbCompany), "", -1,
								updateMembers[8], 3);

					} else {
						e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbCompany), "", 1,
								updateMembers[8], 3);
					}
					mCompanyCount++;
					if (mCompanyCount >= SysConstants.MAX_COMPANY_COUNT) {
						mDetailMoreItems.get(COMPANY).bExitst = false;
					}
				}
				if (choice == DEP) {

					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbDep), "", 1,
							updateMembers[15], 4);
					mDepCount++;
					if (mDepCount >= SysConstants.MAX_DEP_COUNT) {
						mDetailMoreItems.get(DEP).bExitst = false;
					}
					DebugLog.logd("test", "mDepCount=" + mDepCount);
				}
				if (choice == ADDRESS) {

					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbAddress), "", 1,
							updateMembers[9], 8);
					mAddressCount++;
					if (mAddressCount >= SysConstants.MAX_ADDRESS_COUNT) {
						mDetailMoreItems.get(ADDRESS).bExitst = false;
					}
				}
				if (choice == INDUSTRY) {

					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbIndustry), "", 1,
							updateMembers[16], 9);
				}
				if (choice == SINA_BLOG) {
					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.weibo), "", 1,
							updateMembers[17], 11);
				}
				if (choice == IM) {
					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbIM), "", 1,
							updateMembers[18], 12);
				}
				if (choice == SCHOOL) {
					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbSchool), "", 1,
							updateMembers[19], 20);
				}
				if (choice == BIRTHDAY) {
					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbBirthday), "", 1,
							updateMembers[20], 22);
				}
				if (choice == WEB_SITE) {
					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbWebsite), "", 1,
							updateMembers[13], 23);
				}
				if (choice == FAX) {
					e = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbFax), "", 1,
							updateMembers[6], 24);
				}

				// Mobile and work phone rows start with "+86" filled in. The count rises before
				// the row is built, and reaching the limit withdraws the menu item.
				if (choice == MOBILE) {
					if (mMobileCount == 0) {
						mMobileCount++;
						if (mMobileCount >= SysConstants.MAX_MOBILE_COUNT) {
							mContactMoreItems.get(MOBILE - BASE_DATA).bExitst = false;
						}
						e = buildEntry(mContactInfoEntries, -1, getString(R.string.lbMobile), "+86", -1,
								updateMembers[7], 5);
					} else {
						mMobileCount++;
						if (mMobileCount >= SysConstants.MAX_MOBILE_COUNT) {
							mContactMoreItems.get(MOBILE - BASE_DATA).bExitst = false;
						}
						e = buildEntry(mContactInfoEntries, -1, getString(R.string.lbMobile), "+86", 1,
								updateMembers[7], 5);
					}
				}
				if (choice == WORK_NUMBER) {

					mWorkPhoneCount++;
					if (mWorkPhoneCount >= SysConstants.MAX_WORK_NUMBER_COUNT) {
						mContactMoreItems.get(WORK_NUMBER - BASE_DATA).bExitst = false;
					}
					e = buildEntry(mContactInfoEntries, -1, getString(R.string.lbPhoneWork), "+86", 1,
							updateMembers[4], 6);
				}
				if (choice == E_MAIL) {

					mEmailCount++;
					if (mEmailCount >= SysConstants.MAX_EMAIL_COUNT) {
						mContactMoreItems.get(E_MAIL - BASE_DATA).bExitst = false;
					}
					e = buildEntry(mContactInfoEntries, -1, getString(R.string.lbEmail), "", 1,
							updateMembers[10], 7);
				}
				// single-valued detail items can only be added once
				if (choice != MOBILE && choice != TITLE && choice != WORK_NUMBER && choice != E_MAIL
						&& choice != COMPANY && choice != ADDRESS && choice != DEP) {
					// Indexing by choice depends on mDetailMoreItems keeping the order of the
					// choice ids set in initMoreItems.
					MoreEntry moreentry = mDetailMoreItems.get(choice);
					if (moreentry != null) {
						mDetailMoreItems.get(choice).bExitst = false;
					}
				}

				// doAddAction rebuilds the views and focuses the new row; checkMore then hides any
				// "more" button with nothing left to offer.
				doAddAction(e);
				checkMore();
			}
		});
		final JwAlertDialog alertDialog = builder.create();
		alertDialog.show();
		final Window window = alertDialog.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The menu takes 80% of the screen width and 60% of its height: a 1080 by 1920 screen
		// gives 864 by 1152. The attributes are set after show().
		lp.width = (int) (DensityUtil.getInstance(getApplicationContext()).getScreenWidth() * 0.8);
		lp.height = (int) (DensityUtil.getInstance(getApplicationContext()).getScreenHeight() * 0.6);
		alertDialog.getWindow().setAttributes(lp);
	}

	/**
	 * After buildViews, entry.view refers to the newly built view, so focus lands on the new row.
	 * When e is null, because the choice matched no branch, only the rebuild happens.
	 */
	protected void doAddAction(EditEntry e) {
		buildViews();
		EditEntry entry = null;
		entry = e;
		if (null != entry) {
			final WithClearerEditText clearView = (WithClearerEditText) entry.view
					.findViewById(R.id.mycardedit_modifymobile_ET);
			View dataView = clearView.getEditText();
			if (dataView == null) {
				dataView = clearView;
				dataView.requestFocus();
			} else {
				dataView.requestFocus();
			}
		}
	}

	/**
	 * Section separators register this listener and show as selected while focused; edit fields
	 * with id et are left alone.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() != R.id.et) {
			v.setSelected(hasFocus);
		}
	}

	/**
	 * Copies the live text of every row reached through CardEntryAdapter into its data, so the
	 * next rebuild shows the edits.
	 */
	protected void saveEntries() {
		int count = CardEntryAdapter.countEntries(mSections, false);
		DebugLog.logd("entryCount=" + count);
		for (int i = 0; i < count; i++) {
			EditEntry entry = CardEntryAdapter.getEntry(mSections, i, false);
			String data = entry.getData();
			entry.data = data;
		}
	}

	/**
	 * Writes into the first row of mOtherEntries, the remark row added by buildOtherInfoEx; it
	 * throws when that list is empty.
	 */
	protected void saveRemarkEntry(String remark) {
		EditEntry entry = mOtherEntries.get(0);
		entry.data = remark;
	}

	/**
	 * Runs doUpdate, writes the card through Cards by its ID, posts a GUI update event, sets
	 * FindSameCardThread.IS_FIND and passes the card to addFindCard.
	 */
	protected void saveLocal() {
		mCard.doUpdate();
		Cards.updateCardByCardID(context, mCard);

		// update the gui
		EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
		FindSameCardThread.IS_FIND = true;
		FindSameCardThread.addFindCard(mCard);
	}

	private void savePost() {

		StringBuilder sb = new StringBuilder();
		// The English name is first, middle and last joined with spaces: first "Cd" and last "Ef"
		// give "Cd Ef". With only first or middle present, a trailing space remains.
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
		mCard.name = mCard.lastName + mCard.firstName;
		// name is lastName plus firstName, then the English name after a space, or the English
		// name alone when the first part is empty: "A", "B" and "Cd Ef" give "AB Cd Ef".
		mCard.name = mCard.name + (TextUtils.isEmpty(mCard.getEnName()) ? "" : TextUtils.isEmpty(mCard.name) ? mCard
				.getEnName() : (" " + mCard.getEnName()));

		SearchIndex.indexCardSingle(mCard);

		// When the application's old-to-new map contains this card's ID, the new ID is used and
		// the whole map is cleared.
		HashMap<String, String> old2NewCardIdsMap = JwApplication.mJwApplication.getOld2NewCardIdsMap();
		boolean bCardChanged = old2NewCardIdsMap.containsKey(mCard.cardID) ? true : false;
		if (bCardChanged) {
			mCard.cardID = old2NewCardIdsMap.get(mCard.cardID);
			old2NewCardIdsMap.clear();
		}

		// The card is always saved locally first. MessageService is started only when a network is
		// available, and both paths dismiss the dialog and finish.
		saveLocal();
		if (!Tool.hasInternet(EditDetailBaseActivity.this)) {
			DebugLog.logd(getString(R.string.networkUnavailable));
			Tool.dismissDialog(EditDetailBaseActivity.this, mDialog);
			EditDetailBaseActivity.this.finish();
		} else {
			Intent intent = new Intent(EditDetailBaseActivity.this, MessageService.class);
			EditDetailBaseActivity.this.startService(intent);
			Tool.dismissDialog(EditDetailBaseActivity.this, mDialog);
			EditDetailBaseActivity.this.finish();

		}
	}

	/**
	 * Receives the image path recorded in mOcrResult under the focused field's tag; it is null
	 * when no path was recorded for that tag.
	 */
	abstract void showCardScreenshot(String imagPath);

	/**
	 * Called by the finish button, and again by the "save" buttons of the format warnings after
	 * their continue flag is set.
	 */
	abstract void save();

	/**
	 * Returns true when the name needs more work. Each name part is first passed through
	 * Common.replaceIlegal.
	 */
	protected boolean checkName() {
		boolean bHasChName = true;
		boolean bHasEnName = true;
		boolean bNeedMoreInfoEx = false;
		mCard.firstName = Common.replaceIlegal(mCard.firstName, "");
		mCard.lastName = Common.replaceIlegal(mCard.lastName, "");

		mCard.enFirstName = Common.replaceIlegal(mCard.enFirstName, "");
		mCard.enMiddleName = Common.replaceIlegal(mCard.enMiddleName, "");
		mCard.enLastName = Common.replaceIlegal(mCard.enLastName, "");

		if (TextUtils.isEmpty(mCard.lastName) && TextUtils.isEmpty(mCard.firstName)) {
			bHasChName = false;
		}

		if (TextUtils.isEmpty(mCard.enLastName) && TextUtils.isEmpty(mCard.enFirstName)) {
			bHasEnName = false;
		}

		if (bHasChName) {
			if (!bHasEnName) {
				if (TextUtils.isEmpty(mCard.lastName) || TextUtils.isEmpty(mCard.firstName)) {
					bNeedMoreInfoEx = true;
				}

			}
			// Each present part must pass Tool.checkChinese and lie within MIN_COMPANY_NAME_LEN
			// and MAX_COMPANY_NAME_LEN, both bounds allowed.
			if (!TextUtils.isEmpty(mCard.lastName)) {
				if (!Tool.checkChinese(mCard.lastName)
						|| Tool.length(mCard.lastName) > SysConstants.MAX_COMPANY_NAME_LEN
						|| Tool.length(mCard.lastName) < SysConstants.MIN_COMPANY_NAME_LEN) {
					bNeedMoreInfoEx = true;
				}
			}

			if (!TextUtils.isEmpty(mCard.firstName)) {
				if (!Tool.checkChinese(mCard.firstName)
						|| Tool.length(mCard.firstName) > SysConstants.MAX_COMPANY_NAME_LEN
						|| Tool.length(mCard.firstName) < SysConstants.MIN_COMPANY_NAME_LEN) {
					bNeedMoreInfoEx = true;
				}
			}
		} else if (bHasEnName) {
			// bHasEnName already means one English part is non-empty, so this test never holds and
			// an English-only name always passes.
			if (TextUtils.isEmpty(mCard.enLastName) && TextUtils.isEmpty(mCard.enFirstName)) {
				bNeedMoreInfoEx = true;
			}
		} else {
			bNeedMoreInfoEx = true;
		}

		// a latin-only name entered in the Chinese fields is moved to the English fields
		if (TextUtils.isEmpty(mCard.enLastName) && TextUtils.isEmpty(mCard.enFirstName)
				&& TextUtils.isEmpty(mCard.enMiddleName)) {
			// The pattern needs one or more ASCII letters in each part. The move happens after the
			// result is settled, so the returned flag reflects the fields before the move.
			Pattern pattern = Pattern.compile("[A-Za-z]+");
			Matcher matcherLast = pattern.matcher(mCard.lastName);
			Matcher matcherFirst = pattern.matcher(mCard.firstName);
			boolean bMl = matcherLast.matches();
			boolean bMF = matcherFirst.matches();
			if (bMl && bMF) {
				mCard.enLastName = mCard.lastName;
				mCard.lastName = "";
				mCard.enFirstName = mCard.firstName;
				mCard.firstName = "";
			}
		}

		return bNeedMoreInfoEx;
	}

	/**
	 * Focuses the first field that needs attention, checked in order: invalid Chinese name parts,
	 * then an empty last or first name, then mobile, title, company and email.
	 */
	protected void setCardFoucus() {
		boolean bHasChName = true;
		// Unlike checkName, a Chinese name counts here only when both parts are non-empty.
		if (TextUtils.isEmpty(mCard.lastName) || TextUtils.isEmpty(mCard.firstName)) {
			bHasChName = false;
		}

		if ((TextUtils.isEmpty(mCard.enLastName) && TextUtils.isEmpty(mCard.enFirstName))) {

		}

		if (bHasChName) {
			if (!Tool.checkChinese(mCard.lastName)
					|| Tool.length(mCard.lastName) < SysConstants.MIN_COMPANY_NAME_LEN
					|| Tool.length(mCard.lastName) > SysConstants.MAX_COMPANY_NAME_LEN) {
				if (mEtLastName != null) {
					mContentView.clearFocus();
					mEtLastName.setSelection(mCard.lastName.length());
					mEtLastName.requestFocus();
				}
				return;
			}
			if (!Tool.checkChinese(mCard.firstName)
					|| Tool.length(mCard.firstName) < SysConstants.MIN_COMPANY_NAME_LEN
					|| Tool.length(mCard.firstName) > SysConstants.MAX_COMPANY_NAME_LEN) {
				if (mEtFirstName != null) {
					mContentView.clearFocus();
					mEtFirstName.setSelection(mCard.firstName.length());
					mEtFirstName.requestFocus();
				}
				return;
			}
		} else if (TextUtils.isEmpty(mCard.lastName) && mEtLastName != null) {
			mEtLastName.setText("");
			mEtLastName.requestFocus();
			return;
		} else if (TextUtils.isEmpty(mCard.firstName) && mEtFirstName != null) {
			mEtFirstName.setText("");
			mEtFirstName.requestFocus();
			return;
		}

		// Since && binds tighter than ||, this reads: mobile is empty, and either cardType is "1"
		// with a stored username that fails validateMoblie, or cardType is anything other than
		// "1", empty included. So a card of type "1" whose username is a valid mobile skips the
		// mobile field.
		if ((TextUtils.isEmpty(mCard.mobile) && ((!Tool.validateMoblie(PreferenceWrapper.get("username", "")))
				&& !TextUtils.isEmpty(mCardType) && mCardType.equals("1") || (!TextUtils.isEmpty(mCardType) && !mCardType
				.equals("1")) || TextUtils.isEmpty(mCardType)))) {
			mEtMobile.requestFocus();
		} else if (TextUtils.isEmpty(mCard.position)) {
			mEtTitle.requestFocus();
		} else if (TextUtils.isEmpty(mCard.company)) {
			mEtCompany.requestFocus();
		} else if (TextUtils.isEmpty(mCard.email)) {
			mEtEmail.requestFocus();
		}
	}

	/**
	 * Lists each field the card had when setInfoState ran but has now lost, joined with the
	 * separator string, and asks before saving; with nothing lost it saves at once.
	 */
	protected void checkAndSaveCardInfo() {
		String needRemoveInfo = "";
		boolean needReminder = false;
		if (mbHasMobile && TextUtils.isEmpty(mCard.mobile)) {
			needReminder = true;
			needRemoveInfo += getString(R.string.Mobile);
			// Only the mobile flag is reset, so a later pass will not list the mobile again, while
			// the other fields stay listed.
			mbHasMobile = false;
		}
		if (mbHasTitle && TextUtils.isEmpty(mCard.position)) {
			if (needReminder) {
				needRemoveInfo += getString(R.string.info_more_separator) + getString(R.string.Title);
			} else {
				needRemoveInfo += getString(R.string.Title);
			}
			needReminder = true;
		}
		if (mbHasCompany && TextUtils.isEmpty(mCard.company)) {
			if (needReminder) {
				needRemoveInfo += getString(R.string.info_more_separator) + getString(R.string.Company);
			} else {
				needRemoveInfo += getString(R.string.Company);
			}
			needReminder = true;
		}
		if (mbHasEmail && TextUtils.isEmpty(mCard.email)) {
			if (needReminder) {
				needRemoveInfo += getString(R.string.info_more_separator) + getString(R.string.Email);
			} else {
				needRemoveInfo += getString(R.string.Email);
			}
		}

		if (!TextUtils.isEmpty(needRemoveInfo)) {
			needRemoveInfo = String.format(getString(R.string.info_remove_reminder), needRemoveInfo);
			new JwAlertDialog.Builder(this).setTitle(getString(R.string.looknoticetitle)).setMessage(needRemoveInfo)
					.setNegativeButton(getString(R.string.complete_info), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Tool.dismissDialog(EditDetailBaseActivity.this, mDialog);
							setCardFoucus();
						}
					}).setPositiveButton(getString(R.string.save_still), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							savePost();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Tool.dismissDialog(EditDetailBaseActivity.this, mDialog);
							setCardFoucus();
						}
					}).show();
		} else {
			savePost();
		}
	}

	/**
	 * Rebuilds mCard from the rows and validates it. It returns true when saving must stop because
	 * a dialog, toast or focus change now asks the user to fix something.
	 */
	protected boolean getCardInfo() {
		boolean result = false;
		int flag = -1;
		// The upload flags are saved before clean() and restored after it, so editing keeps them.
		String issuccessValue = mCard.issuccess;
		String isuploadValue = mCard.isupload;

		mCard.clean();
		mCard.isupload = isuploadValue;
		mCard.issuccess = issuccessValue;
		DebugLog.logd("mCard.mobile=" + mCard.mobile);
		int count = CardEntryAdapter.countEntries(mSections, false);
		DebugLog.logd("entryCount=" + count);

		mCard.photoLocalPath = mPhotoLocalPath;
		mCard.photoRemotePath = mPhotoRemotePath;
		for (int i = 0; i < count; i++) {
			EditEntry entry = CardEntryAdapter.getEntry(mSections, i, false);
			String data = entry.getData();

			DebugLog.logd("entry.cardMember=" + entry.cardMember + " , data=" + data + " ,entry.isDeleted" + entry.isDeleted);
			if (!entry.isDeleted) {
				if (entry.cardMember.equals(mUpdateMembers[22])) {
					mCard.lastName = data;
				} else if (entry.cardMember.equals(mUpdateMembers[23])) {
					mCard.firstName = data;
				} else if (entry.cardMember.equals(mUpdateMembers[24])) {
					mCard.enLastName = data;
				} else if (entry.cardMember.equals(mUpdateMembers[25])) {
					mCard.enFirstName = data;
				} else if (entry.cardMember.equals(mUpdateMembers[26])) {
					mCard.enMiddleName = data;
				} else if (entry.cardMember.equals(mUpdateMembers[1])) {
					mCard.enName = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[2])) {
					// Values are joined in row order. An empty first value is replaced by the next
					// one, but later empties stay: "A" then "" gives "A@@@".
					if (!TextUtils.isEmpty(mCard.position)) {
						mCard.position += "@@@" + data.trim();
					} else {
						mCard.position = data.trim();
					}
					// A non-empty title must lie within MIN_COMPANY_NAME_LEN and
					// MAX_POSITION_NAME_LEN, both bounds allowed, or flag 5 is set.
					if (!TextUtils.isEmpty(data.trim())
							&& (Tool.length(data.trim()) < SysConstants.MIN_COMPANY_NAME_LEN
							|| Tool.length(data.trim()) > SysConstants.MAX_POSITION_NAME_LEN)) {
						flag = 5;
						WithClearerEditText clearView = (WithClearerEditText) entry.view
								.findViewById(R.id.mycardedit_modifymobile_ET);
						viewNeedFocus = clearView.getEditText();
					}
				} else if (entry.cardMember.equals(mUpdateMembers[4])) {
					String workPhone = data.trim();
					DebugLog.logd("mCard.phoneCompany=" + mCard.phoneCompany);
					// Blank or prefix-only work phones are left out of the joined value entirely.
					if (!TextUtils.isEmpty(workPhone) && !workPhone.equals("+86") && !workPhone.equals("+1")) {
						if (!TextUtils.isEmpty(mCard.phoneCompany)) {
							mCard.phoneCompany += "@@@" + workPhone;
						} else {
							mCard.phoneCompany = workPhone;
						}
					}
				} else if (entry.cardMember.equals(mUpdateMembers[5])) {
					mCard.phoneHome = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[6])) {
					mCard.fax = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[7])) {
					String mobile = data.trim();
					DebugLog.logd("mCard.mobile=" + mCard.mobile);
					// A bare prefix becomes "" but is still joined, so "A" then "+86" gives
					// "A@@@".
					if (mobile.equals("+86") || mobile.equals("+1")) {
						mobile = data = "";
					}
					if (!TextUtils.isEmpty(mCard.mobile)) {
						mCard.mobile += "@@@" + mobile;
					} else {
						mCard.mobile = mobile;
					}

					if (!mbMobileContinue && !TextUtils.isEmpty(data.trim())) {
						// Text failing the pattern sets flag 1. Otherwise, after any "+86" is
						// removed, anything other than exactly 11 characters sets flag 2: "+86"
						// plus 11 digits passes, and 10 digits fail. viewNeedFocus is set for
						// every mobile checked, valid or not.
						Pattern pattern = Pattern.compile("^([+.(]?+[0-9])+([0-9]+[+.+)]?){1,}");
						Matcher matcher = pattern.matcher(data);
						if (!matcher.matches()) {
							flag = 1;
						} else {
							String temp = cutCountryCode(data.trim());
							if (temp.length() != 11) {
								setMobileContinue(false);
								flag = 2;
							}
						}
						WithClearerEditText clearView = (WithClearerEditText) entry.view
								.findViewById(R.id.mycardedit_modifymobile_ET);
						viewNeedFocus = clearView.getEditText();
					}
				} else if (entry.cardMember.equals(mUpdateMembers[8])) {
					String company = data.trim();
					DebugLog.logd("mCard.company=" + mCard.company);
					if (!TextUtils.isEmpty(mCard.company)) {
						mCard.company += "@@@" + company;
					} else {
						mCard.company = company;
					}
					// Here the bounds themselves count as invalid, so a company exactly
					// MIN_COMPANY_NAME_LEN or MAX_COMPANY_NAME_LEN long sets flag 4, unlike the
					// name and title checks.
					if (!TextUtils.isEmpty(data.trim())
							&& (Tool.length(data.trim()) <= SysConstants.MIN_COMPANY_NAME_LEN || Tool.length(data
							.trim()) >= SysConstants.MAX_COMPANY_NAME_LEN)) {
						flag = 4;
						WithClearerEditText clearView = (WithClearerEditText) entry.view
								.findViewById(R.id.mycardedit_modifymobile_ET);
						viewNeedFocus = clearView.getEditText();
					}
				} else if (entry.cardMember.equals(mUpdateMembers[9])) {
					String address = data.trim();
					if (!TextUtils.isEmpty(mCard.address)) {
						mCard.address += "@@@" + address;
					} else {
						mCard.address = address;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[10])) {
					String email = data.trim();
					if (!mbEmailContinue && !TextUtils.isEmpty(email)) {
						boolean emailIsRight = Tool.validateEmail(email);
						// An email problem is flagged only when no earlier row set a flag; other
						// flags overwrite whatever came before.
						if (!emailIsRight && (flag < 0)) {
							flag = 3;
							WithClearerEditText clearView = (WithClearerEditText) entry.view
									.findViewById(R.id.mycardedit_modifymobile_ET);
							viewNeedFocus = clearView.getEditText();
						}
					}

					DebugLog.logd("mCard.email=" + mCard.email);

					if (!TextUtils.isEmpty(mCard.email)) {
						mCard.email += "@@@" + email;
					} else {
						mCard.email = email;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[11])) {
					mCard.groupID = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[12])) {
					mCard.groupName = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[13])) {
					mCard.webSite = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[14])) {
					mCard.remark = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[15])) {
					String dep = data.trim();
					if (!TextUtils.isEmpty(mCard.dep)) {
						mCard.dep += "@@@" + dep;
					} else {
						mCard.dep = dep;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[16])) {
					mCard.industry = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[17])) {
					mCard.sinaBlog = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[18])) {
					mCard.im = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[19])) {
					mCard.school = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[20])) {
					mCard.birthday = data.trim();
				} else if (entry.cardMember.equals(mUpdateMembers[21])) {
					mCard.relatedCompany = data.trim();
				}
				// dateLine is refreshed for every live row, so any live row stamps the card with
				// the current time.
				mCard.dateLine = Tool.nowTime();
			}
		}

		// The remark is read again straight from mOtherEntries, overriding any value set in the
		// loop.
		final int size = mOtherEntries.size();
		for (int i = 0; i < size; i++) {
			EditEntry entry = mOtherEntries.get(i);
			String data = entry.getData();

			if (entry.cardMember.equals(mUpdateMembers[14])) {
				mCard.remark = data.trim();
			}
		}
		DebugLog.logd("printCardInfo()");
		DebugLog.logd(mCard.toString());
		// Checks run in this order: the name (skipped for cardType "2"), an empty company on a
		// company card, a new card with neither title nor company, and finally the row flags.
		if (checkName() && !"2".equals(mCard.cardType)) {
			new JwAlertDialog.Builder(this).setTitle(getString(R.string.looknoticetitle))
					.setMessage(getString(R.string.invalid_name))
					.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setCardFoucus();
						}
					}).create().show();
			result = true;
		} else if (isCompanyCard && TextUtils.isEmpty(mCard.company.trim())) {
			ToastUtil.makeText(this, getString(R.string.companynotnull), Toast.LENGTH_LONG).show();
			if (mEtCompany != null) {
				mEtCompany.requestFocus();
			}
			result = true;
		} else if (TextUtils.isEmpty(mCard.cardID) && TextUtils.isEmpty(mCard.position)
				&& TextUtils.isEmpty(mCard.company)) {
			ToastUtil.showMessage(getApplicationContext(), getString(R.string.inputOneAtLeast));
			mEtTitle.requestFocus();
			result = true;
		} else {
			// Only the last flag set is reported. Warnings 1 to 3 offer "save", which sets the
			// continue flag and calls save() again; 4 and 5 only focus the field.
			switch (flag) {
			case 1:
				JwAlertDialog.Builder mobilesure = new JwAlertDialog.Builder(EditDetailBaseActivity.this);
				mobilesure.setMessage(getString(R.string.mobilesure3))
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								viewNeedFocus.requestFocus();
							}
						}).setPositiveButton(getString(R.string.btn_save), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setMobileContinue(true);
						save();
					}
				}).show();
				result = true;
				break;
			case 2:
				JwAlertDialog.Builder mobileformsure = new JwAlertDialog.Builder(EditDetailBaseActivity.this);
				mobileformsure.setMessage(getString(R.string.mobilesure2))
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								viewNeedFocus.requestFocus();
							}
						}).setPositiveButton(getString(R.string.btn_save), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setMobileContinue(true);
						save();
					}
				}).show();
				result = true;
				break;
			case 3:
				JwAlertDialog.Builder emailform = new JwAlertDialog.Builder(EditDetailBaseActivity.this);
				emailform.setMessage(R.string.emailformnotice)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								viewNeedFocus.requestFocus();
							}
						}).setPositiveButton(getString(R.string.btn_save), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setEmailContinue(true);
						save();
					}
				}).show();
				result = true;
				break;
			case 4:
				new JwAlertDialog.Builder(EditDetailBaseActivity.this)
						.setTitle(getString(R.string.looknoticetitle))
						.setMessage(getString(R.string.invalid_company_name))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (mEtCompany != null)
									mEtCompany.requestFocus();
							}
						}).show();
				result = true;
				break;
			case 5:
				new JwAlertDialog.Builder(EditDetailBaseActivity.this)
						.setTitle(getString(R.string.looknoticetitle))
						.setMessage(getString(R.string.invalid_position))
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (mEtTitle != null) {
									mEtTitle.requestFocus();
								}

							}
						}).show();
				result = true;
				break;
			default:
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Rebuilds mCard from the rows without any dialog. It returns false when every row is empty,
	 * or when the remark is the only content. Unlike getCardInfo, it does not keep the upload
	 * flags across clean().
	 */
	protected boolean getLocalCardInfo() {
		boolean result = false;
		boolean isComplete = true;
		boolean hasotherInfo = false;
		boolean hasRemark = false;
		int flag = -1;

		mCard.clean();
		DebugLog.logd("mCard.mobile=" + mCard.mobile);
		int count = CardEntryAdapter.countEntries(mSections, false);
		DebugLog.logd("entryCount=" + count);

		mCard.photoLocalPath = mPhotoLocalPath;
		mCard.photoRemotePath = mPhotoRemotePath;
		for (int i = 0; i < count; i++) {
			EditEntry entry = CardEntryAdapter.getEntry(mSections, i, false);
			String data = entry.getData();

			// result is set before the deleted check, so any row with text counts; deleted rows
			// had their text cleared when removed.
			if (!result && !TextUtils.isEmpty(data)) {
				result = true;
			}

			DebugLog.logd("entry.cardMember=" + entry.cardMember + " , data=" + data + " ,entry.isDeleted" + entry.isDeleted);
			if (!entry.isDeleted) {
				if (entry.cardMember.equals(mUpdateMembers[22])) {
					mCard.lastName = data;
					if (!TextUtils.isEmpty(mCard.lastName)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[23])) {
					mCard.firstName = data;
					if (!TextUtils.isEmpty(mCard.firstName)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[24])) {
					mCard.enLastName = data;

					if (!TextUtils.isEmpty(mCard.enLastName)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[25])) {
					mCard.enFirstName = data;
					if (!TextUtils.isEmpty(mCard.enFirstName)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[26])) {
					mCard.enMiddleName = data;
					if (!TextUtils.isEmpty(mCard.enMiddleName)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[1])) {
					mCard.enName = data.trim();
					if (!TextUtils.isEmpty(mCard.enName)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[2])) {
					if (!TextUtils.isEmpty(mCard.position)) {
						mCard.position += "@@@" + data.trim();
					} else {
						mCard.position = data.trim();
					}
					if (!TextUtils.isEmpty(mCard.position)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[4])) {
					String workPhone = data.trim();
					DebugLog.logd("mCard.phoneCompany=" + mCard.phoneCompany);
					if (!TextUtils.isEmpty(workPhone) && !workPhone.equals("+86") && !workPhone.equals("+1")) {
						if (!TextUtils.isEmpty(mCard.phoneCompany)) {
							mCard.phoneCompany += "@@@" + workPhone;
						} else {
							mCard.phoneCompany = workPhone;
						}
					}
					if (!TextUtils.isEmpty(mCard.phoneCompany)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[5])) {
					mCard.phoneHome = data.trim();
					if (!TextUtils.isEmpty(mCard.phoneHome)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[6])) {
					mCard.fax = data.trim();
					if (!TextUtils.isEmpty(mCard.fax)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[7])) {
					String mobile = data.trim();
					DebugLog.logd("mCard.mobile=" + mCard.mobile);
					if (mobile.equals("+86") || mobile.equals("+1")) {
						mobile = data = "";
					}
					if (!TextUtils.isEmpty(mCard.mobile)) {
						mCard.mobile += "@@@" + mobile;
					} else {
						mCard.mobile = mobile;
					}

					if (!mbMobileContinue && !TextUtils.isEmpty(data.trim())) {
						Pattern pattern = Pattern.compile("^([+.(]?+[0-9])+([0-9]+[+.+)]?){1,}");
						Matcher matcher = pattern.matcher(data);
						if (!matcher.matches()) {
							flag = 1;
						} else {
							String temp = cutCountryCode(data.trim());
							if (temp.length() != 11) {
								setMobileContinue(false);
								flag = 2;
							}
						}
						WithClearerEditText clearView = (WithClearerEditText) entry.view
								.findViewById(R.id.mycardedit_modifymobile_ET);
						viewNeedFocus = clearView.getEditText();
					}

					if (!TextUtils.isEmpty(mCard.mobile)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[8])) {
					String company = data.trim();
					DebugLog.logd("mCard.company=" + mCard.company);
					if (!TextUtils.isEmpty(mCard.company)) {
						mCard.company += "@@@" + company;
					} else {
						mCard.company = company;
					}
					if (!TextUtils.isEmpty(mCard.company)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[9])) {
					String address = data.trim();
					if (!TextUtils.isEmpty(mCard.address)) {
						mCard.address += "@@@" + address;
					} else {
						mCard.address = address;
					}
					if (!TextUtils.isEmpty(mCard.address)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[10])) {
					String email = data.trim();
					if (!mbEmailContinue && !TextUtils.isEmpty(email)) {
						boolean emailIsRight = Tool.validateEmail(email);
						if (!emailIsRight && (flag < 0)) {
							flag = 3;
							WithClearerEditText clearView = (WithClearerEditText) entry.view
									.findViewById(R.id.mycardedit_modifymobile_ET);
							viewNeedFocus = clearView.getEditText();
						}
					}

					DebugLog.logd("mCard.email=" + mCard.email);

					if (!TextUtils.isEmpty(mCard.email)) {
						mCard.email += "@@@" + email;
					} else {
						mCard.email = email;
					}
					if (!TextUtils.isEmpty(mCard.email)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[11])) {
					mCard.groupID = data.trim();
					if (!TextUtils.isEmpty(mCard.groupID)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[12])) {
					mCard.groupName = data.trim();
					if (!TextUtils.isEmpty(mCard.groupName)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[13])) {
					mCard.webSite = data.trim();
					if (!TextUtils.isEmpty(mCard.webSite)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[14])) {
					mCard.remark = data.trim();
					if (!TextUtils.isEmpty(mCard.remark)) {
						hasRemark = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[15])) {
					String dep = data.trim();
					if (!TextUtils.isEmpty(mCard.dep)) {
						mCard.dep += "@@@" + dep;
					} else {
						mCard.dep = dep;
					}
					if (!TextUtils.isEmpty(mCard.dep)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[16])) {
					mCard.industry = data.trim();
					if (!TextUtils.isEmpty(mCard.industry)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[17])) {
					mCard.sinaBlog = data.trim();
					if (!TextUtils.isEmpty(mCard.sinaBlog)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[18])) {
					mCard.im = data.trim();
					if (!TextUtils.isEmpty(mCard.im)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[19])) {
					mCard.school = data.trim();
					if (!TextUtils.isEmpty(mCard.school)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[20])) {
					mCard.birthday = data.trim();
					if (!TextUtils.isEmpty(mCard.birthday)) {
						hasotherInfo = true;
					}
				} else if (entry.cardMember.equals(mUpdateMembers[21])) {
					mCard.relatedCompany = data.trim();
					if (!TextUtils.isEmpty(mCard.relatedCompany)) {
						hasotherInfo = true;
					}
				}
				mCard.dateLine = Tool.nowTime();
			}
		}
		// When the Chinese parts fail Common.isCnOrEn and no English part exists, they are moved
		// to the English fields.
		if (!Common.isCnOrEn(mCard.lastName + mCard.firstName)
				&& TextUtils.isEmpty(mCard.enLastName + mCard.enMiddleName + mCard.enFirstName)) {
			mCard.enLastName = mCard.lastName;
			mCard.enFirstName = mCard.firstName;
			mCard.lastName = "";
			mCard.firstName = "";
		}

		final int size = mOtherEntries.size();
		for (int i = 0; i < size; i++) {
			EditEntry entry = mOtherEntries.get(i);
			String data = entry.getData();

			if (entry.cardMember.equals(mUpdateMembers[14])) {
				mCard.remark = data.trim();
				if (!TextUtils.isEmpty(mCard.remark)) {
					hasRemark = true;
				}
			}
		}
		// result false means no row had text; a remark with nothing else also counts as
		// incomplete.
		if (!result || (!hasotherInfo && hasRemark)) {
			isComplete = false;
		}
		return isComplete;
	}

	/**
	 * Acts only on numbers that start with "+86", and replace then removes every "+86" in the
	 * string, not just the leading one.
	 */
	private String cutCountryCode(String number) {
		String ret;
		if (number.length() > 0 && number.startsWith("+86")) {
			ret = number.replace("+86", "");
		} else {
			ret = number;
		}
		return ret;
	}

	private void setMobileContinue(boolean bContinue) {
		mbMobileContinue = bContinue;
	}

	private void setEmailContinue(boolean bContinue) {
		mbEmailContinue = bContinue;
	}

	private void showDiscardDialog() {
		// "Yes" sits on the negative button and finishes without saving; "no" only closes the
		// dialog.
		new JwAlertDialog.Builder(this).setTitle(R.string.give_up_edit).setMessage(R.string.if_give_up_edit)
				.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideInputMethod();
						EditDetailBaseActivity.this.finish();
					}
				}).setPositiveButton(R.string.no, null).create().show();
	}

	/**
	 * The back key opens the discard dialog. false is returned for every key and super.onKeyDown
	 * is not called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDiscardDialog();
		}
		return false;
	}

	/**
	 * Installed on edit fields only in OCR mode. It forwards focus changes to the row's
	 * WithClearerEditText and, on gaining focus, shows the image recorded for the field's
	 * "key_index" tag.
	 */
	public class MyOnFocusChangeListener implements View.OnFocusChangeListener {
		private WithClearerEditText view;

		public MyOnFocusChangeListener(WithClearerEditText view) {
			this.view = view;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.getId() == R.id.et) {
				view.onFocusChange(v, hasFocus);
				if (hasFocus && v.getTag() != null) {
					showCardScreenshot(mOcrResult.get(v.getTag().toString()));
				}
			} else {
				v.setSelected(hasFocus);
			}
		}
	}

	/**
	 * mOcrKey numbers OCR tags per kind during a rebuild; mOcrResult maps "key_index" tags to
	 * image paths; mShowOcrResult is true only for the "localocr" intent.
	 */
	protected HashMap<Integer, Integer> mOcrKey;
	private ArrayList<OcrResult> mOcrResultList;
	private HashMap<String, String> mOcrResult;
	private boolean mShowOcrResult = false;

	/**
	 * The position of each string matters: rows store one of these as cardMember, and getCardInfo
	 * and getLocalCardInfo match them by index.
	 */
	String[] mUpdateMembers = new String[] { "name", // 0
			"nameEn", // 1
			"title", // 2
			"titleEn", // 3
			"phoneCompany", // 4
			"phoneHome", // 5
			"phoneFax", // 6
			"mobile", // 7
			"company", // 8
			"address", // 9
			"email", // 10
			"groupId", // 11
			"groupName", // 12
			"website", // 13
			"remark", // 14
			"dep",// 15
			"industry", // 16
			"sinaBlog", // 17
			"IM", // 18
			"school", // 19
			"birthday", // 20
			"relatedCompany", // 21
			"lastName", // 22
			"firstName", // 23
			"enLastName", // 24
			"enFirstName", // 25
			"enMiddleName" // 26

	};

	/**
	 * Must fill the section lists from mCard; onCreate calls it before buildViews.
	 */
	protected abstract void buildEntries();

	/**
	 * Must render every section; the delete, add and "more" paths call it again after saveEntries
	 * to rebuild all rows.
	 */
	protected abstract void buildViews();
}
