/*
 * Reads and writes the card table for the app. Static helpers build selection strings and send
 * queries, inserts, updates and deletes through the content resolver at
 * JwProvider.CARD_CONTENT_URI. Instance methods use the rawQuery, update, insert and execSql
 * helpers inherited from SQLUtil on the table named by getTableName. Read paths end in
 * selectCardsFromCursor or selectIndexCardsFromCursor, which build one Card per row with
 * Cursor2Card or CursorIndexCard and then close the cursor. Group membership is stored as
 * comma-joined groupid and groupname strings; the group methods split and edit these strings,
 * write them back and adjust per-group counts through Groups.addGroupNum. Many queries are limited
 * to the signed-in user through UserSharePreferences.getId() and leave out rows whose sync is 4.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pellezo.card.MainActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.dao.SQLUtil;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.GroupActionProxy;
import com.pellezo.card.memory.filter.ICardFilter;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.GenerateQRcode;
import com.pellezo.card.tool.Pinyin;
import com.pellezo.card.util.CardCheckerFactory;
import com.pellezo.card.util.StringUtils;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.Arrays;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends SQLUtil so that instances get rawQuery, update, insert, beginTransaction and execSql
 * bound to the table that getTableName returns; static methods create a throwaway instance when
 * they need those helpers.
 */
public class Cards extends SQLUtil {

	/**
	 * Log tag used by updateCardByImageID when it logs the incoming card.
	 */
	private final static String TAG = "database";

	/**
	 * Every content-resolver update in this class passes through here. It returns the row count
	 * the provider reports, so 0 means the selection matched nothing.
	 */
	private static int updateCard(Context mContext, ContentValues values, String selection, String[] selectionArgs) {
		return mContext.getContentResolver().update(JwProvider.CARD_CONTENT_URI, values, selection, selectionArgs);
	}

	/**
	 * Every content-resolver delete goes through here; deleteAllData passes a null selection and
	 * null args straight through to remove every row.
	 */
	private static int deleteCard(Context mContext, String selection, String[] selectionArgs) {
		return mContext.getContentResolver().delete(JwProvider.CARD_CONTENT_URI, selection, selectionArgs);
	}
	
	/**
	 * Writes only is_own_user and targetId, on the row that matches the card's cardID and the
	 * current user from preferences rather than card.userID.
	 */
	public static int updateCardTarget(Context mContext, Card card){
		ContentValues values = new ContentValues();
		values.put("is_own_user", card.isOwnUser);
		values.put("targetId", card.targetId);
		return updateCard(mContext, values, "cardid = ? and userid = ?", new String[]{card.cardID, UserSharePreferences.getId()});
	}
	
	/**
	 * Removes every row whose cardid is the fixed value "-10" that insertJW seeds, for every user,
	 * since the public deleteCard(Context, String) filters on cardid only.
	 */
	public static void deleteJW(){
		deleteCard(ContextManager.getContext(), "-10");
	}
	
	/**
	 * Makes sure a row with the fixed card id "-10" exists. If none exists it inserts a preset row
	 * for the current user; if one exists but the first match belongs to another user, it moves
	 * the rows with that cardid to the current user.
	 */
	public static  void insertJW(){
		String cardId = "-10";
		
		Cards cards = new Cards();
		
		// returnAllCardByCardId(String) appends its argument directly after "cardid in", so the
		// parentheses must be passed in; here the selection becomes "cardid in(-10)".
		List<Card> card = returnAllCardByCardId(ContextManager.getContext(), "("+cardId+")");
		if(card == null  ||  card.size() == 0){
			// Columns and values pair by position. dateline and lastupdate both get the current
			// epoch milliseconds as text. targetId "0" is the value that containsSecretory,
			// updateSecretoryAvatar and the targetId<>'0' counts key on.
			cards.insert(
				new String[]{"userid" , "targetId" , "cardid" , "username" , "firstname" , "industry" , "company" , "position" , "email" , "website" , "photoRemotePath"  , "dateline" , "lastupdate" , "imageId" , "store"}, 
				new String[]{UserSharePreferences.getId() , "0" , cardId, "小秘书" , "小秘书" , "互联网" ,"示例企业" , "产品助理" , "feedback@secretary.example" , "www.secretary.example" , "http://img.secretary.example/secretary/sc1.jpg"  , new Date().getTime()+"" , new Date().getTime()+"" , "0", "true"}
				);
		}else{
			// Only the first returned row's owner is compared; a mismatch rewrites userid on every
			// row whose cardid is "-10" through the inherited column/value update.
			if(!UserSharePreferences.getId().equals(card.get(0).getUserID())){
				cards.update("userid" , UserSharePreferences.getId() ,   "cardid" , cardId);
			}
		}
	}

	/**
	 * Returns the new row id that ContentUris parses from the returned URI, or -1 if the insert or
	 * the id parse throws. The exception is only logged, so callers must check for -1 themselves.
	 */
	private static long insertCard(Context mContext, ContentValues values) {
		long rowId = -1;
		try {
			Uri uri = mContext.getContentResolver().insert(JwProvider.CARD_CONTENT_URI, values);
			rowId = ContentUris.parseId(uri);
		} catch (Exception e) {
			DebugLog.logd("insertCard", e.getMessage());
		}
		return rowId;
	}

	/** 
	 * 批量插入
	 */
	private static int insertCardBulk(Context mContext, ContentValues[] values) {
		// Hands the whole array to the provider's bulkInsert and returns the count the provider
		// reports.
		return mContext.getContentResolver().bulkInsert(JwProvider.CARD_CONTENT_URI, values);
	}

	/**
	 * Turns every row into a fully populated Card and closes the cursor. A null cursor gives
	 * Collections.emptyList(), which cannot be modified, so callers must not add to the returned
	 * list in that case.
	 */
	private static List<Card> selectCardsFromCursor(Cursor cur) {
		List<Card> resultList;
		if (null != cur) {
			resultList = new ArrayList<Card>(cur.getCount());

			// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs
			// and an empty ArrayList is returned.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Card card = new Card();
				Cursor2Card(card, cur);
				resultList.add(card);
				cur.moveToNext();
			}
			// The cursor is closed here, so callers of the select helpers never get an open cursor
			// back.
			cur.close();
		} else {
			resultList = Collections.emptyList();
		}
		return resultList;
	}

	/**
	 * Same traversal as selectCardsFromCursor, but each Card gets only the subset of columns that
	 * CursorIndexCard reads; selectCards uses it for index-sorted lists.
	 */
	private static List<Card> selectIndexCardsFromCursor(Cursor cur) {
		List<Card> resultList;
		if (null != cur) {
			resultList = new ArrayList<Card>(cur.getCount());

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Card card = new Card();
				CursorIndexCard(card, cur);
				resultList.add(card);
				cur.moveToNext();
			}
			cur.close();
		} else {
			resultList = Collections.emptyList();
		}
		return resultList;
	}
	
	/**
	 * Issues one update per card, outside any transaction, setting is_add to "1" and isnew to "0";
	 * an exception partway through leaves the earlier cards already updated.
	 */
	public void updateIsAdds(List<Card> cards){
		for (int i=0; i<cards.size(); i++) {
			Card card = cards.get(i);
			updateIsAdd(card,"1");
		}
		
	}
	
	/**
	 * Returns {groupid, groupname} from the first row that matches the card id and the current
	 * user; both entries are empty strings when no row matches.
	 */
	public static String[] getGroupIds(String cardid){
		Cursor cursor = new Cards().rawQuery(new String[]{"groupid", "groupname"},
				new String[]{"cardid", "userid"}, new String[]{cardid, UserSharePreferences.getId()}, "");
		String strGroupid = "";
		String strGroupName = "";
		if(cursor.moveToFirst()){
			strGroupid =  cursor.getString(cursor.getColumnIndex("groupid"));
			strGroupName =  cursor.getString(cursor.getColumnIndex("groupname"));
		}
		if (null != cursor){
			cursor.close();
		}
		return new String[]{strGroupid,strGroupName};
	}
	
	/**
	 * Matches on cardid alone, so every user's row with that id gets is_add set and isnew cleared
	 * to "0".
	 */
	public void updateIsAdd(Card card, String isAdd){
		update(new String[]{"is_add","isnew"}, new String[]{isAdd, "0"},
				"cardid", card.cardID);
	}
	/**
	 * Clears isnew to "0" for every row with the card's id. Many list queries require isnew='0',
	 * so this makes the card visible to them.
	 */
	public void updateIsNew(Card card){
		update(new String[]{"isnew"}, new String[]{"0"},
				"cardid", card.cardID);
	}
	/**
	 * Sets both source columns to "-1"; updateCardByCardID checks localSourceType against "-1"
	 * before it writes that column, so this value changes later full updates.
	 */
	public void updateLocalSourceType(Card card){
		update(new String[]{"localSourceType","sourceType"}, new String[]{"-1","-1"},
				"cardid", card.cardID);
	}
	
	//改变card的companyindex
	public void dealCompanyPinyin(){
		// Uses the shared Pinyin instance for every row, so the conversion setup is not repeated
		// in the loop.
		Pinyin mypinyin = Pinyin.getInstance();
		// Projection order fixes the column indexes read below: 0 is company and 1 is _id. The
		// companyindex condition is passed to SQLUtil as the "@NULL" argument.
		Cursor cursor = rawQuery(new String[]{"company","_id"},
				new String[]{"userid","companyindex"},new String[]{UserSharePreferences.getId(),"@NULL"},"");
		int nums = 0;
		while(cursor.moveToNext()){
			String company = cursor.getString(0);
			// The index is the lenient pinyin of the company, trimmed and lower-cased; an empty
			// result becomes "#", the same fallback that updateCardByCardID writes.
			String pingyinStr = mypinyin.getPinyinNotStrick(company).trim().toLowerCase();
			if(StringUtil.isEmpty(pingyinStr)){
				pingyinStr = "#";
			}
			// Each row is updated by its _id, one statement per row, while the query cursor is
			// still open.
			update("companyindex",pingyinStr,"_id",cursor.getString(1));
			// 每处理一批让出一次线程
			if(nums >= 100){
				// nums counts up from 0 and the yield runs when it has reached 100. Trace: rows 1
				// to 100 raise it to 100, row 101 yields and resets it to 0, so a yield follows
				// every 101st row.
				Thread.yield();
				nums = 0;
				continue;
			}
			nums++;
		}
		cursor.close();
	}
	
	/**
	 * Convenience overload that passes an empty offsetAndLimit, so no paging clause is added.
	 */
	private static List<Card> selectCardsFromArgs(Context mContext, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return selectCardsFromArgs(mContext, projection, selection, selectionArgs, sortOrder, "");
	}
	
	/**
	 * Queries through the static JwProvider.query, which accepts offsetAndLimit, and not through
	 * the content resolver; the context argument is not used on this path.
	 */
	private static List<Card> selectCardsFromArgs(Context mContext, String[] projection, String selection, String[] selectionArgs, String sortOrder,String offsetAndLimit) {
		Cursor cur = getQueryCursor(mContext, projection, selection, selectionArgs, sortOrder,offsetAndLimit);
		
		return selectCardsFromCursor(cur);
	}
	
	/**
	 * Unlike selectCardsFromArgs, this uses the content-resolver query and maps rows with the
	 * lighter CursorIndexCard.
	 */
	private static List<Card> selectCards(Context mContext, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cur = getQueryCursor(mContext, projection, selection, selectionArgs, sortOrder);

		return selectIndexCardsFromCursor(cur);
	}

	/**
	 * The six-argument form calls JwProvider.query directly so that a limit string can be passed;
	 * the five-argument form below goes through the content resolver.
	 */
	private static Cursor getQueryCursor(Context mContext, String[] projection, String selection, String[] selectionArgs, String sortOrder,String offsetAndLimit) {
		return JwProvider.query(JwProvider.CARD_CONTENT_URI, projection, selection, selectionArgs, sortOrder,offsetAndLimit);
	}
	
	/**
	 * May return null when the resolver cannot run the query; every caller in this class checks
	 * for null before it reads.
	 */
	private static Cursor getQueryCursor(Context mContext, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mContext.getContentResolver().query(JwProvider.CARD_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Returns column 0 of the first row as a string, or null when there is no cursor or no row.
	 * The count helpers turn that null into 0.
	 */
	private static String getSingleData(Context mContext, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String data = null;
		Cursor cursor = getQueryCursor(mContext, projection, selection, selectionArgs, sortOrder);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
			}
			cursor.close();
		}
		return data;
	}

	/**
	 * Lists the user's uploaded, recognised cards, leaving out own cards (cardtype 1),
	 * middleresult 1 or 2, and sync 4 or 64. These are the same filters getEndParams applies,
	 * except for its targetId check.
	 */
	public static List<Card> returnAllCard(Context mContext, String userID) {
		String sql = " userid = '" + userID
				+ "' and isupload='1' and issuccess='1' and middleresult<>1 and cardtype <>1 and middleresult<>'2' and sync!=4 and sync!=64";
		return selectCardsFromArgs(mContext, null, sql, null, null);
	}
	
	/**
	 * Same filter as returnAllCard, but for the preferences user, and it returns the open cursor;
	 * the caller must close it.
	 */
	public Cursor returnAllCardCursor(Context mContext) {
		String sql = " userid = '" + UserSharePreferences.getId()
				+ "' and isupload='1' and issuccess='1' and middleresult<>1 and cardtype <>1 and middleresult<>'2' and sync!=4 and sync!=64";
		return getQueryCursor(mContext, null, sql, null, null);
	}

	/**
	 * Counts the current user's cards other than own cards, rows with targetId '0' and sync 4.
	 * Returns 0 when the count row cannot be read, and the cursor is closed only on the success
	 * branch.
	 */
	public int getAllCardSize(){
		Cursor cursor = rawQuery("select count(*) as count from _pellezo_card where userid ='"+UserSharePreferences.getId()+"' and " +
		 "cardType != '1' and targetId != '0' and sync != 4");
		int count = 0;
		if (cursor.moveToFirst()) {
			count = StringUtil.parseInt(cursor.getString(cursor.getColumnIndex("count")));
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Doubles single quotes in indexName before splicing it into the literal, then matches
	 * nameindex by prefix; for example "o'b" becomes "o''b" inside like 'o''b%'.
	 */
	public static List<Card> returnAllCards(Context mContext, String userID, String indexName) {
		indexName = escapeSql(indexName);
		String sql = "userid='" + userID
				+ "' and issuccess='1'  and cardtype <> '1' and isnew='0' and sync!='4' and nameindex like '"
				+ indexName + "%'";
		// Orders by the Chinese name and then the English last name, so cards with equal nameindex
		// prefixes still sort in a stable way.
		String sortOrder = "userchname, enlastname";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Upsert keyed on cardid and the preferences user id. A missing row gets a full insert of
	 * card.getContentValues(); an existing row only has reqstatus and store rewritten through
	 * updateCard(Context, Card).
	 */
	public static void insertRightCard(Context mContext, Card card) {
		Cards ca = new Cards();
		Cursor cur = ca.rawQuery(new String[] { "userid" }, new String[] { "cardid", "userid" }, new String[]{card.cardID, UserSharePreferences.getId()} , "");
		if (!cur.moveToNext()) {
			insertCard(mContext, card);
		} else {
			updateCard(mContext, card);
		}
		cur.close();
	}

	/**
	 * Inserts every column that Card.getContentValues supplies and returns the new row id, or -1
	 * on failure.
	 */
	public static long insertCard(Context mContext, Card card) {
		ContentValues values = card.getContentValues();
		return insertCard(mContext, values);
	}

	/**
	 * Inserts through the inherited SQLUtil insert inside one transaction, bypassing the content
	 * resolver. It returns the size of the collection, not a count of rows the database confirmed.
	 */
	public static int insertCardBulk(Context mContext, Collection<Card> cards) {
		Cards ca = new Cards();
		ca.beginTransaction();
		for (Card card : cards) {
			ContentValues values = card.getContentValues();
			ca.insert(values);
		}
		ca.endTransaction();
		return cards.size();
	}

	/**
	 * 查不到时根据旧cardid到新cardid的映射再查一次
	 */
	public static Card returnCardByCardId(Context mContext, String userID, String cardID) {
		// Tries the given id first; only a miss falls back to the application's old-to-new id map.
		Card card = returnCardByCardId1(mContext, userID, cardID);
		if (card == null) {
			// Requires the context from ContextManager to be the JwApplication instance, otherwise
			// this cast throws ClassCastException.
			JwApplication mApplication = (JwApplication) ContextManager.getContext();
			String new_id = mApplication.getOld2NewCardIdsMap().get(cardID);
			// With a mapped id the result is that lookup, which can be null if the new id is also
			// missing. With no mapping an empty Card is returned, so null comes back only when a
			// mapping exists and fails.
			if(!StringUtil.isEmpty(new_id)){
				card = returnCardByCardId1(mContext, userID, new_id);
			}else{
				card = new Card();
			}
		}
		return card;
	}
	
	/**
	 * 不会根据oldidsmap的去最新的id
	 */
	public static Card returnCardByCardId1(Context mContext, String userID, String cardID) {
		Card card = null;
		String selection = String.format("userid='%s' and cardid='%s'", userID, cardID);
		Cursor cur = getQueryCursor(mContext, null, selection, null, null);
		if (null != cur) {
			if (cur.moveToFirst()) {
				card = new Card();
				Cursor2Card(card, cur);
			}
			cur.close();
		}
		return card;
	}

	/**
	 * Counts the user's rows with the given imageid, leaving out sync 4; both values are bound as
	 * selection arguments.
	 */
	public static int returnCardCountByImageID(Context mContext, String userId,
			String imageId) {
		String[] projection = { "count(*)" };
		String selection = "userid=? and imageid=? and sync<>'4'";
		String[] selectionArgs = { userId, imageId };
		String count = getSingleData(mContext, projection, selection,
				selectionArgs, null);
		// Integer.parseInt on the count text; a missing row gives 0.
		return count != null ? Integer.parseInt(count) : 0;

	}

	/**
	 * Returns uploaded cards whose recognition has not finished (issuccess '0'), newest dateline
	 * first, leaving out sync 4.
	 */
	public static List<Card> returnAllCarding(Context mContext, String userID,
			boolean isSecretryNeed) {
		String sql = "userid='" + userID + "' and issuccess='0' and isupload='1' and sync!='4'";
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Returns the stored local photo path of the card's row, or an empty string when there is no
	 * row, so callers never receive null.
	 */
	public static String returnLocalPhotoPath(Context mContext, Card card) {
		String[] projection = { "photoLocalPath" };
		String selection = " userid = '" + card.getUserID() + "' and cardid='"
				+ card.getCardID() + "' ";
		String path = getSingleData(mContext, projection, selection, null, null);
		if (path == null) {
			path = "";
		}
		return path;
	}
	
	/**
	 * The name argument is matched against userid. The method reads the remote photo path of that
	 * user's own card (cardtype 1) that has been recognised, and returns "" when there is none.
	 */
	public static String returnMyPhotoPath(Context mContext, String name) {
		String[] projection = { "photoRemotePath" };
		String sql = " userid = '" + name + "' and cardtype='1' and issuccess='1'";
		String path = getSingleData(mContext, projection, sql, null, null);
		if (path == null) {
			path = "";
		}
		return path;
	}

	/**
	 * Lists recognised cards that are not new and not own cards, sorted by nameindex alone.
	 */
	public static List<Card> returnAllCardOrderByIndex(Context mContext, String userID) {
		String sql = "userid='" + userID + "' and issuccess='1'  and cardtype<>'1' and sync!='4' and isnew='0' ";

		String sortOrder = "nameindex";

		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}
	
	/**
	 * Unlike the neighbouring list queries, this filters out sync 3 rather than sync 4, and it
	 * maps rows with CursorIndexCard through selectCards.
	 */
	public static List<Card> returnAllCardByIndex(Context mContext,
			String userID) {
		String sql = "userid='" + userID + "' and issuccess='1'  and cardtype<>'1' and sync!=3 and isnew='0' ";

		String sortOrder = "nameindex, userchname, enlastname";
		return selectCards(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Same filter as returnAllCardOrderByIndex, without any ordering.
	 */
	public static List<Card> returnAllGroupCard(Context mContext, String userID) {
		String sql = "userid='" + userID + "' and issuccess='1'  and cardtype<>'1' and sync!='4' and isnew='0' ";
		return selectCardsFromArgs(mContext, null, sql, null, null);
	}

	/**
	 * Returns cards with cardtype '0' and store 'true', the same store flag that the "-1" group
	 * branches use for the phone contact list; sorted like returnAllCardByIndex.
	 */
	public static List<Card> returnContactsCard(Context mContext, String userID) {
		String sql = "userid='" + userID
				+ "' and issuccess='1'  and cardtype='0' and store = 'true' and sync!=3 and isnew='0' ";

		String sortOrder = "nameindex, userchname, enlastname";
		return selectCards(mContext, null, sql, null, sortOrder);
	}
	
	/**
	 * Returns the user's cardtype '0' rows whose targetId is '-1', whatever their sync or
	 * recognition state.
	 */
	public static List<Card> returnCardNotJwUser(Context mContext, String userID) {
		String sql = "userid='" + userID + "' and targetId='-1' and cardtype='0' ";

		String sortOrder = "nameindex, userchname, enlastname";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * When isSecretryNeed is true, own cards (cardtype 1) are included as well; both branches sort
	 * newest dateline first and leave out sync 4.
	 */
	public static List<Card> returnAllCarded(Context mContext, String userID,
			boolean isSecretryNeed) {
		String sql;
		if (isSecretryNeed) {
			sql = "userid='" + userID + "' and issuccess='1'  and sync!='4'";
		} else {
			sql = "userid='" + userID + "' and issuccess='1'  and cardtype<>'1' and sync!='4'";
		}
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Returns recognised ordinary cards (cardtype '0') other than the given cardID, newest first.
	 */
	public static List<Card> returnCardsWithoutThis(Context mContext,
			String userID, String cardID) {
		String sql = "userid='" + userID + "' and issuccess='1'  and cardtype='0' and sync!='4' and cardid<> '"
				+ cardID + "'";
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Returns every row of the user with a non-zero sync, including sync 4 rows, which most other
	 * queries leave out.
	 */
	public static List<Card> returnUnSyncedCard(Context mContext, String userID) {
		String sql = "sync!='0' and userid ='" + userID + "'";
		return selectCardsFromArgs(mContext, null, sql, null, null);
	}

	/**
	 * Returns cards that are still processing but have an intermediate result (middleresult '1').
	 * When isSecretryNeed is false the list is limited to cardtype '0'.
	 */
	public static List<Card> returnAllCardingMiddle(Context mContext,
			String userID, boolean isSecretryNeed) {
		String sql;

		if (isSecretryNeed) {
			sql = "userid='" + userID + "' and issuccess='0' and middleresult='1' and isupload='1' and sync!='4'";
		} else {
			sql = "userid='" + userID
					+ "' and issuccess='0' and middleresult='1' and isupload='1' and cardtype='0' and sync!='4'";
		}

		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Counts uploaded cards still being recognised. Unlike returnAllCarding it does not leave out
	 * sync 4, and the sort order has no effect on a count.
	 */
	public static int returnAllCardingCount(Context mContext, String userID,
			boolean isSecretryNeed) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID + "' and issuccess='0' and isupload='1' ";

		String sortOrder = "dateline desc";
		String count = getSingleData(mContext, projection, selection, null,
				sortOrder);
		return count != null ? Integer.parseInt(count) : 0;
	}

	/**
	 * isupload '2' is the value updateErrorCard writes, so this lists cards whose upload failed,
	 * newest first.
	 */
	public static List<Card> returnFailCard(Context mContext, String userID,
			boolean isSecretryNeed) {
		String sql;
		String sortOrder = "dateline desc";
		if (isSecretryNeed) {
			sql = "userid='" + userID + "' and isupload='2' and sync!='4'";
		} else {
			sql = "userid='" + userID + "' and isupload='2' and cardtype='0'  and sync!='4'";
		}
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * issuccess '2' marks cards whose recognition failed. sort 0 orders by Chinese name ascending
	 * and any other value by newest dateline; the flag only decides whether the list is limited to
	 * cardtype '0'.
	 */
	public static List<Card> returnDisCard(Context mContext, int sort,
			String userID, boolean isSecretryNeed) {
		String sql;
		String sortOrder;
		if (sort == 0) {
			sortOrder = "userchname ASC";

			if (isSecretryNeed) {
				sql = "userid='" + userID + "' and issuccess='2' and sync!='4'";
			} else {
				sql = "userid='" + userID + "' and issuccess='2' and cardtype='0'  and sync!='4'";
			}
		} else {
			sortOrder = "dateline desc";
			if (isSecretryNeed) {
				sql = "userid='" + userID + "' and issuccess='2' and sync!='4'";
			} else {
				sql = "userid='" + userID + "' and issuccess='2' and cardtype='0'  and sync!='4'";
			}
		}
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Joins recognition failures (issuccess '2') and upload failures (isupload '2') in one list,
	 * newest first.
	 */
	public static List<Card> returnDealFailCard(Context mContext, String userID) {
		String sql = "userid='" + userID + "' and (issuccess='2' or isupload='2') and sync!='4'";
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}
	
	/**
	 * Counts the same rows returnDealFailCard lists.
	 */
	public static int returnDealFailCardCount(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID + "' and (issuccess='2' or isupload='2') and sync!='4'";
		String sortOrder = "dateline desc";
		String count = getSingleData(mContext, projection, selection, null,
				sortOrder);
		int intCount = count != null ? Integer.parseInt(count) : 0;
		return intCount;
	}

	/**
	 * The LIKE pattern needs a comma right before the term, so "'%,sales%'" matches only where
	 * "sales" follows a comma in position or positonPY.
	 */
	public static List<Card> searchCardsByPosition(Context mContext, int sort,
			String userID, String indexName, String groupName) {
		indexName = escapeSql(indexName);
		String sql;
		String sortOrder;

		if (sort == 0) {
			// groupName "0" means no group filter; any other value must equal the whole groupid
			// column, not one entry of a comma list.
			if (groupName.equals("0")) {
				sql = "(position like '%," + indexName + "%' or positonPY like '%," + indexName
						+ "%') and userid='" + userID + "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";

			} else {
				sql = "(position like '%," + indexName + "%' or positonPY like '%," + indexName
						+ "%') and userid='" + userID + "' and groupid='" + groupName
						+ "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";
			}
		} else {
			if (groupName.equals("0")) {
				sql = "(position like '%," + indexName + "%' or positonPY like '%," + indexName
						+ "%') and userid='" + userID + "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			} else {
				sql = "(position like '%," + indexName + "%' or positonPY like '%," + indexName
						+ "%') and userid='" + userID + "' and groupid='" + groupName
						+ "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			}
		}
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Same structure as searchCardsByPosition, applied to company and chcompany, each needing a
	 * comma before the term.
	 */
	public static List<Card> searchCardsByCompany(Context mContext, int sort,
			String userID, String indexName, String groupName) {
		indexName = escapeSql(indexName);
		String sql;
		String sortOrder;
		if (sort == 0) {
			if (groupName.equals("0")) {
				sql = "( company like '%," + indexName + "%' or chcompany like '%," + indexName
						+ "%' ) and userid='" + userID + "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";
			} else {
				sql = "( company like '%," + indexName + "%' or chcompany like '%," + indexName
						+ "%' ) and userid='" + userID + "' and groupid='" + groupName
						+ "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";
			}
		} else {
			if (groupName.equals("0")) {
				sql = "( company like '%," + indexName + "%' or chcompany like '%," + indexName
						+ "%' ) and userid='" + userID + "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			} else {
				sql = "( company like '%," + indexName + "%' or chcompany like '%," + indexName
						+ "%' ) and userid='" + userID + "' and groupid='" + groupName
						+ "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			}
		}
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	public static List<Card> searchCardsByName(Context mContext, int sort,
			String userID, String indexName, String groupName) {
		String sql;
		String sortOrder;

		// A single ASCII letter is matched only against userchname after a comma, e.g. "w" gives
		// userchname like '%,w%'. It skips escaping because a letter cannot contain a quote.
		if (indexName.length() == 1 && indexName.matches("[A-Za-z]")) {
			sql = "userchname like '%," + indexName + "%'";
		} else {
			// Longer terms are escaped and matched against userchname after a comma, or anywhere
			// in username.
			indexName = escapeSql(indexName);
			sql = "(userchname like '%," + indexName
					+ "%' or username like '%" + indexName + "%')";
		}

		// The user, group and own-card filters are appended to whichever name clause was chosen
		// above; sort 0 orders by name, position pinyin and company, any other value by newest
		// dateline.
		if (sort == 0) {
			if (groupName.equals("0")) {
				sql += " and userid='" + userID + "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";
			} else {
				sql += " and userid='" + userID + "' and groupid='" + groupName
						+ "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";
			}
		} else {
			if (groupName.equals("0")) {
				sql += " and userid='" + userID + "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			} else {
				sql += " and userid='" + userID + "' and groupid='" + groupName
						+ "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			}
		}

		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}
	
	/**
	 * 返回可以搜索到的cursor，传给adapter
	 * 
	 * @param filter 如果filter为null，表示不过滤
	 */
	public static Cursor searchCardCursor(Context mContext, String userId,
			String query, ICardFilter filter) {
		Cursor cursor = null;
		if (TextUtils.isEmpty(query)) {
			return cursor;
		}
		// Lower-casing uses Locale.US so the result does not depend on the device locale; the
		// spaces are then removed.
		query = query.toLowerCase(Locale.US);
		query = query.replaceAll(" ", "");
		// With a filter, its SQL is placed first and joined with " and "; with a null filter the
		// selection starts directly with the user clause.
		String sql = filter == null ? "" : filter.toSql() + " and ";
		sql += " userid=? and cardtype<>'1' and middleresult!=1 and sync!=?";

		// Queries shorter than four characters after normalisation leave out rows of type 1 and 2;
		// for example "a b" becomes "ab" (length 2) and gets this extra condition.
		if(query != null && query.length() < 4){
			sql += " and type<>1 and type<>2 ";
		}

		// The two placeholders bind to the user id and to "4", the excluded sync value.
		String[] selectionArgs = new String[] { userId, "4" };

		// 闭合provider拼出的括号并按cardid分组
		sql += ") group by (cardid ";

		// Rows are grouped by cardid, so min(type) ranks each card by its best-ranked matching
		// type before nameindex breaks ties.
		String sortOrder = "min(type),nameindex";
		
		// The normalised text travels as the "query" URI parameter; the provider behind
		// CARD_SEARCH_URI reads it from there.
		Uri uri = JwProvider.CARD_SEARCH_URI
				.buildUpon()
				.appendQueryParameter("query", query).build();
		cursor = mContext.getContentResolver().query(uri, null, sql,
				selectionArgs, sortOrder);

		return cursor;
	}
	
	/**
	 * The checker's SQL is prepended with no connector, so checker.toSql() must end with its own
	 * "and". This form has no empty-query check, no short-query type filter and no middleresult
	 * filter.
	 */
	public static Cursor searchCardCursor(Context mContext, String userId,
			String query, CardCheckerFactory.ICardChecker checker) {
		Cursor cursor = null;

		String sql = checker == null ? "" : checker.toSql();
		sql += " userid=? and cardtype<>'1' and sync!=?";
		String[] selectionArgs = new String[] { userId, "4" };

		// Same closing fragment as the filter overload, needed for the grouped search query to
		// parse.
		sql += ") group by (cardid ";

		String sortOrder = "min(type),nameindex";

		Uri uri = JwProvider.CARD_SEARCH_URI
				.buildUpon()
				.appendQueryParameter("query", query).build();
		cursor = mContext.getContentResolver().query(uri, null, sql,
				selectionArgs, sortOrder);

		return cursor;
	}

	/**
	 * Substring search across name, company, mobile and position columns, with no comma anchoring.
	 * The sort-0 branches also search mobile; the date-sorted branches do not.
	 */
	public static List<Card> returnCard(Context mContext, int sort,
			String userID, String indexName, String groupName) {
		indexName = escapeSql(indexName);
		String sql;
		String sortOrder;
		if (sort == 0) {
			if (groupName.equals("0")) {
				sql = "(username like '%" + indexName + "%' or company like '%" + indexName
						+ "%' or userchname like '%" + indexName + "%' or chcompany like '%" + indexName
						+ "%' or mobile like '%" + indexName + "%' or position like '%" + indexName
						+ "%' or positonPY like '%" + indexName + "%') and userid='" + userID
						+ "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";

			} else {
				sql = "(username like '%" + indexName + "%' or company like '%" + indexName
						+ "%' or userchname like '%" + indexName + "%' or chcompany like '%" + indexName
						+ "%' or mobile like '%" + indexName + "%' or position like '%" + indexName
						+ "%' or positonPY like '%" + indexName + "%') and userid='" + userID
						+ "' and groupid='" + groupName + "' and cardtype<>'1'";
				sortOrder = "userchname ASC ,positonPY ASC,chcompany ASC";
			}
		} else {
			if (groupName.equals("0")) {
				sql = "(username like '%" + indexName + "%' or company like '%" + indexName
						+ "%' or userchname like '%" + indexName + "%' or chcompany like '%" + indexName
						+ "%' or position like '%" + indexName + "%' or positonPY like '%" + indexName
						+ "%') and userid='" + userID + "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			} else {
				sql = "(username like '%" + indexName + "%' or company like '%" + indexName
						+ "%' or userchname like '%" + indexName + "%' or chcompany like '%" + indexName
						+ "%' or position like '%" + indexName + "%' or positonPY like '%" + indexName
						+ "%') and userid='" + userID + "' and groupid='" + groupName
						+ "' and cardtype<>'1'";
				sortOrder = "dateline desc";
			}
		}
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Searches only cards whose groupid compares at or below '1', which covers the '0' and '1'
	 * values the group counts treat as ungrouped. Chinese name and company must contain the term
	 * right after a comma.
	 */
	public static List<Card> returnNoGroupCard(Context mContext, int sort,
			String userID, String indexName) {
		indexName = escapeSql(indexName);
		String sql;
		String sortOrder;
		if (sort == 0) {
			sql = "(username like '%" + indexName + "%' or company like '%" + indexName
					+ "%' or userchname like '%," + indexName + "%' or chcompany like '%," + indexName
					+ "%' or mobile like '%" + indexName + "%'or position like '%" + indexName
					+ "%' or positonPY like '%" + indexName + "%') and cardtype<>1 and userid='"
					+ userID + "'and groupid<='1'";
			sortOrder = "userchname ASC";
		} else {
			sql = "(username like '%" + indexName + "%' or company like '%" + indexName
					+ "%' or userchname like '%," + indexName + "%' or chcompany like '%," + indexName
					+ "%' or mobile like '%" + indexName + "%'or position like '%" + indexName
					+ "%' or positonPY like '%" + indexName + "%') and cardtype<>1 and userid='"
					+ userID + "'and groupid<='1'";
			sortOrder = "dateline desc";
		}
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Returns the user's recognised own cards (cardtype '1') as a list, unsorted.
	 */
	public static List<Card> returnMyCardInAll(Context mContext, String userID) {
		String sql = "userid='" + userID + "' and cardtype='1' and issuccess='1'";
		return selectCardsFromArgs(mContext, null, sql, null, null);
	}

	/**
	 * Returns an empty Card rather than null when the user has no recognised own card, so callers
	 * test its fields, not the reference.
	 */
	public static Card returnMyCard(Context mContext, String userID) {
		String sql = "userid='" + userID + "' and cardtype='1' and issuccess='1'";

		Cursor cur = getQueryCursor(mContext, null, sql, null, null);
		Card card = new Card();
		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
			}
			cur.close();
		}
		return card;
	}
	
	/**
	 * Raw query via SQLUtil for the current user's own card without the issuccess filter; it also
	 * returns an empty Card when no row exists.
	 */
	public Card getMyCard(){
		Card card = null;
		String sql = "select * from _pellezo_card where cardtype='1' and userid ='"+UserSharePreferences.getId()+"'";
		Cursor cur = rawQuery(sql);
		card = new Card();
		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
			}
			cur.close();
		}
		return card;
	}

	/**
	 * Lists the user's own cards with the given imageid, whatever their recognition state.
	 */
	public static List<Card> returnMyCardByImageId(Context mContext,
			String userID, String imageId) {
		String sql = "userid='" + userID + "' and cardtype ='1' and imageid='" + imageId + "'";
		return selectCardsFromArgs(mContext, null, sql, null, null);
	}

	public static int returnCardCountByGroupId(Context mContext, String userID,
			String groupName) {
		String[] projection = { "count(*)" };
		String sql;
		String[] args;
		// "0" and "1" both mean ungrouped and count rows whose groupid is either value.
		if (groupName.equals("0") || groupName.equals("1")) {
			sql = "userid=? and cardtype<>1 and sync<>'4' and groupid in ('0','1')";
			args = new String[] { userID };
		} else if (groupName.equals("-1")) { // 通讯录
			sql = "userid=? and cardtype<>1 and store = 'true' and issuccess='1' and sync<>'4'";
			args = new String[] { userID };
		} else if (groupName.equals("-2")) {
			// "-2" selects cards with privacy '1' instead of a real group id.
			sql = "userid=? and cardtype<>1 and privacy = '1' and issuccess='1' and sync<>'4'";
			args = new String[] { userID };
		} else {
			// Membership test on the comma list: groupid "3,12" becomes ",3,12,", which matches
			// "%,12,%" but not "%,2,%", so ids that share digits don't collide.
			sql = "userid=? and cardtype<>1 and ','||groupid||',' like ? and issuccess='1' and sync<>'4'";
			args = new String[] { userID, "%," + groupName + ",%" };
		}
		String count = getSingleData(mContext, projection, sql, args, null);
		return count != null ? Integer.parseInt(count) : 0;
	}

	/**
	 * Same group cases as returnCardCountByGroupId, but the ungrouped branch also needs targetId
	 * <> 0 and, unlike the others, does not require issuccess '1'.
	 */
	public static List<Card> returnAllCardByGroupId(Context mContext,
			String userID, String groupId) {
		String sql;
		String[] args;
		String sortOrder = "dateline desc";
		if (groupId.equals("0") || groupId.equals("1")) {
			sql = "userid=? and cardtype<>1 and sync<>'4' and groupid in ('0','1') and targetId <> 0";
			args = new String[] { userID };
		} else if (groupId.equals("-1")) { // 通讯录
			sql = "userid=? and cardtype<>1 and store = 'true' and issuccess='1' and sync<>'4'";
			args = new String[] { userID };
		} else if (groupId.equals("-2")) {
			sql = "userid=? and cardtype<>1 and privacy = '1' and issuccess='1' and sync<>'4'";
			args = new String[] { userID };
		} else {
			sql = "userid=? and cardtype<>1 and ','||groupid||',' like ? and issuccess='1' and sync<>'4'";
			args = new String[] { userID, "%," + groupId + ",%" };
		}
		return selectCardsFromArgs(mContext, null, sql, args, sortOrder);
	}
	
	/**
	 * The groupId argument is matched against the groupname list: "0" returns every non-own card,
	 * "-1" and "-2" are the contact and privacy cases, and any other value is treated as a group
	 * name.
	 */
	public static List<Card> returnAllCardByGroupName(Context mContext,
			String userID, String groupId) {

		String sql;
		String[] args;
		String sortOrder = "dateline desc";
		if (groupId.equals("0")) {
			sql = "userid=? and cardtype<>1 and sync<>'4'";
			args = new String[] { userID };
		} else if (groupId.equals("-1")) { // 通讯录
			sql = "userid=? and cardtype<>1 and store = 'true' and issuccess='1' and sync<>'4'";
			args = new String[] { userID };
		} else if (groupId.equals("-2")) {
			sql = "userid=? and cardtype<>1 and privacy = '1' and issuccess='1' and sync<>'4'";
			args = new String[] { userID };
		} else {
			sql = "userid=? and cardtype<>1 and ','||groupname||',' like ? and issuccess='1' and sync<>'4'";
			args = new String[] { userID, "%," + groupId + ",%" };
		}
		return selectCardsFromArgs(mContext, null, sql, args, sortOrder);
	}

	/**
	 * Returns recognised non-own cards with groupid at or below '1', newest first; the sort
	 * argument does not change the order.
	 */
	public static List<Card> returnAllCardNoGroup(Context mContext, int sort,
			String userID) {
		String sql = "userid='" + userID + "' and groupid<='1' and issuccess='1' and cardtype<>1";
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Inverse of the comma-list membership test, so it keeps cards whose groupid list does not
	 * contain groupId as a whole entry.
	 */
	public static List<Card> returnAllCardNotInGroup(Context mContext,
			int sort, String userID, String groupId) {
		String sql = "userid=? and ','||groupid||',' not like ? and issuccess='1' and cardtype<>1";
		String[] args = new String[] { userID, "%," + groupId + ",%" };
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, args, sortOrder);
	}

	/**
	 * isupload '0' and '4' are the states that updateReCard and updateWaitingCard move cards
	 * between, so this lists cards queued or waiting to upload.
	 */
	public static List<Card> returnUpingCard(Context mContext, String userID,
			boolean isSecretryNeed) {
		String sql = "userid='" + userID + "'  and sync!='4' and (isupload='0' or isupload='4')";
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Only cards still queued with isupload '0', leaving out the waiting '4' state.
	 */
	public static List<Card> returnUnUploadCard(Context mContext, String userID) {
		String sql = "userid='" + userID + "'  and sync!='4' and isupload='0'";
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Waiting cards (isupload '4'); the flag limits the list to cardtype '0' when false.
	 */
	public static List<Card> returnWaitingCard(Context mContext, String userID,
			boolean isSecretryNeed) {
		String sql;
		String sortOrder = "dateline desc";
		if (isSecretryNeed) {
			sql = "userid='" + userID + "' and isupload='4' and sync!='4'";
		} else {
			sql = " userid='" + userID + "' and isupload='4' and cardtype = '0'  and sync!='4'";
		}
		return selectCardsFromArgs(mContext, null, sql, null, sortOrder);
	}

	/**
	 * Counts both upload states for the user, including sync 4 rows, which returnUpingCard leaves
	 * out.
	 */
	public static int returnUpingCardCount(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String sql = "userid='" + userID + "' and (isupload='0' or isupload='4')";
		String sortOrder = "dateline desc";
		String count = getSingleData(mContext, projection, sql, null, sortOrder);
		return count != null ? Integer.parseInt(count) : 0;
	}

	/**
	 * Search limited to cards outside groupid. sort 0 orders by username ascending, anything else
	 * by newest dateline.
	 */
	public static List<Card> returnCardsNotInGroupBySearch(Context mContext,
			int sort, String userID, String groupid, String indexName) {
		indexName = escapeSql(indexName);
		String sql;
		String sortOrder;

		sql = "(username like '%" + indexName + "%' or company like '%" + indexName
				+ "%' or userchname like '%," + indexName + "%' or chcompany like '%," + indexName
				+ "%' or mobile like '%" + indexName + "%'or position like '%" + indexName
				+ "%' or positonPY like '%" + indexName + "%') and cardtype<>1 and userid=?"
				+ " and ','||groupid||',' not like ?";
		String[] args = new String[] { userID, "%," + groupid + ",%" };

		sortOrder = sort == 0 ? "username ASC" : "dateline desc";

		return selectCardsFromArgs(mContext, null, sql, args, sortOrder);
	}

	/**
	 * Moves the card to groupid "1", one of the two values the ungrouped branches of the group
	 * queries accept; groupname is not changed.
	 */
	public static int updateCardFlag(Context mContext, String userID, String cardID) {
		String selection = "userid='" + userID + "' and cardid='" + cardID + "'";
		ContentValues values = new ContentValues();
		values.put("groupid", "1");
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Matches by the old image id for any user and marks the row uploaded. imageid and cardid both
	 * become the new imageID, so the card id now equals the image id.
	 */
	public static int updateCard(Context mContext, String imageID01,
			String imageID, String dateline) {
		String selection = "imageid='" + imageID01 + "'";
		ContentValues values = new ContentValues();
		values.put("isupload", "1");
		values.put("imageid", imageID);
		values.put("cardid", imageID);
		values.put("dateline", dateline);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Setting isnew to '1' hides the card from the list queries that require isnew='0'.
	 */
	public static int updateDuplicateCard(Context mContext, Card card) {
		String selection = "userid='" + card.userID + "' and cardid='" + card.cardID + "'";
		ContentValues values = new ContentValues();
		values.put("isnew", "1");
		return updateCard(mContext, values, selection, null);

	}

	/**
	 * Marks uploads of this image as failed (isupload '2') so returnFailCard and
	 * returnDealFailCard pick them up; it matches by imageid for any user.
	 */
	public static int updateErrorCard(Context mContext, String imageID,
			String dateline) {
		String selection = "imageid='" + imageID + "'";
		ContentValues values = new ContentValues();
		values.put("isupload", "2");
		values.put("dateline", dateline);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Moves all of the user's waiting uploads (isupload '4') back to queued '0'.
	 */
	public static int updateWaitingCard(Context mContext, String userID) {
		String selection = "isupload = '4' and userid='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("isupload", "0");
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Counts the same waiting rows that updateWaitingCard would requeue.
	 */
	public static int queryWaitingCard(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String selection = "isupload = '4' and userid='" + userID + "'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}

	/**
	 * Requeues the row for this image with isupload '0' so the upload can be retried.
	 */
	public static int updateReCard(Context mContext, String imageID) {
		String selection = "imageid='" + imageID + "'";
		ContentValues values = new ContentValues();
		values.put("isupload", "0");
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Overwrites groupid and groupname as given. With isNecessary, it reads the current row and
	 * lets Card.doGroupChange produce the new sync value. A missing row yields an empty Card from
	 * queryCardByCardid, and doGroupChange runs on that.
	 */
	public static int updateCardGroup(Context mContext, String groupId,
			String cardId, String userID, String groupName, boolean isNecessary) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("groupname", groupName);
		// 需要时同时修改同步标识
		if (isNecessary) {
			Card card = queryCardByCardid(mContext, userID, cardId);
			card.doGroupChange();
			values.put("sync", card.getSync());
		}
		return updateCard(mContext, values, selection, null);
	}
	
	/**
	 * Returns the stored groupid list, or an empty string when the card row is missing.
	 */
	public static String returnCardGroup(Context mContext, Card card) {
		String[] projection = { "groupid" };
		String selection = "userid='" + card.getUserID() + "' and cardid='" + card.getCardID() + "'";
		String groupid = getSingleData(mContext, projection, selection, null, null);
		if (groupid == null) {
			groupid = "";
		}
		return groupid;
	}

	/**
	 * Same body as updateCardGroup; both write the given group id and name and optionally the new
	 * sync value.
	 */
	public static int updateCard2DefGroup(Context mContext, String groupId,
			String cardId, String userID, String groupName, boolean isNecessary) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("groupname", groupName);
		if (isNecessary) {
			Card card = queryCardByCardid(mContext, userID, cardId);
			card.doGroupChange();
			values.put("sync", card.getSync());
		}
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Writes sync and isnew together as given, without reading the current values.
	 */
	public static int updateCardNewState(Context mContext, String cardId,
			String userID, String sync, String ishasNew) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("sync", sync);
		values.put("isnew", ishasNew);

		return updateCard(mContext, values, selection, null);
	}

	public static int updateCardHasNewState(Context mContext, String cardId,
			String userID, String sync, String ishasNew) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();

		// An empty sync leaves the stored sync unchanged, while hasnews is always written.
		if (!TextUtils.isEmpty(sync)) {
			values.put("sync", sync);
		}

		values.put("hasnews", ishasNew);

		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Sets the per-card news flag and count for one card of the user.
	 */
	public static int updateCardNews(Context mContext,String userId,
			String cardId, int isHasNewNews, int newsCount) {
		String selection = "cardid='" + cardId + "' and userid ='" + userId + "'";
		ContentValues values = new ContentValues();
		values.put("hasNewNews", isHasNewNews);
		values.put("newsCount", newsCount);
		return updateCard(mContext, values, selection, null);
	}
	
	public static int updateMyCardNews(Context mContext,String userid,
			 int isHasNewNews) {
		// Matches the row where targetId and userid are both the given id, which selects the
		// user's card pointing at themselves.
		String selection = "targetId='" + userid + "' and userid ='" + userid + "'";
		ContentValues values = new ContentValues();
		values.put("hasNewNews", isHasNewNews);
		return updateCard(mContext, values, selection, null);
	}
	
	/**
	 * Combines updateCardHasNewState and updateCardNews in one statement; sync is again skipped
	 * when empty.
	 */
	public static int updateCardNewsMessage(Context mContext, String cardId,
			String userID, String sync, String ishasNew, int isHasNewNews, int newsCount) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(sync)) {
			values.put("sync", sync);
		}
		values.put("hasnews", ishasNew);
		values.put("hasNewNews", isHasNewNews);
		values.put("newsCount", newsCount);
		return updateCard(mContext, values, selection, null);
	}
	
	/**
	 * Resets sync and isnew to "0" on every card of the user in one update, which also drops any
	 * pending sync marks.
	 */
	public static int updateCardRead(Context mContext,String userID) {
		String selection = " userid =?";
		String[] selectionArgs = { userID };
		ContentValues values = new ContentValues();
		values.put("sync", "0");
		values.put("isnew", "0");
		return updateCard(mContext, values, selection, selectionArgs);
	}

	public static int updateCardCollect(Context mContext, String cardId,
			String userID, String collectnum) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("collected", collectnum);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * 更新人脉数，被人脉数
	 */
	public static int updateCardCount(Context mContext, String cardId,
			String userID, String[] collectnum) {
		// collectnum must have at least three entries: index 0 goes to collected, 1 to
		// contactcount and 2 to besavedcount; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("collected", collectnum[0]);
		values.put("contactcount", collectnum[1]);
		values.put("besavedcount", collectnum[2]);
		return updateCard(mContext, values, selection, null);
	}

	public static int updateTargetId(Context mContext, String cardId,
			String userID, String TargetId) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		// SQLite matches column names case-insensitively, so the "TargetId" key updates the
		// targetId column.
		values.put("TargetId", TargetId);
		return updateCard(mContext, values, selection, null);
	}

	public static int updateCardSignature(Context mContext, String cardId,
			String userID, String signature) {
		String selection = "cardid='" + cardId + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("signature", signature);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Matched by targetId rather than cardid, so every card of the user that points at that target
	 * gets the new store and reqstatus.
	 */
	public static int updateCardStore(Context mContext, String userID,
			String targetID, String newValue, String newreq) {
		String selection = "targetId='" + targetID + "' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("store", newValue);
		values.put("reqstatus", newreq);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Never returns null (when the cursor is available): a missing row yields an empty Card
	 * because isEmpty is passed as false.
	 */
	public static Card queryCardByCardid(Context mContext, String userid,
			String cardid) {
		return queryCardByCardid(mContext, userid, cardid, "", false);
	}

	/**
	 * @param isEmpty 为true时查不到返回null，否则返回空Card
	 */
	public static Card queryCardByCardid(Context mContext, String userid,
			String cardid,String localCardId, boolean isEmpty) {
		// Without a localCardId only cardid is matched; with one, a row is found by either cardid
		// or localcardid, so a card can still be found after a server id replaced its local id.
		String format = "select * from _pellezo_card where userid='%s' and cardid='%s'";
		String sqls = String.format(format, userid, cardid);
		if(!StringUtil.isEmpty(localCardId)){
			format = "select * from _pellezo_card where userid='%s' and (cardid='%s' or localcardid='%s')";
			sqls = String.format(format, userid, cardid,localCardId);
		}
		Cursor cur = new Cards().rawQuery(sqls);
		Card card = null;
		if (null != cur) {
			if (cur.moveToFirst()) {
				card = new Card();
				Cursor2Card(card, cur);
			} else {
				// With isEmpty true a miss returns null, otherwise an empty Card; a null cursor
				// returns null in both cases.
				if (!isEmpty) {
					card = new Card();
				}
			}
			cur.close();
		}
		return card;
	}
	
	/**
	 * Returns the first card of the user with that targetId, or an empty Card when none exists.
	 */
	public static Card queryCardByTargetId(Context mContext, String userid,
			String targetId) {
		String sqls;

		sqls = String.format("userid='%s' and targetId='%s'", userid, targetId);
		Cursor cur = getQueryCursor(mContext, null, sqls, null, null);
		Card card = new Card();

		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
			}

			cur.close();
		}

		return card;
	}


	/**
	 * Same pattern as queryCardByTargetId, keyed on imageid; an empty Card signals a miss.
	 */
	public static Card queryCardByImageid(Context mContext, String userid,
			String imageid) {
		String sqls;

		sqls = String.format("userid='%s' and imageid='%s'", userid, imageid);
		Cursor cur = getQueryCursor(mContext, null, sqls, null, null);
		Card card = new Card();

		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
			}
			cur.close();
		}

		return card;
	}
	
	/**
	 * Takes the group id and name out of the card's comma lists, asks doGroupChange for the new
	 * sync value, writes all three columns and mirrors the new lists onto the passed Card. The row
	 * is matched by the card's own user id.
	 */
	public static int removeCardFromAGroup(Context mContext,String userId, Card card, String groupId , String groupname ){
		GroupActionProxy proxy_group = new GroupActionProxy(card.getGroupID() , 1);
		GroupActionProxy proxy_groupname = new GroupActionProxy(card.getGroupName() , 2);
		proxy_group.removeGroup(groupId);
		proxy_groupname.removeGroup(groupname);
		String whereClause = String.format("cardid='%s' and userid='%s'",
				card.getCardID(), card.getUserID());
		ContentValues values = new ContentValues();
		values.put("groupid", proxy_group.toString());
		values.put("groupname", proxy_groupname.toString());
		// doGroupChange has to run before getSync is read so that the stored sync reflects the
		// group change.
		card.doGroupChange();
		values.put("sync", card.getSync());
		card.setGroupID(proxy_group.toString());
		card.setGroupName(proxy_groupname.toString());
		return updateCard(mContext, values, whereClause, null);
	}

	/**
	 * Loads the cards in group id through returnAllCardByGroupId, lowers that group's count by the
	 * number loaded, then removes the id and the name at the same list position from each card.
	 * Returns the same list with the cards changed in place.
	 */
	public static List<Card> updateCardsAfterDeleteGroup(Context mContext,
			String userId, String id, String name) {
		List<Card> cards = returnAllCardByGroupId(mContext, userId, id);
		Groups.addGroupNum(mContext, id, -cards.size());
		List<Card> result = cards;
		List<String> groupIds ;
		List<String> groupNames ;
		
		// One timestamp is shared by every CardController.updateCard call, so all the changed
		// cards carry the same update time.
		long updateTime = System.currentTimeMillis();
		
		for (Card card : cards) {
			groupIds = (List) Arrays.array(card.getGroupID());
			groupNames = (List) Arrays.array(card.getGroupName());
			for (int i = 0; i < groupIds.size(); i++) {
				String array_id = groupIds.get(i);
				if(array_id.equals(id)){
					// Names are removed by the index of the matching id, so the two lists must
					// stay aligned; the bounds check covers a names list shorter than the ids
					// list.
					if(i<groupNames.size()){
						groupNames.remove(i);
					}
					groupIds.remove(i);
				}
			}
			card.setGroupID(StringUtil.getArraySeparate(",", groupIds));
			card.setGroupName(StringUtil.getArraySeparate(",", groupNames));
			
			// An emptied id list falls back to "1", a value the ungrouped queries accept; an
			// emptied name list falls back to the default group name literal.
			if(groupIds.size() == 0){
				card.setGroupID("1");
			}
			if(groupNames.size() == 0){
				card.setGroupName("未分组");
			}
			
			new CardController(mContext).updateCard(card, updateTime,false);
		}
		return result;
	}

	/**
	 * Passes -1 as updateTime, which skips the CardController update so the change stays local.
	 */
	public static int updateCardsAfterEditGroup(Context mContext,
			String userId, String id, String name, String newId, String newName) {
		return updateCardsAfterEditGroup(mContext, userId, id, name,
				newId, newName, -1);
	}
	
	/**
	 * @param updateTime
	 *            如果updateTime != -1将会与服务器同步更新
	 */
	public static int updateCardsAfterEditGroup(Context mContext,
			String userId, String id, String name, String newId, String newName,
			long updateTime) {
		// Finds the cards by the old group name, then in each one replaces the old id and name
		// with the new ones through GroupActionProxy.
		List<Card> cards = returnAllCardByGroupName(mContext, userId, name);
		Iterator<Card> itr = cards.iterator();
		while (itr.hasNext()) {
			Card card = itr.next();
			GroupActionProxy proxy_id = new GroupActionProxy(card.getGroupID() , 1 );
			GroupActionProxy proxy_name = new GroupActionProxy(card.getGroupName() , 2);
			proxy_id.removeGroup(id);
			proxy_name.removeGroup(name);
			proxy_id.addGroup(newId);
			proxy_name.addGroup(newName);
			card.setGroupID(proxy_id.toString());
			card.setGroupName(proxy_name.toString());
			// When updateTime is not -1 each card is also sent through CardController.updateCard;
			// the local row is written by updateACard either way.
			if (updateTime != -1) {
				new CardController(mContext).updateCard(card, updateTime, false);
			}
			updateACard(mContext,card);
			
		}
		// A single GUI-update event is posted after all the cards are written. The method always
		// returns 0, whatever it changed.
		EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
		return 0;
	}

	/**
	 * Writes every column from Card.getContentValues to the row that matches the card's id and
	 * user.
	 */
	public static int updateACard(Context mContext, Card card){
		String selection = "cardid='" + card.getCardID() + "' and userid ='" + card.getUserID() + "'";
		ContentValues contentValues = card.getContentValues();
		return updateCard(mContext, contentValues, selection, null);
	}

	/**
	 * Moves tourist rows to the signed-in user and marks them new, except rows with middleresult
	 * '2' (handled by updateTouristInitCard) and the targetId '0' row.
	 */
	public static int updateTouristCard(Context mContext, String touristsID, String userID) {
		String selection = "userid='" + touristsID + "' and middleresult <> '2' and targetId <> '0'";
		ContentValues values = new ContentValues();
		values.put("userid", userID);
		values.put("isnew", "1");
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Moves the tourist's middleresult '2' rows to the user without setting isnew, so they keep
	 * their current visibility.
	 */
	public static int updateTouristInitCard(Context mContext,
			String touristsID, String userID) {
		String selection = "userid='" + touristsID + "' and middleresult = '2'";
		ContentValues values = new ContentValues();
		values.put("userid", userID);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Moves every remaining row of the tourist to the new user, whatever their state.
	 */
	public static int updateOfflineTouristCard(Context mContext,
			String touristsID, String newUserID) {
		String selection = "userid='" + touristsID + "'";
		ContentValues values = new ContentValues();
		values.put("userid", newUserID);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Renames the tourist's targetId '0' row to the card id that Card.getSecretoryCarid derives
	 * for the new user. It matches rows still under touristsID, so it must run before
	 * updateOfflineTouristCard moves them, or it matches nothing.
	 */
	public static int updateTouristSecretaryCard(Context mContext,
			String touristsID, String newUserID) {
		String selection = "userid='" + touristsID + "' and targetId = '0'";
		ContentValues values = new ContentValues();
		values.put("cardid", Card.getSecretoryCarid(newUserID));
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * 通过cardid将isupdate置为1
	 */
	public static int updateCardUpdateByCardid(Context mContext, String userid, String cardid){
		String selection = "userid=? and cardid = ?";
		String[] selectionArgs =  new String[]{userid, cardid};
		
		ContentValues values = new ContentValues();
		values.put("isupdate", "1");
		return updateCard(mContext, values, selection, selectionArgs);
	}
	
	/**
	 * 通过cardid更新isupdate的值
	 */
	public static int updateCardIsUpdate(Context mContext, String userId, String cardId, boolean isUpdate){
		String selection = "userid=? and cardid=? ";
		String[] selectionArgs =  new String[]{userId, cardId};
		
		ContentValues values = new ContentValues();
		values.put("isupdate", isUpdate ? 1 : 0);
		return updateCard(mContext, values, selection, selectionArgs);
	}

	/**
	 * 按照imageId更新
	 */
	public static int updateCardByImageID(Context mContext, Card card) {
		DebugLog.logd(TAG , card.toString());
		String selection = "userid='" + card.getUserID() + "' and imageid='" + card.getImageID() + "'";
		ContentValues values = new ContentValues();
		values.put("targetId", card.targetId);
		values.put("username", card.getName());
		values.put("userchname", card.getChname());
		values.put("userenname", card.getEnName());
		values.put("firstname", card.getFirstName());
		values.put("lastname", card.getLastName());
		values.put("enfirstname", card.getEnFirstName());
		values.put("enmiddlename", card.getEnMiddleName());
		values.put("enlastname", card.getEnLastName());
		values.put("school", card.getSchool());
		values.put("birthday", card.getBirthday());
		if (!TextUtils.isEmpty(card.getLastupdate())) {
			values.put("lastupdate", card.getLastupdate());
		}
		values.put("industry", card.getIndustry());
		values.put("relatedcompany", card.getRelatedCompany());
		values.put("privacy", card.getPrivacy());

		values.put("company", card.getCompany());
		values.put("chcompany", card.getChCompany());
		values.put("dep", card.getDep());
		values.put("address", card.getAddress());
		values.put("mobile", card.getMobile());
		values.put("fax", card.getFax());
		values.put("telephone", card.telephone);
		values.put("phonehome", card.getPhoneHome());
		values.put("position", card.getPosition());
		values.put("email", card.getEmail());
		values.put("website", card.getWebSite());
		values.put("im", card.getIm());
		values.put("dateline", card.getDateLine());
		values.put("sync", card.sync);
		values.put("remark", card.getRemark());
		values.put("photoRemotePath", card.getPhotoRemotePath());
		values.put("positonPY", card.getPositonPY());
		values.put("chnamehead", card.getChnamehead());
		values.put("ennamehead", card.getEnnamehead());
		values.put("nameindex", card.getNameindex());
		values.put("chcompanyhead", card.getChcompanyhead());
		values.put("chpositionhead", card.getChpositionhead());
		values.put("store", card.getStore());
		values.put("isupdate", card.isUpdate() ? 1 : 0);
		values.put("reqstatus", card.getReqStatus());
		values.put("verifytime", card.getVerifyTime());

		values.put("phoneIphone", card.phoneIphone);
		values.put("phoneCompany", card.phoneCompany);
		values.put("phoneOther", card.phoneOther);
		values.put("emailWork", card.emailWork);
		values.put("emailPrivate", card.emailPrivate);
		values.put("emailOther", card.emailOther);
		values.put("city", card.city);
		values.put("gender", card.gender);
		values.put("weixin", card.weixin);
		values.put("qq", card.qq);
		
		return updateCard(mContext, values, selection, null);
	}
	
	/**
	 * Delegates to updateCardByCardID with the caller's old card id; despite the name, groupid and
	 * groupname are still written there.
	 */
	public static int updateCardByCardIDNotUpdateGroup(Context mContext, Card card,String oldCardid) {
		return updateCardByCardID(mContext, card, oldCardid);
	}
	
	/**
	 * 更新名片同步状态
	 */
	public static int updateCardSync(Context mContext, String cardId,String localCardId, int sync, boolean isUpdateCardId){
		// cardId is used both as the match value and as the new cardid. With isUpdateCardId and a
		// localCardId, a row found only by its localcardid has its cardid set to cardId.
		ContentValues contentValues = new ContentValues();
		contentValues.put("sync", sync);
		if (isUpdateCardId) {
			contentValues.put("cardid", cardId);
		}
		String where = "userid = ? and cardid = ?";
		String[] values = new String[]{UserSharePreferences.getId(), cardId};
		if (!StringUtil.isEmpty(localCardId)) {
			where = "userid = ? and (cardid = ? or localcardid = ?)";
			values = new String[]{UserSharePreferences.getId(), cardId,localCardId};
		}
		return updateCard(mContext, contentValues, where, values);
	}
	
	/**
	 * ORs the types bits into flag with raw SQL through execSql. Without a localCardId it matches
	 * the cardid for any user; with one, it is limited to the current user and either id.
	 */
	public static void updateFlag(Context mContext,String cardId,String localCardId ,String key,String types){
		String sqls = "update _pellezo_card set flag = flag|"+types+" where cardid = \""+cardId+"\"";
		if (!StringUtil.isEmpty(localCardId)) {
			sqls = "update _pellezo_card set flag = flag|"+types+" where userid = \""+UserSharePreferences.getId()+"\" and (cardid = \""+cardId+"\" or localcardid = \""+localCardId+ "\")";
		}
		Cards cards = new Cards();
		cards.execSql(sqls);
	}
	
	/**
	 * 批量更新名片字段
	 */
	public static int updateCardBatchItem(Context mContext,String[] cardIds,String[] localCardIds, String[] batchKey,String[] values){
		String array2String = StringUtil.getArraySeparate(",", cardIds);
		String array2String_localCardIds = StringUtil.getArraySeparate(",", localCardIds);
		return updateCardBatchItem(mContext, array2String, array2String_localCardIds, batchKey, values);
	}
	
	/**
	 * 批量更新名片字段,同时根据cardid和localCardId更新
	 */
	public static int updateCardBatchItem(Context mContext,String cardIds,String localCardIds ,String[] batchKey,String[] values){
		// batchKey and values pair by index, so values needs at least batchKey.length entries;
		// each pair becomes one column assignment.
		ContentValues value = new ContentValues();
		for (int i = 0; i < batchKey.length; i++) {
			String k = batchKey[i];
			String v = values[i];
			value.put(k, v);
		}
		// One "?" per non-empty id, so each id is bound on its own.
		List<String> args = new ArrayList<String>();
		args.add(UserSharePreferences.getId());
		String cardIdMarks = addIdArgs(cardIds, args);
		String localCardIdMarks = addIdArgs(localCardIds, args);
		// The first bound argument is the current user id, followed by the card id placeholders
		// and then the local id placeholders, in the same order as they appear in the selection.
		return updateCard(mContext, value, "userid=? and (cardid in (" + cardIdMarks + ") or localcardid in (" + localCardIdMarks + "))", args.toArray(new String[args.size()]));
	}

	/** Adds each non-empty id of the comma-joined list to args and gives their "?" marks, joined by commas. */
	private static String addIdArgs(String ids, List<String> args) {
		String marks = "";
		if(!StringUtil.isEmpty(ids)){
			// Empty entries are skipped, so "a,,b" adds a and b to args and returns "?,?".
			for (String id : ids.split(",")) {
				if(!StringUtil.isEmpty(id)){
					marks = marks.length() == 0 ? "?" : marks + ",?";
					args.add(id);
				}
			}
		}
		return marks;
	}
	
	/**
	 * Counts per group id for the given cards without removing any group.
	 */
	public static Map<String , Integer> getGroupIdByCardId(String cardId){
		return getGroupIdByCardIdAndRemoveGroupId(cardId, "", "");
	}
	
	/**
	 * 统计这些名片所属各groupid的数量，
	 * removeGroupId和removeGroupName都不为空时先将它们从名片中除掉
	 */
	public static Map<String , Integer> getGroupIdByCardIdAndRemoveGroupId(String cardId ,String removeGroupId,String removeGroupName){
		// cardId is a comma list. Each non-empty id is single-quoted for an IN clause and the
		// trailing comma is cut below, e.g. "7,9" becomes 'a list of '7','9''.
		List<String> cardIds = (List) Arrays.array(cardId) ;
		String s = "";
		for (String value : cardIds) {
			if(!StringUtil.isEmpty(value)){
				s = s + "'"+value+"',";
			}
		}
		// With no usable ids it returns an empty map without querying.
		if(StringUtil.isEmpty(s)){
			return new HashMap<String , Integer>();
		}
		s = s.substring(0, s.length() - 1);
		// Matches cardid for any user; only removeGroup restricts its write to the current user.
		Cursor cursor = new Cards().rawQuery("select cardid,groupid,groupname from _pellezo_card where cardid in ("+s+")");
		Map<String , Integer> cardMap = new HashMap<String, Integer>();
		if(cursor != null){
			while(cursor.moveToNext()){
				String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
				String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
				String currcardid = cursor.getString(cursor.getColumnIndex("cardid"));
				// Groups are stripped only when both a remove id and a remove name are given.
				if(!(StringUtil.isEmpty(removeGroupId) || StringUtil.isEmpty(removeGroupName))){
					removeGroup(currcardid, groupid, groupname, removeGroupId, removeGroupName);
				}
				// Counts use the groupid value already read from the cursor, taken before
				// removeGroup rewrote the row. Duplicates within one card are collapsed first, so
				// rows "2,3" and "3" give {2=1, 3=2}.
				if(!StringUtil.isEmpty(groupid)){
					
					String[] groupNames = groupid.split(",");
					groupNames = StringUtil.toRepeatStringArray(groupNames);
					for (String string : groupNames) {
						Integer cardGroupNum = cardMap.get(string);
						if(cardGroupNum == null){
							cardGroupNum = 1;
						}else{
							cardGroupNum++;
						}
						cardMap.put(string, cardGroupNum);
					}
					
				}
			}
			cursor.close();
		}
		return cardMap;
	}
	
	/**
	 * Writes the pruned id and name lists back for the card of the current user only.
	 */
	private static void removeGroup(String cardId ,String groupId,String groupNameg , String removeGoupId , String removeGroupName){
		String newGroupid = getMoveRepeat(groupId, removeGoupId);
		String newGroupName = getMoveRepeat(groupNameg, removeGroupName);
		new Cards().update(new String[]{"groupid" , "groupname"}, new String[]{newGroupid , newGroupName}, new String[]{"cardid","userid"}, new String[]{cardId,UserSharePreferences.getId()});
	}
	
	/**
	 * List.remove(Object) drops only the first element equal to each remove value, then the rest
	 * is joined with commas again.
	 */
	private static String getMoveRepeat(String oldValue ,String removeValue){
		List<String> oldValues = (List) Arrays.array(oldValue);
		List<String> removeValues = (List) Arrays.array(removeValue);
		for (String value : removeValues) {
			oldValues.remove(value);
		}
		return StringUtil.getArraySeparate(",", oldValues);
	}
	
	/**
	 * 根据id批量删除名片
	 * @param cardids 逗号分隔
	 */
	public static int cardDeleteBatch(Context mContext , String cardids) {
		// A soft delete: rows stay in the table, with the delete bit ORed into flag, sync set to
		// SYNC_DELETE and the group lists cleared. Always returns 1.
		int sync = Card.SYNC_DELETE;
		int flag = Card.FLAG_DELETE;
		String[] ids = cardids.split(",");
		// Group counts are read and decremented before the update loop clears groupId; running
		// them after would find empty lists and leave the counts too high.
		Map<String, Integer> groupNum = getGroupIdByCardId(cardids);
		for (Map.Entry<String, Integer> entry : groupNum.entrySet()) {
			// 各分组减去被删除的名片数
			String key = entry.getKey();
			Integer value = entry.getValue();
			Groups.addGroupNum(mContext, key, -value);
		}
		
		for(String id:ids){
			if(!StringUtil.isEmpty(id)){
				// One raw statement per id, matched on cardid for any user.
				String sqls = "update _pellezo_card set flag = flag|"+flag+" , sync = " + sync + ",groupId = '' , groupname = '' where cardid = \"" + id + "\"";
				Cards cards = new Cards();
				cards.execSql(sqls);
			}
		}
		return 1;
	}
	
	/**
	 * 按照cardid更新
	 */
	public static int updateCardByCardID(Context mContext, Card card) {
		// Uses the card's own id as oldCardid, so the cardid column is never rewritten on this
		// path.
		return updateCardByCardID(mContext, card,card.cardID);
	}
	
	/**
	 * 按照cardid更新，必要时会更新cardid
	 */
	public static int updateCardByCardID(Context mContext, Card card,String oldCardid) {
		String selection = "userid='" + card.getUserID() + "' and cardid='" + card.getCardID() + "'";
		
		// When the card has both a local id and a card id, the row may be found by either, so the
		// update still lands on a row saved before it got a server id.
		if(!StringUtil.isEmpty(card.getLocalCardId()) && !StringUtil.isEmpty(card.getCardID())){
			selection = "userid='" + card.getUserID() + "' and (cardid='" + card.getCardID()
					+ "' or localcardid = '"+card.getLocalCardId()+"') ";
		}
		
		ContentValues values = new ContentValues();
		
		// cardid is rewritten only when oldCardid is non-empty, differs from the card's id and is
		// not all digits; e.g. old "abc" with new "123" writes it, old "456" does not.
		if(!StringUtil.isEmpty(oldCardid) && oldCardid.equals(card.cardID) == false && TextUtils.isDigitsOnly(oldCardid) == false){
			values.put("cardid", card.cardID);
		}
		
		// A zero timestamp is replaced with the current time, and this also changes the passed
		// Card.
		if(card.getTimeStamp() == 0){
			card.setTimeStamp(System.currentTimeMillis());
		}
		values.put("timestamp", card.getTimeStamp());
		
		values.put("targetId", card.targetId);
		values.put("username", card.getName());
		values.put("userchname", card.getChname());
		values.put("userenname", card.getEnName());
		values.put("firstname", card.getFirstName());
		values.put("lastname", card.getLastName());
		values.put("enfirstname", card.getEnFirstName());
		values.put("enmiddlename", card.getEnMiddleName());
		values.put("enlastname", card.getEnLastName());
		values.put("school", card.getSchool());
		values.put("birthday", card.getBirthday());
		values.put("middleresult", card.getMiddleResult()); // 中间结构的读取结果

		values.put("industry", card.getIndustry());
		values.put("relatedcompany", card.getRelatedCompany());
		values.put("privacy", card.getPrivacy());
		values.put("cardtype", card.getCardType());

		values.put("company", card.getCompany());
		values.put("chcompany", card.getChCompany());
		values.put("dep", card.getDep());
		values.put("address", card.getAddress());
		values.put("mobile", card.getMobile());
		values.put("fax", card.getFax());
		values.put("telephone", card.telephone);
		values.put("phonehome", card.getPhoneHome());
		// companyindex is recomputed from the company on every full update, using the same '#'
		// fallback as dealCompanyPinyin, so it stays consistent with company.
		String company_py = Pinyin.getInstance().getPinyinNotStrick(card.getCompany());
		if(StringUtil.isEmpty(company_py)){
			company_py ="#";
		}else{
			company_py = company_py.trim().toLowerCase();
		}
		values.put("companyindex", company_py);
		
		if (!TextUtils.isEmpty(card.getLastupdate())) {
			values.put("lastupdate", card.getLastupdate());
		}
		if(!TextUtils.isEmpty(card.getDateLine())){
			values.put("dateline", card.getDateLine());
		}
		
		values.put("groupid", card.getGroupID());
		values.put("groupname", card.getGroupName());

		values.put("imagepath", card.getImagePath());
		values.put("position", card.getPosition());
		values.put("email", card.getEmail());
		values.put("website", card.getWebSite());
		values.put("im", card.getIm());
		values.put("dateline", card.getDateLine());
		values.put("sync", card.sync);
		values.put("remark", card.getRemark());
		values.put("store", card.getStore());
		// isnew "-1" means leave the stored value as it is.
		if(!"-1".equals(card.getIsnew())){
			values.put("isnew", card.getIsnew());
		}
		values.put("photoRemotePath", card.getPhotoRemotePath());
		values.put("positonPY", card.getPositonPY());
		values.put("chnamehead", card.getChnamehead());
		values.put("ennamehead", card.getEnnamehead());
		// nameindex is derived from the card by SearchIndex rather than copied from the card's
		// stored value.
		values.put("nameindex",  SearchIndex.obtainCardNameindex(card));
		values.put("chcompanyhead", card.getChcompanyhead());
		values.put("chpositionhead", card.getChpositionhead());
		values.put("isupdate", card.isUpdate() ? 1 : 0);
		values.put("reqstatus", card.getReqStatus());
		values.put("signature", card.getSignature());
		values.put("verifytime", card.getVerifyTime());
		values.put("sns", card.getSns());

		values.put("weibo",card.getSinaBlog());
		values.put("phoneIphone",card.phoneIphone);
		values.put("phoneCompany", card.phoneCompany);
		values.put("phoneOther", card.phoneOther);
		values.put("emailWork", card.emailWork);
		values.put("emailPrivate", card.emailPrivate);
		values.put("emailOther", card.emailOther);
		values.put("city", card.city);
		values.put("gender", card.gender);
		values.put("weixin", card.weixin);
		values.put("qq", card.qq);
		values.put("sourceType", card.sourceType);
		if (!"-1".equals(card.localSourceType)) {
			values.put("localSourceType", card.sourceType);
		}
		
		// isupload, issuccess and the three counters are written only when set, so a partly filled
		// Card does not clear them.
		if (!TextUtils.isEmpty(card.isupload)) {
			values.put("isupload", card.getIsupload());
		}
		
		if (!TextUtils.isEmpty(card.issuccess)) {
			values.put("issuccess", card.getIssuccess());
		}
		
		if (!TextUtils.isEmpty(card.collected)) {
			values.put("collected", card.collected);
		}
		if (!TextUtils.isEmpty(card.contactcount)) {
			values.put("contactcount", card.contactcount);
		}
		
		if (!TextUtils.isEmpty(card.besavedcount)) {
			values.put("besavedcount", card.besavedcount);
		}
		
		values.put("picurl",card.picUrl);
		values.put("backpicurl", card.backPicUrl);
		values.put("star", card.getStart());
		values.put("starTimestamp", card.getStartTime());
		// Returns the number of rows updated; it can exceed 1 when both the cardid and the
		// localcardid matches hit rows.
		int result = updateCard(mContext, values, selection, null);

		return result;
	}
	
	/**
	 * Writes only dateline and remark to the user's card.
	 */
	public static int updateCardRemark(Context mContext, Card card){
		String selection = "userid='" + card.getUserID() + "' and cardid='" + card.getCardID() + "'";
		ContentValues values = new ContentValues();
		values.put("dateline", card.getDateLine());
		values.put("remark", card.getRemark());
		int result = updateCard(mContext, values, selection, null);
		return result;
	}
	
	/**
	 * 按旧cardid更新新建名片的数据
	 */
	public static int updateCardIdAfterEditNewCard(Context mContext, Card card , String oldId){
		String selection = "userid='" + card.getUserID() + "' and cardid='" + oldId + "'";
		ContentValues values = card.getContentValues();
		values.remove("isnew");
		values.remove("imagepath");
		values.remove("middleresult");
		values.remove("photoLocalPath");
		return updateCard(mContext, values, selection, null);
	}
	
	public static int updateCardReqStatus(Context mContext, Card card) {
		String selection = "userid='" + card.getUserID() + "' and cardid='" + card.getCardID() + "'";
		ContentValues values = new ContentValues();
		values.put("reqstatus", card.getReqStatus());
		// store is written only when it is "true", so this path never turns a stored "true" back
		// off.
		if("true".equals(card.getStore())){
			values.put("store", card.getStore());
		}
		int result = updateCard(mContext, values, selection, null);

		return result;
	}
	
	/**
	 * Writes reqstatus and store exactly as the card holds them; insertRightCard uses this for its
	 * update branch.
	 */
	public static int updateCard(Context mContext, Card card) {
		String selection = "userid='" + card.getUserID() + "' and cardid='" + card.getCardID() + "'";
		ContentValues values = new ContentValues();
		values.put("reqstatus", card.getReqStatus());
		values.put("store", card.getStore());
		return updateCard(mContext, values, selection, null);
	}

	public static int updateMycardInCard(Context mContext, Card card) {
		// The QR image is generated from the card before the database write, so it is produced
		// even when no row matches.
		GenerateQRcode qRcode = new GenerateQRcode(card);
		qRcode.generateQRCodeImage();
		// Matches every own card (cardtype 1) of the card's user and also overwrites their cardid.
		String selection = "userid='" + card.getUserID() + "' and cardtype=1";
		ContentValues values = new ContentValues();
		values.put("cardid", card.getCardID());
		values.put("targetId", card.targetId);
		values.put("username", card.getName());
		values.put("userchname", card.getChname());
		values.put("userenname", card.getEnName());
		values.put("imageid", card.getImageID());
		values.put("firstname", card.getFirstName());
		values.put("lastname", card.getLastName());
		values.put("enfirstname", card.getEnFirstName());
		values.put("enmiddlename", card.getEnMiddleName());
		values.put("enlastname", card.getEnLastName());
		values.put("school", card.getSchool());
		values.put("birthday", card.getBirthday());
		values.put("industry", card.getIndustry());
		values.put("relatedcompany", card.getRelatedCompany());
		values.put("privacy", card.getPrivacy());

		values.put("company", card.getCompany());
		values.put("chcompany", card.getChCompany());
		values.put("dep", card.getDep());
		values.put("address", card.getAddress());
		
		if(card != null && !TextUtils.isEmpty(card.mobile)){
			// A mobile of exactly two "@@@"-separated parts is collapsed to the first when the
			// second contains it, e.g. "123@@@0123" is stored as "123"; other values are stored
			// through getMobile.
			String mobiles[] = card.mobile.split("@@@");
			if(mobiles.length == 2){
				if(mobiles[1].contains(mobiles[0])){
					values.put("mobile", mobiles[0]);
				}else{
					values.put("mobile", card.getMobile());
				}
			}else{
				values.put("mobile", card.getMobile());
			}
		}else{
			// An empty mobile is stored as "" rather than null.
			values.put("mobile", "");
		}

		values.put("fax", card.getFax());
		values.put("telephone", card.telephone);
		values.put("phonehome", card.getPhoneHome());

		values.put("groupid", card.getGroupID());
		values.put("groupname", card.getGroupName());

		values.put("position", card.getPosition());
		if(card != null && !TextUtils.isEmpty(card.getEmail())){
			// Two "@@@"-separated emails are collapsed only when they are exactly equal; any other
			// value goes through getEmail, and an empty email becomes "".
			String emails[] = card.getEmail().split("@@@");
			if(emails.length == 2){
				if(emails[1].equals(emails[0])){
					values.put("email", emails[0]);
				}else{
					values.put("email", card.getEmail());
				}
			}else{
				values.put("email", card.getEmail());
			}
		}else{
			values.put("email", "");
		}
		values.put("website", card.getWebSite());
		values.put("im", card.getIm());

		values.put("remark", card.getRemark());
		values.put("signature", card.getSignature());
		// photoLocalPath and imagepath are written only when non-empty, so an update never clears
		// an existing local file path.
		if (!TextUtils.isEmpty((card.getPhotoLocalPath()))) {
			values.put("photoLocalPath",
					card.getPhotoLocalPath());
		}
		values.put("photoRemotePath", card.getPhotoRemotePath());

		String imagePath = card.getImagePath();
		if(!TextUtils.isEmpty(imagePath)){
			values.put("imagepath", card.getImagePath());
		}
		
		values.put("dateline", card.getDateLine());
		values.put("sync", card.sync);

		values.put("positonPY", card.getPositonPY());
		values.put("chnamehead", card.getChnamehead());
		values.put("ennamehead", card.getEnnamehead());
		values.put("nameindex", card.getNameindex());
		values.put("chcompanyhead", card.getChcompanyhead());
		values.put("chpositionhead", card.getChpositionhead());
		values.put("isupdate", card.isUpdate() ? 1 : 0);
		
		values.put("verifytime", card.getVerifyTime());

		values.put("weibo",card.getSinaBlog());
		values.put("picurl",card.picUrl);
		values.put("backpicurl", card.backPicUrl);
		values.put("phoneIphone", card.phoneIphone);
		values.put("phoneCompany", card.phoneCompany);
		values.put("phoneOther", card.phoneOther);
		values.put("emailWork", card.emailWork);
		values.put("emailPrivate", card.emailPrivate);
		values.put("emailOther", card.emailOther);
		values.put("city", card.city);
		values.put("gender", card.gender);
		values.put("weixin", card.weixin);
		values.put("qq", card.qq);
		values.put("sourceType", card.sourceType);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * Counts the user's non-own, non-deleted cards, leaving out middleresult '1' only.
	 */
	public static int returnCardCount(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID + "' and middleresult <> '1' and cardtype<>'1' and sync<>'4'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}

	/**
	 * Counts recognised cards, also leaving out middleresult '2'.
	 */
	public static int returnSuccessCardCount(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID
				+ "' and middleresult <> '1' and middleresult<>'2' and cardtype<>'1' and issuccess='1' and sync<>'4'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}

	/**
	 * 返回除去小秘书外的名片数量
	 */
	public static int returnCardExcepSecretaryCount(Context mContext, String userID) {
		// targetId <> '0' leaves out the preset row that insertJW seeds with targetId "0".
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID
				+ "' and middleresult <> '1' and targetId <> '0' and cardtype<>'1' and sync<>'4'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}
	
	/**
	 * 返回除去小秘书外的识别成功的名片数量
	 */
	public static int returnSuccessCardExcepSecretaryCount(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID
				+ "' and middleresult <> '1' and middleresult<>'2' and cardtype<>'1' and targetId <> '0' and issuccess='1' and sync<>'4'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}
	
	/**
	 * Counts cards with an intermediate result (middleresult '1').
	 */
	public static int returnMDCardCount(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID + "' and middleresult = '1' and cardtype<>'1' and sync<>'4'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}

	public static int returnCardCountByCardID(Context mContext, String userID,
											  String cardID) {
		return returnCardCountByCardID(mContext, userID, cardID, "");
	}
	
	/**
	 * With a localCardId, a row counts if either id matches; sync 4 rows are always left out.
	 */
	public static int returnCardCountByCardID(Context mContext, String userID,
			String cardID,String localCardId) {
		
		String sql = "";
		if(!StringUtil.isEmpty(localCardId)){
			sql = " and (cardid = '" + cardID + "' or localcardid = '"+localCardId+"')";
		}else{
			sql = " and cardid = '" + cardID + "'";
		}
		
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID + "'"+sql+" and sync<>'4'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}
	
	/**
	 * Counts the user's non-deleted cards that point at the given target.
	 */
	public static int returnCardCountByTargetID(Context mContext, String userID,
			String targetID) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID + "' and targetId='" + targetID + "' and sync<>'4'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}

	/**
	 * Counts own cards whatever their sync or recognition state.
	 */
	public static int returnMyCardCount(Context mContext, String userID) {
		String[] projection = { "count(*)" };
		String selection = "userid='" + userID + "' and cardtype='1'";
		String count = getSingleData(mContext, projection, selection, null,
				null);
		return count != null ? Integer.parseInt(count) : 0;
	}
	
	/**
	 * Returns the first own card with this id, or null; the select helpers never return null, so
	 * the null test is only defensive.
	 */
	public static Card returnMyCardByCardid(Context mContext, String userid, String cardid){
		String selects = "userid=? and cardid=? and cardtype=1";
		String[] selectArgs = new String[]{userid, cardid};
		List<Card> cards = selectCardsFromArgs(mContext, null, selects, selectArgs, null);
		return (cards == null || cards.size() == 0) ? null : cards.get(0);
	}
	
	/**
	 * First card of the user pointing at targrtid, or null when none exists.
	 */
	public static Card returnCardByTargetId(Context mContext, String userid, String targrtid){
		String selects = "userid=? and targetId=?";
		String[] selectArgs = new String[]{userid, targrtid};
		List<Card> cards = selectCardsFromArgs(mContext, null, selects, selectArgs, null);
		return (cards == null || cards.size() == 0) ? null : cards.get(0);
	}
	
	public static Card returnMyCardByImageid(Context mContext, String userid, String imageId){
		String selects = "userid=? and imageid=? and cardtype=1";
		String[] selectArgs = new String[]{userid, imageId};
		List<Card> cards =selectCardsFromArgs(mContext, null, selects, selectArgs, null);
		return (cards == null || cards.size() == 0) ? null : cards.get(0);
	}

	public static Card returnCardByImageid(Context mContext, String userid, String imageId){
		String selects = "userid=? and imageid=? and cardtype<>1";
		String[] selectArgs = new String[]{userid, imageId};
		List<Card> cards =selectCardsFromArgs(mContext, null, selects, selectArgs, null);
		return (cards == null || cards.size() == 0) ? null : cards.get(0);
	}
	
	/**
	 * A hard delete of every row with this cardid for any user, unlike the soft delete in
	 * cardDeleteBatch.
	 */
	public static int deleteCard(Context mContext, String cardId) {
		String selection = "cardid='" + cardId + "'";
		return deleteCard(mContext, selection, null);
	}

	/**
	 * 通过localcardid删除
	 */
	public static int deleteCardByLocalCardId(Context mContext, String cardId) {
		// Hard delete keyed on localcardid alone, for any user.
		String selection = "localcardid='" + cardId + "'";
		return deleteCard(mContext, selection, null);
	}
	
	/**
	 * 删除自己的名片
	 */
	public static int deleteMyCard(Context mContext, String userID) {
		// Deletes only the user's own cards that are uploaded and recognised; deleteAllMyCard
		// removes them whatever their state.
		String selection = "userid = '" + userID + "' and cardtype='1' and isupload='1' and issuccess='1'";
		return deleteCard(mContext, selection, null);
	}

	public static int deleteAllMyCard(Context mContext, String userID) {
		String selection = "userid = '" + userID + "' and cardtype='1'";
		return deleteCard(mContext, selection, null);
	}
	
	/**
	 * 删除除了cardid的我的名片
	 */
	public static int deleteAllMyCardEx(Context context, String userid,
			String cardid) {
		// Keeps the own card with the given cardid and deletes the user's other own cards.
		String where = "userid = ? and cardtype='1' and cardid<>?";
		String[] selection = new String[] { userid, cardid };
		return deleteCard(context, where, selection);
	}

	/**
	 * Removes every row of the user.
	 */
	public static int deleteCardbyUserId(Context mContext, String userID) {
		String selection = "userid = '" + userID + "'";
		return deleteCard(mContext, selection, null);
	}
	
	/**
	 * Same as deleteCard(Context, String), but uses the ContextManager context.
	 */
	public static int deleteCardByCardId(String id){
		String selection  = "cardid = '"+id+"'";
		return deleteCard(ContextManager.getContext(), selection, null);
	}

	public static int deleteCardByImageID(Context mContext, String mUserID,
			String purePicPath) {
		// Deletes by user and imageid, with both values bound.
		String selection = "userid=? and imageid=?";
		String[] selectionArgs = new String[] { mUserID, purePicPath };
		return deleteCard(mContext, selection, selectionArgs);

	}

	/**
	 * Fills the passed card in place and returns whether a row was found; on a miss the card is
	 * left unchanged.
	 */
	public static boolean queryCard(Context mContext, Card card) {
		Cursor cur = null;
		boolean flag = false;
		String sqls;

		sqls = "userid='" + card.userID + "'and cardid='" + card.cardID + "'";
		cur = getQueryCursor(mContext, null, sqls, null, null);

		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
				flag = true;
			}

			cur.close();
		}

		return flag;
	}
	
	/**
	 * Same in-place fill, keyed on the card's targetId.
	 */
	public static boolean queryCardByTargetId(Context mContext, Card card) {
		Cursor cur = null;
		boolean flag = false;
		String sqls;

		sqls = "userid='" + card.userID + "' and targetId='" + card.targetId + "'";
		cur = getQueryCursor(mContext, null, sqls, null, null);

		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
				flag = true;
			}

			cur.close();
		}

		return flag;
	}

	/**
	 * Runs the caller's raw selection and returns the first card, or an empty Card when nothing
	 * matches.
	 */
	public static Card queryCard(Context mContext, String selection) {
		List<Card> cards = selectCardsFromArgs(mContext, null, selection, null, null);
		return (cards != null && cards.size() > 0) ? cards.get(0) : new Card();
	}
	
	/**
	 * Matches cardid for any user and returns the first match, or an empty Card.
	 */
	public static Card queryCardByCardid(Context mContext, String cardid){
		String selects = "cardid = ?";
		String[] selectArgs = {cardid};
		List<Card> cards = selectCardsFromArgs(mContext, null, selects, selectArgs, null);
		return (cards != null && cards.size() > 0) ? cards.get(0) : new Card();
	}

	/**
	 * Fills the passed card with the user's first own card, whatever its recognition state.
	 */
	public static boolean queryMycard(Context mContext, Card card) {
		Cursor cur = null;
		boolean flag = false;
		String sqls;

		sqls = "userid='" + card.userID + "' AND cardtype=1 ";
		cur = getQueryCursor(mContext, null, sqls, null, null);

		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
				flag = true;
			}

			cur.close();
		}

		return flag;
	}

	/**
	 * Finds an own card that is not yet recognised (issuccess <> '1').
	 */
	public static boolean queryMycard2(Context mContext, Card card) {
		Cursor cur = null;
		boolean flag = false;
		String sqls;

		sqls = "userid='" + card.userID + "' AND cardtype='1' and issuccess <> '1'";
		cur = getQueryCursor(mContext, null, sqls, null, null);

		if (null != cur) {
			if (cur.moveToFirst()) {
				Cursor2Card(card, cur);
				flag = true;
			}

			cur.close();
		}

		return flag;
	}

	/**
	 * Loads every own-card row just to read the cursor's getCount.
	 */
	public static int getMycardCount(Context mContext, String userID) {
		Cursor cur = null;
		int i = 0;
		String sqls;

		sqls = "userid='" + userID + "' AND cardtype=1";
		cur = getQueryCursor(mContext, null, sqls, null, null);

		if (null != cur) {
			i = cur.getCount();
			cur.close();
		}

		return i;
	}
	
	/**
	 * Counts all of the current user's rows, including own and deleted ones; returns 0 when the
	 * count row cannot be read.
	 */
	public int getCardCount(Context mContext){
		int count = 0;
		String sql = "select count(*) as num from _pellezo_card where userid = '"+UserSharePreferences.getId()+"'";
		Cursor cursor = rawQuery(sql);
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("num"));
			cursor.close();
		}
		return count;
	}

	/**
	 * True when the user has at least one own card of any state.
	 */
	public static boolean queryMycard(Context mContext, String userID) {
		String[] projection = { "cardid" };
		String sqls = "userid='" + userID + "' AND cardtype=1";
		String mycardid = getSingleData(mContext, projection, sqls, null, null);
		return mycardid != null;
	}

	public static int updateCardByUserid(Context mContext, Card card) {
		// The selection uses the card's own cardtype, so with cardtype '1' every own card of the
		// user is rewritten, cardid included.
		String selection = "userid='" + card.getUserID() + "' and cardtype='" + card.getCardType() + "'";
		ContentValues values = new ContentValues();
		values.put("cardid", card.getCardID());
		values.put("targetId", card.targetId);
		values.put("username", card.getName());
		values.put("userchname", card.getChname());
		values.put("userenname", card.getEnName());
		values.put("firstname", card.getFirstName());
		values.put("lastname", card.getLastName());
		values.put("enfirstname", card.getEnFirstName());
		values.put("enmiddlename", card.getEnMiddleName());
		values.put("enlastname", card.getEnLastName());
		values.put("school", card.getSchool());
		values.put("birthday", card.getBirthday());

		values.put("groupid", card.getGroupID());
		values.put("groupname", card.getGroupName());

		values.put("industry", card.getIndustry());
		values.put("relatedcompany", card.getRelatedCompany());
		values.put("privacy", card.getPrivacy());

		values.put("company", card.getCompany());
		values.put("chcompany", card.getChCompany());
		values.put("dep", card.getDep());
		values.put("address", card.getAddress());
		values.put("mobile", card.getMobile());
		values.put("fax", card.getFax());
		values.put("telephone", card.telephone);
		values.put("phonehome", card.getPhoneHome());
		values.put("position", card.getPosition());
		values.put("email", card.getEmail());
		values.put("website", card.getWebSite());
		values.put("im", card.getIm());
		values.put("dateline", card.getDateLine());
		values.put("remark", card.getRemark());
		values.put("issuccess", card.getIssuccess());
		values.put("isupload", card.getIsupload());
		values.put("photoLocalPath", card.getPhotoLocalPath());
		values.put("photoRemotePath", card.getPhotoRemotePath());
		values.put("middleresult", card.getMiddleResult());
		values.put("isupdate", card.isUpdate() ? 1 : 0);
		values.put("sync", card.sync);

		values.put("sourceType", card.sourceType);
		values.put("verifytime", card.getVerifyTime());
		values.put("phoneIphone", card.phoneIphone);
		values.put("phoneCompany", card.phoneCompany);
		values.put("phoneOther", card.phoneOther);
		values.put("emailWork", card.emailWork);
		values.put("emailPrivate", card.emailPrivate);
		values.put("emailOther", card.emailOther);
		values.put("city", card.city);
		values.put("gender", card.gender);
		values.put("weixin", card.weixin);
		values.put("qq", card.qq);
		return updateCard(mContext, values, selection, null);
	}

	public static int updateMyCardByImageID(Context mContext, Card card) {
		// Like updateCardByUserid, but limited to rows that also share the card's imageid.
		String selection = "userid='" + card.getUserID() + "' and cardtype='" + card.getCardType()
				+ "' and imageid='" + card.getImageID() + "'";
		ContentValues values = new ContentValues();
		values.put("cardid", card.getCardID());
		values.put("targetId", card.targetId);
		values.put("username", card.getName());
		values.put("userchname", card.getChname());
		values.put("userenname", card.getEnName());
		values.put("firstname", card.getFirstName());
		values.put("lastname", card.getLastName());
		values.put("enfirstname", card.getEnFirstName());
		values.put("enmiddlename", card.getEnMiddleName());
		values.put("enlastname", card.getEnLastName());
		values.put("school", card.getSchool());
		values.put("birthday", card.getBirthday());
		values.put("birthday", card.getBirthday());

		values.put("industry", card.getIndustry());
		values.put("relatedcompany", card.getRelatedCompany());
		values.put("privacy", card.getPrivacy());

		values.put("company", card.getCompany());
		values.put("chcompany", card.getChCompany());
		values.put("dep", card.getDep());
		values.put("address", card.getAddress());
		values.put("mobile", card.getMobile());
		values.put("fax", card.getFax());
		values.put("telephone", card.telephone);
		values.put("phonehome", card.getPhoneHome());
		values.put("position", card.getPosition());
		values.put("email", card.getEmail());
		values.put("website", card.getWebSite());
		values.put("im", card.getIm());
		values.put("dateline", card.getDateLine());
		values.put("remark", card.getRemark());
		values.put("issuccess", card.getIssuccess());
		values.put("groupid", card.getGroupID());
		values.put("isupload", card.getIsupload());
		values.put("photoLocalPath", card.getPhotoLocalPath());
		values.put("photoRemotePath", card.getPhotoRemotePath());
		values.put("middleresult", card.getMiddleResult());
		values.put("isupdate", card.isUpdate() ? 1 : 0);

		values.put("verifytime", card.getVerifyTime());
		values.put("sync", card.sync);

		values.put("phoneIphone", card.phoneIphone);
		values.put("phoneCompany", card.phoneCompany);
		values.put("phoneOther", card.phoneOther);
		values.put("emailWork", card.emailWork);
		values.put("emailPrivate", card.emailPrivate);
		values.put("emailOther", card.emailOther);
		values.put("city", card.city);
		values.put("gender", card.gender);
		values.put("weixin", card.weixin);
		values.put("qq", card.qq);
		values.put("sourceType", card.sourceType);
		return updateCard(mContext, values, selection, null);
	}

	/**
	 * 删除Card表内所有数据
	 * 
	 * @return 总共删除的行数
	 */
	public static int deleteAllData(Context mContext) {
		// Null selection and args remove every row of the card table through the provider.
		return deleteCard(mContext, null, null);
	}

	/**
	 * The public query, insert, delete and update wrappers below expose the private
	 * content-resolver helpers without changing them.
	 */
	public static Cursor query(Context mContext, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return getQueryCursor(mContext, projection, selection, selectionArgs,
				sortOrder);
	}

	public static long insert(Context mContext, ContentValues initialValues) {
		return insertCard(mContext, initialValues);
	}

	public static int delete(Context mContext, String selection, String[] selectionArgs) {
		return deleteCard(mContext, selection, selectionArgs);
	}

	public static int update(Context mContext, ContentValues values, String selection,
			String[] selectionArgs) {
		return updateCard(mContext, values, selection, selectionArgs);
	}

	/**
	 * Returns the cardtype stored for the card's user and imageid, or "" when there is no row.
	 */
	public static String queryTypeByImageid(Context mContext, Card card) {
		String[] projection = { "cardtype" };
		String sqls = "userid='" + card.userID + "' AND imageid='" + card.imageID + "'";
		String type = getSingleData(mContext, projection, sqls, null, null);
		if (type == null) {
			type = "";
		}
		return type;
	}

	/**
	 * Sets imagepath on the row that matches both imageid and cardid, for any user.
	 */
	public static int updateCardImagePathByImageid(Context mContext,
			String imageID, String cardID, String imagePath) {
		String selection = "imageid='" + imageID + "' and cardid='" + cardID + "'";
		ContentValues values = new ContentValues();
		values.put("imagepath", imagePath);

		return update(mContext, values, selection, null);
	}
	
	/**
	 * Clears sync to "0" for the card whose cardid equals id.
	 */
	public static int updateGroupSync(Context mContext, String id) {
		ContentValues values = new ContentValues();
		values.put("sync", "0");

		String where = "cardid=" + id;

		return update(mContext, values, where, null);
	}

	public static List<Card> returnCardsByGroupID(Context mContext,
			String userID, String groupId, String groupName, String indexName) {
		String sortOrder = "nameindex";
		String sql;
		String[] args;
		// Each branch also needs nameindex to start with indexName, bound as "indexName%", so a
		// letter index lists only cards under that letter.
		if (groupId.equals("-1")) { // 通讯录
			sql = "userid=? and cardtype<>'1' and store = 'true' and issuccess='1' and sync<>'4' and nameindex like ?";
			args = new String[] { userID, indexName + "%" };
		} else if (groupId.equals("-2")) {
			sql = "userid=? and cardtype<>'1' and privacy = '1' and issuccess='1' and sync<>'4' and nameindex like ?";
			args = new String[] { userID, indexName + "%" };
		} else {
			// Group membership is tested against the groupname list, so the groupName argument
			// decides the match in this branch.
			sql = "userid=? and cardtype<>1 and ','||groupname||',' like ? and issuccess='1' and sync<>'4' and nameindex like ?";
			args = new String[] { userID, "%," + groupName + ",%", indexName + "%" };
		}
		return selectCardsFromArgs(mContext, null, sql, args, sortOrder);
	}
	
	/**
	 * Wraps Cursor2Card for callers that want a fresh Card from the cursor's current row.
	 */
	public static Card cursor2Card(Cursor cur){

		Card card = new Card();
		Cursor2Card(card, cur);

		return card;
	}
	
	/**
	 * Reads the cursor's current row by column name. Any exception, such as a column missing from
	 * a narrower projection, is printed and stops the copy, leaving the fields before it filled
	 * and the rest at their defaults.
	 */
	public static void Cursor2Card(Card card , Cursor cur){
		try{
			card.cardID = cur.getString(cur.getColumnIndex("cardid"));
			card.targetId = cur.getString(cur.getColumnIndex("targetId"));
			card.setLocalCardId(cur.getString(cur.getColumnIndex("localcardid")));
			card.setFlag(cur.getInt(cur.getColumnIndex("flag")));
			card.setTimeStamp(cur.getLong((cur.getColumnIndex("timestamp"))));
			card.imageID = cur.getString(cur.getColumnIndex("imageid"));
			card.userID = cur.getString(cur.getColumnIndex("userid"));
			card.name = cur.getString(cur.getColumnIndex("username"));
			card.chname = cur.getString(cur.getColumnIndex("userchname"));
			card.firstName = cur.getString(cur.getColumnIndex("firstname"));
			card.lastName = cur.getString(cur.getColumnIndex("lastname"));
			card.enFirstName = cur.getString(cur.getColumnIndex("enfirstname"));
			card.enMiddleName = cur.getString(cur.getColumnIndex("enmiddlename"));
			card.enLastName = cur.getString(cur.getColumnIndex("enlastname"));
			card.industry = cur.getString(cur.getColumnIndex("industry"));
			card.relatedCompany = cur.getString(cur.getColumnIndex("relatedcompany"));
			card.privacy = cur.getString(cur.getColumnIndex("privacy"));
			card.school = cur.getString(cur.getColumnIndex("school"));
			card.birthday = cur.getString(cur.getColumnIndex("birthday"));
			card.company = cur.getString(cur.getColumnIndex("company"));
			card.setChCompany(cur.getString(cur.getColumnIndex("chcompany")));
			card.setPositonPY(cur.getString(cur.getColumnIndex("positonPY")));
			card.dep = cur.getString(cur.getColumnIndex("dep"));
			card.address = cur.getString(cur.getColumnIndex("address"));
			card.mobile = cur.getString(cur.getColumnIndex("mobile"));
			card.fax = cur.getString(cur.getColumnIndex("fax"));
			card.phoneCompany = cur.getString(cur.getColumnIndex("telephone"));
			card.phoneHome = cur.getString(cur.getColumnIndex("phonehome"));
			card.position = cur.getString(cur.getColumnIndex("position"));
			card.email = cur.getString(cur.getColumnIndex("email"));
			card.webSite = cur.getString(cur.getColumnIndex("website"));
			card.sinaBlog = cur.getString(cur.getColumnIndex("weibo"));
			card.im = cur.getString(cur.getColumnIndex("im"));
			card.imagePath = cur.getString(cur.getColumnIndex("imagepath"));
			card.imageSmallPath = cur.getString(cur.getColumnIndex("imageSmallpath"));
			card.photoLocalPath = cur.getString(cur.getColumnIndex("photoLocalPath"));
			card.photoRemotePath = cur.getString(cur.getColumnIndex("photoRemotePath"));
			card.dateLine = cur.getString(cur.getColumnIndex("dateline"));
			card.lastupdate = cur.getString(cur.getColumnIndex("lastupdate"));
			card.isupload = cur.getString(cur.getColumnIndex("isupload"));
			card.issuccess = cur.getString(cur.getColumnIndex("issuccess"));
			card.groupID = cur.getString(cur.getColumnIndex("groupid"));
			card.groupName = cur.getString(cur.getColumnIndex("groupname"));
			card.cardType = cur.getString(cur.getColumnIndex("cardtype"));
			card.remark = cur.getString(cur.getColumnIndex("remark"));
			card.sync = cur.getInt(cur.getColumnIndex("sync"));
			card.addToContact = cur.getString(cur.getColumnIndex("addToContact"));
			card.signature = cur.getString(cur.getColumnIndex("signature"));
			card.setSignature(cur.getString(cur.getColumnIndex("signature")));
			card.collected = cur.getString(cur.getColumnIndex("collected"));
			// collected, contactcount and besavedcount are each kept twice: as the raw string and
			// as an int through the matching setter.
			card.setfCardsCount(cur.getInt(cur.getColumnIndex("collected")));
			card.contactcount = cur.getString(cur.getColumnIndex("contactcount"));
			card.setfContactCount(cur.getInt(cur.getColumnIndex("contactcount")));
			card.besavedcount = cur.getString(cur.getColumnIndex("besavedcount"));
			card.setfContactedCount(cur.getInt(cur.getColumnIndex("besavedcount")));
			card.beCollected = cur.getString(cur.getColumnIndex("beCollected"));
			card.contactRawId = cur.getString(cur.getColumnIndex("contactRawId"));
			card.middleResult = cur.getString(cur.getColumnIndex("middleresult"));
			card.store = cur.getString(cur.getColumnIndex("store"));
			card.isnew = cur.getString(cur.getColumnIndex("isnew"));
			card.is_add = cur.getString(cur.getColumnIndex("is_add"));
			card.invite = cur.getString(cur.getColumnIndex("invite"));
			card.reqStatus = cur.getString(cur.getColumnIndex("reqstatus"));
			card.sns = cur.getString(cur.getColumnIndex("sns"));
			card.setUpdate(cur.getInt(cur.getColumnIndex("isupdate")) != 0);
			card.picUrl = cur.getString(cur.getColumnIndex("picurl"));
			card.backPicUrl = cur.getString(cur.getColumnIndex("backpicurl"));
			card.isHasNewNews = cur.getInt(cur.getColumnIndex("hasNewNews"));
			card.newsCount = cur.getInt(cur.getColumnIndex("newsCount"));
			card.isOwnUser = cur.getInt(cur.getColumnIndex("is_own_user"));
			card.setEnName(cur.getString(cur.getColumnIndex("userenname")));
			card.setChnamehead(cur.getString(cur.getColumnIndex("chnamehead")));
			card.setEnnamehead(cur.getString(cur.getColumnIndex("ennamehead")));
			card.setChcompanyhead(cur.getString(cur.getColumnIndex("chcompanyhead")));
			card.setChpositionhead(cur.getString(cur.getColumnIndex("chpositionhead")));
			card.setNameindex(cur.getString(cur.getColumnIndex("nameindex")));
			card.setCompanyheadoffset(cur.getString(cur.getColumnIndex("companyheadoffset")));
			card.setPositionheadoffset(cur.getString(cur.getColumnIndex("positionheadoffset")));
			card.setChnameheadoffset(cur.getString(cur.getColumnIndex("chnameheadoffset")));
			card.setEnnameheadoffset(cur.getString(cur.getColumnIndex("ennameheadoffset")));
			card.setVerifyTime(cur.getString(cur.getColumnIndex("verifytime")));
			card.setPhoneIphone(cur.getString(cur.getColumnIndex("phoneIphone")));
			card.setPhoneOther(cur.getString(cur.getColumnIndex("phoneOther")));
			card.setEmailWork(cur.getString(cur.getColumnIndex("emailWork")));
			card.setEmailPrivate(cur.getString(cur.getColumnIndex("emailPrivate")));
			card.setEmailOther(cur.getString(cur.getColumnIndex("emailOther")));
			card.setCity(cur.getString(cur.getColumnIndex("city")));
			card.setGender(cur.getString(cur.getColumnIndex("gender")));
			card.setWeixin(cur.getString(cur.getColumnIndex("weixin")));
			card.setQq(cur.getString(cur.getColumnIndex("qq")));
			card.setPhoneCompany(cur.getString(cur.getColumnIndex("phoneCompany")));
			card.telephone = cur.getString(cur.getColumnIndex("telephone"));
			card.sourceType = cur.getString(cur.getColumnIndex("sourceType"));
			card.localSourceType = cur.getString(cur.getColumnIndex("localSourceType"));
			card.other = cur.getString(cur.getColumnIndex("other"));
			card.setStart(cur.getInt(cur.getColumnIndex("star")));
			// getColumnIndexOrThrow makes a missing starTimestamp column throw; the catch below
			// then only prints it.
			card.setStartTime(cur.getString(cur.getColumnIndexOrThrow("starTimestamp")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the subset used by the index lists. It has no try/catch, so a missing column throws
	 * to the caller.
	 */
	public static void CursorIndexCard(Card card, Cursor cur){
		card.cardID = cur.getString(cur.getColumnIndex("cardid"));
		card.targetId = cur.getString(cur.getColumnIndex("targetId"));
		card.imageID = cur.getString(cur.getColumnIndex("imageid"));
		card.userID = cur.getString(cur.getColumnIndex("userid"));
		card.name = cur.getString(cur.getColumnIndex("username"));
		card.chname = cur.getString(cur.getColumnIndex("userchname"));
		card.firstName = cur.getString(cur.getColumnIndex("firstname"));
		card.lastName = cur.getString(cur.getColumnIndex("lastname"));
		card.enFirstName = cur.getString(cur.getColumnIndex("enfirstname"));
		card.enMiddleName = cur.getString(cur.getColumnIndex("enmiddlename"));
		card.enLastName = cur.getString(cur.getColumnIndex("enlastname"));
		card.company = cur.getString(cur.getColumnIndex("company"));
		card.mobile = cur.getString(cur.getColumnIndex("mobile"));
		card.position = cur.getString(cur.getColumnIndex("position"));
		card.photoRemotePath = cur.getString(cur.getColumnIndex("photoRemotePath"));
		card.dateLine = cur.getString(cur.getColumnIndex("dateline"));
		card.isupload = cur.getString(cur.getColumnIndex("isupload"));
		card.issuccess = cur.getString(cur.getColumnIndex("issuccess"));
		card.groupID = cur.getString(cur.getColumnIndex("groupid"));
		card.cardType = cur.getString(cur.getColumnIndex("cardtype"));
		card.sync = cur.getInt(cur.getColumnIndex("sync"));
		card.addToContact = cur.getString(cur.getColumnIndex("addToContact"));
		card.collected = cur.getString(cur.getColumnIndex("collected"));
		card.beCollected = cur.getString(cur.getColumnIndex("beCollected"));
		card.contactRawId = cur.getString(cur.getColumnIndex("contactRawId"));
		card.store = cur.getString(cur.getColumnIndex("store"));
		card.isnew = cur.getString(cur.getColumnIndex("isnew"));
		card.invite = cur.getString(cur.getColumnIndex("invite"));
		card.setUpdate(cur.getInt(cur.getColumnIndex("isupdate")) != 0);
		card.setChnamehead(cur.getString(cur.getColumnIndex("chnamehead")));
		card.setEnnamehead(cur.getString(cur.getColumnIndex("ennamehead")));
		card.setChcompanyhead(cur.getString(cur.getColumnIndex("chcompanyhead")));
		card.setChpositionhead(cur.getString(cur.getColumnIndex("chpositionhead")));
		card.setNameindex(cur.getString(cur.getColumnIndex("nameindex")));
		card.setVerifyTime(cur.getString(cur.getColumnIndex("verifytime")));
		card.telephone = cur.getString(cur.getColumnIndex("telephone"));
	}
	
	/**
	 * True when the user has a recognised, non-deleted contact card (store 'true') for the target.
	 * Non-numeric or empty count text gives false.
	 */
	public static boolean isContact(Context mnContext, String userid, String targetId){
		String select = " issuccess='1'  and cardtype<>'1' and sync!='4' and store='true' and userid=? and targetid=?";
		String[] selectionArgs = { userid, targetId };
		String[] projection = { "count(_id)" };
		String count = getSingleData(mnContext, projection, select, selectionArgs, null);
		return !TextUtils.isEmpty(count)&&TextUtils.isDigitsOnly(count)?Integer.valueOf(count) > 0: false;
	}
	
	/**
	 * 分页查询
	 */
	public static List<Card> returnAllCardPage(Context mContext, String userID, int page, int count) {
		// page is used directly as the row offset, not a page number: page 40 with count 20 gives
		// "limit 40,20", rows 41 to 60 in _id order.
		String sql = "userid=? and issuccess='1'  and cardtype<>'1' and sync!=? and middleresult<>1 and middleresult<>2 and isnew='0' ";
		String[] args = new String[]{userID, "4"};
		// The limit clause rides on the sort-order string, so it works only if the provider places
		// the sort order at the end of its SQL.
		String sort = "_id limit " + page +"," + count;
		return selectCardsFromArgs(mContext, null, sql, args, sort);
	}
	
	/**
	 * No selection at all, so rows of every user and sync state are paged by _id.
	 */
	public static List<Card> returnAllCardPage(Context mContext, int page, int count) {
		String sort = "_id limit " + page +"," + count;
		return selectCardsFromArgs(mContext, null, null, null, sort);
	}
	
	public static Cursor returnAllCardContact(Context mContext, String userId) {
		String sql = "userid='" + userId
				+ "' and issuccess='1'  and cardtype<>'1' and store='false' and cardtype='0' and sync!='4'";
		
		// targetid='-1' evaluates to 0 or 1, so cards with a target come first and targetId -1
		// cards last, then by reqstatus and dateline.
		String sortOrder="targetid='-1', reqstatus, dateline";
		
		return mContext.getContentResolver().query(JwProvider.CARD_CONTENT_URI, null, sql, null, sortOrder); 
	}
	
	/**
	 * cardids is spliced raw into "in(...)", so it must already be a comma list of SQL literals;
	 * targetIds of '-1' are left out.
	 */
	public static List<String> returnAllTargetidByCardid(Context mContext, String userid, String cardids){
		List<String> result;
		if (TextUtils.isEmpty(cardids)) {
			result = Collections.emptyList();
		} else {
			String[] projection = new String[] {"targetId"};
			
			String selection = "cardid in(" + cardids + ") and targetId<>'-1' and userid=?";
			String[] selectionArgs = new String[] {userid};
			
			Cursor cursor = getQueryCursor(mContext, projection, selection, selectionArgs, null);
			if( cursor == null) {
				result = Collections.emptyList();
			} else {
				result = new ArrayList<String>(cursor.getCount());
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result.add(cursor.getString(0));
					cursor.moveToNext();
				}
				
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * ids must include its own parentheses, e.g. "('a','b')", because only "cardid in" is
	 * prepended.
	 */
	public static List<Card> returnAllCardByCardId(Context mContext, String ids){
		List<Card> result;
		if (TextUtils.isEmpty(ids)) {
			result = Collections.emptyList();
		} else {
			String selection = "cardid in" + ids ;
			result = selectCardsFromArgs(mContext, null, selection, null, null);
		}
		return result;
	}
	
	/**
	 * Builds the parenthesised, quoted list with getAppendArray and delegates; an empty collection
	 * returns an empty list without querying.
	 */
	public static List<Card> returnAllCardByCardId(Context mContext, Collection<String> cardids){
		List<Card> result;
		if(StringUtil.isEmpty(cardids)){
			result = Collections.emptyList();
		}else{
			result = returnAllCardByCardId(mContext, getAppendArray(cardids));
		}
		return result;
	}
	
	/**
	 * @param selectType 1:电话，其他:邮箱，用于排序
	 */
	public static Cursor getCardsForItems(final Context context,final Collection<String> cardids,final int selectType){
		// The chosen column list fixes both the selected columns and the sort score, so it must
		// match the read order in selectCursorToCardForItems.
		String [] strs = new String[]{"email","emailWork","emailPrivate","emailOther"};
		// The fragment starts and ends with a comma so it fits between enlastname and company in
		// the select list.
		String emails = ", email,emailWork,emailPrivate,emailOther ,";
		if(selectType == 1){
			strs = new String[]{"mobile", "phoneIphone","phoneCompany", "phoneHome", "fax", "phoneOther" };
			emails = ",mobile,phoneIphone,phoneCompany,phoneHome,fax,phoneOther,";
		}
		
		// Cards are ordered by their total count of "@@@" separators across the chosen columns,
		// most first, then by nameindex.
		String sql = "select cardid , firstname,lastname,enfirstname,enmiddlename,enlastname " + emails
				+ " company from _pellezo_card  where  cardid in " + getAppendArray(cardids) +" order by " + getItemCountSql(strs) +" desc,nameindex asc";
		return new Cards().rawQuery(sql);
	}

	/**
	 * 在getCardsForItems查询出游标后，调用该方法直接返回card
	 */
	public static Card selectCursorToCardForItems(Cursor cursor,int position,int selectType){
		// Reads columns by position in the exact order getCardsForItems selects them; selectType
		// must be the same value passed there, or the fields shift.
		int count = 0;
		cursor.moveToPosition(position);
		Card card = new Card();
		card.cardID = cursor.getString(count++);
		card.firstName = cursor.getString(count++);
		card.lastName = cursor.getString(count++);
		card.enFirstName = cursor.getString(count++);
		card.enMiddleName = cursor.getString(count++);
		card.enLastName = cursor.getString(count++);
		if(selectType == 1){
			card.mobile = cursor.getString(count++);
			card.phoneIphone = cursor.getString(count++);
			card.phoneCompany = cursor.getString(count++);
			card.phoneHome = cursor.getString(count++);
			card.fax = cursor.getString(count++);
			card.phoneOther = cursor.getString(count++);
		}else{
			card.email = cursor.getString(count++);
			card.emailWork = cursor.getString(count++);
			card.emailPrivate = cursor.getString(count++);
			card.emailOther = cursor.getString(count++);
		}
		card.company = cursor.getString(count++);
		return card;
	}
	
	/**
	 * 返回 ('a','b') 形式的字符串给sql所用
	 */
	private static String getAppendArray(Collection<String> cardids){
		// ["a","b"] becomes "('a','b')"; a null or empty collection gives "", which callers avoid
		// by checking for emptiness first.
		String cardidStr = "";
		if(!(cardids == null || cardids.size() == 0)){
			StringBuilder sb = new StringBuilder();
			sb.append('(');
			for (String id : cardids) {
				// After the opening '(' the length is 1, so a comma is added only once at least
				// one id has been written.
				if(sb.length() > 1){
					sb.append(',');
				}
				sb.append("'").append(id).append("'");
			}
			sb.append(')');
			cardidStr = sb.toString();
		}
		return cardidStr;
	}
	
	/**
	 * Joins the per-column separator counts with "+" into one SQL sum expression.
	 */
	private static String getItemCountSql(String ... strs){
		String sql = "";
		boolean flag = true;
		for (String string : strs) {
			if(flag ){
				sql = getItemSql(string);
				flag = false;
			}else{
				sql += "+"+getItemSql(string);
			}
		}
		return sql;
	}
	
	// 统计字段中 "@@@" 分隔符出现的次数
	private static String getItemSql(String str){
		// Replacing each "@@@" with "@@" shortens the text by one character per separator:
		// "1@@@2@@@3" has length 9 and "1@@2@@3" length 7, a score of 2.
		return "(length(" + str + ") - length(replace(" + str + " , '@@@','@@'))) ";
	}

	// 转义单引号，用于拼入sql字符串字面量
	private static String escapeSql(String value){
		// Only single quotes are doubled; a null value passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * @param cardids 逗号分隔
	 */
	public static List<Card> querySelectedItemByCardIds(Context mContext, String cardids){
		// cardids is spliced raw into "in (...)", so it must already be valid SQL list text.
		List<Card> result;
		if (TextUtils.isEmpty(cardids)) {
			result = Collections.emptyList();
		} else {
			String[] projections = new String[] {
					"username",
					"company",
					"mobile",
					"cardtype",
					"nameindex",
					"firstname",
					"lastname",
					"enfirstname",
					"enmiddlename",
					"enlastname"
			};
			
			String selection = "cardid in (" + cardids + ")";
			
			Cursor cursor = getQueryCursor(mContext, projections, selection, null, null);
			if( cursor == null) {
				result = Collections.emptyList();
			} else {
				result = new LinkedList<Card>();
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Columns are read by position in projection order, starting again at 0 for
					// each row.
					int i = 0;
					Card card = new Card();
					card.setName(cursor.getString(i++));
					card.setCompany(cursor.getString(i++));
					card.setMobile(cursor.getString(i++));
					card.setCardtype(cursor.getString(i++));
					card.setNameindex(cursor.getString(i++));
					card.setFirstName(cursor.getString(i++));
					card.setLastName(cursor.getString(i++));
					card.setEnFirstName(cursor.getString(i++));
					card.setEnMiddleName(cursor.getString(i++));
					card.setEnLastName(cursor.getString(i++));
					result.add(card);
					cursor.moveToNext();
				}
				
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * True when the user has a card for the target whose username is not empty.
	 */
	public static boolean isCardHasName(Context mContext, String userid, String targetid){
		String[] projection = { "count(_id)" };
		String selection = "username<>'' and userid = ? and targetid = ?";
		String[] selectionArgs = { userid, targetid };
		String count = getSingleData(mContext, projection, selection, selectionArgs, null);
		return !TextUtils.isEmpty(count)&&TextUtils.isDigitsOnly(count)?Integer.valueOf(count) > 0 : false;
	}

	public static List<Card> returnInitCards(Context mContext, String userID) {
		// Lists recognised cards with middleresult 2, the state that updateTouristInitCard moves
		// between users.
		String sql = "userid=? and issuccess='1' and cardtype <> '1' and sync!=? and middleresult = 2";
		String[] args = new String[]{userID, "4"};
		String sortOrder = "dateline desc";
		return selectCardsFromArgs(mContext, null, sql, args, sortOrder);
	}
	
	/**
	 * Updates imageid for the cardid across all users.
	 */
	public static int updateImageIdByCardId(Context mContext, String imageId, String cardId){
		String selection = "cardid=?";
		ContentValues values = new ContentValues();
		values.put("imageid", imageId);
		return updateCard(mContext, values, selection, new String[]{cardId});
	}
	
	/**
	 * Updates imagepath for the cardid across all users.
	 */
	public static int updateImagePathByCardId(Context mContext, String path, String cardId){
		String selection = "cardid=?";

		ContentValues values = new ContentValues();
		values.put("imagepath", path);
		return updateCard(mContext, values, selection, new String[]{cardId});
	}

	/**
	 * True when the user has a row with targetid 0, the value the preset card row uses.
	 */
	public static boolean containsSecretory(Context mContext, String userid){
		String[] projections = new String[] { "count(1)" };
		String selection = "userid=? and targetid=0";
		String[] selectionArgs = new String[] { userid };
		String count = getSingleData(mContext, projections, selection, selectionArgs, null);
		return !TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count) ? Integer.valueOf(count) > 0 : false;
	}
	
	/**
	 * Marks one card as new, which hides it from queries that require isnew='0'.
	 */
	public static int updateCardNewByCardid(Context mContext, String userid, String cardid){
		String selection = "userid=? and cardid=?";
		String[] args = new String[] {userid, cardid};
		ContentValues values = new ContentValues();
		values.put("isnew", "1");
		return updateCard(mContext, values, selection, args);
	}
	
	public static int updateSecretoryAvatar(Context mContext, String userid, String avatar){
		// The photoRemotePath<>? condition skips the write when the avatar is already stored, so
		// the update returns 0 in that case.
		String selection = "photoRemotePath<>? and userid=? and cardid=? and targetid=0";
		String[] args = new String[] {avatar, userid, Card.getSecretoryCarid(userid)};
		ContentValues values = new ContentValues();
		values.put("photoRemotePath", avatar);
		return updateCard(mContext, values, selection, args);
	}
	
	/**
	 * Writes sns to every own card (cardtype '1') of the user.
	 */
	public static int updateCardsns(Context mContext, String userID, String sns) {
		String selection = "cardtype='1' and userid ='" + userID + "'";
		ContentValues values = new ContentValues();
		values.put("sns", sns);
		return updateCard(mContext, values, selection, null);
	}

	public static List<String> returnAllCardid(Context mContext, String userId, int page, int count){
		// distinct(cardid) is returned as column 0, and the limit clause rides on the sort string
		// as in returnAllCardPage.
		String[] projection = new String[] { "distinct(cardid)" };
		String sql = "userid=? and issuccess='1'  and cardtype<>'1' and sync!=? and middleresult<>1 and middleresult<>2 and isnew='0' ";
		String[] args = new String[]{userId, "4"};
		String sort = "_id limit " + page +"," + count;
		Cursor cursor = getQueryCursor(mContext, projection, sql, args, sort);
		List<String> result;
		if(cursor == null){
			result = Collections.emptyList();
		} else {
			result = new ArrayList<String>(cursor.getCount());
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				result.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return result;
	}
	
	public static int batchUpdateCreatetime(Context mContext, String userId, JSONObject json) {
		// Each JSON key is treated as a card id and its value as the new lastupdate; keys with
		// empty values are skipped, e.g. {"a":"100","b":""} yields one operation.
		ArrayList<ContentProviderOperation> update = new ArrayList<ContentProviderOperation>(json.length());
		Iterator<?> itor = json.keys();
		while(itor.hasNext()){
			String key = itor.next().toString();
			String v = json.optString(key);
			if(!TextUtils.isEmpty(v)) {
				ContentProviderOperation op = getContentProviderOperation(userId, key, v);
				update.add(op);
			}
		}
		int applyBatch;
		try {
			// All operations go through applyBatch on the literal provider authority; the result
			// length is returned, or -1 after any exception, which is only logged.
			ContentProviderResult[] result = mContext.getContentResolver().applyBatch("com.pellezo.cardmj.provider", update);
			applyBatch = result == null ? 0 : result.length;
		} catch (Exception e) {
			DebugLog.logd("Cards", "batchUpdateCreatetime exception", e);
			applyBatch = -1;
		}
		return applyBatch;
	}
	
	/**
	 * Builds one update of lastupdate for the user's card with that id, with both values bound.
	 */
	private static ContentProviderOperation getContentProviderOperation(String userId, String cardId, String createtime){
		return ContentProviderOperation.newUpdate(JwProvider.CARD_CONTENT_URI)
			.withSelection("userid=? and cardid=?", new String[] {userId, cardId}).withValue(
					"lastupdate", createtime).build();
	}
	
	public static List<Card> returnUnSyncedContactImportCard(Context mContext, String userID) {
		// sync&64 tests one bit of sync, so any row with that bit set matches; "0 , 20" limits the
		// result to the first 20 rows.
		String sql = "sync&64 AND userid='"+userID+ "'";
		return selectCardsFromArgs(mContext, null, sql, null, null,"0 , 20");
	}
	
	/**
	 * 返回了一个游标,用于索引
	 */
	public static Cursor returnCardNameCursor(Context mContext){
		// Returns name and company columns for all non-deleted rows of every user; the caller must
		// close the cursor.
		String[] projection = { "cardid","firstname","lastname","enfirstname","enlastname","company" ,"cardtype"};
		String selection = "sync!=?";
		String[] selectionArgs = new String[] { "4" };

		return getQueryCursor(mContext, projection, selection, selectionArgs, null);
	}
	
	/**
	 * Replaces both picture URLs of one card, with all values bound.
	 */
	public static int updateCardsUrls(Context mContext, String userID, String cardID, String picUrl, String backPicUrl) {
		String selection = "userid =? and cardid=?";
		String[] selectionArgs = new String[] {userID, cardID};
		ContentValues values = new ContentValues();
		values.put("picurl", picUrl);
		values.put("backpicurl", backPicUrl);
		return update(mContext, values, selection, selectionArgs);
	}
	
	public static List<Card> queryAllCardsFromImport(Context mContext, String userId){
		List<Card> resultList = new ArrayList<Card>();
		String[] projections = { "cardid", "username", "position", "company", "mobile", "email", "contactRawId" };
		// Keeps rows with a mobile or an email, leaving out sync 4. Column indexes are looked up
		// once before the loop.
		String selection = "userid='"+userId+"' AND sync!=4 AND (mobile NOT NULL OR email NOT  NULL)";
		Cursor cursor = mContext.getContentResolver().query(JwProvider.CARD_CONTENT_URI, projections,
				selection, null, null);
		if(cursor != null){
			int cardIdIndex = cursor.getColumnIndex("cardid");
			int nameIndex = cursor.getColumnIndex("username");
			int emailIndex = cursor.getColumnIndex("email");
			int positionIndex = cursor.getColumnIndex("position");
			int companyIndex = cursor.getColumnIndex("company");
			int mobileIndex = cursor.getColumnIndex("mobile");
			int contactRawIdIndex = cursor.getColumnIndex("contactRawId");
			while(cursor.moveToNext()){
				Card card = new Card();
				card.setCardid(cursor.getString(cardIdIndex));
				card.setName(cursor.getString(nameIndex));
				card.setEmail(cursor.getString(emailIndex));
				card.setCompany(cursor.getString(companyIndex));
				card.setPosition(cursor.getString(positionIndex));
				card.setMobile(cursor.getString(mobileIndex));
				card.contactRawId = cursor.getString(contactRawIdIndex);
				resultList.add(card);
			}
			cursor.close();
		}
		return resultList;
	}

	public static int deleteBulk(Context mContext, String mUserId, String[] cardids) {
		int affect = 0;
		if(cardids != null && cardids.length > 0) {
			// Deletes all the ids in one statement; the per-id log line repeats the total affected
			// count, not a per-id count.
			String where = "userid = '" + mUserId + "' and cardid in ('" + StringUtils.concatWith("','", cardids) + "')";
			affect = delete(mContext, where, null);
			for(String s : cardids) {
				DebugLog.logd("Delete", "delete cardids:" + s + ", affect rows:" + affect);
			}
		}
		return affect;
	}

	@Override
	protected String getTableName() {
		return "_pellezo_card";
	}
	
	/**
	 * 没有保存到手机通讯录中的名片
	 */
	public Cursor getNotSaveContactLocalCursor(){
		// A card counts as not saved to the phone contacts when contactRawId is empty or negative;
		// getEndParams adds the user and state filters.
		String sql = "SELECT * from "+getTableName()+" where (contactRawId = '' or contactRawId < 0) "+getEndParams()+" order by dateline desc";
		return rawQuery(sql);
	}
	
	/**
	 * 已经保存到手机通讯录中的名片
	 */
	public Cursor getSaveContactLocalCursor(){
		String sql = "SELECT * FROM "+getTableName()+" WHERE contactRawId != '' and contactRawId >= 0 " +  getEndParams();
		return rawQuery(sql);
	}
	
	public int getNotSaveContactLocalCount(){
		String sql = "SELECT COUNT(*) as num FROM " + getTableName() + " WHERE (contactRawId = '' or contactRawId < 0) " +   getEndParams();
		Cursor cursor = rawQuery(sql);
		int count ;
		// Returns 0 when no count row can be read; the cursor is closed only on the success
		// branch.
		if(!cursor.moveToFirst()){
			count = 0;
		}else{
			count = cursor.getInt(cursor.getColumnIndex("num"));
			cursor.close();
		}
		return count;
	}

	protected String getEndParams() {
		// Starts with "and", so it must follow an existing condition. It also leaves out targetId
		// '0', which drops the preset row from these contact lists.
		return "and userid = '"+ UserSharePreferences.getId()
				+"' and isupload='1' and issuccess='1' and middleresult<>1 and cardtype <>1 and middleresult<>'2' and sync!=4 and sync!=64 and targetId != '0' ";
	}
	
	public Card getCardById(Card card){
		// Selects only the six phone-type columns for the card and the current user; on a hit a
		// new Card holding just those fields replaces the argument.
		String sql = "select mobile , phoneCompany , phoneIphone, phoneOther , phonehome,fax from _pellezo_card where cardid = '"+card.getCardID()+"' and userid = '"+UserSharePreferences.getId()+"'";
		Cursor cursor = rawQuery(sql);
		if(cursor != null){
			int count = 0;
			if(cursor.moveToNext()){
				card = new Card();
				card.setMobile(cursor.getString(count++));
				card.setPhoneCompany(cursor.getString(count++));
				card.setPhoneIphone(cursor.getString(count++));
				card.setPhoneOther(cursor.getString(count++));
				card.setPhoneHome(cursor.getString(count++));
				card.setFax(cursor.getString(count++));
			}
			cursor.close();
			
		}
		// Returns the argument unchanged when there is no row, so callers cannot tell a hit from a
		// miss by the reference.
		return card;
	}

	public List<Card> getGroupIdByA() {
		List<Card> cards = new ArrayList<Card>();
		// Returns the current user's cards whose groupId contains "@@@", each built with the full
		// Cursor2Card mapping.
		Cursor cursor = rawQuery("select * from "+getTableName() + "  where userId = '"+UserSharePreferences.getId()+"' and groupId like '%@@@%'");
		while(cursor.moveToNext()){
			cards.add(cursor2Card(cursor));
		}
		cursor.close();
		return cards;
	}
}
