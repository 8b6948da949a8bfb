/*
 * Shows the cards of one group, picked by the "groupid", "name" and "num" intent extras, with a
 * search bar, a letter index and an action menu. Cards load through the framework's background
 * hook: doBackground queries GroupCardController and works out a count, then handlerMessage binds
 * the result to the list and letter index and sets the title and the empty views. Clearing the
 * search reloads at once. Non-empty text goes through TimeUtil.checkTime, whose callback
 * onTimeTextView reloads with that text as the filter. While this screen lives, the group id and
 * name are kept in GroupManageActivity's static fields, and onDestroy clears them.
 */
package com.pellezo.card.activity.newcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.AddToGroupActivityNew;
import com.pellezo.card.ImageActivity;
import com.pellezo.card.LetterListView;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.home.BatchCardActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.newcard.GroupCardController;
import com.pellezo.card.controller.newcard.NewCardController;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.ui.newcard.GroupCardListView;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.review.YNTextWatcher;
import com.yn.framework.system.MemorySizeUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

/**
 * 类似名片夹的界面
 */
public class GroupCardActivity extends YNCommonActivity implements
		TimeUtil.OnTimeEditTextListener {
	private GroupCardListView mListView;
	private NewCardController.Info mInfo;
	private JwSearchBar mJwSearchBar;
	private LetterListView mLetterListView;
	private GroupCardController mController;
	private LinearLayout mNoneViewLayout;
	private ListMenuFloatWindow mListMenuFloatWindow;
	/**
	 * Count shown in the title while a search is active; it starts from the "num" extra and is
	 * recomputed in doBackground.
	 */
	private String mNum = "";
	/**
	 * Card count of the last unfiltered load; batch mode is refused while it is 0, so a search
	 * with no hits does not block it.
	 */
	private int mTotalCount = 0;
	private View mEmptyView;
	/**
	 * Created in initView and stopped through quite() in onDestroy.
	 */
	private TimeUtil mTimeUtil;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// The first title is built from the extras as "name(num)", e.g. "Friends(12)";
		// handlerMessage replaces it after each load.
		super.onCreate(saveInstanceState, R.layout.activity_group_card,
				getIntentString("name") + "(" + getIntentString("num") + ")",
				"");
	}

	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}

	@Override
	protected Object doBackground(Object... params) {
		// mInfo is set only in handlerMessage, from the returned result.
		NewCardController.Info info;
		// No single parameter means a full reload from startThreadRun(); it loads with the search
		// bar's current text and recomputes mNum from the stored group count. One parameter is the
		// filter text passed by onTimeTextView.
		if (params == null || params.length != 1) {
			info = mController.getCards(getGroupid(), mJwSearchBar.getText());
			String groupId = getGroupid();
			int num = Groups.returnGroupCardNum(GroupCardActivity.this,
					UserSharePreferences.getId(), groupId);
			// Groups "1" and "0" have one subtracted from the stored count, so a stored 13 gives
			// mNum "12".
			if (groupId.equals("1") || groupId.equals("0")) {
				num--;
			}
			mNum = num + "";
			SystemUtil.printlnInfo("mNum = " + mNum);
		} else {
			info = mController.getCards(getGroupid(), params[0].toString());
		}

		// For group "-101" the count is the number of cards just loaded, or "0" when no list came
		// back.
		if (getGroupid().equals("-101")) {
			mNum = info != null && info.cards != null ? info.cards.size()
					+ "" : "0" + "";
			SystemUtil.printlnInfo("getGroupId = " + mNum);
		}
		return info;
	}

	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		// The result is dereferenced here before the later null checks, so doBackground must
		// return an Info with a non-null cards list.
		mInfo = (NewCardController.Info) obj;
		mListView.setAdapter(mInfo.cards);
		mLetterListView.setMyLetters(mInfo.letter);
		SystemUtil.printlnInfo(mNum + "   " + mInfo.cards.size());
		// While searching, the title shows the group-wide mNum; without a search it shows the size
		// of the list just loaded.
		if (!StringUtil.isEmpty(mJwSearchBar.getText())) {
			mBarView.setTitle(getIntentString("name") + "(" + mNum + ")");
		} else {
			mBarView.setTitle(getIntentString("name") + "("
					+ mInfo.cards.size() + ")");
		}
		mListView.refresh();

		// Only unfiltered loads update mTotalCount, so it keeps the full group size while a search
		// narrows the list.
		if (StringUtil.isEmpty(mJwSearchBar.getText()) && mInfo != null
				&& mInfo.cards != null) {
			mTotalCount = mInfo.cards.size();
		}

		// mEmptyView shows only for a search with zero hits; showNoneView covers the unfiltered
		// empty case.
		if (!StringUtil.isEmpty(mJwSearchBar.getText())
				&& (mInfo != null && mInfo.cards != null && mInfo.cards.size() == 0)) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		showNoneView();
	}

	@Override
	protected void notRunStartResume() {
		super.notRunStartResume();
		// Each call reloads with no parameter, picking up the current search text and changes made
		// in other screens.
		startThreadRun();
	}

	@Override
	public void onRightButtonClick(View v) {
		super.onRightButtonClick(v);
		// Groups "-101" and "1" get a text button that goes straight to batch mode. Other groups
		// get an add icon that opens the three-item float menu.
		if (TextUtils.equals("-101", getGroupid())
				|| TextUtils.equals("1", getGroupid())) {
			if (mTotalCount == 0) {
				ToastUtil.showMessage(GroupCardActivity.this, "名片夹没有名片,无法批量操作");
			} else {
				BatchCardActivity.open(GroupCardActivity.this,
						getIntentString("groupid"));
			}
		} else {
			mListMenuFloatWindow.show("多选", "拍名片", "从名片夹中添加");
		}
	}

	@Override
	protected void initData() {
		super.initData();
		mController = new GroupCardController(this);
		mNum = getIntentString("num");
		// Publishing the group statically lets the shortcut open(Context) reopen this same group.
		GroupManageActivity.SELECT_GROUP_ID = getGroupid();
		GroupManageActivity.SELECT_GROUP_NAME = getIntentString("name");
	}

	@Override
	protected void initView() {
		super.initView();
		mBarView.getTitle().setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mListView = (GroupCardListView) findViewById(R.id.list);
		mJwSearchBar = (JwSearchBar) findViewById(R.id.main_search_bar);
		mLetterListView = (LetterListView) findViewById(R.id.letter);
		mNoneViewLayout = (LinearLayout) findViewById(R.id.none_layout);
		mEmptyView = findViewById(R.id.empty);
		mTimeUtil = new TimeUtil();
	}

	@Override
	protected void setViewData() {
		super.setViewData();

		// Sort type 2 from the user preference hides the letter index.
		if (2 == PreferenceWrapper.get(UserSharePreferences.getId(),
				"MAIN_LIST_SORT_TYPE", 1)) {
			mLetterListView.setVisibility(View.GONE);
		}
		// Group "-101" is always sorted with type 2, whatever the preference says.
		if (TextUtils.equals("-101", getGroupid())) {
			mListView.setSortType(2);
		} else {
			mListView.setSortType(PreferenceWrapper.get(
					UserSharePreferences.getId(),
					"MAIN_LIST_SORT_TYPE", 1));
		}

		// Visibility is decided again from the list's actual sort type, because "-101" forces type
		// 2 even when the preference is 1.
		if (mListView.getSortType() == 2) {
			mLetterListView.setVisibility(View.GONE);
		} else {
			mLetterListView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.equals("-101", getGroupid())
				|| TextUtils.equals("1", getGroupid())) {
			mBarView.setRightTextView("多选");
			TextView noneText = (TextView) findViewById(R.id.none_text);
			noneText.setText("请添加名片");
		} else {
			mBarView.setRightImageButton(R.drawable.jw_add_white);
			mBarView.setRightTextView("");
		}

		mListView.setJwSearchBar(mJwSearchBar, true);
		mJwSearchBar.setExportCard();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes mInfo.cards directly. Entries with an empty cardID
				// open nothing.
				Card card = mInfo.cards.get(position);
				if (!StringUtil.isEmpty(card.cardID)) {
					Intent intent = new Intent(GroupCardActivity.this,
							CardDetailNewActivity.class);
					intent.putExtra("cardId", card.getCardID());
					intent.putExtra("userId", card.getUserID());
					intent.putExtra("fcount", card.getfCardsCount());
					intent.putExtra("actType",
							card.getCompanyType() ? "2" : "1");
					// Only group "-101" passes removetag false to the detail screen.
					if (TextUtils.equals("-101", getGroupid())) {
						intent.putExtra("removetag", false);
					}
					startActivity(intent);
				}
			}
		});
		mLetterListView
				.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// The loop stops at the first match, so the first card with that
						// nameindex ends up selected.
						for (int i = 0; i < mInfo.cards.size(); i++) {
							String value = mInfo.cards.get(i).getNameindex();
							if (!StringUtil.isEmpty(value)) {
								if (value.equals(s)) {
									mListView.setSelection(i);
									break;
								}
							}
						}
					}
				});
		mJwSearchBar.setTextChangedListener(new YNTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Empty text reloads immediately. Non-empty text is handed to TimeUtil with the
				// value 200, and its callback triggers the filtered load.
				if (TextUtils.isEmpty(s.toString())) {
					startThreadRun();
				} else {
					mTimeUtil.checkTime(mJwSearchBar.getEditText(), 200,
							GroupCardActivity.this);
				}
				// The letter index is shown only when there is no search text and the sort type is
				// not 2.
				if (StringUtil.isEmpty(mJwSearchBar.getText())
						&& 2 != mListView.getSortType()) {
					mLetterListView.setVisibility(View.VISIBLE);
				} else {
					mLetterListView.setVisibility(View.GONE);
				}
			}
		});
		mListMenuFloatWindow = new ListMenuFloatWindow(this,
				new ListMenuFloatWindow.OnItemListener() {
					@Override
					public void onItemClick(String position) {
						// The labels are the switch keys and must match the strings passed to
						// show() in onRightButtonClick.
						switch (position) {
						case "多选":
							if (mTotalCount == 0) {
								ToastUtil.showMessage(GroupCardActivity.this,
										"名片夹没有名片,无法批量操作");
							} else {
								BatchCardActivity.open(GroupCardActivity.this,
										getIntentString("groupid"));
							}
							break;
						case "从名片夹中添加":
							AddToGroupActivityNew.open(GroupCardActivity.this,
									getIntentString("groupid"),
									getIntentString("name"));
							break;
						case "拍名片":
							// Without camera permission a dialog is shown; its item 2 opens the
							// app's system settings page.
							if (PermissionsChecker.isCheckCamera()) {
								startTakePhoto();
							} else {
								RemindAlertDialog remindAlertDialog = new RemindAlertDialog(
										GroupCardActivity.this, new String[] {
												"不设置", "设置" }, "提示",
										"没有获取到相机权限，需要去设置",
										new RemindAlertDialog.OnClickListener() {
											@Override
											public void onRemindItemClick(
													int item, int type) {
												if (item == 2) {
													SystemUtil
															.startAppDetailSettingActivity(GroupCardActivity.this);
												}
											}
										});
								remindAlertDialog.show();
							}
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showNoneView() {
		// The none layout appears only when there is no search and the loaded list is missing or
		// empty.
		if ((mInfo != null && mInfo.cards != null && mInfo.cards.size() != 0)
				|| !StringUtil.isEmpty(mJwSearchBar.getText())) {
			mNoneViewLayout.setVisibility(View.GONE);
		} else {
			mNoneViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开始照相
	 */
	private void startTakePhoto() {
		// The camera needs mounted external storage and at least 50 available internal memory as
		// reported by MemorySizeUtil; otherwise a toast or dialog is shown instead.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ToastUtil.showMessage(this, R.string.nosdcard, 1500);
			return;
		}
		if ((MemorySizeUtil.getAvailableInternalMemorySizeM()) < 50) {
			showOutOfMemory();
			return;
		}
		ImageActivity.openMain(GroupCardActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics stops the shortcut open(Context) from reusing this group after the
		// screen is gone.
		GroupManageActivity.SELECT_GROUP_ID = "";
		GroupManageActivity.SELECT_GROUP_NAME = "";
		if (mTimeUtil != null) {
			mTimeUtil.quite();
		}
	}

	private void showOutOfMemory() {
		new RemindAlertDialog(this,
				new int[] { R.string.i_know }, R.string.prompt,
				R.string.jw_out_of_memory_not_use_camera, null).show();
	}

	private String getGroupid() {
		return getIntentString("groupid");
	}

	/**
	 * @param context
	 * @param groupid
	 * @param name
	 * @param num
	 *            0代表没初始化
	 */
	public static void open(Context context, String groupid, String name,
			String num) {
		Intent intent = new Intent(context, GroupCardActivity.class);
		intent.putExtra("groupid", groupid);
		intent.putExtra("name", name);
		intent.putExtra("num", num);
		context.startActivity(intent);
	}
	/**
	 * 快捷入口方式
	 * @param context
	 */
	public static void open(Context context) {
		// Reopens the last published group with num "0", which the javadoc calls uninitialised;
		// the title shows "(0)" until the first load.
		open(context, GroupManageActivity.SELECT_GROUP_ID,GroupManageActivity.SELECT_GROUP_NAME,"0");
	}
	@Override
	public void onTimeTextView(String text) {
		// Single quotes are stripped before filtering, so "O'Neil" filters on "ONeil". Passing one
		// parameter selects the filter branch of doBackground.
		startThreadRun(text.replace("'", ""));
	}
}
