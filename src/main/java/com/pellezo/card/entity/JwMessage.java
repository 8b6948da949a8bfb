/*
 * Describes one notification message as public string fields and inherits message_type from
 * MessageType. It also supplies helpers for picking out recommendation messages: getRecommend
 * tests a set of type codes as a where clause over MessageColumns names, and isRecommend tests the
 * same codes in memory. MessageColumns maps the fields to database column names.
 */
package com.pellezo.card.entity;

import com.pellezo.card.tool.DebugLog;

import java.io.Serializable;

public class JwMessage  extends MessageType implements Serializable{
	private static final long serialVersionUID = 635450851087720555L;
	/**
	 * TYPE_HAS_YOUR_CARD and TYPE_COLLECTED share the code "1", so one stored type matches both
	 * names; these constants are static but not final.
	 */
	public  static String TYPE_HAS_YOUR_CARD="1";
	public static String TYPE_COLLECTED="1";
	public static String TYPE_SWAP_CARD="8";
	public static String TYPE_EXCHANGE_SUCCESS="12";
	public static String TYPE_CARD_UPDATE="13";
	public static String TYPE_IN_MY_CONTACT="14";
	public static String TYPE_IN_HIS_CONTACT="15";
	public static String TYPE_SAME_CARD="20";
	public static String TYPE_UNSAVE_CARD="21";
	public static String TYPE_NOTICE_CARD_MATCHED_FROM_CONTACTS="16";
	public static String TYPE_HAS_HIS_CARD="17";
	public static String TYPE_RECOMMEND_COLLEAGUE="18";
	public static String TYPE_COLLEAGUE_CARD="19";
	
	/**
	 * Builds a where clause with values inserted unquoted: for userId "42" it begins "userid=42
	 * and (type=1 or type=14 or type=15". The codes are 1, 14, 15, 16, 18 and 19, so 17 and the
	 * swap, exchange and update codes are excluded.
	 */
	public static String getRecommend(String userId){
		return MessageColumns.USER_ID+"="+userId+" and (" +
			   MessageColumns.TYPE+"="+TYPE_COLLECTED+" or " +
			   MessageColumns.TYPE+"="+TYPE_IN_MY_CONTACT+" or " +
			   MessageColumns.TYPE+"="+TYPE_IN_HIS_CONTACT+" or " +
			   MessageColumns.TYPE+"="+TYPE_NOTICE_CARD_MATCHED_FROM_CONTACTS+" or " +
			   MessageColumns.TYPE+"="+TYPE_HAS_YOUR_CARD+" or " +
			   MessageColumns.TYPE+"="+TYPE_RECOMMEND_COLLEAGUE+" or " +
			   MessageColumns.TYPE+"="+TYPE_COLLEAGUE_CARD+")";

	}
	
	/**
	 * Matches the same codes as getRecommend. equals is called on type, so a null argument throws
	 * NullPointerException.
	 */
	public static boolean isRecommend(String type){
		boolean isRec=false;
		if(type.equals(TYPE_IN_MY_CONTACT)||
			type.equals(TYPE_IN_HIS_CONTACT)||
			type.equals(TYPE_NOTICE_CARD_MATCHED_FROM_CONTACTS)||
			type.equals(TYPE_HAS_YOUR_CARD)||
			type.equals(TYPE_RECOMMEND_COLLEAGUE)||
			type.equals(TYPE_COLLEAGUE_CARD)||
			type.equals(TYPE_COLLECTED)
		){
			isRec=true;
		}
		return isRec;
	}
	
	public static String TYPE_LOOKWHOUSEMSG="56897";
	
	/**
	 * Public fields with no accessors; Content is capitalized to match MessageColumns.CONTENT.
	 */
	public String msg_id;
	public String type;
	public String dateline;
	public String isread;
	public String cardId;
	public String contactCount;
	public String totalCount;
	public String contactedCount;
	public String userId;
	public String sourceId;
	public String sourceName;
	public String distance;
	public String sourceCompany;
	public String Content;
	public String sourceTitle;
	public String sourcePhoto;
	public String sourcePhotoLocalPath;
	public String from;
	public String cardids;
	public String status;
	public String colleague;
	public String url;
	public String unReadcount;
	
	/**
	 * Logs a fixed subset: the three counts, from, cardids, status, colleague, url and unReadcount
	 * are not printed.
	 */
	public void printMsg(){
		DebugLog.logd("Content="+Content);
		DebugLog.logd("sourceId="+sourceId);
		DebugLog.logd("sourceName="+sourceName);
		DebugLog.logd("distance="+distance);
		DebugLog.logd("sourceCompany="+sourceCompany);
		DebugLog.logd("sourceTitle="+sourceTitle);
		DebugLog.logd("sourcePhoto="+sourcePhoto);
		DebugLog.logd("sourcePhotoLocalPath="+sourcePhotoLocalPath);
		DebugLog.logd("msg_id="+msg_id);
		DebugLog.logd("type="+type);
		DebugLog.logd("dateline="+dateline);
		DebugLog.logd("isread="+isread);
		DebugLog.logd("cardId="+cardId);
		DebugLog.logd("userId="+userId);
	}
	
	
	/**
	 * Its constants are compile-time static finals, so they are read as MessageColumns.X without
	 * an instance. MSG_ID ("id") differs from the row key ID ("_id"), and the from field maps to
	 * messageSource. There is no column for cardids, status, colleague, url or unReadcount.
	 */
	public class MessageColumns {
		public static final String ID  = "_id";
		public static final String MSG_ID  = "id";
		public static final String CARD_ID  = "cardId";
		public static final String DATE_LINE  = "dateline";
		public static final String IS_READ  = "isread";
		public static final String TYPE = "type";
		public static final String USER_ID = "userid";
		public static final String SOURCE_ID = "sourceId";
		public static final String SOURCE_NAME = "sourceName";
		public static final String TOTAL_COUNT = "totalCount";
		public static final String CONTACT_COUNT = "contactCount";
		public static final String CONTACTED_COUNT = "contactedCount";
		public static final String DISTANCE = "distance";
		public static final String SOURCE_COMPANY = "sourceCompany";
		public static final String CONTENT = "Content";
		public static final String SOURCE_TITLE = "sourceTitle";
		public static final String SOURCE_PHOTO = "sourcePhoto";
		public static final String SOURCE_PHOTO_LOCALPATH = "sourcePhotoLocalPath";
		public static final String FROM = "messageSource";
	}
	
}
