/*
 * Reads and writes message rows through the content resolver at JwProvider.MESSAGE_CONTENT_URI and
 * turns each row into a JwMessage. Reads go through getQueryCursor and then
 * selectMessageFromCursor, which builds the list, splits the Content column into text and
 * colleague, and closes the cursor. The count and seq queries only look at that finished list.
 * Deletes and updates build selection strings and pass them to deleteMessage and updateMessage.
 * Many selections are limited to the logged-in user, whose id comes from UserSharePreferences,
 * while updateOldPeopleCardId and updateNewPeopleRed use the inherited SQLUtil helpers on an
 * instance instead.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.dao.SQLUtil;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.tool.Tool;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息表的操作类，对消息表的所有操作尽量写在这里
 */
public class JwMessages extends SQLUtil {

	/**
	 * Returns the first column of the first matched row as a string, or null when the provider
	 * gives back no cursor; the cursor is closed before returning.
	 */
	private static String getSingleData(Context mContext,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String result = null;
		Cursor cursor = getQueryCursor(mContext, projection, selection,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			result = cursor.getString(0);
			cursor.close();
		}
		return result;
	}

	/**
	 * Both read paths in this class, getSingleData and selectJwMessageFromArgs, go through here,
	 * so the message URI is fixed in one place.
	 */
	public static Cursor getQueryCursor(Context mContext, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return mContext.getContentResolver().query(JwProvider.MESSAGE_CONTENT_URI,
				projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * The same table name is written literally in the SQL of updateNewPeopleRed, so renaming the
	 * table means changing both places.
	 */
	@Override
	protected String getTableName() {
		return "_pellezo_message";
	}

	/**
	 * 从游标读取消息列表
	 * 
	 * @param cursor
	 * @return
	 */
	private static List<JwMessage> selectMessageFromCursor(
			Cursor cursor) {

		// Walks every row from first to after-last, builds one JwMessage per row and then closes
		// the cursor. A null cursor gives an immutable empty list, so callers must not add to the
		// result in that case.
		List<JwMessage> messageList;
		if (cursor != null) {
			messageList = new ArrayList<JwMessage>(cursor.getCount());
		

			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
			// never runs and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				JwMessage message = new JwMessage();
				message.cardId = cursor.getString(cursor
						.getColumnIndex("cardId"));
				message.userId = cursor.getString(cursor
						.getColumnIndex("userid"));
				message.type = cursor.getString(cursor
						.getColumnIndex("type"));
				message.sourceId = cursor.getString(cursor
						.getColumnIndex("sourceId"));
				message.distance = cursor.getString(cursor
						.getColumnIndex("distance"));
				message.sourceName = cursor.getString(cursor
						.getColumnIndex("sourceName"));
				message.sourceCompany = cursor.getString(cursor
						.getColumnIndex("sourceCompany"));
				message.sourceTitle = cursor.getString(cursor
						.getColumnIndex("sourceTitle"));
				message.sourcePhoto = cursor.getString(cursor
						.getColumnIndex("sourcePhoto"));
				message.sourcePhotoLocalPath = cursor
						.getString(cursor
								.getColumnIndex("sourcePhotoLocalPath"));
				message.msg_id = cursor.getString(cursor
						.getColumnIndex("id"));
				// The dateline column is stored as text and is converted through Tool.parseDate
				// before it is set on the message.
				message.dateline = Tool.parseDate(cursor.getString(cursor
						.getColumnIndex("dateline")));
				message.isread = cursor.getString(cursor
						.getColumnIndex("isread"));
				// This value is derived rather than read: the unread count is "1" only when isread
				// is exactly "0", and any other value, including null, gives "0".
				message.unReadcount = "0".equals(message.isread) ? "1" : "0";
				message.totalCount = cursor.getString(cursor
						.getColumnIndex("totalCount"));
				message.contactCount = cursor
						.getString(cursor
								.getColumnIndex("contactCount"));
				message.contactedCount = cursor
						.getString(cursor
								.getColumnIndex("contactedCount"));
				// Every row read here is tagged with JwMessage.MESTYPE, whatever its type column
				// holds.
				message.message_type = JwMessage.MESTYPE;

				// 内容与同事信息以"@@@"分隔
				String content = cursor.getString(cursor
						.getColumnIndex("Content"));
				// The Content column packs text and colleague info separated by "@@@". For
				// example, "hello@@@Alice" splits into ["hello","Alice"], so Content becomes
				// "hello" and 5+3=8 < 13. For "hello@@@", split drops the trailing empty part and
				// leaves one element, so no colleague is set.
				String[] parts = content == null ? null : content.split("@@@");
				if (parts != null) {
					message.Content = parts[0];
					if (parts.length > 1
							&& (message.Content.length() + 3) < content
									.length()) {
						// The colleague takes everything after the first separator, so "a@@@b@@@c"
						// gives colleague "b@@@c" and not just "b".
						message.colleague = content.substring(
								(message.Content.length() + 3),
								content.length());
					}
				} else {
					message.Content = content;
				}

				// Only swap-card messages copy messageSource into from; messages of other types
				// leave it unset.
				if (message.type.equals(JwMessage.TYPE_SWAP_CARD)) {
					message.from = cursor.getString(cursor
							.getColumnIndex("messageSource"));
				}

				messageList.add(message);
				cursor.moveToNext();
			}
			// The cursor is closed here, so callers get a finished list and never hold a live
			// cursor.
			cursor.close();
		} else
			messageList = Collections.emptyList();
		return messageList;
	}

	/**
	 * 根据条件查询消息
	 */
	public static List<JwMessage> selectJwMessageFromArgs(Context mContext,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Arguments go to the provider unchanged, and the resulting rows are turned into JwMessage
		// objects by selectMessageFromCursor.
		Cursor cursor = getQueryCursor(mContext, projection, selection,
				selectionArgs, sortOrder);
		return selectMessageFromCursor(cursor);
	}

	public static int queryMessageBuyId(Context mContext, String msgID,
			String senderId, String type) {
		List<JwMessage> list = null;
		// Counts messages of the given type sent by senderId to the logged-in user. The count is
		// the size of the fully built list, so every matching row is read to get it.
		String selection = "sourceId" + " = ?"
				+ "  And " + "userid" + " = ?"
				+ " And "
				+ "type" + " = ?";
		String[] selectionArgs = { senderId, UserSharePreferences.getId(), type };

		list = selectJwMessageFromArgs(mContext, null, selection, selectionArgs, null);

		return list != null ? list.size() : 0;
	}

	/**
	 * 查询有名片更新信息
	 * 
	 * @param mContext
	 * @param cardid
	 * @param userid
	 * @return
	 */
	public static int queryUpdateMessage(Context mContext, String userid,
			String cardid) {
		List<JwMessage> list = null;
		// The type is joined into the SQL text as the value of JwMessage.TYPE_CARD_UPDATE, while
		// userid and sourceId are bound as arguments. The result is the number of matching rows
		// for that user and source.
		String selection = "userid" + "=?" + " and "
				+ "sourceId" + "=?" + " and "
				+ "type" + "="
				+ JwMessage.TYPE_CARD_UPDATE;
		String[] selectionArgs = { userid, cardid };
		list = selectJwMessageFromArgs(mContext, null, selection, selectionArgs, null);
		return list != null ? list.size() : 0;
	}
	
	/**
	 * 查询有名片更新信息的SEQ
	 * @param mContext
	 * @param userid
	 * @param cardid
	 * @return
	 */
	public static String queryUpdateMessageSeq(Context mContext, String userid,
			String cardid) {
		List<JwMessage> list = null;
		String seq = null;
		// With no sort order, the first row is whatever the provider returns first, and the seq is
		// that row's id column (msg_id). The result is null when nothing matches.
		String selection =  "userid" + "=?" + " and "
				+ "sourceId" + "=?" + " and "
				+ "type" + "="
				+ JwMessage.TYPE_CARD_UPDATE;
		String[] selectionArgs = { userid, cardid };
		list = selectJwMessageFromArgs(mContext, null, selection, selectionArgs, null);
		if(list != null && list.size() > 0){
			if (list.get(0) != null){
				seq = list.get(0).msg_id;
			}
		}
		return seq;
	}

	public static long insertMessage(Context context, ContentValues values) {
		Uri uri = context.getContentResolver().insert(JwProvider.MESSAGE_CONTENT_URI,
				values);
		// The URI returned by the provider must end in a numeric id segment, which
		// ContentUris.parseId reads as the new row id.
		return ContentUris.parseId(uri);
	}

	public static int updateMessage(Context mContext, ContentValues values,
			String selection, String[] selectionArgs) {
		return mContext.getContentResolver().update(JwProvider.MESSAGE_CONTENT_URI,
				values, selection, selectionArgs);
	}

	public static int updateMessageUserId(Context mContext, String olduserid,
			String newUserId, String contact_id) {

		// Moves one contact's messages (matched by sourceId) from the old user id to the new one.
		// The update runs through the application context and returns the number of rows changed.
		StringBuilder selection = new StringBuilder();
		selection.append("userid").append("=?");
		selection.append(" and ");
		selection.append("sourceId").append("=?");
		String[] selectionArgs = { olduserid, contact_id };

		ContentValues values = new ContentValues();
		values.put("userid", newUserId);
		return updateMessage(JwApplication.getAppContext(), values,
				selection.toString(), selectionArgs);
	}

	/**
	 * 按条件删除数据
	 * 
	 * @param mContext
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static int deleteMessage(Context mContext, String selection,
			String[] selectionArgs) {
		return mContext.getContentResolver().delete(JwProvider.MESSAGE_CONTENT_URI,
				selection, selectionArgs);
	}

	/**
	 * 按消息ID删除
	 * 
	 * @param context
	 * @param msgID
	 * @return
	 */
	public static int deleteMessageById(Context context, String msgID) {
		// Matches the id column, which getContentValues fills from JwMessage.msg_id.
		String selection = "id" + "=?";
		return deleteMessage(context, selection, new String[] { msgID });
	}

	/**
	 * 按类型找删除
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static int deleteMessageByType(Context context, String type) {
		String selection = "type" + "=?";
        return deleteMessage(context, selection, new String[] { type });
	}
	
	/**
	 * 清楚有名片更新的信息
	 * 
	 * @param mContext
	 * @param user_id
	 * @param contact_id
	 * @return
	 */
	public static int deleteUpdateMessage(Context mContext, String user_id,
			String contact_id) {

		// This selects the same rows as queryUpdateMessage, so after this call queryUpdateMessage
		// returns 0 for the same user and contact.
		String selection = "userid" + "=?" + " and "
				+ "sourceId" + "=?" + " and "
				+ "type" + "="
				+ JwMessage.TYPE_CARD_UPDATE;
		String[] selectionArgs = { user_id, contact_id };

		return deleteMessage(mContext, selection, selectionArgs);
	}

	public static int deleteAllData(Context context) {
		// Passes no selection, so the provider receives no row filter for the message URI,
		// covering every user.
		return deleteMessage(context, null, null);
	}

	public static long insertMessage(Context context, JwMessage jwMessage) {
		// A null message returns 0 without touching the provider.
		return jwMessage == null ? 0 : insertMessage(context,
				getContentValues(jwMessage));
	}

	private static ContentValues getContentValues(JwMessage jwMessage) {

		// The keys mirror the columns that selectMessageFromCursor reads, except messageSource.
		// Content is written as held, so a colleague comes back on read only if Content still
		// contains the "@@@" separator.
		ContentValues cv = new ContentValues();

		cv.put("userid", jwMessage.userId);
		cv.put("Content", jwMessage.Content);
		cv.put("sourceId", jwMessage.sourceId);
		cv.put("distance", jwMessage.distance);
		cv.put("sourceName", jwMessage.sourceName);
		cv.put("sourceCompany", jwMessage.sourceCompany);
		cv.put("sourceTitle", jwMessage.sourceTitle);
		cv.put("type", jwMessage.type);
		cv.put("sourcePhoto", jwMessage.sourcePhoto);
		cv.put("sourcePhotoLocalPath",
				jwMessage.sourcePhotoLocalPath);
		cv.put("cardId", jwMessage.cardId);
		cv.put("dateline", jwMessage.dateline);
		cv.put("isread", jwMessage.isread);
		cv.put("id", jwMessage.msg_id);
		cv.put("totalCount", jwMessage.totalCount);
		cv.put("contactCount", jwMessage.contactCount);
		cv.put("contactedCount", jwMessage.contactedCount);

		return cv;
	}

	public static int deleteSecretarySwap(Context context, String userId) {
		
		// Removes the given user's rows whose sourceid is the literal "0".
		String selection = "userid" + " = ? and "
				+ "sourceid" + "=?";
		String[] selectionArgs = { userId, "0" };
		return deleteMessage(context, selection, selectionArgs);
	}

	public void updateOldPeopleCardId(String sourceId, String cardId) {

		// The column arrays and value arrays are given in matching order to the inherited
		// SQLUtil.update. Rows are limited to this sourceId, the current user and the literal type
		// "15".
		String[] keys = new String[] { "cardId" };
		String[] value = new String[] { cardId };
		String[] whereKey = new String[] { "sourceId",
				"userid", "type" };
		String[] whereValue = new String[] { sourceId,
				UserSharePreferences.getId(), "15" };
		update(keys, value, whereKey, whereValue);

	}
	
	
	/*更新通知状态 查看询*/
	public static void updateNewPeopleRed(Context context){
		// Marks the current user's messages of the listed types as read using raw SQL through an
		// instance's execSql; the user id is placed inside the quoted SQL string.
		JwMessages jwMessages = new JwMessages();
		jwMessages.execSql("update _pellezo_message set isread = 1 where userid = '"+UserSharePreferences.getId()+"' and (type = 1 or type=14 or type=15 or type=16 or type=1 or type=18 or type=19)");
	}
	
	/*更新通知表 接口更新*/
	public static void updateSwapCardRead(Context context){

		// Sets isread to 1 on every swap-card message of the logged-in user; the number of updated
		// rows is not returned.
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);

		String selection = "type" + " = ?"
				+" and "+"userid"+"=?";
		String[] selectionArgs = { JwMessage.TYPE_SWAP_CARD, UserSharePreferences.getId() };
		JwMessages.updateMessage(context, cv, selection,
				selectionArgs);
	}
	
	/*小秘书 更新*/
	public static void updateCardUpdateRead(Context context){

		// Works the same way as updateSwapCardRead, but for JwMessage.TYPE_CARD_UPDATE rows.
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);

		String selection = "type" + " = ?"
				+" and "+"userid"+"=?";
		String[] selectionArgs = { JwMessage.TYPE_CARD_UPDATE, UserSharePreferences.getId() };
		JwMessages.updateMessage(context, cv, selection,
				selectionArgs);
	}
}
