package com.pellezo.card.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.BaseTabSubActivity;
import com.pellezo.card.BrowserExActivity;
import com.pellezo.card.ChatActivity;
import com.pellezo.card.ContactAddFromContactActivity;
import com.pellezo.card.ContactDetailActivity;
import com.pellezo.card.MessageRequest;
import com.pellezo.card.PullToRefreshListView;
import com.pellezo.card.R;
import com.pellezo.card.SelectContactActivity;
import com.pellezo.card.WebBrowseActivity;
import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.card.SaveContactActivity;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.activity.message.MessageDetailActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.NetworkController;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.ChatMessage.MESSAGE_TYPE;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.ResponseDataBean;
import com.pellezo.card.entity.ResponseStatusCode;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.holder.PullToRefreshSectionListView;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.network.RegisterLogin;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.util.HeadView;
import com.pellezo.card.util.manager.LauncherUtil;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseTabSubActivity implements
		PullToRefreshSectionListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private Button btnSelectBuddy;

	private static final String PARAM_MESSAGE = "message";
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_USERID = "userid";
	private static final String ACTION_AGREE = "1";
	private static final String ACTION_IGNORE = "2";
	/**
	 * The task results are compared against these values while mAction is set from ACTION_*. The
	 * two pairs must stay equal strings.
	 */
	private static final String TASK_ACTION_AGREE = "1";
	private static final String TASK_ACTION_IGNORE = "2";
	public static final int MESSAGE_RERESH_CACHE_FIRST = 100;
	public static final int MESSAGE_RERESH_CACHE = 101;
	public static final int DIALOG_INCOMPLETE_DATA = 1;
	/**
	 * Synthetic sourceIds given to aggregated rows in readMessageFromLocal. Click, long-press and
	 * getView recognise those rows by these ids.
	 */
	private final String recommendId = "-1019";//新人推荐
	private final String sameCardId = "-1020";//相同名片
	private final String unSaveCardId = "-1021";//未保存的名片
	private final String updateId = "-0903";//名片更新
	private final String nearbySwapId = "-2001";//附近的人交换
	private static final String LOOKWHOUSEMSG_SOURCEID = "4568794";
	static Handler mHandler;
	/**
	 * Maps targetId to its chat row. Only chat rows are stored, and the map is cleared and rebuilt
	 * on each local read.
	 */
	private static HashMap<String, MyJwMessage> messageHashMap = new HashMap<String, MessageActivity.MyJwMessage>();
	MessageAdapter messageAdapter;
	View emptyView;
	private Context mContext;
	@Deprecated
	public static MessageActivity mInstance = null;
	public static boolean chatChanged = false;
	private static boolean statusChanged = false;
	private boolean downloading = false;
	ProgressDialog loadDialog;
	String[] versionInfo = new String[] { "", "", "", "" };
	DownLoadVersionTask downLoadVersionTask;
	private NotificationManager manager;
	private static boolean getSharedCard = false;
	private String downloadCardID = "";
	private String mUrl;
	public static int MESSAGETYPE_CHAT = 0;
	public static int MESSAGETYPE_REQUEST = 1;
	public static int MESSAGETYPE_NOTICE = 2;
	public static int MESSAGETYPE_NOTICE_CARD_MATCHED = 3;
	public static int MESSAGETYPE_HASCARD = 4;
	public static int MESSAGETYPE_RECOMMEND_COLLEAGUE = 5;
	public static int MESSAGETYPE_COLLEAGUE_CARD = 6;
	public static final String NEARBY_SWAP_FROM = "4";
	public static boolean isRunning = false;

	/**
	 * The tab badge shows the sum of chatCount and requestCount. These counts are written from
	 * several places, including background threads.
	 */
	private static int chatCount = 0;
	private static int requestCount = 0;

	@Deprecated
	public static void sDeleReq(String targetId) {
		if (mInstance != null) {
			mInstance.deleteReq(targetId);
		}
	}

	@Deprecated
	public static void sDeleteUpdateMessage(String targetId) {
		if (mInstance != null) {
			mInstance.deleteUpdateMessage(targetId);
		}
	}

	@Deprecated
	public static void sUpdateMessage(String targetId, String newName) {
		if (mInstance != null) {
			mInstance.updateMessage(targetId, newName);
		}
	}

	@Deprecated
	public static void sResetMessageList(int count) {
		if (mInstance != null) {
			mInstance.resetMessageList(count);
		} else {
			NavigatTabActivity.setMessage(count);
		}
	}

	@Deprecated
	public static void sRefreshComplete() {
		if (mInstance != null) {
			mInstance.refreshComplete();
		}
	}

	@Deprecated
	public static void sReadLocalInfo() {
		if (mInstance != null) {
			mInstance.readLocalInfoNew(false);
		}
	}

	@Deprecated
	public static void sLoadNewApp() {
		if (mInstance != null) {
			mInstance.loadNewApp();
		}
	}

	@Deprecated
	public static void sDeleteLastMessage(String targetId, boolean last) {
		if (mInstance != null) {
			mInstance.deleteLastMessage(targetId, last);
		}
	}

	@Deprecated
	public static void sUpdateMessageCenter(ChatMessage msg, boolean last) {
		if (mInstance != null) {
			mInstance.updateMessageCenter(msg, last);
		}
	}

	PullToRefreshListView pullListView;
	ProgressDialog mWaitDialog;
	ResponseDataBean mReponse;
	/**
	 * Static list shared with the adapter. Every path replaces its contents in place, so the
	 * adapter always sees the current list.
	 */
	static List<MyJwMessage> mMessageCache;
	MyJwMessage mCurrJwMessage;
	MessageHandleTask mhTask;
	MessageDeleteTask mDeleteTask;
	private String userID;
	private Handler taskHandler;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.message_request);
		mContext = getApplicationContext();
		mInstance = this;
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mMessageCache = new ArrayList<MessageActivity.MyJwMessage>();
		emptyView = findViewById(R.id.layout_no_message);
		btnSelectBuddy = (Button) findViewById(R.id.btnSeleContact);
		btnSelectBuddy.setVisibility(View.GONE);
		if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
			btnSelectBuddy.setVisibility(View.GONE);
		} else {
			btnSelectBuddy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SelectContactActivity.class);
					startActivity(intent);
				}
			});
		}
		pullListView = (PullToRefreshListView) findViewById(R.id.list);
		pullListView.setonRefreshListener(this);
		pullListView.setOnItemClickListener(this);
		pullListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int location, long id) {

				// Long-press is disabled in login mode "5". Returning false leaves the event
				// unconsumed.
				if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
					return false;
				}
				String[] items;
				String title;
				// List position 0 is the pull-to-refresh header, so list positions are one ahead
				// of cache indices. Every lookup in this handler uses location - 1.
				if ("1205".equals(readDataFromCache().get(location - 1).sourceId)
						|| "1230".equals(readDataFromCache().get(location - 1).sourceId)) {
					items = new String[] { getString(R.string.deletemessage) };
					if ("1205".equals(readDataFromCache().get(location - 1).sourceId))
						title = getString(R.string.message_card_news);
					else
						title = getString(R.string.message_news);
				} else {
					items = new String[] {

							TextUtils.isEmpty(readDataFromCache().get(
									location - 1).type) ? getString(R.string.deletechat) : getString(R.string.deletemessage) };
					title = readDataFromCache().get(location - 1).sourceName;
				}
				JwAlertDialog.Builder builder = new JwAlertDialog.Builder(
						MessageActivity.this);
				builder.setTitle(title);

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Branch order decides the handling. Rows with an empty type are chats and
						// match first. Then come look-who-uses rows, then the aggregate sentinel
						// ids, then 1205/1230 rows that carry a type, then swap requests. Anything
						// else is deleted on the server.
						switch (which) {
						case 0:
							if (TextUtils.isEmpty(readDataFromCache().get(
									location - 1).type)) {
								String targetID = readDataFromCache().get(
										location - 1).sourceId;
								ChatMessages
										.delete(mContext,
												"targetid=? and userid=?",
												new String[] {
														targetID,
														userID });
								if (!TextUtils.isEmpty(readDataFromCache().get(
										location - 1).unReadcount)
										&& !"0".equals(readDataFromCache().get(
												location - 1).unReadcount)) {
									// The tab badge is reduced by this chat's unread count before
									// the row is removed, while the count can still be read.
									chatCount = chatCount
											- Integer
													.valueOf(readDataFromCache()
															.get(location - 1).unReadcount);
									NavigatTabActivity
											.setMessage(chatCount
													+ requestCount);
								}
								// The cache list and messageHashMap are both updated, so later
								// lookups by targetId do not find a removed row.
								readDataFromCache().remove(location - 1);
								messageHashMap.remove(targetID);
								if (readDataFromCache().size() <= 0) {
									emptyView.setVisibility(View.VISIBLE);
								}
								messageAdapter.notifyDataSetChanged();
							} else if (JwMessage.TYPE_LOOKWHOUSEMSG
									.equals(readDataFromCache()
											.get(location - 1).type)) {
								MyJwMessage jwWhoUseMessage = readDataFromCache()
										.get(location - 1);
								readDataFromCache().remove(jwWhoUseMessage);
								String deleteCondition = "userid=" + userID
										+ " and sourceId=" + LOOKWHOUSEMSG_SOURCEID;
								JwMessages.deleteMessage(MessageActivity.this,
										deleteCondition, null);
								messageAdapter.notifyDataSetChanged();
							} else if (recommendId.equals(readDataFromCache()
									.get(location - 1).sourceId)
									|| updateId.equals(readDataFromCache()
											.get(location - 1).sourceId)
									|| nearbySwapId.equals(readDataFromCache()
											.get(location - 1).sourceId)
									|| sameCardId.equals(readDataFromCache()
									.get(location-1).sourceId)
									|| unSaveCardId.equals(readDataFromCache()
									.get(location-1).sourceId)) {
								if (!TextUtils.isEmpty(readDataFromCache().get(
										location - 1).unReadcount)
										&& !"0".equals(readDataFromCache().get(
												location - 1).unReadcount)) {
									requestCount = requestCount
											- Integer
													.valueOf(readDataFromCache()
															.get(location - 1).unReadcount);
									NavigatTabActivity
											.setMessage(chatCount
													+ requestCount);
								}
								String selection;
								if (recommendId.equals(readDataFromCache()
										.get(location - 1).sourceId)) {
									// Deleting an aggregate writes a per-user flag. While the flag
									// is "1", readMessageFromLocal omits that whole category, so
									// the row does not come back on reload.
									PreferenceWrapper.put(userID + "_del_rmd",
											"1");
									selection = mSelection;
								} else if (updateId.equals(readDataFromCache()
										.get(location - 1).sourceId)) {
									PreferenceWrapper.put(userID
											+ "_del_update", "1");
									selection = "userid=" + userID + " and type="
											+ JwMessage.TYPE_CARD_UPDATE;
								}else if (sameCardId.equals(readDataFromCache().get(location - 1).sourceId)) {
									// Same-card and unsaved-card aggregates have no flag. Their
									// rows are deleted from the database instead.
									selection = "userid=" + userID
											+ " and type=" + JwMessage.TYPE_SAME_CARD;
									String deleteCondition = "userid="
											+ userID + " and type="
											+ JwMessage.TYPE_SAME_CARD;
									JwMessages
											.deleteMessage(MessageActivity.this,
													deleteCondition, null);
								} else if (unSaveCardId.equals(readDataFromCache().get(location - 1).sourceId)) {
									selection = "userid=" + userID
											+ " and type=" + JwMessage.TYPE_UNSAVE_CARD;
									String deleteCondition = "userid="
											+ userID + " and type="
											+ JwMessage.TYPE_UNSAVE_CARD;
									JwMessages
											.deleteMessage(MessageActivity.this,
													deleteCondition, null);
								} else {
									PreferenceWrapper.put(userID
											+ "_del_swap", "1");
									selection = "userid=" + userID + " and type="
											+ JwMessage.TYPE_SWAP_CARD;
								}
								// Commits the flag written above so it survives a restart.
								PreferenceWrapper.commit();
								readDataFromCache().get(location - 1).isread = "1";
								readDataFromCache().get(location - 1).unReadcount = "0";
								ContentValues cv = new ContentValues();
								cv.put("isread", "1");
								JwMessages.updateMessage(mContext, cv, selection, null);
								readDataFromCache().remove(location - 1);
								messageAdapter.notifyDataSetChanged();
								// The tab badge is reset to zero here, not to the recomputed sum.
								NavigatTabActivity.setMessage(0);
							} else if ("1205".equals(
									readDataFromCache().get(location - 1).sourceId) ||
									"1230".equals(
											readDataFromCache().get(location - 1).sourceId)) {
								if (!TextUtils.isEmpty(readDataFromCache().get(
										location - 1).unReadcount)
										&& !"0".equals(readDataFromCache().get(
												location - 1).unReadcount)) {
									requestCount = requestCount
											- Integer
													.valueOf(readDataFromCache()
															.get(location - 1).unReadcount);
									NavigatTabActivity
											.setMessage(chatCount
													+ requestCount);
								}
								String newsTargetID = readDataFromCache()
										.get(location - 1).sourceId;
								ChatMessages
										.delete(mContext,
												"targetid=? and userid=?",
												new String[] {
														newsTargetID,
														userID });
								readDataFromCache().remove(location - 1);
								messageHashMap.remove(newsTargetID);
								if (readDataFromCache().size() <= 0) {
									emptyView.setVisibility(View.VISIBLE);
								}
								messageAdapter.notifyDataSetChanged();
							} else if (JwMessage.TYPE_SWAP_CARD
									.equals(readDataFromCache().get(
											location - 1).type)) {
								// A swap request is declined through MessageHandleTask. The row
								// leaves the cache only once the server call completes.
								handleRequest(ACTION_IGNORE, readDataFromCache()
										.get(location - 1));
							} else {
								// Falls through to clearMessage, which either removes an update
								// row locally or asks the server to delete by msg_id.
								clearMessage(location - 1);
							}
							if (readDataFromCache().size() <= 0) {
								emptyView.setVisibility(View.VISIBLE);
							}
							break;
						}

					}
				}).create().show();

				return true;
			}
		});
		userID = PreferenceWrapper.get("userID", "0");
		mSelection = JwMessage.getRecommend(userID);
		initHandler();
		// Created on the thread running onCreate. what 0 replaces the cache; what 1 redraws after
		// a removal.
		taskHandler = new Handler() {
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 0:
					List<MyJwMessage> list = (List) msg.obj;
					refreshCache(list);
					NavigatTabActivity.setMessage(chatCount + requestCount);
					break;
				case 1:
					if (readDataFromCache().size() <= 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
					messageAdapter.notifyDataSetChanged();
					break;
				}
			}
		};

		messageAdapter = new MessageAdapter(this);
		pullListView.setAdapter(messageAdapter);
		readLocalInfoNew(true);
		EventBus.getDefault().register(this);
	}

	/**
	 * mHandler is static, bound to the main looper and created once, so the static helpers can
	 * post to it. onDestroy sets it to null, after which those helpers do nothing. what 1 zeroes
	 * one target's unread count, 2 reloads from the database synchronously, 4 resumes a
	 * shared-card open, 5 starts the APK download, 6 updates the badge, and 100/101 replace the
	 * cache.
	 */
	private void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						refreshMessageList();
						break;
					case 1:
						Bundle b = msg.getData();
						if (messageHashMap.get(b.get("_id")) != null) {
							messageHashMap.get(b.get("_id")).unReadcount = "0";
							messageAdapter.notifyDataSetChanged();
						}
						break;
					case 2:
						refreshCache(readMessageFromLocal());
						NavigatTabActivity.setMessage(chatCount + requestCount);
						break;
					case 4:
						if (mWaitDialog != null) {
							mWaitDialog.dismiss();
							mWaitDialog = null;
						}
						jumpToCardDetail(downloadCardID);
						break;
					case 5:
						// An empty URL slot means no version info was obtained, so there is
						// nothing to download.
						if ("".equals(versionInfo[2])) {
							loadDialog.dismiss();
							ToastUtil.showMessage(mContext,
									getString(R.string.downloadfail));
						} else {
							downLoadVersionTask = new DownLoadVersionTask();
							downLoadVersionTask.execute();
						}
						break;
					case 6:
						NavigatTabActivity.setMessage(chatCount + requestCount);
						if (!statusChanged) {
							messageAdapter.notifyDataSetChanged();
						}
						break;
					case MESSAGE_RERESH_CACHE_FIRST:
						List<MyJwMessage> lmsgs = (List) msg.obj;
						refreshCacheFirst(lmsgs);
						NavigatTabActivity.setMessage(chatCount + requestCount);
						break;
					case MESSAGE_RERESH_CACHE:
						List<MyJwMessage> msgs = (List) msg.obj;
						refreshCache(msgs);
						break;
					}
				}

			};
		}
	}

	private NetworkController mNetworkController;

	@Override
	protected void initData() {
		super.initData();
		mNetworkController = new NetworkController(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mNetworkController.initNetwork();
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;

		readLocalInfoNew(false);
		LauncherUtil.cancelNotification(106);
		statusChanged = false;
		// The first resume skips the recount because onCreate has already started a load.
		if (firstEnter) {
			firstEnter = false;
		} else {
			if (readDataFromCache().isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.INVISIBLE);
			}
			start();
		}
		messageAdapter.notifyDataSetChanged();
		mNetworkController.onResume();

	}

	@Override
	protected void notRunStartResume() {
		super.notRunStartResume();// 连网同步未读数

		onRefresh(this.pullListView);
	}

	/**
	 * Recount runs off the main thread and reads the static cache. Chat rows (no type) add their
	 * unread count. The recommend, update and nearby-swap aggregates add their stored counts. Any
	 * other typed row adds 1 while isread is "0". Rows with an empty unReadcount are skipped
	 * entirely. Example: chats "2" and "3", swap aggregate "4", and one unread notice with count
	 * "1" give chatCount 5 and requestCount 5.
	 */
	private void start() {
		new Thread(new Runnable() {
			public void run() {
				chatCount = 0;
				requestCount = 0;
				for (int index = 0; index < mMessageCache.size(); index++) {
					if (!TextUtils.isEmpty(mMessageCache.get(index).unReadcount)) {
						if (TextUtils.isEmpty(mMessageCache.get(index).type)) {
							chatCount += Integer
									.valueOf(mMessageCache.get(index).unReadcount);
						} else {
							if (recommendId.equals(mMessageCache.get(index).sourceId) || updateId.equals(mMessageCache.get(index).sourceId)
									|| nearbySwapId.equals(mMessageCache.get(index).sourceId)) {
								requestCount += Integer
										.valueOf(mMessageCache.get(index).unReadcount);
							} else {
								if ("0".equals(mMessageCache.get(index).isread)) {
									requestCount += 1;
								}
							}
						}
					}
				}
				NavigatTabActivity.setMessageNumNew(getUnreadNum());
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
	}

	private int getUnreadNum() {
		int num = 0;
		for (int i = 0; i < readDataFromCache().size(); i++) {
			if (!StringUtil.isEmpty(readDataFromCache().get(i).unReadcount)) {
				num = num
						+ Integer.valueOf(readDataFromCache().get(i).unReadcount);
			}
		}
		return num;
	}

	/**
	 * last=true drops the whole conversation. Otherwise the row is refilled from the chat query,
	 * and the final cursor row's values are kept.
	 */
	public void deleteLastMessage(String id, boolean last) {
		if (last) {
			updateAfterClear(id);
		} else {
			MyJwMessage myJwMsg = messageHashMap.get(id);
			if (myJwMsg != null) {
				Cursor cur = DaoBase.queryChat(userID, id);
				if (cur != null) {
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						myJwMsg.sourceId = cur.getString(0); // targetid
						myJwMsg.Content = getMessageContent(null, cur);
						myJwMsg.dateline = cur.getString(2);
						myJwMsg.status = cur.getString(3);
						cur.moveToNext();
					}
					cur.close();
				}
				// When not in the foreground, only chatChanged is set.
				if (isRunning) {
					refreshMessageList();
				} else {
					chatChanged = true;
				}
			}
		}
	}

	/**
	 * Fires only once per jumpToCardDetail request that set getSharedCard, and posts what 4 to
	 * reopen that card.
	 */
	public static void update() {
		if (getSharedCard) {
			getSharedCard = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	public void updateMessageCenter(ChatMessage cm, boolean last) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
	}

	public static HashMap<String, MyJwMessage> getMessageHashMap() {
		return messageHashMap;
	}

	/**
	 * Swap-card rows are kept. A reload is posted only if at least one row was actually deleted.
	 */
	public static void deleteMessage(final Context context, String userID,
			String targetID) {

		if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(targetID)) {
			return;
		}
		String whereMessage = "userid=? and sourceId=? and type<>"
				+ JwMessage.TYPE_SWAP_CARD;
		String whereChat = "userid=? and targetid=?";

		int deleMessage = JwMessages.deleteMessage(context, whereMessage,
				new String[] { userID, targetID });
		int deleChat = ChatMessages.delete(context, whereChat,
				new String[] { userID, targetID });
		int all = deleMessage + deleChat;
		if (all > 0)
			removeReqMessage();
	}

	@SuppressWarnings("unused")
	private MyJwMessage setNewsMessage(MyJwMessage message, ChatMessage cm) {
		message.Content = cm.getContent();
		message.unReadcount = cm.getTargetCardid();
		message.url = cm.getAvatar();
		message.cardids = cm.getCardid();
		return message;
	}

	/**
	 * cm takes precedence over the cursor. With both null the result is the unknown-message text.
	 */
	private String getMessageContent(ChatMessage cm, Cursor cur) {
		String ret = "";
		MESSAGE_MEDIA_TYPE mediaType;
		String content;
		if (cm != null) {
			mediaType = cm.getMediatype();
			content = cm.getContent();
		} else if (cur != null) {
			// Columns 5 and 4 hold enum ordinals, so MESSAGE_MEDIA_TYPE and MESSAGE_TYPE must keep
			// their declaration order. Reordering or inserting constants silently remaps stored
			// rows, and an ordinal past the end throws ArrayIndexOutOfBoundsException.
			mediaType = MESSAGE_MEDIA_TYPE.values()[cur.getInt(5)];
			content = cur.getString(1);
		} else {
			ret = getString(R.string.unknowmessage);
			return ret;
		}
		switch (mediaType) {
		case MEDIA_AUDIO:
			ret = getString(R.string.voicemessage);
			break;
		case MEDIA_CARD:
			ret = getString(R.string.cardshare);
			break;
		case MEDIA_IMAGE:
			ret = getString(R.string.picturemessage);
			break;
		case MEDIA_VIDEO:
			ret = getString(R.string.videomessage);
			break;

		case MEDIA_HTML5:
			// content is "url|text"
			int index = content.indexOf("|");
			// Side effect: mUrl is shared by every call, so it holds the URL from whichever row
			// was processed last. For "page|Hello", mUrl becomes "page" and the text "Hello". A
			// leading '|' (index 0) or no '|' leaves both mUrl and the returned text unchanged.
			if (index > 0) {
				mUrl = content.substring(0, index);
				ret = content.substring(index + 1, content.length());
			}
			break;
		case MEDIA_GREET:
			try {
				new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cm != null) {
				if (cm.getType() == MESSAGE_TYPE.MESSAGE_SEND) {
					ret = getString(R.string.you_sended_a_message);
				} else if (cm.getType() == MESSAGE_TYPE.MESSAGE_RECEIVE) {
					ret = getString(R.string.you_recved_a_message);
				} else {
					ret = getString(R.string.blessmessage);
				}
			} else if (cur != null) {
				if (MESSAGE_TYPE.values()[cur.getInt(4)] == MESSAGE_TYPE.MESSAGE_SEND) {
					ret = getString(R.string.you_sended_a_message);
				} else if (MESSAGE_TYPE.values()[cur.getInt(4)] == MESSAGE_TYPE.MESSAGE_RECEIVE) {
					ret = getString(R.string.you_recved_a_message);
				} else {
					ret = getString(R.string.blessmessage);
				}
			} else {
				ret = getString(R.string.blessmessage);
			}
			break;
		case MEDIA_GREET_REPLY:
			if (cm != null) {
				if (cm.getType() == MESSAGE_TYPE.MESSAGE_SEND) {
					ret = getString(R.string.you_sendback_a_bless);
				} else if (cm.getType() == MESSAGE_TYPE.MESSAGE_RECEIVE) {
					ret = getString(R.string.you_recved_a_reply_greet);
				} else {
					ret = getString(R.string.blessmessage);
				}
			} else if (cur != null) {
				if (MESSAGE_TYPE.values()[cur.getInt(4)] == MESSAGE_TYPE.MESSAGE_SEND) {
					ret = getString(R.string.you_sendback_a_bless);
				} else if (MESSAGE_TYPE.values()[cur.getInt(4)] == MESSAGE_TYPE.MESSAGE_RECEIVE) {
					ret = getString(R.string.you_recved_a_reply_greet);
				} else {
					ret = getString(R.string.blessmessage);
				}
			} else {
				ret = getString(R.string.blessmessage);
			}
			break;
		case MEDIA_SECRETARY_COMPLETE:
			ret = content;
			break;
		case MEDIA_TEXT:
		case MEDIA_CARD_CONFIRM_NOTIFICATION:
		case MEDIA_CARD_CONFIRM:
		case MEDIA_NEWS:
		case MEDIA_CARD_SWAP:
		case MEDIA_CARD_NEWS:
			// A text-like row from target "0" clears mUrl, which turns off the open-in-browser
			// prompt in onItemClick for sourceId "0". When cm is null, cur must be non-null here
			// because column 0 is read from it.
			if ("0".equals(cm != null ? cm.getTargetid() : cur.getString(0))) {//JWXMS
				mUrl = "";
			}
			ret = content;
			break;
		case MEDIA_IMAGE_TEXT_HTML:
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jobj = new JSONObject(content);
					ret = jobj.optString("title");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ret = "";
			}
			break;
		case MEDIA_CARD_UPDATE:
			ret = getString(R.string.cardupdate);
			break;
		default:
			ret = getString(R.string.unknowmessage);
			break;
		}
		return ret;
	}

	public static void removeUnreadNum(String mTargetID) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			Bundle b = new Bundle();
			b.putString("_id", mTargetID);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	public static void removeReqMessage() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Cancels any running delete before sending a new one, then removes the first swap row from
	 * this source locally without waiting for the server.
	 */
	public void deleteReq(String id) {

		if (mDeleteTask != null
				&& mDeleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDeleteTask.cancel(true);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userID);
		// The server id comes from myJwMessageCache, the row last opened in onItemClick. It must
		// be non-null here, and onActivityResult resets it to null.
		params.put("msgids", myJwMessageCache.msg_id);
		mDeleteTask = new MessageDeleteTask(this,-1);
		mDeleteTask.customExecute(params);
		for (int i = 0; i < mMessageCache.size(); i++) {
			if (!TextUtils.isEmpty(mMessageCache.get(i).type)) {
				if (mMessageCache.get(i).type.equals(JwMessage.TYPE_SWAP_CARD)) {
					if (mMessageCache.get(i).sourceId.equals(id)) {
						mMessageCache.remove(i);
						break;
					}
				}
			}
		}
		chatChanged = true;
	}

	/**
	 * Static, so it works without an instance. It needs mMessageCache to be non-null whenever the
	 * map holds the id.
	 */
	public static void updateAfterClear(String mTargetID) {
		if (messageHashMap.get(mTargetID) != null) {
			mMessageCache.remove(messageHashMap.get(mTargetID));
			messageHashMap.remove(mTargetID);
			chatChanged = true;
		}
	}

	private void refreshMessageList() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_INCOMPLETE_DATA:
			dlg = new JwAlertDialog.Builder(this).setTitle(R.string.prompt)
					.setMessage(mReponse.getMessage())
					.setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton(R.string.cancel, null).create();
			break;
		}
		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_INCOMPLETE_DATA:
			((JwAlertDialog) dialog).setMessage(mReponse.getMessage());
			break;
		}
	}

	private List<MyJwMessage> readDataFromCache() {
		if (mMessageCache == null) {
			mMessageCache = new ArrayList<MessageActivity.MyJwMessage>();
		}
		return mMessageCache;
	}

	private void deleteMessageFromCache(MyJwMessage msg) {
		if (mMessageCache != null) {
			mMessageCache.remove(msg);
			if (mMessageCache.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.INVISIBLE);
				pullListView.setVisibility(View.VISIBLE);
			}
			messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Null or empty input clears the cache and shows the empty view.
	 */
	private void refreshCache(List<MyJwMessage> list) {
		if (mMessageCache == null) {
			mMessageCache = new ArrayList<MessageActivity.MyJwMessage>();
		}
		int size = mMessageCache.size();
		if (list == null || list.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			mMessageCache.clear();
		} else {
			mMessageCache.clear();
			mMessageCache.addAll(list);

			emptyView.setVisibility(View.INVISIBLE);
			pullListView.setVisibility(View.VISIBLE);
		}
		if (size == 0 && mMessageCache.size() > 0) {
			emptyView.setVisibility(View.INVISIBLE);
		}
		messageAdapter.notifyDataSetChanged();

	}

	private void sortListByTime(List<MyJwMessage> list) {
		Collections.sort(list, new Comparator<MyJwMessage>() {

			@Override
			public int compare(MyJwMessage lhs, MyJwMessage rhs) {
				// Sorts newest first by comparing dateline strings. This matches numeric order
				// only while all datelines have the same digit count: "999" sorts above "1000".
				return rhs.dateline.compareTo(lhs.dateline);
			}
		});
	}

	/**
	 * Unlike refreshCache, this never changes the empty view.
	 */
	private void refreshCacheFirst(List<MyJwMessage> list) {
		if (mMessageCache == null) {
			mMessageCache = new ArrayList<MessageActivity.MyJwMessage>();
		}
		mMessageCache.clear();

		if (list != null && !list.isEmpty()) {
			mMessageCache.addAll(list);
			pullListView.setVisibility(View.VISIBLE);
		}
		messageAdapter.notifyDataSetChanged();

	}

	private List<MyJwMessage> readMessageFromLocal() {
		List<MyJwMessage> messages = new ArrayList<MessageActivity.MyJwMessage>();
		List<MyJwMessage> messagesAggregation = new ArrayList<MessageActivity.MyJwMessage>();
		List<MyJwMessage> messagesOthers = new ArrayList<MessageActivity.MyJwMessage>();
		MyJwMessage rec = null;
		MyJwMessage upd = null;
		MyJwMessage swap = null;
		MyJwMessage sameCard = null;
		MyJwMessage unsaveCard=null;

		// Per-user flags written on long-press delete. "1" hides the whole category.
		String deleRecommend = PreferenceWrapper.get(userID + "_del_rmd", "0");
		String deleUpdate = PreferenceWrapper.get(userID + "_del_update", "0");
		String deleSwap = PreferenceWrapper.get(userID + "_del_swap", "0");

		int recCount = 0;
		int updCount = 0;
		int swapCount = 0;
		int sameCount=0;
		int unsaveCount=0;

		// 消息中心 数据库记录组合成一条消息显示并按时间排序
		String selection = "userid='" + userID
				+ "') GROUP BY sourceId,type HAVING (userid=?";
		String[] selectionArgs = { userID };
		TimeUtil timeUtil = new TimeUtil();
		// The selection closes a parenthesis early and reopens one after HAVING, so it only forms
		// valid SQL when the query layer wraps the selection in parentheses, giving WHERE
		// (userid='X') GROUP BY sourceId,type HAVING (userid=?). Each sourceId and type pair then
		// arrives as one row, so the unread counts below count grouped rows, not individual
		// messages.
		List<JwMessage> list = JwMessages.selectJwMessageFromArgs(MessageActivity.this,
				null, selection, selectionArgs, null);
		timeUtil.println("JwMessages.selectJwMessageFromArgs");
		requestCount = 0;

		for (JwMessage msg : list) {
			if (JwMessage.isRecommend(msg.type)) {
				if ("0".equals(deleRecommend)) {
					if (rec == null) {
						rec = new MyJwMessage(msg);
					} else if (Long.valueOf(rec.dateline) < Long
							.valueOf(msg.dateline)) {
						rec = new MyJwMessage(msg);
					}
					if ("0".equals(msg.isread)) {
						recCount++;
						requestCount++;
					}
				}
			} else if (JwMessage.TYPE_CARD_UPDATE.equals(msg.type)) {
				if ("0".equals(deleUpdate)) {
					if (upd == null) {
						upd = new MyJwMessage(msg);
					} else if (Long.valueOf(upd.dateline) < Long
							.valueOf(msg.dateline)) {
						upd = new MyJwMessage(msg);
					}

					if ("0".equals(msg.isread)) {
						updCount++;
						requestCount++;
					}
				}
			} else if (JwMessage.TYPE_SWAP_CARD.equals(msg.type)) {
				if ("0".equals(deleSwap)) {
					if (swap == null) {
						swap = new MyJwMessage(msg);
					} else if (Long.valueOf(swap.dateline) < Long
							.valueOf(msg.dateline)) {
						swap = new MyJwMessage(msg);
					}
					if ("0".equals(msg.isread)) {
						swapCount++;
						requestCount++;
					}
					// The lock guards against the click thread iterating swapMsgs.
					synchronized (swapMsgs) {
						swapMsgs.add(new MyJwMessage(msg));
					}
				}
			} else if (JwMessage.TYPE_SAME_CARD.equals(msg.type)) {
				if (sameCard == null) {
					sameCard = new MyJwMessage(msg);
				} else if (Long.valueOf(sameCard.dateline) < Long
						.valueOf(msg.dateline)) {
					sameCard = new MyJwMessage(msg);
				}
				// Only the first unread same-card row counts, so sameCount and this entry's badge
				// never exceed 1. Every other row, read or not, triggers an update that marks all
				// rows with sourceId sameCardId read for the user id held in UserSharePreferences.
				if ("0".equals(msg.isread) && sameCount == 0) {
					sameCount ++;
					requestCount ++;
				}else{
					ContentValues cv = new ContentValues();
					cv.put("isread", "1");
					JwMessages.updateMessage(MessageActivity.this, cv,
							"sourceId = " + sameCardId + "  And userid = '" + UserSharePreferences.getId() + "'", null);
				}
			}else if (JwMessage.TYPE_UNSAVE_CARD.equals(msg.type)) {
				if (unsaveCard == null) {
					unsaveCard = new MyJwMessage(msg);
				} else if (Long.valueOf(unsaveCard.dateline) < Long
						.valueOf(msg.dateline)) {
					unsaveCard = new MyJwMessage(msg);
				}
				// Same one-count rule as the same-card branch, applied to rows whose sourceId is
				// unSaveCardId.
				if ("0".equals(msg.isread) && unsaveCount == 0) {
					unsaveCount ++;
					requestCount ++;
				}else{
					ContentValues cv = new ContentValues();
					cv.put("isread", "1");
					JwMessages.updateMessage(MessageActivity.this, cv,
							"sourceId = " + unSaveCardId + "  And userid = '" + UserSharePreferences.getId() + "'", null);
				}
			}
		}
		timeUtil.println("for 1");

		if (swap != null) {
			swap.sourcePhoto = "";
			swap.sourceId = nearbySwapId;
			// Content is built from the newest row's sourceName before sourceName is overwritten
			// with the category title. Swapping these two lines would put the title into the text.
			// The same order applies to upd and rec below.
			swap.Content = swap.sourceName
					+ getString(R.string.wannachangecard);
			swap.sourceName = getString(R.string.exchanging_requests);
			swap.unReadcount = String.valueOf(swapCount);
			messagesAggregation.add(swap);
		}
		if (upd != null) {
			upd.sourcePhoto = "";
			upd.sourceId = updateId;
			upd.Content = upd.sourceName
					+ getString(R.string.update_message_desc);
			upd.sourceName = getString(R.string.cardupdatenotify);
			upd.unReadcount = String.valueOf(updCount);
			messagesAggregation.add(upd);
		}
		if (rec != null) {
			rec.sourcePhoto = "";
			// A recommend row with sourceId "-1" gets the find_card text. Any other sourceId gets
			// the join text.
			if ("-1".equals(rec.sourceId)) {
				rec.Content = String.format(
						getString(R.string.find_card), rec.sourceName);
			} else {
				rec.Content = rec.sourceName
						+ getString(R.string.join_in_pellezo);
			}
			rec.sourceId = recommendId;
			rec.sourceName = getString(R.string.join_new_people);
			rec.unReadcount = String.valueOf(recCount);
			messagesAggregation.add(rec);
		}
		if (sameCard != null) {
			sameCard.sourcePhoto = "";
			sameCard.Content = String.format(getString(R.string.jw_msg_same_card), FindSameCardThread.SAME_CARD_COUNT == 0 ? FindSameCardThread.getSameCount() : FindSameCardThread.SAME_CARD_COUNT);
			sameCard.sourceId = sameCardId;
			sameCard.sourceName = getString(R.string.combine_same_card);
			sameCard.unReadcount = String.valueOf(sameCount);
			// The entry is added only while the same-card count is non-zero. Its text prefers
			// SAME_CARD_COUNT unless that is 0.
			if (FindSameCardThread.getSameCount() != 0) {
				messagesAggregation.add(sameCard);
			}
		}
		if (unsaveCard != null) {
			unsaveCard.sourcePhoto = "";
			unsaveCard.Content = String.format(getString(R.string.jw_msg_unsave_card), PreferenceWrapper.get(PreferenceWrapper.getUserId(), "unsave_card_count", 0));
			unsaveCard.sourceId = unSaveCardId;
			unsaveCard.sourceName = getString(R.string.jw_title_unsave_card);
			unsaveCard.unReadcount = String.valueOf(unsaveCount);
			messagesAggregation.add(unsaveCard);
		}
		timeUtil.println("更新信息");
		// 单聊 消息
		Cursor cur = DaoBase.queryChatList(userID);
		timeUtil.println("读取信息");
		if (cur != null) {
			String[] projection = new String[] { "lastname", "firstname",
					"username", "photoRemotePath", "cardid","userenname" };
			String selectionchat = "userid=? AND targetId=?";
			if (messageHashMap.size() > 0) {
				messageHashMap.clear();
			}
			chatCount = 0;
			cur.moveToFirst();
			// Chat cursor column layout relied on throughout this loop: 0 targetid, 1 content, 2
			// dateline, 3 status, 4 message type ordinal, 5 media type ordinal, 6 targetname, 7
			// targetphoto, 8 targetcardid, 9 cardids.
			while (!cur.isAfterLast()) {
				MyJwMessage myJwMsg = new MyJwMessage();
				myJwMsg.sourceId = cur.getString(0); // targetid
				myJwMsg.Content = getMessageContent(null, cur);
				myJwMsg.dateline = cur.getString(2);
				myJwMsg.status = cur.getString(3);
				myJwMsg.cardids = cur.getString(9);
				if ("1205".equals(myJwMsg.sourceId) || "1230".equals(myJwMsg.sourceId)) {
					myJwMsg.sourceName = cur.getString(6); //targetname
					myJwMsg.url = cur.getString(7); //targetphoto
					// For sourceIds 1205 and 1230, column 8 is taken as the unread count rather
					// than a card id. That is why the per-target unread query further down is
					// skipped for these two ids.
					myJwMsg.unReadcount = cur.getString(8); //targetcardid
				} else {
					if ((ChatMessage.MESSAGE_MEDIA_TYPE
							.values()[cur.getInt(5)] == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD ||
							ChatMessage.MESSAGE_MEDIA_TYPE
									.values()[cur.getInt(5)] == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_GREET ||
							ChatMessage.MESSAGE_MEDIA_TYPE
									.values()[cur.getInt(5)] == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY)
							&& ChatMessage.MESSAGE_TYPE
									.values()[cur.getInt(4)] == ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE) {
						String[] selectionArgschat = new String[] { userID, myJwMsg.sourceId };
						Cursor c = Cards.query(mContext, projection,
								selectionchat, selectionArgschat, null);
						if (c != null && c.getCount() > 0) {
							c.moveToFirst();
							while (!c.isAfterLast()) {
								// The name is lastname followed by firstname, falling back to
								// username when that concatenation is empty. With several matching
								// cards the last one wins.
								myJwMsg.sourceName = TextUtils
										.isEmpty(c.getString(0)
												+ c.getString(1)) ? c
										.getString(2) : c.getString(0)
										+ c.getString(1);
								myJwMsg.sourcePhoto = c.getString(3);
								myJwMsg.cardId = c.getString(4);
								c.moveToNext();
							}
						}
						if (c != null) {
							c.close();
						}
						if (TextUtils.isEmpty(myJwMsg.sourceName)) {
							myJwMsg.sourceName = cur.getString(6); // targetname
							myJwMsg.sourcePhoto = cur.getString(7); // targetphoto
							myJwMsg.cardId = cur.getString(8); // targetcardid
						}
					} else {
						if (ChatMessage.MESSAGE_MEDIA_TYPE
								.values()[cur.getInt(5)] == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
							myJwMsg.sourceName = cur.getString(6); // targetname
							myJwMsg.sourcePhoto = cur.getString(7); // targetphoto
							myJwMsg.cardId = cur.getString(8); // targetcardid
						}
						if (TextUtils.isEmpty(myJwMsg.sourceName)) {
							String[] selectionArgschat = new String[] { userID, myJwMsg.sourceId };
							Cursor c = Cards.query(mContext, projection,
									selectionchat, selectionArgschat, null);
							if (c != null) {

								if (c.getCount() > 0) {

									c.moveToFirst();
									while (!c.isAfterLast()) {
										myJwMsg.sourceName = TextUtils
												.isEmpty(c.getString(0)
														+ c.getString(1)) ? c
												.getString(2) : c.getString(0)
												+ c.getString(1);
										myJwMsg.sourcePhoto = c.getString(3);
										myJwMsg.cardId = c.getString(4);
										c.moveToNext();
									}
								} else {
									// Without a local card, received card-update chats take their
									// name from the JSON content. Any other chat's messages for
									// this target are deleted.
									if ((ChatMessage.MESSAGE_MEDIA_TYPE.values()[cur
											.getInt(5)] == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_UPDATE)
											&& ChatMessage.MESSAGE_TYPE
													.values()[cur.getInt(4)] == ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE) {
										Card card = null;
										try {
											JSONObject bjsonObject = new JSONObject(
													cur.getString(1));
											card = Card
													.obtainCardFromJSONObject(
															bjsonObject, userID);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (card != null) {
											myJwMsg.sourceName = card.name;
											myJwMsg.sourcePhoto = card.photoRemotePath;
											myJwMsg.cardId = card.cardID;
										}
									} else {
										// 删消息
										ChatMessages.deleteMessages(mContext, userID,
												myJwMsg.sourceId);
									}

								}
								c.close();
								c = null;
							}

						}
					}

					// Chats that still have no name are skipped: they are neither listed, mapped
					// nor counted.
					if (TextUtils.isEmpty(myJwMsg.sourceName)) {
						cur.moveToNext();
						continue;
					}
				}
				if ("1205".equals(myJwMsg.sourceId) || "1230".equals(myJwMsg.sourceId)) {
				} else {
					myJwMsg.unReadcount = DaoBase.queryUnReadCount(userID,
							myJwMsg.sourceId);
				}
				// unReadcount must be a decimal string here.
				chatCount = chatCount + Integer.valueOf(myJwMsg.unReadcount);
				messageHashMap.put(myJwMsg.sourceId, myJwMsg);
				messagesOthers.add(myJwMsg);
				cur.moveToNext();
			}
			cur.close();
		}
		timeUtil.println("list chat");
		// Aggregates go first, but the sort below reorders by time anyway.
		messages.addAll(messagesAggregation);
		messages.addAll(messagesOthers);

		int num = 0;
		for (int i = 0; i < messages.size(); i++) {
			if (!StringUtil.isEmpty(messages.get(i).unReadcount)) {
				num = num + Integer.valueOf(messages.get(i).unReadcount);
			}
		}
		sortListByTime(messages);
		timeUtil.println("结束");
		// The badge total includes the aggregate counts, and it is set from whatever thread runs
		// this read.
		NavigatTabActivity.setMessageNumNew(num);
		return messages;
	}

	private MyJwMessage createJWServer() {
		MyJwMessage myJwMsg = new MyJwMessage();
		myJwMsg.sourceId = "0";
		myJwMsg.Content = "小秘书全心全意为您服务";
		myJwMsg.dateline = "" + new Date().getTime();
		myJwMsg.status = "2";
		myJwMsg.cardids = "";
		myJwMsg.sourceName = getString(R.string.secretary);
		myJwMsg.sourcePhoto = "http://images.example/secretary/sc1.jpg";
		return myJwMsg;
	}

	/**
	 * Posts a plain String event. onEventMainThread below ignores both of these values.
	 */
	private void loadData(boolean manual) {
		String msg;
		if (manual) {
			msg = "loadMessagemanual";
		} else {
			msg = "loadMessagenotmanual";
		}
		EventBus.getDefault().post(msg);
	}

	private void onMessageLoadCompleted() {
		refreshCache(readMessageFromLocal());
		NavigatTabActivity.setMessage(chatCount + requestCount);
	}

	/**
	 * Reloads only when the given count exceeds the local sum. With local 3 + 2 = 5, a count of 6
	 * reloads and 5 does nothing.
	 */
	public void resetMessageList(int count) {
		if (count > chatCount + requestCount) {
			onMessageLoadCompleted();
		}
	}

	private void onMessageHandleCompleted(String action,
			ResponseDataBean result) {
		if (result == null) {
			ToastUtil.showMessage(this, getString(R.string.request_failed));
		} else {
			if (result.getStatus() == ResponseStatusCode.SUCCESS) {
				JwMessages.deleteMessage(this, "id=?",
						new String[] { mCurrJwMessage.msg_id });
				deleteMessageFromCache(mCurrJwMessage);
			} else if (action.equals(TASK_ACTION_AGREE) &&
					(result.getStatus() == ResponseStatusCode.NO_USER_CARD ||
							result.getStatus() == ResponseStatusCode.MISSING_CARDINFO)) {
				mReponse = result;
				showDialog(DIALOG_INCOMPLETE_DATA);
			} else if (action.equals(TASK_ACTION_AGREE)) {
				new JwAlertDialog.Builder(this)
						.setTitle(getString(R.string.prompt))
						.setMessage(result.getMessage())
						.setPositiveButton(R.string.i_know, null)
						.create()
						.show();
				JwMessages.deleteMessage(this, "id=?",
						new String[] { mCurrJwMessage.msg_id });
				deleteMessageFromCache(mCurrJwMessage);
			} else {
				JwMessages.deleteMessage(this, "id=?",
						new String[] { mCurrJwMessage.msg_id });
				deleteMessageFromCache(mCurrJwMessage);
			}
		}
		messageAdapter.notifyDataSetChanged();

		if (readDataFromCache().isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private boolean firstEnter = true;

	@Override
	public void onRefresh(PullToRefreshSectionListView refreshView) {
		// Offline, the spinner ends immediately. Online, it ends after 1 s whether or not loading
		// has finished.
		if (!Tool.hasInternet(this)) {
			if (pullListView != null) {
				pullListView.onRefreshComplete();
			}
		} else {

			loadData(true);
			refreshView.postDelayed(new Runnable() {
				public void run() {
					pullListView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	/**
	 * chatCount is reduced in the background. The tab is reset at once, before the update
	 * finishes.
	 */
	public static void updateMessageStatus(final Context context,
			final String mUserID, final String mTargetID, boolean setTab) {
		// mTargetID=0,系统消息

		new YNAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... v) {
				int changeNum = ChatMessages.updateMessageStatus(context, mUserID,
						mTargetID);
				chatCount = chatCount - changeNum;
				return null;
			}

		}.executeOnExecutor();
		if (setTab && !StringUtil.isEmpty(NavigatTabActivity.getMessageNum())) {
			NavigatTabActivity.setMessage(0);
		}

	}

	public static void updateNewsStatus(Context context, String mUserID,
			String mTargetID) {
		// With no cache the database is updated directly. With an empty map nothing happens at
		// all.
		if (mMessageCache == null) {
			ChatMessages.updateMessageStatusRead(context, mUserID, mTargetID);
		} else if (messageHashMap.size() > 0) {
			MyJwMessage jwmsg = messageHashMap.get(mTargetID);
			if (jwmsg != null) {
				statusChanged = true;
				ChatMessages.updateMessageStatusRead(context, mUserID, mTargetID);
				int news = Integer.valueOf(jwmsg.unReadcount);
				chatCount = chatCount - news;
				jwmsg.unReadcount = "0";
			}
		}

	}

	/**
	 * Filled from readMessageFromLocal on a background task and read on the click thread, so
	 * access goes through its lock.
	 */
	private List<MyJwMessage> swapMsgs = new ArrayList<MessageActivity.MyJwMessage>();
	private String mSelection = null;

	/**
	 * Position 0 is the list header, and positions past the cache are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// position 0 is the list header
		if (position > readDataFromCache().size() || position == 0) {
			return;
		}
		// Opening the top row sets chatChanged.
		if (position == 1) {
			chatChanged = true;
		}

		final MyJwMessage jwmsg = readDataFromCache().get(position - 1);
		myJwMessageCache = jwmsg;
		// The unread count is subtracted from the per-user hidden-bubble counter before this row's
		// count is zeroed.
		if (!TextUtils.isEmpty(jwmsg.unReadcount) && !"0".equals(jwmsg.unReadcount)) {
			int num = PreferenceWrapper.get(userID, "hide_bubble_msg_count", 0);
			num -= Integer.valueOf(jwmsg.unReadcount);
			PreferenceWrapper.put(userID, "hide_bubble_msg_count", num);
			PreferenceWrapper.commit();
		}
		if (TextUtils.isEmpty(jwmsg.type)) {
			// Target "0" shows a browser prompt only while mUrl holds a URL left by
			// getMessageContent.
			if ("0".equals(jwmsg.sourceId) && !TextUtils.isEmpty(mUrl)) {
				String[] items = { getString(R.string.openwithbrowser),
						getString(R.string.cancel) };
				JwAlertDialog.Builder builder = new JwAlertDialog.Builder(MessageActivity.this);
				builder.setTitle(jwmsg.Content);

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (!TextUtils.isEmpty(myJwMessageCache.unReadcount)
									&& !"0".equals(myJwMessageCache.unReadcount)) {
								statusChanged = true;
								int changeNum = ChatMessages.updateMessageStatus(
										mContext, userID, myJwMessageCache.sourceId);
								chatCount = chatCount - changeNum;
								myJwMessageCache.unReadcount = "0";
							}
							Intent intent = new Intent();
							intent.setClass(mContext, BrowserExActivity.class);
							intent.putExtra("url", mUrl);
							startActivity(intent);
							break;
						}
					}
				}).create().show();
			} else if ("1205".equals(jwmsg.sourceId)) {
				statusChanged = true;
				ChatMessages.updateMessageStatusRead(mContext, userID, "1205");
				int news = Integer.valueOf(jwmsg.unReadcount);
				chatCount = chatCount - news;
				jwmsg.unReadcount = "0";
				WebBrowseActivity.start(MessageActivity.this,
						getString(R.string.message_card_news), jwmsg.url);
				manager.cancel(114);
			}else if ("1230".equals(jwmsg.sourceId)) {
				statusChanged = true;
				ChatMessages.updateMessageStatusRead(mContext, userID, "1230");
				int news = Integer.valueOf(jwmsg.unReadcount);
				chatCount = chatCount - news;
				jwmsg.unReadcount = "0";
				WebBrowseActivity.start(MessageActivity.this,
						getString(R.string.message_news), jwmsg.url);
				manager.cancel(113);
			} else {
				Intent intent = new Intent(mContext, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("targetid", jwmsg.sourceId);
				bundle.putString("name", jwmsg.sourceName);
				bundle.putString("otherphotourl", jwmsg.sourcePhoto);
				bundle.putString("cardId", jwmsg.cardId);
				bundle.putBoolean("listEnter", true);
				intent.putExtras(bundle);
				startActivity(intent);
				jwmsg.unReadcount = "0";
			}
		} else if (JwMessage.TYPE_LOOKWHOUSEMSG.equals(jwmsg.type)) {
			Intent i = new Intent(this, ContactAddFromContactActivity.class);
			i.setAction("action_from_me_see_who_in");
			startActivity(i);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			jwmsg.isread = "1";
			jwmsg.unReadcount = "0";
			ContentValues cv = new ContentValues();
			cv.put("isread", "1");
			JwMessages.updateMessage(MessageActivity.this, cv, "id=?",
					new String[] { jwmsg.msg_id });
		}else if (JwMessage.TYPE_SAME_CARD.equals(jwmsg.type)) {
			CombineSameCardNewActivity.open(MessageActivity.this, true);
			ContentValues cv = new ContentValues();
			cv.put("isread", "1");
			JwMessages.updateMessage(MessageActivity.this, cv, "id=?",
					new String[] { jwmsg.msg_id });
			jwmsg.unReadcount = "0";
		}else if (JwMessage.TYPE_UNSAVE_CARD.equals(jwmsg.type)) {
			SaveContactActivity.open(MessageActivity.this);
			ContentValues cv = new ContentValues();
			cv.put("isread", "1");
			JwMessages.updateMessage(MessageActivity.this, cv, "id=?",
					new String[] { jwmsg.msg_id });
			jwmsg.unReadcount = "0";
		}else if (!recommendId.equals(jwmsg.sourceId)
				&& !updateId.equals(jwmsg.sourceId)
				&& !nearbySwapId.equals(jwmsg.sourceId)) {

			// The aggregate sentinel rows skip this branch and open MessageDetailActivity in the
			// last branch.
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
			bundle.putSerializable("msg", jwmsg);
			if (jwmsg.unReadcount != null && !"".equals(jwmsg.unReadcount)
					&& !"0".equals(jwmsg.unReadcount)) {
				statusChanged = true;
				jwmsg.isread = "1";
				jwmsg.unReadcount = "0";
				ContentValues cv = new ContentValues();
				cv.put("isread", "1");
				if (JwMessage.TYPE_CARD_UPDATE.equals(jwmsg.type)) {
					JwMessages.updateMessage(MessageActivity.this, cv,
							"userid=" + userID + " and sourceId="
									+ jwmsg.sourceId + " and type="
									+ JwMessage.TYPE_CARD_UPDATE, null);
				} else {
					JwMessages.updateMessage(MessageActivity.this, cv,
							"id=?", new String[] { jwmsg.msg_id });
				}
			}
			// type is non-empty here because empty types were handled in the branch above.
			if (jwmsg.type.equals(JwMessage.TYPE_SWAP_CARD)) {
				bundle.putString("picurl", jwmsg.sourcePhoto);
				bundle.putInt("type", MESSAGETYPE_REQUEST);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else if (jwmsg.type.equals(JwMessage.TYPE_COLLECTED)
					|| jwmsg.type.equals(JwMessage.TYPE_EXCHANGE_SUCCESS)) {
				bundle.putInt("type", MESSAGETYPE_NOTICE);
				if (jwmsg.type.equals(JwMessage.TYPE_COLLECTED)) {
					bundle.putBoolean("collect", true);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else if (jwmsg.type.equals(JwMessage.TYPE_CARD_UPDATE)) {// 私名片更新
				Card card = new Card();
				card.setUserID(userID);
				card.setTargetId(jwmsg.sourceId);
				card = Cards.queryCard(MessageActivity.this,
						"userid=" + card.getUserID() + " AND targetId="
								+ card.getTargetId());
				if ("".equals(card.getCardID())) {
					new JwAlertDialog.Builder(MessageActivity.this)
							.setTitle(getString(R.string.prompt))
							.setMessage(getString(R.string.card_not_found))
							.setPositiveButton(R.string.i_know, null)
							.show();
				} else {
					if ("true".equals(card.getStore())) {
						Intent intent1 = new Intent(mContext,
								CardDetailActivity.class);
						bundle.putString("cardId", card.getCardID());
						bundle.putString("actType", "1");
						bundle.putInt("fcount", card.getfCardsCount());
						com.pellezo.card.entity.dao.Cards.updateCardIsUpdate(
								mContext, card.getUserID(), card.getCardID(),
								true);
						intent1.putExtras(bundle);
						startActivityForResult(intent1, 0);
					} else {
						Intent intent1 = new Intent(mContext,
								ContactDetailActivity.class);
						bundle.putInt("type", MESSAGETYPE_NOTICE);
						bundle.putString("cardId", card.getCardID());
						bundle.putInt("fcount", card.getfCardsCount());
						bundle.putInt("concount", card.getfContactCount());
						bundle.putInt("bsvcount", card.getfContactedCount());
						bundle.putBoolean("updatemessage", true);
						intent1.putExtras(bundle);
						startActivityForResult(intent1, 0);
					}
				}
			} else if (jwmsg.type.equals(JwMessage.TYPE_IN_HIS_CONTACT)) {
				Intent intent1 = new Intent(mContext,
						ContactDetailActivity.class);
				bundle.putInt("type", MESSAGETYPE_NOTICE);
				bundle.putBoolean("recommend", true);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, 0);
			} else if (jwmsg.type
					.equals(JwMessage.TYPE_NOTICE_CARD_MATCHED_FROM_CONTACTS)) {
				Intent intent1 = new Intent(mContext,
						ContactDetailActivity.class);
				bundle.putInt("type", MESSAGETYPE_NOTICE_CARD_MATCHED);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, 0);
			} else if (jwmsg.type.equals(JwMessage.TYPE_HAS_YOUR_CARD)) {
				Intent intent1 = new Intent(mContext,
						ContactDetailActivity.class);
				bundle.putInt("type", MESSAGETYPE_HASCARD);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, 0);
			} else {
				loadNewApp();
			}
		} else {
			// The aggregate rows are marked read in the database off the main thread. Nearby-swap
			// rows are also marked per source from swapMsgs.
			if (jwmsg.unReadcount != null && !"".equals(jwmsg.unReadcount)
					&& !"0".equals(jwmsg.unReadcount)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						statusChanged = true;
						jwmsg.isread = "1";
						ContentValues cv = new ContentValues();
						cv.put("isread", "1");
						String selection;
						if (recommendId.equals(jwmsg.sourceId)) {
							selection = mSelection;
						} else if (updateId.equals(jwmsg.sourceId)) {
							selection = "userid=" + userID + " and type="
									+ JwMessage.TYPE_CARD_UPDATE;
						} else {
							selection = "userid=" + userID + " and type="
									+ JwMessage.TYPE_SWAP_CARD + " and messageSource=4";
						}
						JwMessages.updateMessage(MessageActivity.this, cv, selection,
								null);
						if (nearbySwapId.equals(jwmsg.sourceId)) {
							if (swapMsgs != null && swapMsgs.size() > 0) {
								synchronized (swapMsgs) {
									for (MyJwMessage swapMsg : swapMsgs) {
										selection = "userid=" + userID + " and type="
												+ JwMessage.TYPE_SWAP_CARD + " and sourceId="
												+ swapMsg.sourceId;
										JwMessages.updateMessage(MessageActivity.this, cv,
												selection, null);
									}
								}
							}
						}
					}
				}).start();
			}
			Intent intent1 = new Intent(mContext, MessageDetailActivity.class);
			int messageType;
			// Any row reaching this branch other than recommend and update opens as a nearby swap.
			// The matching tab counter is cleared.
			if(recommendId.equals(jwmsg.sourceId)){
				messageType = MessageDetailActivity.TYPE_RECOMMEND;
				NavigatTabActivity.recommendCount = 0;
			}else if(updateId.equals(jwmsg.sourceId)){
				messageType = MessageDetailActivity.TYPE_UPDATE;
				NavigatTabActivity.updateCount = 0;
			}else{
				messageType = MessageDetailActivity.TYPE_NEARBY_SWAP;
			}
			intent1.putExtra(MessageDetailActivity.MESSAGE_DETAIL, messageType);

			intent1.putExtra("unReadcount", Integer.parseInt(jwmsg.unReadcount));
			jwmsg.unReadcount = "0";
			startActivityForResult(intent1, 1);
		}
	}

	/**
	 * For request 0, changed photo or name values returned as "pic" or "name" are written to the
	 * row and to every stored row with this source and type. myJwMessageCache is cleared for every
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK && myJwMessageCache != null
					&& (JwMessage.TYPE_CARD_UPDATE.equals(myJwMessageCache.type)
							|| JwMessage.TYPE_SWAP_CARD.equals(myJwMessageCache.type))) {
				if (data != null) {
					String url = data.getStringExtra("pic");
					String name = data.getStringExtra("name");
					if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(name)) {
						String where = "userid=" + userID + " and sourceId="
								+ myJwMessageCache.sourceId + " and type="
								+ myJwMessageCache.type;
						ContentValues cv = new ContentValues();
						if (!TextUtils.isEmpty(url)) {
							myJwMessageCache.sourcePhoto = url;
							cv.put("sourcePhoto", url);
						}
						if (!TextUtils.isEmpty(name)) {
							myJwMessageCache.sourceName = name;
							cv.put("sourceName", name);
						}
						JwMessages.updateMessage(mContext, cv, where, null);
					}
				}
				messageAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			messageAdapter.notifyDataSetChanged();
			break;
		}
		myJwMessageCache = null;
	}

	/**
	 * Dismissing the progress dialog clears downloading, which stops getSource and blocks the
	 * install.
	 */
	public void loadNewApp() {
		JwAlertDialog alert = new JwAlertDialog.Builder(
				this)
				.setTitle(R.string.lowver)
				.setMessage(R.string.ask_to_update)
				.setPositiveButton(R.string.update_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloading = true;
								loadDialog = new ProgressDialog(
										MessageActivity.this);
								loadDialog
										.setMessage(getString(R.string.downloading));
								loadDialog.setCancelable(true);
								loadDialog.show();
								loadDialog
										.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												downloading = false;
											}
										});
								versionInfo = requestVersionInfo();
								mHandler.sendEmptyMessage(5);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alert.show();

	}

	/**
	 * A locally stored card opens directly. Otherwise MessageService is asked for updates, and
	 * update() later calls this again with downloadCardID.
	 */
	private void jumpToCardDetail(String cardID) {
		Card card = new Card();
		card.setUserID(userID);
		card.setCardID(cardID);

		if (cardID != null && com.pellezo.card.entity.dao.Cards.queryCard(this, card)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("cardId", cardID);
			bundle.putString("userId", userID);
			bundle.putString("store", "true");
			bundle.putString("getPrivacy", "0");
			bundle.putString("targetId", "0");
			bundle.putString("actType", card.getCompanyType() ? "2" : "1");
			intent.putExtras(bundle);
			intent.setClass(MessageActivity.this,
					CardDetailNewActivity.class);
			startActivityForResult(intent, 0);
		} else {
			if (statusChanged) {
				messageAdapter.notifyDataSetChanged();
				statusChanged = false;
			}
			if (cardID != null) {
				getSharedCard = true;
				downloadCardID = cardID;
				mWaitDialog = ProgressDialog.show(MessageActivity.this,
						"", getString(R.string.later), true, true);
				mWaitDialog.show();
				Intent intent = new Intent(mContext, MessageService.class);
				intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
				startService(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		mInstance = null;
		// Clearing the static references turns the static helpers into no-ops once the screen is
		// gone.
		mHandler = null;
		super.onDestroy();
		if (mNetworkController != null) {
			mNetworkController.onDestroy();
		}
	}

	/**
	 * Reads straight from the shared cache. Positions here are cache indices, without the header
	 * offset.
	 */
	class MessageAdapter extends BaseAdapter {

		WeakReference<LayoutInflater> mRef;

		public MessageAdapter(Context context) {
			mRef = new WeakReference<LayoutInflater>(LayoutInflater
					.from(context));
		}

		@Override
		public int getCount() {

			return readDataFromCache().size();
		}

		@Override
		public Object getItem(final int position) {

			return readDataFromCache().get(position);
		}

		@Override
		public long getItemId(final int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			if (position >= readDataFromCache().size()) {
				return null;
			}
			MyJwMessage message = null;
			try {
				message = readDataFromCache().get(position);
			} catch (Exception e) {
				return null;
			}

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mRef.get().inflate(R.layout.item_chatlist, null);

				holder.converView = convertView;
				holder.userImage = (HeadView) convertView
						.findViewById(R.id.user_image);
				holder.mName = (TextView) convertView
						.findViewById(R.id.item_username);
				holder.mContent = (TextView) convertView
						.findViewById(R.id.chat_content);
				holder.mTime = (TextView) convertView.findViewById(R.id.rectime);
				holder.mCount = (TextView) convertView
						.findViewById(R.id.msg_count);
				holder.mCountMore = (TextView) convertView
						.findViewById(R.id.msg_count_more);
				holder.sendFail = (ImageView) convertView
						.findViewById(R.id.send_fail);
				holder.tEmptyIV = (ImageView) convertView
						.findViewById(R.id.t_empty_iv);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The marker shows only when the first row carries a type.
			if (position == 0 && message != null
					&& !TextUtils.isEmpty(message.type)) {
				holder.tEmptyIV.setVisibility(View.VISIBLE);
			} else {
				holder.tEmptyIV.setVisibility(View.GONE);
			}
			String sourcePhoto = message.sourcePhoto;
			if ("0".equals(message.sourceId)) {
				holder.userImage.setImageResource(R.drawable.jw_message_jwxms);
			} else if (recommendId.equals(message.sourceId)) {
				holder.userImage.setImageResource(R.drawable.xiaoxi_new_people);
			} else if (updateId.equals(message.sourceId)) {
				holder.userImage.setImageResource(R.drawable.xiaoxi_update_card);
			} else if (nearbySwapId.equals(message.sourceId)) {
				holder.userImage.setImageResource(R.drawable.xiaoxi_swap_card);
			} else if (sameCardId.equals(message.sourceId)) {
				holder.userImage
						.setImageResource(R.drawable.jw_xiaoxi_same_card);
			} else if (unSaveCardId.equals(message.sourceId)) {
				holder.userImage
						.setImageResource(R.drawable.jw_xiaoxi_unsave_card);
			} else if (LOOKWHOUSEMSG_SOURCEID.equals(message.sourceId)) {
				holder.userImage
						.setImageResource(R.drawable.touxiang_look_who_use);
			} else if ("1205".equals(message.sourceId)) {
				holder.userImage
						.setImageResource(R.drawable.renmaituijian);
			} else if ("1230".equals(message.sourceId)) {
				holder.userImage
						.setImageResource(R.drawable.xiaoxi_news);
			} else if (message.sourceId.equals("0")) {
				holder.userImage.setImageResource(R.drawable.jwxms_headview);
			} else {
				holder.userImage.setHeadImage(sourcePhoto, message.sourceName,
						55, 55);
			}

			if (message.unReadcount != null
					&& !"".equals(message.unReadcount)
					&& !"0".equals(message.unReadcount)) {
				// Counts above 99 show as "99+".
				if (Integer.valueOf(message.unReadcount) > 99) {
					holder.mCount.setVisibility(View.GONE);
					holder.mCountMore.setVisibility(View.VISIBLE);
					holder.mCountMore.setText("99+");
				} else {
					holder.mCount.setVisibility(View.VISIBLE);
					holder.mCountMore.setVisibility(View.GONE);
					holder.mCount.setText(message.unReadcount);
				}
				// Same-card and unsaved-card rows replace the badge with their own totals, and a
				// total of 0 hides it.
				if (sameCardId.equals(message.sourceId)) {
					int sameCount = FindSameCardThread.SAME_CARD_COUNT == 0 ? FindSameCardThread
							.getSameCount()
							: FindSameCardThread.SAME_CARD_COUNT;
					if (sameCount > 99) {
						holder.mCount.setVisibility(View.GONE);
						holder.mCountMore.setVisibility(View.VISIBLE);
						holder.mCountMore.setText("99+");
					} else if (sameCount == 0) {
						holder.mCount.setVisibility(View.GONE);
						holder.mCountMore.setVisibility(View.GONE);
					} else {
						holder.mCount.setVisibility(View.VISIBLE);
						holder.mCountMore.setVisibility(View.GONE);
						holder.mCount.setText("" + sameCount);
					}
				}
				if (unSaveCardId.equals(message.sourceId)) {
					int unsaveCount = PreferenceWrapper.get(PreferenceWrapper.getUserId(), "unsave_card_count", 0);
					if (unsaveCount > 99) {
						holder.mCount.setVisibility(View.GONE);
						holder.mCountMore.setVisibility(View.VISIBLE);
						holder.mCountMore.setText("99+");
					} else if (unsaveCount == 0) {
						holder.mCount.setVisibility(View.GONE);
						holder.mCountMore.setVisibility(View.GONE);
					} else {
						holder.mCount.setVisibility(View.VISIBLE);
						holder.mCountMore.setVisibility(View.GONE);
						holder.mCount.setText("" + unsaveCount);
					}
				}
			} else {
				holder.mCount.setVisibility(View.GONE);
				holder.mCountMore.setVisibility(View.GONE);
			}

		if ("1205".equals(message.sourceId)) {
			holder.mName.setText(getString(R.string.message_card_news));
		} else if ("1230".equals(message.sourceId)) {
			holder.mName.setText(getString(R.string.message_news));
		} else if (TextUtils.equals(message.sourceId, "0")) {
			holder.mName.setText("小秘书");
		} else {
			holder.mName.setText(message.sourceName);
		}
		// dateline must parse as a long of epoch milliseconds.
		holder.mTime.setText(parseMessageDate(mContext,
				Long.parseLong(message.dateline)));

		if (!StringUtil.isEmpty(message.Content)) {
			holder.mContent.setText(Html.fromHtml(message.Content).toString());
		}
		// status holds a MESSAGE_STATUS ordinal as a string.
		if (message.status != null
				&& message.status.equals(""
						+ MESSAGE_STATUS.STATUS_SEND_FAIL.ordinal())) {
			holder.sendFail.setVisibility(View.VISIBLE);
		} else {
			holder.sendFail.setVisibility(View.GONE);
		}
		// The divider is hidden under the last row.
		if (position == readDataFromCache().size() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	}

	/**
	 * Field-by-field copy of a JwMessage. openMobile and openPhone default to true and are sent
	 * with the swap reply.
	 */
	public static class MyJwMessage extends JwMessage implements Serializable {

		private static final long serialVersionUID = 1L;
		public boolean openMobile = true;
		public boolean openPhone = true;

		public MyJwMessage() {
		}

		public MyJwMessage(JwMessage message) {
			Content = message.Content;
			sourceId = message.sourceId;
			sourceName = message.sourceName;
			sourceCompany = message.sourceCompany;
			sourceTitle = message.sourceTitle;
			sourcePhoto = message.sourcePhoto;
			sourcePhotoLocalPath = message.sourcePhotoLocalPath;
			msg_id = message.msg_id;
			type = message.type;
			dateline = message.dateline;
			isread = message.isread;
			cardId = message.cardId;
			userId = message.userId;
			unReadcount = message.unReadcount;
			contactCount = message.contactCount;
			contactedCount = message.contactedCount;
			totalCount = message.totalCount;
			colleague = message.colleague;
			from = message.from;
			url = message.url;
			status = message.status;
			cardids = message.cardids;
		}
	}

	public static class ViewHolder {

		public View converView;
		public HeadView userImage;
		public TextView mName;
		public TextView mContent;
		public TextView mTime;
		public TextView mCount;
		public TextView mCountMore;
		public TextView mDistance;
		public View agreedIV;
		public TextView mPosition;
		public TextView mCompany;
		public ImageView tEmptyIV;
		public ImageView sendFail;
		public RelativeLayout isread;
		public View line;
		public View mUpdateCardTimeLayout;
		public TextView mUpdateCardTextView;
	}

	/**
	 * position -1 means the delete is sent to the server only. A position of 0 or more also
	 * removes that cache index on success.
	 */
	class MessageDeleteTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {

		WeakReference<Activity> mRef;
		int position;

		public MessageDeleteTask(Activity context, int position) {
			mRef = new WeakReference<Activity>(context);
			this.position = position;
		}

		/**
		 * Without a network, a toast is shown and the task never runs.
		 */
		public void customExecute(HashMap<String, String> params) {
			if (!Tool.hasInternet(mRef.get())) {
				ToastUtil.showImageToast(mRef.get(), mRef
						.get().getString(R.string.network_isslow),
						R.drawable.toast_fail, 0);
			} else {
				super.execute(params);
			}
		}

		@Override
		protected Boolean doInBackground(HashMap<String, String>... params) {
			boolean result = false;
			NetworkCenter messageNetInterface = new NetworkCenter(
					SysConstants.REQUEST_DEL_MSG_NEW, params[0], "POST", "JSON");
			// Success requires both HTTP 200 and a response status of "0".
			if (messageNetInterface.getStatusCode() == 200
					&& "0".equals(messageNetInterface.getResponseStatus())) {
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mRef.get() != null && !mRef.get().isFinishing()) {
				// position was captured when the delete started, so the list must not shift before
				// completion or another row is removed.
				if (result && position >= 0) {
					JwMessages.deleteMessageById(mContext, readDataFromCache()
							.get(position).msg_id);
					if (!TextUtils.isEmpty(readDataFromCache().get(position).unReadcount)
							&& !"0".equals(readDataFromCache().get(position).unReadcount)) {
						// requestCount drops by exactly 1, whatever the row's unread count was.
						requestCount--;
						NavigatTabActivity.setMessage(chatCount + requestCount);
					}
					readDataFromCache().remove(position);
					taskHandler.sendEmptyMessage(1);
				} else if (position >= 0){
					ToastUtil
							.makeText(mContext,
									getString(R.string.request_failed),
									2).show();
				}
			}
		}
	}

	class MessageHandleTask extends AsyncTask<Bundle, Void, ResponseDataBean> {

		ProgressDialog mDialog;
		WeakReference<Context> mRef;
		String mAction;

		public MessageHandleTask(Context context) {
			mRef = new WeakReference<Context>(context);
		}

		@Override
		protected void onPreExecute() {
			// Offline, a toast is shown but the request still proceeds.
			if (!Tool.hasInternet(mRef.get())) {
				ToastUtil.showImageToast(mRef.get(), mRef
						.get().getString(R.string.network_isslow),
						R.drawable.toast_fail, 2);
			} else {
				if (mDialog == null) {
					mDialog = ProgressDialog.show(mRef.get(), "",
							getString(R.string.rev_handle), true, true);
				}
			}

		}

		@Override
		protected ResponseDataBean doInBackground(Bundle... params) {
			ResponseDataBean result = null;

			Bundle bundle = params[0];
			MyJwMessage message = (MyJwMessage) bundle
					.getSerializable(PARAM_MESSAGE);
			mCurrJwMessage = message;
			mAction = bundle.getString(PARAM_ACTION);
			String userId = bundle.getString(PARAM_USERID);
			String openMobile = String.valueOf(message.openMobile);
			String openPhone = String.valueOf(message.openPhone);
			String messageId = message.msg_id;
			// reply is "true" only for ACTION_AGREE.
			String reply = String.valueOf(mAction.equals(ACTION_AGREE));
			result = MessageRequest.ResponseSwapCard(mRef.get(),
					userId, messageId, reply, openMobile, openPhone);
			if (result != null && result.getStatus() !=0) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseDataBean result) {
			Tool.dismissDialog(MessageActivity.this, mDialog);
			if (result == null) {
				ToastUtil.showImageToast(getApplicationContext(),
						getString(R.string.network_isslow),
						R.drawable.toast_fail, 0);
			} else if (result.getStatus() == ResponseStatusCode.MISSING_CARDINFO
					|| result.getStatus() == Integer
							.parseInt("112")) {
				if (!MessageActivity.this.isFinishing()) {
					showDialog(1010);
				}
			} else {
				// Only SUCCESS reaches onMessageHandleCompleted.
				if (result.getStatus() != ResponseStatusCode.SUCCESS) {
					ToastUtil.showMessage(MessageActivity.this, result.getMessage());
				} else {
					MessageActivity.this.onMessageHandleCompleted(mAction, result);
				}

			}
		}

	}

	private void handleRequest(String action, MyJwMessage message) {

		Bundle params = new Bundle();
		params.putString(PARAM_USERID, userID);
		params.putSerializable(PARAM_MESSAGE, message);
		params.putString(PARAM_ACTION, action);
		mhTask = new MessageHandleTask(this);
		mhTask.execute(params);
	}

	public class DownLoadVersionTask extends AsyncTask<String, String, String> {

		/**
		 * 正在下载的过程
		 */
		protected String doInBackground(String... params) {
			try {
				getSource(mContext, versionInfo[2]);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// When downloading is still true, meaning it was not cancelled, the process is
				// terminated.
				if (downloading) {
					downloading = false;
					System.exit(0);
					PreferenceWrapper.put("login", "0");
					PreferenceWrapper.commit();
				}
				downloading = false;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadDialog.dismiss();
		}
	}

	public static boolean isActivityTop() {
		return mInstance != null ? mInstance.isTopActivity() : false;
	}

	public void deleteUpdateMessage(String targetId) {
		deleUpdateMsgFromCS(mContext, userID, targetId, null);
		refreshCache(readMessageFromLocal());
		NavigatTabActivity.setMessage(chatCount + requestCount);
	}

	public void readLocalInfo() {
		refreshCache(readMessageFromLocal());
	}

	/**
	 * Reads on a background task and applies the result on the main thread, then resets the tab
	 * badge to 0.
	 */
	private void readLocalInfoNew(boolean showProgress) {
		if (showProgress) {
			showProgressDialog();
		}
		new YNAsyncTask<Void, Void, List<MyJwMessage>>() {

			@Override
			protected List<MyJwMessage> doInBackground(Void... v) {
				return readMessageFromLocal();
			}

			@Override
			protected void onPostExecute(List<MyJwMessage> myJwMessages) {
				super.onPostExecute(myJwMessages);
				closeProgressDialog();
				SystemUtil.printlnInfo("刷新了:" + myJwMessages.size());
				refreshCache(myJwMessages);
				NavigatTabActivity.setMessage(0);
			}
		}.executeOnExecutor();
	}

	public void refreshComplete() {
		readLocalInfoNew(false);
	}

	/**
	 * Renames every row from this target and sets chatChanged without redrawing.
	 */
	public void updateMessage(String targetId, String newName) {
		int len = readDataFromCache().size();
		for (int i = 0; i < len; i++) {
			if (targetId.equals(readDataFromCache().get(i).sourceId)) {
				readDataFromCache().get(i).sourceName = newName;
				chatChanged = true;
			}
		}
	}

	/**
	 * Card-update rows are deleted through the chat-delete call and removed locally at once. Any
	 * other row needs a network connection and is removed only after the server delete succeeds.
	 */
	private void clearMessage(int position) {
		if (JwMessage.TYPE_CARD_UPDATE.equals(readDataFromCache().get(position).type)) {
			deleUpdateMsgFromCS(mContext, userID,
					readDataFromCache().get(position).sourceId, null);
			// requestCount drops only when the unread count is exactly "1".
			if (!TextUtils.isEmpty(readDataFromCache().get(position).unReadcount)
					&& "1".equals(readDataFromCache().get(position).unReadcount)) {
				requestCount--;
				NavigatTabActivity.setMessage(chatCount + requestCount);
			}
			readDataFromCache().remove(position);
			taskHandler.sendEmptyMessage(1);
		} else if (!Tool.hasInternet(this)) {
			ToastUtil.showImageToast(getApplicationContext(),
					getString(R.string.network_isslow),
					R.drawable.toast_fail, 0);
		} else {
			if (mDeleteTask != null
					&& mDeleteTask.getStatus() == AsyncTask.Status.RUNNING) {
				mDeleteTask.cancel(true);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", userID);
			params.put("ids", readDataFromCache().get(position).msg_id);
			mDeleteTask = new MessageDeleteTask(this, position);
			mDeleteTask.customExecute(params);
		}
	}

	public static void deleUpdateMsgFromCS(Context context, String userId, String targetId,
			String sequence) {
		// A non-null sequence must be an integer string. With null, the stored sequence is looked
		// up, and an empty result sends nothing.
		if (sequence != null) {
			HttpServiceHelper.doPostDeleteChatMessage(context, userId,
					Integer.valueOf(sequence), null);
		} else {
			String seq = JwMessages.queryUpdateMessageSeq(context, userId, targetId);
			if (!TextUtils.isEmpty(seq)) {
				HttpServiceHelper.doPostDeleteChatMessage(context, userId,
						Integer.valueOf(seq), null);
			}
		}
	}

	public static String parseMessageDate(Context context, long create) {
		String s = null;
		try {
			Calendar now = Calendar.getInstance();
			// ms is the time elapsed since local midnight. At 10:30:00 it is (10*3600 +
			// 30*60)*1000 = 37,800,000.
			long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600
					+ now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
			long ms_now = now.getTimeInMillis();
			// This branch covers anything since midnight, so days is always 0 here. With the time
			// at 10:30:00: a message at 08:15 gives 2 hours ("2小时前"); one at 10:26 gives 4 minutes
			// ("4分钟前"); one at 10:27:30 gives 2 minutes, shown as "刚刚". Exactly 3 minutes also
			// shows "刚刚".
			if (ms_now - create < ms) {
				long diff = ms_now - create;
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60))
						/ (1000 * 60);
				if (hours > 0) {
					s = hours + "小时前";
				} else if (minutes > 3) {
					s = minutes + "分钟前";
				} else {
					s = "刚刚";
				}
			} else if (ms_now - create < 24 * 3600 * 1000 + ms) {
				s = context.getString(R.string.yestoday) + Tool.parseDateTime(create);
			} else if (Tool.isThisWeek(context, create)) {
				s = Tool.parseDateWeek(context, create);
			} else if (new Date(create).getYear() == new Date(System
					.currentTimeMillis()).getYear()) {
				s = Tool.dateNoYearsFormat.format(create);
			} else {
				s = Tool.parseDatelongToString(create).substring(2, 10);
			}
			// Timestamps in the future override the relative text with a plain date, current year
			// without the year part.
			if (ms_now < create) {
				if (new Date(create).getYear() == new Date(System
						.currentTimeMillis()).getYear()) {
					s = Tool.dateNoYearsFormat.format(create);
				} else {
					s = Tool.parseDatelongToString(create).substring(2, 10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;

	}

	/**
	 * Same day boundaries as parseMessageDate, but today shows a clock time and yesterday shows
	 * the bare label.
	 */
	public static String parseDate(Context context, long create) {
		String s = null;
		try {
			Calendar now = Calendar.getInstance();
			long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600
					+ now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
			long ms_now = now.getTimeInMillis();
			if (ms_now - create < ms) {
				s = Tool.parseDateTime(create);
			} else if (ms_now - create < 24 * 3600 * 1000 + ms) {
				s = context.getString(R.string.yestoday);
			} else if (Tool.isThisWeek(context, create)) {
				s = Tool.parseDateWeek(context, create);
			} else if (new Date(create).getYear() == new Date(System
					.currentTimeMillis()).getYear()) {
				s = Tool.dateNoYearsFormat.format(create);
			} else {
				s = Tool.parseDatelongToString(create).substring(2, 10);
			}
			if (ms_now < create) {
				if (new Date(create).getYear() == new Date(System
						.currentTimeMillis()).getYear()) {
					s = Tool.dateNoYearsFormat.format(create);
				} else {
					s = Tool.parseDatelongToString(create).substring(2, 10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * The download is written to a fixed file. The loop stops early once downloading turns false,
	 * which happens when the progress dialog is dismissed.
	 */
	private void getSource(Context context, String appPath) throws Exception {

		File tmpFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/pellezo");
		if (!tmpFile.exists()) {

			tmpFile.mkdir();
		}
		URL myURL = new URL(appPath);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		if (is == null) {
			throw new RuntimeException("Stream is null");
		}
		// 把is写入到某个路径
		File myTempFile = new File("/sdcard/pellezo/pellezoCard.apk");
		FileOutputStream fos = new FileOutputStream(myTempFile);
		byte buf[] = new byte[128];
		// Copies 128 bytes at a time. A read returning 0 or -1 ends the copy.
		do {
			int numread = is.read(buf);
			if (numread <= 0) {
				break;
			}
			fos.write(buf, 0, numread);

		} while (downloading);
		try {
			fos.close();
		} catch (Exception ex) {

		}
		// The install starts only if the download was not cancelled and the signatures match.
		// Otherwise the partial or foreign file is removed.
		if (downloading && hasSameSignature(myTempFile)) {
			Tool.openFile(this, myTempFile);
		} else {

			deleteFile("/sdcard/pellezo/pellezoCard.apk");
		}
		try {
			is.close();
		} catch (Exception ex) {

		}

	}

	/**
	 * Returns true only when the archive has the same package name as this app and exactly the
	 * same signature set. Any exception or missing data counts as no match.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// This is set equality, not overlap. Installed {A} against an archive with {A, B}
			// returns false.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unlike Context.deleteFile, this override takes a full path, not a name inside the app's
	 * files directory. It returns false when the path is not an existing file.
	 */
	@Override
	public boolean deleteFile(String sPath) {

		boolean flag = false;

		File file = new File(sPath);

		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;

		}

		return flag;
	}

	/**
	 * Fills and returns the same versionInfo array. Index 0 is the version number, 1 the
	 * description, 2 the URL and 3 the type. On error or a non-"0" status the previous values are
	 * returned.
	 */
	private String[] requestVersionInfo() {
		RegisterLogin requestVersionInfo;
		try {
			HashMap<String, String> versionMap = new HashMap<String, String>();
			versionMap.put("userId", userID);
			requestVersionInfo = new RegisterLogin(
					SysConstants.REQUEST_VERSION_DESC, versionMap, "POST",
					"JSON");

			if (requestVersionInfo.getError() != null) {
				return versionInfo;
			}
			if ("0".equals(requestVersionInfo.getResponseStatus())) {
				versionInfo[0] = requestVersionInfo.getVersionNum();
				versionInfo[1] = requestVersionInfo.getVersionDesc();
				versionInfo[2] = requestVersionInfo.getVersionUrl();
				versionInfo[3] = requestVersionInfo.getVersionType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	static MyJwMessage myJwMessageCache;

	/**
	 * EventBus delivers events to methods named onEventMainThread on the main thread.
	 */
	public void onEventMainThread(String event) {

		if ("remove_req_messages".equals(event) ||
				"message_activity_update".equals(event)) {
			mHandler.sendEmptyMessage(2);
		}
	}
}
