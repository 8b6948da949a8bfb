/*
 * Finds duplicate cards by linking every card that shares a mobile or email value (split on "@@@")
 * into one HashSet kept in the card's p field, with the static PHONE_MAP indexing each value to
 * its set. Each loop pass either rebuilds everything from the database when the map is empty, or
 * unlinks and re-links only the cards queued by addFindCard. It then turns the sets into
 * SAME_HASH_CARD groups, counts one-click merges, posts handlerMessage and waits. startFind wakes
 * the loop and stopRun ends it, while reFindCard and removeCard force a full rebuild;
 * SAME_HASH_CARD_DEAL is a per-group copy that callers edit.
 */
package com.pellezo.card.thread;

import android.os.Handler;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.merge.MergeCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FindSameCardThread extends Thread {
	/** 存放电话号码相同的数组了 */
	private static HashMap<String, HashSet<Card>> PHONE_MAP = null;

	/** 全局标记当前重复数 */
	public static List<List<Card>> SAME_HASH_CARD;
	/** 全局标记当前重复数之后的副本 */
	public static List<List<Card>> SAME_HASH_CARD_DEAL;
	/** 一键合并重复名片的数量 */
	public static int SAME_CARD_COUNT = 0;

	/** 记录是否开始查询过，还是更新 false 只更新 不查询 true 查询 */
	public static boolean IS_FIND = false;

	/** 查询进行中请求的重新查询，下次查询开始时执行 */
	private static volatile boolean RE_FIND = false;

	/**
	 * Set by the start override so that startFind never calls Thread.start twice, which would
	 * throw IllegalThreadStateException.
	 */
	private boolean mIsStart = false;

	/**
	 * False while a pass runs and true once the loop waits; startFind acts only when it is true,
	 * and reFindCard drops the map at once only when it is true.
	 */
	public boolean mIsFind = true;

	private String mUserId = "";

	private volatile boolean mRun = true;

	private boolean mRemoveMessage = false;

	/**
	 * Guarded by this object's monitor: it is set before notify so that a wake-up arriving
	 * mid-pass is still seen at the wait, and it is cleared after waking.
	 */
	private boolean mWakeUp = false;
	
	public static FindSameCardThread FIND_SAME_CARD_THREAD;

	/**
	 * Cards queued by addFindCard for the next incremental pass; written and conditionally cleared
	 * under the class lock.
	 */
	public static List<Card> FIND_CARD;

	public FindSameCardThread(String userId) {
		this.mUserId = userId;
	}

	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper, and
	 * posted handlerMessage calls run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 生成当前重复名片的副本
	 */
	public static List<List<Card>> getSameHashCard() {
		// Only the lists are new and the Card objects are shared, so changing a copy's membership
		// leaves SAME_HASH_CARD as it was; SAME_HASH_CARD must be non-null.
		SAME_HASH_CARD_DEAL = new ArrayList<List<Card>>(SAME_HASH_CARD.size());
		for (List<Card> cards : SAME_HASH_CARD) {
			SAME_HASH_CARD_DEAL.add(new ArrayList<Card>(cards));
		}
		return SAME_HASH_CARD_DEAL;
	}

	public static class OneMergeCardTask extends
			YNAsyncTask<List<List<Card>>, Void, List<List<Card>>> {

		@Override
		protected List<List<Card>> doInBackground(
				List<List<Card>>... params) {
			return new MergeCardController(null).getOneMergeCard(params[0]);
		}

		@Override
		protected void onPostExecute(List<List<Card>> result) {
			super.onPostExecute(result);
			SAME_CARD_COUNT = result.size();
			SystemUtil.printlnInfo("一键合并数量: " + SAME_CARD_COUNT);
		}

	}

	@Override
	public void run() {
		super.run();
		while (mRun) {
			// Marking the pass busy makes reFindCard defer its rebuild through RE_FIND instead of
			// dropping the map mid-pass.
			mIsFind = false;
			if (RE_FIND) {
				RE_FIND = false;
				PHONE_MAP = null;
			}
			SystemUtil.printlnInfo("开始查询重复名片");
			TimeUtil timeUtil = new TimeUtil();
			boolean isFindCard = true;
			// A missing or empty map means a full rebuild; FIND_CARD is dropped because the reload
			// already contains those cards.
			if (PHONE_MAP == null || PHONE_MAP.size() == 0) {
				// 说明本地没有查询
				SystemUtil.printlnInfo("same", "从新查询名片");
				// The map must exist first, because find only stores links into the map it is
				// given.
				PHONE_MAP = new HashMap<String, HashSet<Card>>();
				SAME_HASH_CARD = startFindSameCard(mUserId);
				SystemUtil.printlnInfo("same", "从新查询名片：" + SAME_HASH_CARD.size());
				isFindCard = false;
				FIND_CARD = null;
			} 
			boolean succeeded = true;//本次查询操作是否成功了
			if(isFindCard && FIND_CARD != null){
				// A local snapshot, so that a list queued during this pass is not lost when
				// FIND_CARD is cleared below.
				List<Card> findCard = FIND_CARD;
				//表示增加了新的名片
				SystemUtil.printlnInfo("same", "add");

				// The queued cards' old links are removed first, so that their current mobile and
				// email values are linked afresh.
				succeeded = dealSameHashMap(findCard);
				SystemUtil.printlnInfo("same", "add:"+succeeded);
				if(SAME_HASH_CARD != null){
					SAME_HASH_CARD = new ArrayList<List<Card>>();
				}
				if (succeeded) {
					// Only the queued cards are re-linked, but the groups are built from the whole
					// map, so every group is kept.
					SAME_HASH_CARD = findSameCard(findCard);
					SystemUtil.printlnInfo("same", "add:is" + SAME_HASH_CARD.size());
					synchronized (FindSameCardThread.class) {
						// Cleared only if no newer list replaced it meanwhile.
						if (FIND_CARD == findCard) {
							FIND_CARD = null;
						}
					}
				} else {
					// When removal fails, the map is emptied so the next loop iteration does a
					// full rebuild. succeeded stays false, so the thread loops again without waiting.
					PHONE_MAP = new HashMap<String, HashSet<Card>>();
				}
			}
			// 统计一键合并数量
			new OneMergeCardTask().executeOnExecutor(SAME_HASH_CARD);
			SystemUtil.printlnInfo("same", "----------FindSameCardThread.getSameCount() = " + getSameCount());
			ChatMessages.insertSameCard(JwApplication
					.getAppContext());
			timeUtil.println("结束重复名片查询");

			if (succeeded) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						handlerMessage();
					}
				});
				mIsFind = true;
				// 本次查询完毕，等待下次唤醒
				try {
					synchronized (FindSameCardThread.this) {
						// The loop guards against spurious wake-ups; stopRun clears mRun, so the
						// loop exits without mWakeUp being set.
						while (mRun && !mWakeUp) {
							wait();
						}
						mWakeUp = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}

	public boolean isFind() {
		return !mIsFind;
	}

	public void setRemoveMessage(boolean remove) {
		mRemoveMessage = remove;
	}

	public boolean getRemoveMessage() {
		return mRemoveMessage;
	}

	/**
	 * 清空本次查询
	 */
	public static void clear() {
		// With the map gone, the next pass does a full rebuild, and getSameCount reports 0 until
		// then.
		if (PHONE_MAP != null) {
			PHONE_MAP.clear();
			PHONE_MAP = null;
		}
		if (SAME_HASH_CARD != null) {
			SAME_HASH_CARD.clear();
			SAME_HASH_CARD = null;
		}
	}

	/**
	 * 开始查询 分为两种情况 1，第一次查询 运行 2，之后的更新查询
	 * */
	public void startFind() {
		// Does nothing until UserSharePreferences.isLoad is true, and does nothing while a pass is
		// running.
		if (UserSharePreferences.isLoad()) {
			if (!mIsStart) {
				start();
			}
			if (mIsFind) {
				// If no new search was requested and results exist, handlerMessage runs at once on
				// the calling thread. Otherwise, when IS_FIND is set or no map exists yet, the
				// loop is woken.
				if (!IS_FIND && PHONE_MAP != null && PHONE_MAP.size() != 0) {
					// 说明 更新
					handlerMessage();
				} else {
					// 初次查询
					// 这个是为了唤醒 查询本地重复名片数量的
					IS_FIND = false;
					synchronized (FindSameCardThread.this) {
						try {
							mWakeUp = true;
							notify();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public static void addPhoneMap(Card card) {
		if (PHONE_MAP != null) {
			addCard2Map(card.mobile, card);
		}
	}

	public static void addNewSameCard(int index, Card card) {
		if (SAME_HASH_CARD_DEAL != null && SAME_HASH_CARD_DEAL.size() != 0) {
			// index must be a valid group position, or get throws; the card joins that group and
			// takes the first member's set.
			List<Card> cardCollection = SAME_HASH_CARD_DEAL.get(index);
			if (cardCollection != null && cardCollection.size() != 0) {
				card.p = cardCollection.get(0).p;
				cardCollection.add(card);
			}
		}
	}

	/**
	 * 结束线程
	 */
	public void stopRun() {
		// A running pass finishes first; after that, or when the loop is waiting, the false mRun
		// ends both while loops.
		mRun = false;
		synchronized (FindSameCardThread.this) {
			try {
				notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void addCard2Map(String str, Card card) {
		if (str != null && str.length() != 0) {
			// Each value's set receives the card, and card.p ends up as the last value's set;
			// unlike find, sets of different values are not merged here.
			String[] s = str.split("@@@");
			if (s != null && s.length != 0) {
				for (int i = 0; i < s.length; i++) {
					HashSet<Card> cardCollection = PHONE_MAP.get(s[i]);
					if (cardCollection == null) {
						cardCollection = new HashSet<Card>();
						PHONE_MAP.put(s[i], cardCollection);
					}
					card.p = cardCollection;
					cardCollection.add(card);
				}
			}
		}
	}

	/**
	 * 返回当前本地查询重复数量
	 * 
	 * @return
	 */
	public static int getSameCount() {
		if (SAME_HASH_CARD != null) {
			return SAME_HASH_CARD.size();
		}
		return 0;
	}

	/**
	 * 返回当前名片所有重复条数条数
	 * 
	 * @return
	 */
	public static int getSameDealCount() {
		if (SAME_HASH_CARD_DEAL != null) {
			return SAME_HASH_CARD_DEAL.size();
		}
		return 0;
	}

	/**
	 * 获取当前指定条重复名片全部数量
	 * 
	 * @param index
	 * @return
	 */
	public static int getSameIndexCount(int index) {
		if (SAME_HASH_CARD_DEAL != null && index >= 0
				&& index < SAME_HASH_CARD_DEAL.size()) {
			return SAME_HASH_CARD_DEAL.get(index).size();
		}
		return 0;
	}

	public static void addFindCard(Card ...cards){
		if(cards != null ){
			List<Card> findCard = new ArrayList<Card>();
			// A non-empty batch makes the next startFind wake the loop instead of only calling
			// handlerMessage.
			IS_FIND = cards.length != 0;
			for(int i = 0 ; i < cards.length ; i++){
				cards[i].isEdit = true;
				findCard.add(cards[i]);
			}
			synchronized (FindSameCardThread.class) {
				FIND_CARD = findCard;
			}
		}
	}

	/**
	 * While the thread is busy, the rebuild is deferred to the start of the next pass. Dropping
	 * PHONE_MAP forces a full rebuild on the next pass.
	 */
	public static void reFindCard(){
		// IS_FIND true makes the next startFind wake the loop rather than reuse the old results;
		// with FIND_SAME_CARD_THREAD null, nothing changes.
		if(FIND_SAME_CARD_THREAD != null && FIND_SAME_CARD_THREAD.mIsFind){
			PHONE_MAP = null;
			IS_FIND = true;
		} else if (FIND_SAME_CARD_THREAD != null) {
			RE_FIND = true;
			IS_FIND = true;
		}
	}

	public static void removeCard(Card...cards){
		List<Card> cardList = new ArrayList<Card>();
		for(int i = 0 ; i < cards.length ; i++){
			cardList.add(cards[i]);
		}
		removeCard(cardList , true);
	}
	
	public static void removeCard(List<Card> cards){
		removeCard(cards , true);
	}
	/**
	 * 当删除了名片之后
	 * 
	 * @param cards
	 * @param isDelOne
	 */
	public static void removeCard(List<Card> cards, boolean isDelOne) {
		// Groups are not patched here: any non-empty removal schedules a full rebuild through
		// reFindCard and calls ChatMessages.needInsertSameCard.
		if (cards == null || cards.size() == 0) {
			return;
		}
		reFindCard();
		ChatMessages.needInsertSameCard(ContextManager.getContext());
	}

	/**
	 * 不管是合并 还是删除名片都要处理重复了 如果删除之后小于1条 删除 如果大于1条 则不删除
	 * 
	 * @param cards
	 * @param isDelOne
	 * @param groups
	 */
	public static void removeSameCard(List<Card> cards, boolean isDelOne,
			List<List<Card>> groups) {
		// Only the passed groups are changed, not the static SAME_HASH_CARD.
		// cards is consumed: every matched entry is removed from it. The scan stops once it is
		// empty.
		if (groups == null) {
			return;
		}

		// Example: for groups [[A,B,C],[D,E]] and cards [D], the first group is unchanged, [D,E]
		// shrinks to [E], cards becomes empty, and with isDelOne the [E] group is removed.
		for (int i = 0; i < groups.size(); i++) {
			boolean allRemoved = false;
			List<Card> cardColl = groups.get(i);
			for (int j = 0; j < cardColl.size(); j++) {
				Card coll = cardColl.get(j);
				// Matching is by non-empty cardID; z-- and j-- keep both indexes on the next
				// element after a removal.
				for (int z = 0; z < cards.size(); z++) {
					if (!StringUtil.isEmpty(coll.cardID)
							&& coll.cardID.equals(cards.get(z).cardID)) {
						if (cards != null && cards.size() > z) {
							cards.remove(z--);
						}
						if (cardColl != null && cardColl.size() > j) {
							cardColl.remove(j--);
						}
					}
				}
				if (cards.size() == 0) {
					allRemoved = true;
					break;
				}
			}
			// Applies to every visited group, matched or not; i-- keeps the scan on the next
			// group.
			if (cardColl.size() <= 1 && isDelOne) {
				groups.remove(i--);
			}
			if (allRemoved) {
				break;
			}
		}
	}

	public static boolean dealSameHashMap(List<Card> cards) {
		// Works on a copy so that the caller's list is not consumed, and each queued card is
		// removed at most once.
		List<Card> copyList = new ArrayList<Card>();
		for (int i = 0; i < cards.size(); i++) {
			copyList.add(cards.get(i));
		}
		HashMap<String, HashSet<Card>> oldMap = PHONE_MAP;
		if (PHONE_MAP == null) {
			return false;
		}
		try {
			Set<Map.Entry<String, HashSet<Card>>> entrySet = oldMap.entrySet();
			Iterator<Map.Entry<String, HashSet<Card>>> iteratorSet = entrySet
					.iterator();
			Map.Entry<String, HashSet<Card>> entry;
			Iterator<Card> iteratorCard;
			Card card;
			List<String> delete = new ArrayList<String>();
			while (iteratorSet.hasNext()) {
				entry = iteratorSet.next();
				iteratorCard = entry.getValue().iterator();
				boolean removed = false;
				String key = entry.getKey();
				while (iteratorCard.hasNext()) {
					removed = false;
					card = iteratorCard.next();
					for (int i = 0; i < copyList.size(); i++) {
						// A card matches by cardID, or by local card id when its own cardID is
						// non-empty; it is removed from its current set p.
						if (!StringUtil.isEmpty(card.cardID)
								&& (card.cardID.equals(copyList.get(i).cardID) || card
										.getLocalCardId().equals(
												copyList.get(i).getLocalCardId()))) {
							HashSet<Card> set = card.p;
							set.remove(card);
							if (set.size() == 0) {
								delete.add(key);
							}
							// The iterator is abandoned right after the removal, so it is never
							// advanced over the changed set, and the scan moves to the next key.
							copyList.remove(i);
							removed = true;
							break;
						}
					}
					if(copyList.size() == 0){
						break;
					}
					if (removed) {
						break;
					}
				}
				if (copyList.size() == 0) {
					break;
				}

			}
			// Keys are removed after iteration, since removing from PHONE_MAP while walking its
			// entrySet would throw ConcurrentModificationException.
			for (int i = 0; i < delete.size(); i++) {
				PHONE_MAP.remove(delete.get(i));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 处理下一步操作
	 */
	public abstract void handlerMessage();

	@Override
	public synchronized void start() {
		super.start();
		mIsStart = true;
	}

	/**
	 * sqlite 中查询重复名片 开始查询重复名片数量并且统计数据
	 */
	private List<List<Card>> startFindSameCard(String userId) {
		List<Card> cards = Cards.returnAllCard(ContextManager.getContext(), userId);
		return findSameCard(cards);
	}

	/**
	 * 提取出来的关于寻找重复名片的方法
	 * 
	 * @param cards
	 */
	public List<List<Card>> findSameCard(List<Card> cards) {
		// Example: A has mobile "1", B "2" and C "1@@@2"; C joins A through "1" and B is merged in
		// through "2", giving one set {A,B,C}.
		List<String> reSet = new ArrayList<String>();
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			find(card.mobile, PHONE_MAP, card, reSet);
			find(card.email, PHONE_MAP, card, reSet);
		}

		// A HashSet of sets compares by content, so a group reached through several values is kept
		// only once.
		HashSet<HashSet<Card>> cardSet = new HashSet<HashSet<Card>>();

		if (PHONE_MAP != null) {
			getHashSet(PHONE_MAP, cardSet);
		}

		//含有新名片的分组保留全部名片，否则只保留已添加的名片
		SystemUtil.printlnInfo("same", "本来查询出的数据:" + cardSet.size());
		
		List<List<Card>> groups = new ArrayList<List<Card>>();
		
		for (HashSet<Card> c : cardSet) {
			Iterator<Card> cardIterator = c.iterator();
			List<Card> groupCards = new ArrayList<Card>();
			List<Card> addedCards = new ArrayList<Card>();
			boolean hasNewCard = false;
			while (cardIterator.hasNext()) {
				Card ca = cardIterator.next();
				groupCards.add(ca);
				if ("1".equals(ca.isnew)) {
					hasNewCard = true;
				}
				if("0".equals(ca.is_add)){
					addedCards.add(ca);
				}
			}
			List<Card> list ;
			if(hasNewCard){
				list = groupCards; 
			} else {
				list = addedCards;
			}
			if (list.size() > 1) {
				groups.add(list);
			}
		}
		return groups;
	}

	public static void remove(List<Card> c) {
		if (c == null || c.size() == 0 || SAME_HASH_CARD_DEAL == null) {
			return;
		}
		SAME_HASH_CARD_DEAL.remove(c);
	}

	private void getHashSet(HashMap<String, HashSet<Card>> maps,
			HashSet<HashSet<Card>> cardSet) {
		Set<Map.Entry<String, HashSet<Card>>> entrySet = maps.entrySet();
		for (Map.Entry<String, HashSet<Card>> item : entrySet) {
			HashSet<Card> cardList = item.getValue();
			// The first card's p is used instead of the entry's value, because find repoints
			// merged cards to a new set while other keys can still hold the old one.
			if (cardList.size() > 1) {
				// 将多放的Entry放置到set中
				Iterator<Card> i = cardList.iterator();
				if (i.hasNext()) {
					cardList = i.next().p;
				}
				cardSet.add(cardList);
			}
		}		
	}

	private static void find(String str, HashMap<String, HashSet<Card>> maps,
			Card card, List<String> reset) {
		if (maps == null) {
			maps = new HashMap<String, HashSet<Card>>();
		}
		if (str != null && str.length() != 0) {
			String[] s = str.split("@@@");
			if (s != null && s.length != 0) {
				for (String value : s) {
					if (value == null || value.length() == 0) {
						continue;
					}
					HashSet<Card> cardCollection = maps.get(value);
					if (cardCollection == null) {
						// For an unseen value, the value is mapped to the card's existing set, or
						// else a new singleton set is started.
						if (card.p != null) {
							cardCollection = card.p;
						} else {
							cardCollection = new HashSet<Card>();
							card.p = cardCollection;
							cardCollection.add(card);
						}
						maps.put(value, cardCollection);
					} else {
						boolean stale = false;
						// Only the first member is checked: if its p differs, this entry still
						// points to a set that was merged away.
						for (Card c : cardCollection) {
							if (c.p != cardCollection) {
								cardCollection = c.p;
								stale = true;
							}
							break;
						}
						// The card belongs to another set, so every member of this value's set
						// moves into card.p and is repointed; the old set is left for the stale
						// check.
						if (card.p != null && card.p != cardCollection) {
							for (Card c : cardCollection) {
								card.p.add(c);
								c.p = card.p;
							}
							maps.put(value, card.p);
						} else {
							if (card.p == null) {
								cardCollection.add(card);
								card.p = cardCollection;
							}
							if (stale) {
								maps.put(value, cardCollection);
							}
						}
					}
				}
			}
		}
	}



}
