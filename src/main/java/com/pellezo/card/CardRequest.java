/*
 * Fetches cards from the card service and turns them into local card records. querySection pages
 * through the user's cards, starting from a position and total stored per user in preferences. It
 * marks each card as uploaded, hands each page to a QuerySectionTask, then gives the task the
 * response timestamp and finishes it. processSectionCard inserts or updates one card in the local
 * store. getCard does the same for a single card fetched by ID and then posts a GUI update event,
 * and getCollectMyCardCount returns a server count or 0.
 */
package com.pellezo.card;

import android.content.Context;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.task.QuerySectionTask;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardRequest {
	/**
	 * Preference key suffixes. querySection prefixes them with the user ID and "_", so each user
	 * keeps its own paging position and total.
	 */
	public static final String PREF_KEY_QUERY_SECTION_POSITION = "pkqsp";
	public static final String PREF_KEY_QUERY_SECTION_TOTAL_SIZE = "pkqsts";
	public static final int REQUEST_COUNT = 50;

	/**
	 * 
	 * @param context
	 * @param userid
	 * @param preTimestamp
	 * @param sversion
	 * @param task
	 * @return the server or exception message when a request fails, otherwise null
	 */
	public static String querySection(Context context, String userid, String preTimestamp, String sversion,
			QuerySectionTask task) {
		HashMap<String, String> querynewMap = new HashMap<String, String>();
		querynewMap.put("userId", userid);
		querynewMap.put("timestamp", preTimestamp);
		// Login mode "5" leaves the secretary flag and sversion out of the request.
		if (!PreferenceWrapper.get("loginMode", "0").equals("5")) {
			querynewMap.put("needsecretary", "true");
			querynewMap.put("sversion", sversion);
		}
		CardService cardServiceNetInterface;
		String responseMsg = null;
		String prePos = Tool.combineStrings(userid, "_", PREF_KEY_QUERY_SECTION_POSITION);
		String preTotalSize = Tool.combineStrings(userid, "_", PREF_KEY_QUERY_SECTION_TOTAL_SIZE);
		int pos = PreferenceWrapper.get(prePos, 0);// 当前位置
		// With the defaults of 0 and 1, the loop runs at least once when nothing is stored.
		int totalSize = PreferenceWrapper.get(preTotalSize, 1);// 总数量
		task.setPos(pos);
		task.setTotalSize(totalSize);
		task.setRequestTimestamp(preTimestamp);
		long loop_start = System.currentTimeMillis();
		String responseTimestamp = preTimestamp;
		int requestSize = 0;
		while (pos< totalSize) {
			querynewMap.put("pos", pos + "");
			task.setRequestPos(pos);
			// 首次请求取较少的名片
			requestSize = (pos == 0) ? 10 : REQUEST_COUNT;
			// The first page asks for 10 cards and later pages ask for REQUEST_COUNT. With total
			// 73, the requests go out at pos 0, 10 and 60 and return 10, 50 and 13 cards, so pos
			// ends at 73.
			querynewMap.put("size", requestSize + "");
			long request_start = System.currentTimeMillis();
			try {
				cardServiceNetInterface = new CardService(SysConstants.REQUEST_QUERY_SECTION, querynewMap, "POST",
						"JSON");
				String status = cardServiceNetInterface.getResponseStatus();
				DebugLog.logd("Cost time", "request costs:" + (System.currentTimeMillis() - request_start));
				if (status.equals("0")) {

					JSONObject data = cardServiceNetInterface.getDataJSONObject();

					// A reply lacking any of cards, total, count or pos shows a format toast and
					// ends the paging with a null return value.
					if (!data.has("cards") || data.isNull("cards")
							|| !data.has("total") || data.isNull("total")
							|| !data.has("count") || data.isNull("count")
							|| !data.has("pos") || data.isNull("pos")) {
						ToastUtil.showMessage(context, context.getString(R.string.error_json_format));
						break;
					}
					int cnt = data.optInt("count");
					// pos advances by the server's count, capped at REQUEST_COUNT. The reply's
					// total replaces the stored total, so the loop stops at the server's number.
					int size = Math.min(REQUEST_COUNT, cnt);
					totalSize = data.optInt("total");
					task.setTotalSize(totalSize);
					DebugLog.logd("Cost time", "request:" + REQUEST_COUNT + "; return size:" + size);

					int i, len;
					JSONObject bjsonObject;
					Card card;
					JSONArray jsonCards = data.optJSONArray("cards");
					if (jsonCards != null && jsonCards.length() > 0) {
						List<Card> cards = new ArrayList<Card>(jsonCards.length());
						for (i = 0, len = jsonCards.length(); i < len; ++i) {
							bjsonObject = (JSONObject) jsonCards.opt(i);
							card = Card.json2Card(bjsonObject, userid);
							card.setIsupload("1");
							card.setIssuccess("1");
							card.setUserID(userid);
							card.setLocalSourceType("-1");
							card.beCollected = "2";
							// Card type "1" goes into group "1". A target ID of "0" marks the
							// secretary card, which gets the local secretary card ID, fresh
							// timestamps, and group 1 with its localized name.
							if (card.cardType.equals("1")) {
								card.groupID = "1";
							}
							if ("0".equals(card.getTargetid())) {
								card.setCardid(Card.getSecretoryCarid(userid));
								card.setStore("true");
								card.setIsnew("1");
								String ts = System.currentTimeMillis() + "";
								card.setDateLine(ts);
								card.setLastupdate(ts);
								card.setGroupID("1");
								card.setGroupName(context.getString(R.string.groupname1));
							}
							cards.add(card);
							// The reply's sversion is saved under the key userid_sversion whenever
							// the reply carries one.
							String responseSversion = cardServiceNetInterface.getSversion();
							if (!TextUtils.isEmpty(responseSversion)) {
								PreferenceWrapper.put(userid + "_" + "sversion", responseSversion);
							}
						}
						// Each page goes to the task as one list.
						task.add(cards);
					}
					responseTimestamp = cardServiceNetInterface.getTimestamp();
					pos += size;
				} else {
					// A status other than "0", or an exception, resets the response timestamp to
					// preTimestamp and returns the server or exception message.
					responseTimestamp = preTimestamp;
					responseMsg = cardServiceNetInterface.getMessage();
					break;
				}
			} catch (Exception e) {
				responseTimestamp = preTimestamp;
				DebugLog.logd("CardRequest", "REQUEST_QUERY_SECTION error", e);
				
				responseMsg = e.getMessage();
				break;
			}
		}
		// The task gets its timestamp and is finished on every exit from the loop, errors
		// included.
		task.setResponseTimestamp(responseTimestamp);
		task.finish();
		DebugLog.logd("Cost time", "insert all costs:" + (System.currentTimeMillis() - loop_start) + ", loop times:"
				+ totalSize);
		return responseMsg;
	}
	/**
	 * An own card (type "1") replaces the stored own card: an existing one is deleted, then the
	 * card is inserted, or updated by image ID if a card with that image ID still exists. It then
	 * becomes the application's current own card.
	 */
	public static void processSectionCard(Context context,String userID,Card card){
		card.setIsupload("1");
		card.setIssuccess("1");
		card.setUserID(userID);
		card.beCollected = "2";
		if (card.cardType.equals("1")) {
			card.groupID = "1";
			int count = Cards.returnMyCardCount(context, card.userID);
			if (count > 0) {
				Cards.deleteMyCard(context, card.userID);
				if (Cards.returnMyCardByImageId(context, userID, card.getImageID()).size()==0) {
					Cards.insertCard(context,card);
		        }else{
		        	Cards.updateMyCardByImageID(context, card);
		        }
			} else if (count == 0) {
				Cards.insertCard(context, card);
			}
			JwApplication.setMyCard(card);
		} else {
		     String imageid = card.getImageID();
	        // Other cards are matched by image ID when it is set and is not "-1" or "0", and by
	        // card ID otherwise. A match is updated; no match means an insert.
	        if(!TextUtils.isEmpty(imageid)
	                &&!imageid.equals("-1")
	                &&!imageid.equals("0")){
	            if(Cards.returnCardCountByImageID(context, userID, card.getImageID())==0){
	                DebugLog.logd("queryNew", " imageid insert");
	                Cards.insertCard(context, card);
	            }else {
	                DebugLog.logd("queryNew", " imageid insert");
	                Cards.updateCardByImageID(context, card);
	            }
	        }else if(Cards.returnCardCountByCardID(context, userID, card.getCardID())==0){
	        	DebugLog.logd("queryNew", " cardid insert");
				Cards.insertCard(context, card);
			}else {
				DebugLog.logd("queryNew", " cardid insert");
				Cards.updateCardByCardID(context, card);
			}
	        
		}
	}
	
	/**
	 * Fetches one card by ID and inserts or updates it by card ID. Own cards are put in group "1"
	 * and marked uploaded.
	 */
	public static void getCard(Context context, String userId,String cardId) {
		CardService cardServiceNetInterface;
		JSONObject bjsonObject;
		Card card=null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("cardId", cardId);
			cardServiceNetInterface = new CardService(SysConstants.REQUEST_GET_CARD, params, "POST", "JSON");
			if (cardServiceNetInterface.getResponseStatus().equals("0")) {
				bjsonObject = new JSONObject(cardServiceNetInterface.getCard());
			
				card = Card.obtainCardFromJSONObject(bjsonObject, userId);
				card.setIssuccess("1");
				
				DebugLog.logd(card.toString());
				 if (card.getCardType().equals("1")) {
					card.groupID = "1";					
					card.isupload = "1";
				}
				 
						if (Cards.returnCardCountByCardID(context, userId, card.getCardID()) == 0) {
					Cards.insertCard(context, card);
				        } else {
					Cards.updateCardByCardID(context, card);
				        }
	         
		               }
		} catch (Exception e) {
			e.printStackTrace();
	   } finally {
		// The GUI update event is posted in finally, so listeners refresh even when the request or
		// the parsing fails.
		EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));

	   }
	}
	
	/**
	 * Returns 0 when the request errors, the status is not "0", the count is empty, or it fails to
	 * parse.
	 */
	public static int getCollectMyCardCount(Context context, String userId) {
		int count = 0;
		CardService cardServiceNetInterface;
		String collectmyCount;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			cardServiceNetInterface = new CardService(SysConstants.REQUEST_COLLECTMY_COUNT, params, "POST",
					"JSON");
			if (cardServiceNetInterface.getError() == null
					&& "0".equals(cardServiceNetInterface.getResponseStatus())) {
				collectmyCount = cardServiceNetInterface.getCount();
				if (!TextUtils.isEmpty(collectmyCount)) {
					count = Integer.valueOf(collectmyCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
