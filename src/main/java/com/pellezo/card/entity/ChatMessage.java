package com.pellezo.card.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 私信（单聊）消息，对应 _pellezo_chatmessage 表的一行。
 * type、mediatype 和 status 以枚举的 ordinal 存入表中，DaoBase 和 MessageActivity 的查询也按
 * ordinal 读写，所以三个枚举的常量只能在末尾追加，不能调换顺序。
 * sequence 是服务器给消息的序号，还没有时为 0。新闻类消息（MEDIA_NEWS、MEDIA_CARD_NEWS）的
 * targetCardid 存的是未读条数。
 */
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 发出的还是收到的 */
	public enum MESSAGE_TYPE {
		MESSAGE_SEND, MESSAGE_RECEIVE
	}

	/**
	 * STATUS_UNREAD must keep ordinal 6: DaoBase.queryJWNotRead counts status 6 as unread.
	 */
	public enum MESSAGE_STATUS {
		/** 发送中 */
		STATUS_SEND,
		/** 已发送 */
		STATUS_SEND_SUCCESS,
		/** 发送失败 */
		STATUS_SEND_FAIL,
		/** 已收到，还没有打开（语音、图片） */
		STATUS_SEALED,
		/** 下载中 */
		STATUS_DOWNLOAD,
		/** 下载失败 */
		STATUS_DOWNLOAD_FAIL,
		/** 未读 */
		STATUS_UNREAD,
		/** 已读 */
		STATUS_READ,
		/** 已交换名片 */
		STATUS_SWAP
	}

	/** 消息内容的种类 */
	public enum MESSAGE_MEDIA_TYPE {
		/** 无法识别的消息，不显示 */
		MEDIA_INVALID,
		MEDIA_TEXT,
		MEDIA_AUDIO,
		MEDIA_IMAGE,
		MEDIA_VIDEO,
		/** 名片，content 是名片 JSON */
		MEDIA_CARD,
		/** 祝福 */
		MEDIA_GREET,
		/** 祝福的回复 */
		MEDIA_GREET_REPLY,
		/** 交换名片的确认 */
		MEDIA_CARD_CONFIRM,
		MEDIA_CARD_CONFIRM_NOTIFICATION,
		/** 交换名片 */
		MEDIA_CARD_SWAP,
		/** 名片更新，content 是名片 JSON */
		MEDIA_CARD_UPDATE,
		/** 新闻 */
		MEDIA_NEWS,
		/** 名片动态 */
		MEDIA_CARD_NEWS,
		MEDIA_IMAGE_TEXT_HTML,
		/** 小秘书：完善资料 */
		MEDIA_SECRETARY_COMPLETE,
		/** 头条的信件列表、更新查询和消息数：只做通知，不进会话列表 */
		MEDIA_HEADLINE_LETTER_LIST,
		MEDIA_HEADLINE_QUERY_UPDATE,
		MEDIA_HEADLINE_MSG_COUNT,
		/** 网页消息，content 是 "url|text" */
		MEDIA_HTML5
	}

	private long id;
	private String userid;
	private String cardid;
	private String targetid;
	private MESSAGE_TYPE type;
	/** An empty message (ChatMsgViewAdapter.getByMessageId finds none) is of no kind. */
	private MESSAGE_MEDIA_TYPE mediatype = MESSAGE_MEDIA_TYPE.MEDIA_INVALID;
	private String content;
	private long timestamp;
	private int sequence;
	private MESSAGE_STATUS status;
	private String mediaCache;
	private int audioTime;
	private String name;
	private String avatar;
	private String targetCardid;

	public ChatMessage() {
	}

	/**
	 * id is the row id, or -1 for a message not stored yet.
	 */
	public ChatMessage(long id, String userid, String cardid, String targetid,
			MESSAGE_TYPE type, MESSAGE_MEDIA_TYPE mediatype, String content,
			long timestamp, int sequence, MESSAGE_STATUS status, String mediaCache,
			int audioTime, String name, String avatar, String targetCardid) {
		this.id = id;
		this.userid = userid;
		this.cardid = cardid;
		this.targetid = targetid;
		this.type = type;
		this.mediatype = mediatype;
		this.content = content;
		this.timestamp = timestamp;
		this.sequence = sequence;
		this.status = status;
		this.mediaCache = mediaCache;
		this.audioTime = audioTime;
		this.name = name;
		this.avatar = avatar;
		this.targetCardid = targetCardid;
	}

	/**
	 * A greeting the user sends to targetid. Its content is the JSON CheckBlessActivity opens:
	 * templateId, templateType, message, voiceUrl, audioTime and picUrl; the local voice file is
	 * the media cache.
	 */
	public static ChatMessage parser(String userid, String targetid, String templateId,
			String templateType, String text, String voiceUrl, String voicePath, int audioTime,
			String picUrl, MESSAGE_STATUS status) {
		JSONObject json = new JSONObject();
		try {
			json.put("templateId", templateId);
			json.put("templateType", templateType);
			json.put("message", text);
			json.put("voiceUrl", voiceUrl);
			json.put("audioTime", audioTime);
			json.put("picUrl", picUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ChatMessage(-1L, userid, "", targetid, MESSAGE_TYPE.MESSAGE_SEND,
				MESSAGE_MEDIA_TYPE.MEDIA_GREET, json.toString(), System.currentTimeMillis(), 0,
				status, voicePath, audioTime, null, null, null);
	}

	public long getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getCardid() {
		return cardid;
	}

	public String getTargetid() {
		return targetid;
	}

	public MESSAGE_TYPE getType() {
		return type;
	}

	public MESSAGE_MEDIA_TYPE getMediatype() {
		return mediatype;
	}

	public void setMediatype(MESSAGE_MEDIA_TYPE mediatype) {
		this.mediatype = mediatype;
	}

	public String getContent() {
		return content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getSequence() {
		return sequence;
	}

	public MESSAGE_STATUS getStatus() {
		return status;
	}

	public void setStatus(MESSAGE_STATUS status) {
		this.status = status;
	}

	public String getMediaCache() {
		return mediaCache;
	}

	public void setMediaCache(String mediaCache) {
		this.mediaCache = mediaCache;
	}

	public int getAudioTime() {
		return audioTime;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTargetCardid() {
		return targetCardid;
	}
}
