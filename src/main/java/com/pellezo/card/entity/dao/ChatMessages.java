package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.ChatMessage.MESSAGE_TYPE;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.thread.FindSameCardThread;
import com.yn.framework.data.UserSharePreferences;

import java.util.List;

/**
 * 私信表 _pellezo_chatmessage 的操作类，对私信表的操作尽量写在这里。
 * 类型、种类和状态按枚举的 ordinal 存取（见 ChatMessage）。
 * 重复名片和未保存名片的提醒是消息表中的一条消息（JwMessage.TYPE_SAME_CARD、
 * TYPE_UNSAVE_CARD），消息页把它们合成一行显示，也在这里写入。
 */
public class ChatMessages {

	public static final Uri CHAT_MESSAGE_URI = Uri.parse("content://" + JwProvider.AUTHORITY
			+ "/chatmessage");

	/** sourceId of the same-card notice, as MessageActivity shows it */
	private static final String SAME_CARD_SOURCE_ID = "-1020";
	/** sourceId of the unsaved-card notice, as MessageActivity shows it */
	private static final String UNSAVE_CARD_SOURCE_ID = "-1021";
	/** the same-card count the last notice was written for */
	private static final String PREF_SAME_CARD_NOTICED = "same_card_noticed_count";

	private static String ordinal(Enum<?> value) {
		return String.valueOf(value.ordinal());
	}

	private static int update(Context context, ContentValues values, String selection,
			String[] selectionArgs) {
		return context.getContentResolver().update(CHAT_MESSAGE_URI, values, selection,
				selectionArgs);
	}

	public static int delete(Context context, String selection, String[] selectionArgs) {
		return context.getContentResolver().delete(CHAT_MESSAGE_URI, selection, selectionArgs);
	}

	/**
	 * Deletes the whole conversation with targetId.
	 */
	public static int deleteMessages(Context context, String userId, String targetId) {
		return delete(context, "userid=? and targetid=?", new String[] { userId, targetId });
	}

	public static int remove(Context context, long id) {
		return delete(context, "_id=?", new String[] { String.valueOf(id) });
	}

	private static ContentValues getContentValues(ChatMessage message) {
		ContentValues values = new ContentValues();
		if (message.getId() > 0) {
			values.put("_id", message.getId());
		}
		values.put("userid", message.getUserid());
		values.put("cardid", message.getCardid());
		values.put("targetid", message.getTargetid());
		values.put("type", message.getType().ordinal());
		values.put("mediatype", message.getMediatype().ordinal());
		values.put("content", message.getContent());
		values.put("timestamp", message.getTimestamp());
		values.put("sequence", message.getSequence());
		values.put("status", message.getStatus().ordinal());
		values.put("media_cache", message.getMediaCache());
		values.put("audio_time", message.getAudioTime());
		values.put("name", message.getName());
		values.put("avatar", message.getAvatar());
		values.put("target_cardid", message.getTargetCardid());
		return values;
	}

	/**
	 * Stores one new message. Returns its row id, or -1 when it was not stored.
	 */
	public static long insert(Context context, ChatMessage message) {
		Uri uri = context.getContentResolver().insert(CHAT_MESSAGE_URI,
				getContentValues(message));
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	/**
	 * Stores the messages; a message with id -1 gets a new row id. Returns how many were stored.
	 */
	public static int bulkInsert(Context context, List<ChatMessage> messages) {
		ContentValues[] values = new ContentValues[messages.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = getContentValues(messages.get(i));
		}
		return context.getContentResolver().bulkInsert(CHAT_MESSAGE_URI, values);
	}

	/**
	 * Marks the unread chat messages from targetId read. Returns how many changed.
	 */
	public static int updateMessageStatus(Context context, String userId, String targetId) {
		ContentValues values = new ContentValues();
		values.put("status", MESSAGE_STATUS.STATUS_READ.ordinal());
		return update(context, values, "userid=? and targetid=? and status=?",
				new String[] { userId, targetId, ordinal(MESSAGE_STATUS.STATUS_UNREAD) });
	}

	/**
	 * Marks the news messages from targetId read: they become read and their unread count (kept
	 * in target_cardid) goes to 0.
	 */
	public static int updateMessageStatusRead(Context context, String userId, String targetId) {
		ContentValues values = new ContentValues();
		values.put("status", MESSAGE_STATUS.STATUS_READ.ordinal());
		values.put("target_cardid", "0");
		return update(context, values, "userid=? and targetid=? and mediatype in (?,?)",
				new String[] { userId, targetId, ordinal(MESSAGE_MEDIA_TYPE.MEDIA_NEWS),
						ordinal(MESSAGE_MEDIA_TYPE.MEDIA_CARD_NEWS) });
	}

	/**
	 * status is a MESSAGE_STATUS ordinal.
	 */
	public static int updateSingleMessageStatus(Context context, String userId, String id,
			int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		return update(context, values, "userid=? and _id=?", new String[] { userId, id });
	}

	public static int updateMediaCache(Context context, String mediaCache, long id) {
		ContentValues values = new ContentValues();
		values.put("media_cache", mediaCache);
		return update(context, values, "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Moves the messages of oldUserId (the tourist) to newUserId after a login.
	 */
	public static int updateChatUser(Context context, String oldUserId, String newUserId) {
		ContentValues values = new ContentValues();
		values.put("userid", newUserId);
		return update(context, values, "userid=?", new String[] { oldUserId });
	}

	/**
	 * The unread news messages: the sum of their unread counts.
	 */
	public static int getNewsCount(Context context, String userId) {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(CHAT_MESSAGE_URI,
				new String[] { "sum(target_cardid)" },
				"userid=? and status=? and mediatype in (?,?)",
				new String[] { userId, ordinal(MESSAGE_STATUS.STATUS_UNREAD),
						ordinal(MESSAGE_MEDIA_TYPE.MEDIA_NEWS),
						ordinal(MESSAGE_MEDIA_TYPE.MEDIA_CARD_NEWS) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * The smallest server sequence among the user's messages, 0 when none has one.
	 */
	public static int queryMinSequence(Context context, String userId) {
		int min = 0;
		Cursor cursor = context.getContentResolver().query(CHAT_MESSAGE_URI,
				new String[] { "min(sequence)" }, "userid=? and sequence>0",
				new String[] { userId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				min = cursor.getInt(0);
			}
			cursor.close();
		}
		return min;
	}

	/**
	 * Gives the stored copies of these server messages their sequence. A stored copy is the
	 * message without a sequence that has the same user, target, direction and time. Returns how
	 * many rows changed.
	 */
	public static int bulkUpdateSequence(Context context, List<ChatMessage> messages) {
		int count = 0;
		for (ChatMessage message : messages) {
			ContentValues values = new ContentValues();
			values.put("sequence", message.getSequence());
			count += update(context, values,
					"userid=? and targetid=? and type=? and timestamp=? and (sequence is null or sequence<=0)",
					new String[] { message.getUserid(), message.getTargetid(),
							ordinal(message.getType()), String.valueOf(message.getTimestamp()) });
		}
		return count;
	}

	private static Cursor getReceivedContent(Context context, String userId, String targetId,
			MESSAGE_MEDIA_TYPE mediaType) {
		return context.getContentResolver().query(CHAT_MESSAGE_URI, new String[] { "content" },
				"userid=? and targetid=? and type=? and mediatype=?",
				new String[] { userId, targetId, ordinal(MESSAGE_TYPE.MESSAGE_RECEIVE),
						ordinal(mediaType) }, "timestamp");
	}

	/**
	 * The card JSON of the card updates targetId sent, oldest first (column 0).
	 */
	public static Cursor getCardUpdateContent(Context context, String userId, String targetId) {
		return getReceivedContent(context, userId, targetId, MESSAGE_MEDIA_TYPE.MEDIA_CARD_UPDATE);
	}

	/**
	 * The card JSON of the cards targetId shared, oldest first (column 0).
	 */
	public static Cursor getCardShareContent(Context context, String userId, String targetId) {
		return getReceivedContent(context, userId, targetId, MESSAGE_MEDIA_TYPE.MEDIA_CARD);
	}

	/**
	 * Replaces the user's notice of kind type with one new unread notice.
	 */
	private static void putNotice(Context context, String type, String sourceId) {
		String userId = UserSharePreferences.getId();
		JwMessages.deleteMessage(context, "userid=? and type=?", new String[] { userId, type });
		JwMessage notice = new JwMessage();
		notice.userId = userId;
		notice.type = type;
		notice.sourceId = sourceId;
		notice.Content = "";
		notice.isread = "0";
		notice.dateline = String.valueOf(System.currentTimeMillis());
		JwMessages.insertMessage(context, notice);
	}

	/**
	 * After a duplicate search: a new notice when the number of duplicate groups differs from the
	 * one last noticed; no notice while there are none.
	 */
	public static void insertSameCard(Context context) {
		String userId = UserSharePreferences.getId();
		int count = FindSameCardThread.getSameCount();
		if (count == 0) {
			JwMessages.deleteMessage(context, "userid=? and type=?",
					new String[] { userId, JwMessage.TYPE_SAME_CARD });
		} else if (count != PreferenceWrapper.get(userId, PREF_SAME_CARD_NOTICED, 0)) {
			putNotice(context, JwMessage.TYPE_SAME_CARD, SAME_CARD_SOURCE_ID);
		}
		PreferenceWrapper.put(userId, PREF_SAME_CARD_NOTICED, count);
		PreferenceWrapper.commit();
	}

	/**
	 * Cards were deleted or merged: the next duplicate search notices what is left.
	 */
	public static void needInsertSameCard(Context context) {
		PreferenceWrapper.put(UserSharePreferences.getId(), PREF_SAME_CARD_NOTICED, -1);
		PreferenceWrapper.commit();
	}

	/**
	 * After the check for cards not saved to the phone's contacts: a new notice when there are
	 * such cards.
	 */
	public static void insertUnsaveCard(Context context, int count) {
		if (count > 0) {
			putNotice(context, JwMessage.TYPE_UNSAVE_CARD, UNSAVE_CARD_SOURCE_ID);
		}
	}
}
