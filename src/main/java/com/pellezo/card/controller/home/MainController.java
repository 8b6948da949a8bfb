/*
 * Drives the home screen's popup menus for cards: long-press actions, calling a stored number,
 * adding cards to groups, batch actions, export and sharing. Each menu window is built lazily on
 * first use and then reused. Its listener reads fields such as mCard, mGroups, mCards,
 * mCheckedCardIds and mIds, which the matching show method sets just before showing the menu, so
 * those fields must be updated before every show. Clicks are dispatched by comparing the displayed
 * label text, so a menu's labels and its switch must stay identical.
 */
package com.pellezo.card.controller.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.pellezo.card.ChooseContactWayActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.activity.group.SelectGroupActivity;
import com.pellezo.card.activity.home.CardExportEmailActivity;
import com.pellezo.card.controller.card.CardDeleteController;
import com.pellezo.card.dialog.GroupEditDialog;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.dialog.ShareFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.ui.home.CardExportListView;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.util.UmengKey;
import com.pellezo.cardmj.weixin.WeChat;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 首页控制器
 */
public class MainController {

	//Global
	private Context mContext;
	/**
	 * Set by moreShow; the save-to-contacts action reads the current selection from it.
	 */
	private CardExportListView mCardExportListView;
	// Data
	private Card mCard;
	//批量
	private List<String> mCheckedCardIds;
	/**
	 * Cards that the group menu or the new-group dialog will add to a group; replaced on each
	 * onGroupShow or addNewGroupShow call.
	 */
	private List<Card> mCards;
	/**
	 * Set by onLongShow, then replaced by onGroupShow with the filtered list that the group menu
	 * matches clicked names against.
	 */
	private List<Group> mGroups;
	/**
	 * Holds the caller's list itself, not a copy, so a group appended here is visible to the
	 * caller.
	 */
	private List<Group> mAllGroups;
	//UI
	private ListMenuFloatWindow mLongClickFloatWindow;  //长按
	private ListMenuFloatWindow mGroupFloatWindow;  //分组
	private ListMenuFloatWindow mMoreMenuFloatWindow;//更多
	private ListMenuFloatWindow mPhoneFloatWindow;  //呼叫
	private ListMenuFloatWindow mCardExportFloatWindow;//导出名片
	//other
	private CardDeleteController mCardDeleteController;
	/**
	 * Must be set before the first deletion, because deleteCard passes it to the
	 * CardDeleteController only when it creates that controller.
	 */
	private CardDeleteController.OnDeleteCardSuccessListener mOnDeleteCardSuccessListener;
	private GroupEditDialog mGroupEditDialog;
	private OnSelectGroupListener mOnSelectGroupListener;
	/**
	 * Selected-id string from the last export; the export menu listener, created once, reads it at
	 * click time.
	 */
	private String mIds = "";

	public MainController(Context context) {
		mContext = context;
	}
	//长按项目
	public void onLongShow(Card card, List<Group> groups) {
		// Kept in fields because the window and its listener are created once and must act on the
		// card of the latest long press.
		mCard = card;
		mGroups = groups;
		if (mLongClickFloatWindow == null) {
			mLongClickFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
				@Override
				public void onItemClick(String item) {
					switch (item) {
					case "呼叫": onPhoneShow(mCard); break;
					case "分组": onGroupShow(mCard, mGroups); break;
					case "删除": deleteCardShow(mCard); break;
					}
				}
			});
			// Index 2 is the third label, delete, which is drawn in red.
			mLongClickFloatWindow.setColor(2, Color.RED);
		}
		mLongClickFloatWindow.show("呼叫", "分组", "删除");
	}

	public void setOnDeleteCardSuccessListener(CardDeleteController.OnDeleteCardSuccessListener onDeleteCardSuccessListener) {
		mOnDeleteCardSuccessListener = onDeleteCardSuccessListener;
	}

	//点击打电话
	public void onPhoneShow(Card card) {
		if (mPhoneFloatWindow == null) {
			mPhoneFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
				@Override
				public void onItemClick(String item) {
					// Rows look like "label:" + padding + number + padding, so everything after
					// the first ':' is passed on, padding included.
					int splitIndex = item.indexOf(':');
					if (splitIndex != -1) {
						callPhotoFloatWindow(item.substring(splitIndex + 1));
					}
				}
			});
		}

		// Reloads the card from storage; if the lookup returns null, no menu or notice is shown.
		Card dataCard = new Cards().getCardById(card);
		if (dataCard != null) {
			List<String> phones = new ArrayList<>();
			// Each call appends one row per number and returns the longest number length seen so
			// far, starting from 0.
			int maxLength = addPhone(dataCard.getMobile(), phones, "手    机", 0);
			maxLength = addPhone(dataCard.getPhoneCompany(), phones, "工作电话", maxLength);
			maxLength = addPhone(dataCard.getPhoneIphone(), phones, "iphone", maxLength);
			maxLength = addPhone(dataCard.getPhoneHome(), phones, "住宅电话", maxLength);
			maxLength = addPhone(dataCard.getFax(), phones, "工作传真", maxLength);
			maxLength = addPhone(dataCard.getPhoneOnlyOther(), phones, "其他电话", maxLength);
			//用空格对齐
			List<String> newPhones = new ArrayList<>();
			for (String phone : phones) {
				int splitIndex = phone.indexOf(":");
				// The pad length works out to maxLength minus this number's length. E.g. maxLength
				// 11 and a 5-digit number give 6 spaces on each side, while the longest number
				// gets none.
				String space = getSpace(maxLength - phone.length() + splitIndex + 1);
				newPhones.add(phone.substring(0, splitIndex + 1) + space + phone.substring(splitIndex + 1, phone.length()) + space);
			}

			// An empty list shows a notice instead of an empty menu.
			if (phones.size() == 0) {
				RemindAlertDialog remindAlertDialog = new RemindAlertDialog(mContext, new String[]{"确定"}, "提示", "还没有添加对方电话，请先添加哦！", null);
				remindAlertDialog.show();
			} else {
				mPhoneFloatWindow.show(newPhones);
			}
		}
	}

	public void callPhotoFloatWindow(final String phone) {
		RemindAlertDialog remindAlertDialog = new RemindAlertDialog(mContext, new String[]{"取消", "呼叫"}, "", phone, new RemindAlertDialog.OnClickListener() {
			@Override
			public void onRemindItemClick(int position, int id) {
				// Only position 2, which goes with the second button label, places the call.
				if (2 == position) {
					SystemUtil.callPhone(mContext, phone);
				}
			}
		});
		remindAlertDialog.show();
	}

	/**
	 * 获取空格
	 * @param num
	 * @return
	 */
	private String getSpace(int num) {
		// Builds num spaces; zero or a negative num gives an empty string.
		String space = "";
		for (int i = 0; i < num; i++) {
			space += " ";
		}
		return space;
	}

	/**
	 * A field may hold several numbers joined by "@@@", and empty pieces are skipped. Returns the
	 * larger of maxLength and the longest number in this field, so a null or empty field leaves
	 * maxLength unchanged.
	 */
	private int addPhone(String phone, List<String> phones, String name, int maxLength) {
		int currentMaxLength = 0;
		if (!StringUtil.isEmpty(phone)) {
			String[] split = phone.split("@@@");
			int splitLength = split.length;
			if (splitLength != 0) {
				for (String mobile : split) {
					if (!StringUtil.isEmpty(mobile)) {
						phones.add(name + ":" + mobile);
						if (currentMaxLength < mobile.length()) {
							currentMaxLength = mobile.length();
						}
					}
				}
			}

			if (maxLength >= currentMaxLength) {
				return maxLength;
			} else {
				return currentMaxLength;
			}
		}
		return maxLength;
	}

	/**
	 * 选择分组
	 * @param card
	 * @param groups
	 */
	public void onGroupShow(Card card, List<Group> groups) {
		// mContext must be a MainActivity or this cast fails.
		SelectGroupActivity.open((MainActivity) mContext, card.getGroupName(), card.getGroupID(), card);
	}

	/**
	 * 显示列表
	 * @param cards
	 * @param groups
	 */
	public void onGroupShow(List<Card> cards, List<Group> groups) {
		boolean isFilter = false;      //是否过滤分组
		mAllGroups = groups;
		// Copied so that removing entries leaves the caller's list, kept in mAllGroups, untouched.
		List<Group> newGroups = new ArrayList<>(groups);
		// 把未分组和所有去掉
		for (int i = 0; i < newGroups.size(); i++) {
			Group group = newGroups.get(i);
			if (group != null && ("0".equals(group.getGroupID()) || "1".equals(group.getGroupID()))) {  //未分组和所有
				newGroups.remove(i);
				// Steps back after a removal so the element shifted into index i is checked too.
				i--;
			}
		}
		mGroups = newGroups;
		mCards = cards;
		if (mGroupFloatWindow == null) {
			mGroupFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
				// One CardController is kept for the life of this listener.
				CardController mCardController = new CardController(mContext);

				@Override
				public void onItemClick(String item) {
					if (!item.equals("+ 新建分组")) {
						// Items are built as "name(count)", and the name is taken from the text
						// before the last '('.
						int index = item.lastIndexOf('(');
						String groupName = item.substring(0, index);
						// The first group with a matching name wins, so duplicate names resolve to
						// the earliest entry in mGroups.
						for (Group group : mGroups) {
							if (groupName.equals(group.getGroupName())) {
								mCardController.addGroup(mCards, group);
								break;
							}
						}
					} else {
						addNewGroupShow(mCards);
					}
				}
			});
		}

		// 只选中一张名片时，过滤掉名片已经拥有的分组
		String[] cardGroupIds = new String[0];
		if (cards.size() == 1) {
			isFilter = true;
			Card card = cards.get(0);
			// groupID is a comma-separated id list; e.g. "3,5" hides groups 3 and 5 from the menu.
			cardGroupIds = card.groupID.split(",");
		}

		List<String> groupNames = new ArrayList<>();
		// The create-group entry always comes first, and the listener tests for it by exact text
		// before parsing a name.
		groupNames.add("+ 新建分组");
		for (Group group : mGroups) {
			if (isFilter) {
				boolean isRepeat = false;
				for (String id : cardGroupIds) {
					if (id.equals(group.getGroupID())) {
						isRepeat = true;
						break;
					}
				}

				if (isRepeat) {
					continue;
				}
			}

			// Labels have the form name(count), e.g. "Work(4)", which the listener splits at the
			// last '('.
			groupNames.add(group.getGroupName() + "(" + group.getCount() + ")");
		}
		mGroupFloatWindow.show("添加到...", groupNames);
	}

	private void deleteCardShow(Card card) {
		mCard = card;
		HashSet<String> ids = new HashSet<>();
		// Wrapped in a one-element set so single and batch deletion share deleteCard.
		ids.add(mCard.getCardID());
		deleteCard(ids);
	}
	//新建分组
	private void addNewGroupShow(List<Card> cards) {
		mCards = cards;
		if (mGroupEditDialog == null) {
			mGroupEditDialog = new GroupEditDialog(mContext);
			// The dialog and its listener are built once; the listener reads mCards, which is
			// refreshed above on each call.
			mGroupEditDialog.setParams(new Bundle());
			mGroupEditDialog.mOnAddGroupListener = new NewGroupAsyncTask.OnAddGroupListener() {
				@Override
				public void onSuccess(Group newGroup) {
					//新建完分组，会把名片也添加该分组
					if (mGroups != null) {
						// The new group is appended to both lists so later menus include it
						// without reloading.
						mGroups.add(newGroup);
					}
					if (mAllGroups != null) {
						mAllGroups.add(newGroup);
					}
					CardController cardController = new CardController(mContext);
					cardController.addGroup(mCards, newGroup);
					//发消息
					EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_REFRESH_TOP_GROUP));
					EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
				}
			};
		}
		mGroupEditDialog.show();
		// An analytics event is logged every time the dialog opens.
		MobclickAgent.onEvent(mContext, UmengKey.THE_NEW_GROUPING);
	}

	/**
	 * 更多操作
	 * @param checkedCardIds
	 * @param cardExportListView
	 */
	public void moreShow(List<String> checkedCardIds, CardExportListView cardExportListView) {
		mCheckedCardIds = checkedCardIds;
		mCardExportListView = cardExportListView;
		if (mMoreMenuFloatWindow == null) {
			mMoreMenuFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
				@Override
				public void onItemClick(String item) {
					switch (item) {
					case "群发邮件":
						// Both mass-send items start the same activity with a copy of the ids.
						// Only the third argument differs: 2 for the email item and 1 for the SMS
						// item.
						ChooseContactWayActivity.startActivityForResult((Activity) mContext,
								new ArrayList<>(mCheckedCardIds), 2, 353);
						break;
					case "群发短信":
						ChooseContactWayActivity.startActivityForResult((Activity) mContext,
								new ArrayList<>(mCheckedCardIds), 1, 353);
						break;
					case "删除所选名片": deleteCard(new HashSet<>(mCheckedCardIds)); break;
					case "保存到通讯录": {
						// The write-contacts permission is checked first; without it, the dialog's
						// second button opens the app's settings page.
						if (!PermissionsChecker.isCheckWritContact()) {
							RemindAlertDialog mDialog = new RemindAlertDialog(
									mContext,
									new String[] { "取消", "去设置" },
									"无法访问通讯录",
									"请在设置中打开通讯录权限，以保存联系人到手机通讯录",
									new RemindAlertDialog.OnClickListener() {
										@Override
										public void onRemindItemClick(int text, int id) {
											if (text == 2) {
												SystemUtil.startAppDetailSettingActivity(mContext);
											}
										}
									});
							mDialog.show();
						} else if (checkedCardIds.size() == 0) {
							ToastUtil.showNormalMessage("请选择名片");
						} else if (mCardExportListView.getSelectCount() > Integer.MAX_VALUE) {
							ToastUtil.showNormalMessage("选择的名片不可以超过" + 100 + "张");
						} else {
							// Saves the ids selected in the list view; the completion callback
							// does nothing.
							final SaveToContactsHelper saveToContactsHelper = new SaveToContactsHelper(mContext);
							saveToContactsHelper.save(mCardExportListView.getListSelectIds(), new Runnable() {
								@Override
								public void run() {}
							});
						}
					}
					break;
					}
				}
			});
		}
		// Index 3 is the fourth label, delete selected cards.
		mMoreMenuFloatWindow.setColor(3, Color.RED);
		mMoreMenuFloatWindow.show("群发邮件", "群发短信", "保存到通讯录", "删除所选名片");
	}

	//导出名片
	public void exportCards(final CardExportListView cardExportListView) {
		// Reads the selected ids off the main thread, then shows the export menu. The progress
		// dialog is shown only when mContext is a YNCommonActivity.
		new YNAsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (mContext instanceof YNCommonActivity) {
					((YNCommonActivity)mContext).showProgressDialog();
				}
			}

			@Override
			protected String doInBackground(Void... voids) {
				return cardExportListView.getSelectId();
			}

			@Override
			protected void onPostExecute(String ids) {
				super.onPostExecute(ids);
				// The export menu is shown before the progress dialog is closed.
				cardExportChooseShow(ids);
				if (mContext != null && mContext instanceof YNCommonActivity) {
					((YNCommonActivity)mContext).closeProgressDialog();
				}
			}
		}.executeOnExecutor();
	}

	//删除特定
	private void deleteCard(HashSet<String> cardIds) {
		if (mCardDeleteController == null) {
			// mContext must be a YNCommonActivity; the listener is attached only here, at
			// creation.
			mCardDeleteController = new CardDeleteController((YNCommonActivity) mContext);
			mCardDeleteController.setOnDeleteCardSuccessListener(mOnDeleteCardSuccessListener);
		}
		mCardDeleteController.deleteSelectCard(cardIds);
	}

	//弹出分享
	public void showShareCardFloatWindow(List<Card> cards) {

		// A null or empty selection stops here with a notice.
		if (cards == null || cards.size() == 0) {
			ToastUtil.showNormalMessage("请选择名片");
			return;
		}

		// More than 20 cards only shows a notice, and exactly one card goes to the single-card
		// share.
		if (cards.size() > 20) {   //最多20张
			ToastUtil.showNormalMessage("每次最多可分享20张名片");
		}else if (cards.size() == 1) {
			showOneCard(cards.iterator().next());
		} else {
			Iterator<Card> iterator = cards.iterator();
			String from = "";
			final String title = String.format("分享%s张名片给您", cards.size());
			String name = "";
			String ids = "";
			while (iterator.hasNext()) {
				Card card = iterator.next();
				// Names and ids are joined with trailing commas, and the last comma is cut below;
				// e.g. ids 7 and 9 give "7,9". from keeps the first non-empty name.
				name += card.getAllName() + ",";
				ids += card.getCardID() + ",";
				if (StringUtil.isEmpty(from)) {
					from = card.getAllName();
				}

			}
			final String allName = name.substring(0, name.length() - 1);
			ids = ids.substring(0, ids.length() - 1);
			String id = "";
			try {
				//去掉空格
				id = WeixinUtil.toIdAndUserId(ids);
				String newId = "";
				for (int i = 0; i < id.length(); i++) {
					char c = id.charAt(i);
					if (c != ' ') {
						newId += c;
					}
				}
				id = newId;
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showNormalMessage("生成连接失败，请重试");
				return;
			}
			// The link is the host from BuildConfig index 0, the batch share path and the token.
			final String urlAll = BuildConfig.getHost(0) + "newshare/wxbatch" + "?scodebatch=" + id;
			// The SMS and email text names the first card holder, the card count and the link.
			final String sms = String.format("我分享了%s等%s人的名片给您,点击查看名片详情：%s", from, cards.size(), urlAll);
			ShareFloatWindow mShareFloatWindow = new ShareFloatWindow(mContext);
			mShareFloatWindow.show(ShareFloatWindow.SHARE_CARD_LIST, new ShareFloatWindow.OnShareListener() {
				@Override
				public void onShare(int which) {
					switch (which) {
					// Values 0 to 3 select WeChat, QQ, SMS and email; any other value does
					// nothing.
					case 0: WeChat.getInstance().shareWechatCard("", urlAll, allName, title, false); break;
					case 1: WeChat.getInstance().shareQQMyCard((Activity) mContext, "", title, urlAll, allName); break;
					case 2: SystemUtil.startSms(mContext, sms, ""); break;
					case 3: SystemUtil.startEmail(mContext, title, sms, ""); break;
					}
				}
			});
		}
	}

	//一张
	public void showOneCard(final Card card) {
		ShareFloatWindow mShareFloatWindow = new ShareFloatWindow(mContext);
		mShareFloatWindow.show(ShareFloatWindow.SHARE_CARD_LIST, new ShareFloatWindow.OnShareListener() {
            @Override
            public void onShare(int which) {
                // Unlike the batch share, any value other than 0, 1 or 2 falls through to email.
                if (which == 0) {
                    WeChat.getInstance().shareWechatCard(card);
                } else if (which == 1) {
                	WeChat.getInstance().shareQQMyCard((Activity) mContext, card);
                } else if (which == 2) {
                    SystemUtil.startSms(mContext, CardTool.formatShare(mContext, card, CardTool.SHARE_OTHER_CARD_MES), "");
                } else {
                    SystemUtil.startEmail(mContext, mContext.getString(com.pellezo.card.R.string.share_from_pellezo), CardTool.formatShare(mContext, card, CardTool.SHARE_OTHER_CARD_EMAL));
                }
            }
        });
	}
	//导出
	public void cardExportChooseShow(String paramsIds) {
		// Stored for the listener, which is created once and reads the latest ids.
		mIds = paramsIds;
		if (mCardExportFloatWindow == null) {
			mCardExportFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
				@Override
				public void onItemClick(String item) {
					// Only the outlook label selects type "1"; every other item, including excel,
					// sends "3".
					String exportType = "3"; //默认的excel文件
					if (item.equals("导出为outlook文件")) {
						exportType = "1";
					}
					// The clicked label is passed along with the type and ids.
					CardExportEmailActivity.open(mContext, exportType, item, mIds);
				}
			});
		}
		mCardExportFloatWindow.show("导出为excel文件", "导出为outlook文件");
	}

	/**
	 * 选择分组后回调列表
	 * @param onSelectGroupListener
	 */
	public void setOnSelectGroupListener(OnSelectGroupListener onSelectGroupListener) {
		mOnSelectGroupListener = onSelectGroupListener;
	}

	public static interface OnSelectGroupListener {
		void onSelectGroup(List<Card> mCards);
	}
}
