package com.pellezo.card.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellezo.card.BaseTabActivity;
import com.pellezo.card.ContactAddLead;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.newpeople.NewPeopleActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.LogoutController;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.util.manager.JumpManager;
import com.pellezo.card.util.manager.LauncherUtil;

/**
 * The main screen: a tab bar over the app's four main screens, each hosted in this activity as a
 * child (LocalActivityManager) and kept while the user switches: "home" the card holder
 * (MainActivity), "contacts" the contacts (NewPeopleActivity; ContactAddLead while the contacts
 * lead of the user is still on), "message" the messages (MessageActivity, with the unread count)
 * and "me" the user's own page (MyContactDetailActivityNew). Back on a tab sends the app to the
 * background. Other screens reach it through the statics: open, changeTab, setMessage...
 * <p>
 * Extras: "newuser" (just registered), "NEW_MESSAGE_ABOARD" (a message notification: messages
 * tab), "showDetail" (the user's card was read: own page), "singleLogin" (signed in elsewhere),
 * "push_type" (an update or recommendation notification: messages tab, counted as opened).
 */
public class NavigatTabActivity extends BaseTabActivity {
	public static final String TAB_HOME = "home";
	public static final String TAB_CONTACTS = "contacts";
	public static final String TAB_MESSAGE = "message";
	public static final String TAB_ME = "me";

	private static final String EXTRA_PUSH_TYPE = "push_type";
	private static final int NOTIFY_ID_UPDATE = 104;
	private static final int NOTIFY_ID_RECOMMEND = 105;

	/** The screen while it exists, so other screens can close it. */
	public static NavigatTabActivity sInstanceself;
	/** Set when the screen opened right after registering. */
	public static boolean newUser;
	/** Card updates and recommendations notified since the user last read them. */
	public static int updateCount;
	public static int recommendCount;

	/** The tab to show when the screen opens next, or now if it is open. */
	private static String sCurrentTab = TAB_HOME;
	/** The unread count on the messages tab, "" for none. */
	private static String sMessageNum = "";
	private static boolean sMaskShown;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private TabHost mTabHost;
	private Intent mContactsIntent;
	private TextView mMessageBadge;
	private View mMask;
	/** The notice of a sign-in elsewhere was tapped: the prompt is shown on resuming. */
	private boolean mPendingSingleLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstanceself = this;
		newUser = getIntent().getBooleanExtra("newuser", false);
		setContentView(R.layout.activity_navigat_tab);
		mMask = findViewById(R.id.tab_mask);
		mMask.setVisibility(sMaskShown ? View.VISIBLE : View.GONE);
		// The TabHost of the layout, which TabActivity has set up with its LocalActivityManager.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mContactsIntent = new Intent(this, NewPeopleActivity.class);
		chooseContactsScreen();
		addTab(TAB_HOME, R.string.tab_cards, new Intent(this, MainActivity.class));
		addTab(TAB_CONTACTS, R.string.title_contacts, mContactsIntent);
		addTab(TAB_MESSAGE, R.string.tab_messages, new Intent(this, MessageActivity.class));
		addTab(TAB_ME, R.string.tab_me, new Intent(this, MyContactDetailActivityNew.class));
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				sCurrentTab = tabId;
				showSelectedTab();
			}
		});
		handleIntent(getIntent());
		mTabHost.setCurrentTabByTag(sCurrentTab);
		showSelectedTab();
		showMessageNum();
		// A link that opened the app before the user signed in is followed now.
		new JumpManager(this).check();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
		selectTab(sCurrentTab);
	}

	private void addTab(String tag, int labelId, Intent content) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.item_navigat_tab, mTabHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.tab_label)).setText(labelId);
		if (TAB_MESSAGE.equals(tag)) {
			mMessageBadge = (TextView) indicator.findViewById(R.id.tab_badge);
		}
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
	}

	private void handleIntent(Intent intent) {
		if (intent.getBooleanExtra("NEW_MESSAGE_ABOARD", false)) {
			sCurrentTab = TAB_MESSAGE;
		}
		if (intent.getBooleanExtra("showDetail", false)) {
			sCurrentTab = TAB_ME;
		}
		String pushType = intent.getStringExtra(EXTRA_PUSH_TYPE);
		if (!TextUtils.isEmpty(pushType)) {
			sCurrentTab = TAB_MESSAGE;
			statisticsPush(this, PreferenceWrapper.get("userID", "0"), pushType, "1", null);
			intent.removeExtra(EXTRA_PUSH_TYPE);
		}
		if (intent.getBooleanExtra("singleLogin", false)) {
			intent.removeExtra("singleLogin");
			// Told once the screen is in front, so the prompt has this screen under it.
			mPendingSingleLogin = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPendingSingleLogin) {
			mPendingSingleLogin = false;
			LogoutController.singleLogout();
		}
	}

	/**
	 * The contacts tab shows the contacts lead until the user went through it or skipped it.
	 */
	private void chooseContactsScreen() {
		String userId = PreferenceWrapper.get("userID", "0");
		if ("1".equals(PreferenceWrapper.get(userId, "contact_lead", "1"))) {
			mContactsIntent.setClass(this, ContactAddLead.class);
			mContactsIntent.setAction(ContactAddLead.ACTION_FROM_CONTACT_TAB);
		} else {
			mContactsIntent.setClass(this, NewPeopleActivity.class);
			mContactsIntent.setAction(null);
		}
	}

	private void selectTab(String tag) {
		if (TAB_CONTACTS.equals(tag)) {
			String before = mContactsIntent.getComponent().getClassName();
			chooseContactsScreen();
			if (!before.equals(mContactsIntent.getComponent().getClassName())) {
				// The other contacts screen replaces the one the tab holds: it is made anew the
				// next time the tab is shown.
				getLocalActivityManager().destroyActivity(TAB_CONTACTS, true);
				if (TAB_CONTACTS.equals(mTabHost.getCurrentTabTag())) {
					mTabHost.setCurrentTabByTag(TAB_HOME);
				}
			}
		}
		mTabHost.setCurrentTabByTag(tag);
	}

	private void showSelectedTab() {
		for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			TextView label = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_label);
			label.setTextColor(i == mTabHost.getCurrentTab() ? 0xff1aa1e6 : 0xff666666);
		}
	}

	private void showMessageNum() {
		if (mMessageBadge == null) {
			return;
		}
		mMessageBadge.setText(sMessageNum);
		mMessageBadge.setVisibility(TextUtils.isEmpty(sMessageNum) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Back on a main screen leaves the app running in the background.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		if (sInstanceself == this) {
			sInstanceself = null;
		}
		super.onDestroy();
	}

	/**
	 * Brings the main screen to the front, closing the screens above it (or opens it).
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, NavigatTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the main screen on the tab.
	 */
	public static void startActivityToTab(Context context, String tag) {
		changeTab(tag);
		open(context);
	}

	/**
	 * Opens the main screen as the only screen: every screen opened before is closed (after a
	 * sign-in, a language change). bundle holds extras such as "newuser", or is null.
	 */
	public static void startActivityAndClosePre(Context context, Bundle bundle) {
		if (context == null) {
			context = JwApplication.getAppContext();
		}
		Intent intent = new Intent(context, NavigatTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		sCurrentTab = TAB_HOME;
		context.startActivity(intent);
	}

	/**
	 * Closes the main screen if it is open.
	 */
	public static void close() {
		if (sInstanceself != null) {
			sInstanceself.finish();
		}
	}

	/**
	 * Shows the tab ("home", "contacts", "message", "me") now, or when the screen opens next.
	 */
	public static void changeTab(final String tag) {
		sCurrentTab = tag;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstanceself != null) {
					sInstanceself.selectTab(tag);
				}
			}
		});
	}

	/**
	 * Shows the user's own page and opens the editing of the user's card there (to complete it).
	 */
	public static void changeToEditMyCard() {
		changeTab(TAB_ME);
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstanceself != null) {
					EditCardActivity.open(sInstanceself, JwApplication.getMyCard().getCardID(), true);
				}
			}
		});
	}

	/**
	 * The unread messages, shown on the messages tab and on the app icon; may be called from any
	 * thread.
	 */
	public static void setMessage(int count) {
		setMessageNumNew(count);
		LauncherUtil.setNum(Math.max(count, 0));
	}

	/**
	 * The unread messages on the messages tab, e.g. 5, or "99+" past 99; 0 removes the count. May
	 * be called from any thread.
	 */
	public static void setMessageNumNew(int num) {
		sMessageNum = num <= 0 ? "" : num > 99 ? "99+" : String.valueOf(num);
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstanceself != null) {
					sInstanceself.showMessageNum();
				}
			}
		});
	}

	/**
	 * The count shown on the messages tab, "" for none.
	 */
	public static String getMessageNum() {
		return sMessageNum;
	}

	/**
	 * Dims the tab bar while a menu over the card holder is open.
	 */
	public static void showMaskView() {
		setMask(true);
	}

	public static void closeMaskView() {
		setMask(false);
	}

	private static void setMask(boolean shown) {
		sMaskShown = shown;
		if (sInstanceself != null) {
			sInstanceself.mMask.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Tells the user, while the app is not in front, about count new card updates (type 1) or
	 * recommended people (type 2); msg is the latest of them. The counts add up until the user
	 * reads them in the messages. Tapping the notice opens the messages and counts the push of
	 * actionType ("257"/"258" for recommendations) as opened.
	 */
	public static void setUpNotification(JwMessage msg, int count, int type, String actionType) {
		Context context = JwApplication.getAppContext();
		String text;
		int id;
		if (type == 1) {
			updateCount += count;
			id = NOTIFY_ID_UPDATE;
			text = updateCount == 1 && msg != null && !TextUtils.isEmpty(msg.sourceName)
					? msg.sourceName + context.getString(R.string.update_message_desc)
					: context.getString(R.string.notify_cards_updated, updateCount);
		} else {
			recommendCount += count;
			id = NOTIFY_ID_RECOMMEND;
			text = context.getString(R.string.notify_recommend_cards, recommendCount);
		}
		Intent intent = new Intent(context, NavigatTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NEW_MESSAGE_ABOARD", true);
		if (!TextUtils.isEmpty(actionType)) {
			intent.putExtra(EXTRA_PUSH_TYPE, actionType);
		}
		LauncherUtil.showNotification(id, text, text, intent);
	}

	/**
	 * Records with the server that a push of type was made (status "0") to the user.
	 */
	public static void createPush(Context context, final String userId, final String type,
			final String status, final String newsType) {
		sendPush(true, userId, type, status, newsType);
	}

	/**
	 * Records with the server what became of a push of type: status "1" opened from the notice,
	 * "2" a pushed page was read (newsType is the kind of news of such a page).
	 */
	public static void statisticsPush(Context context, final String userId, final String type,
			final String status, final String newsType) {
		sendPush(false, userId, type, status, newsType);
	}

	private static void sendPush(final boolean create, final String userId, final String type,
			final String status, final String newsType) {
		new Thread("push-statistics") {
			@Override
			public void run() {
				try {
					if (create) {
						PellezoCardApi.pushCreate(userId, type, status);
					} else {
						PellezoCardApi.pushStatistics(userId, type, status);
					}
				} catch (Exception e) {
					DebugLog.logd("push", "push " + type + "/" + status + " (" + newsType + ") not recorded", e);
				}
			}
		}.start();
	}
}
