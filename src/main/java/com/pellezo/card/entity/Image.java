/*
 * Carries one card image's row data as strings, from file paths and timestamps to upload and
 * recognition state, group and save flag, and turns it into ContentValues for a database write.
 * Columns lists the query column names with their cursor positions, while getConentValues uses its
 * own literal keys. State codes and flags are kept as decimal strings rather than ints.
 */
package com.pellezo.card.entity;

import android.content.ContentValues;

import com.yn.framework.system.StringUtil;

public class Image {
	/** 默认名片 */
	public static final String TYPE_NORMAL = "0";
	/** 反面 */
	public static final String TYPE_BACK = "1";
	/** 识别 */
	public static final String TYPE_OCR = "2";
	/**
	 * Both state sets use "1" for success and "2" for failure, so a code only has meaning together
	 * with the field it was read from.
	 */
	public static final String RECOGNIZE_STATE_SUCCESS = "1";
	public static final String RECOGNIZE_STATE_FAILED = "2";
	public static final String RECOGNIZE_STATE_UNIDENTIFICATION = "0";
	public static final String RECOGNIZE_STATE_INIT_CHECK = "3";
	
	public static final String UPLOAD_STATE_SUCCESS = "1";
	public static final String UPLOAD_STATE_FAILED = "2";
	public static final String UPLOAD_STATE_UPLOADING = "0";
	public static final String UPLOAD_STATE_WAIT_FOR_UPLOAD = "4";
	public static final String UPLOAD_STATE_FAILED_FAKE = "5";
	/**
	 * Most string fields start as "" so their getters return non-null text on a new instance.
	 */
	private String imageID = "";
	private String cardID = "";
	private String imagePath = "";
	private String imageSmallPath = "";
	private String dateline = "";
	private String lastupdate = "";
	private String isupload = "";
	private String issuccess = "";
	/**
	 * These four default to "0"; imageType's default is the same string as TYPE_NORMAL.
	 */
	private String cardType = "0";
	private String invite = "0";
	/**
	 * userID is the only field with no default, so it stays null until set and getConentValues
	 * then writes null under userid.
	 */
	private String userID;
	private String imageType = "0";
	private String isSave = "0";
	/**
	 * groupId and groupName have no entry in Columns; within this class they are written out only
	 * by getConentValues.
	 */
	private String groupId = "";
	private String groupName = "";
	/**
	 * Each *_INDEX value is the position of its column in PELLEZO_IMAGE_QUERY_COLUMNS. Reordering
	 * the array means renumbering these indexes.
	 */
	public static class Columns {
		public static final int IMAGE_ID_INDEX = 0;
		public static final int CARD_ID_INDEX = 1;
		public static final int IMAGE_PATH_INDEX = 2;
		public static final int IMAGE_SMALL_PATH_INDEX = 3;
		public static final int DATE_LINE_INDEX = 4;
		public static final int LAST_UPDATE_INDEX = 5;
		public static final int IS_UPLOAD_INDEX = 6;
		public static final int IS_SUCCESS_INDEX = 7;
		public static final int USER_ID_INDEX = 8;
		public static final int CARD_TYPE_INDEX = 9;
		public static final int INVITE_INDEX = 10;
		public static final int IMAGE_TYPE_INDEX = 11;

		public static final String IMAGE_ID = "imageID";
		public static final String CARD_ID = "cardID";
		public static final String IMAGE_PATH = "imagePath";
		public static final String IMAGE_SMALL_PATH = "imageSmallPath";
		public static final String DATE_LINE = "dateline";
		public static final String LAST_UPDATE = "lastupdate";
		public static final String IS_UPLOAD = "isupload";
		public static final String IS_SUCCESS = "issuccess";
		public static final String USER_ID = "userID";
		public static final String CARD_TYPE = "cardType"; 
		public static final String INVITE = "invite"; 
		public static final String IMAGE_TYPE="imagetype";  

		/**
		 * Twelve names in index order. issave, groupid and groupname are absent, so a query that
		 * selects this array returns none of them.
		 */
		static final String[] PELLEZO_IMAGE_QUERY_COLUMNS = new String[] { IMAGE_ID,
			CARD_ID, IMAGE_PATH, IMAGE_SMALL_PATH, DATE_LINE, LAST_UPDATE,
			IS_UPLOAD, IS_SUCCESS, USER_ID, CARD_TYPE, INVITE ,IMAGE_TYPE};
	}
	
	/**
	 * True only for the exact string "1"; null, "" and the default "0" all read as false.
	 */
	public boolean isSave(){
		return "1".equals(isSave);
	}
	
	/**
	 * Stores the raw string, so any value other than "1" leaves isSave() false.
	 */
	public void setSave(String isSave){
		this.isSave = isSave;
	}
	
	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getImagePath() {
		return imagePath;
	}
	
	/**
	 * Reads the same field as getImageSmallPath; the two getters are interchangeable.
	 */
	public String getSmallImagePath() {
		return imageSmallPath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * Despite the parameter name, writes only the small-image path and leaves imagePath untouched.
	 */
	public void setImageSmallPath(String imagePath) {
		this.imageSmallPath = imagePath;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}

	public String getIsupload() {
		return isupload;
	}

	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}

	public String getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(String issuccess) {
		this.issuccess = issuccess;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return cardType;
	}

	public String getInvite() {
		return invite;
	}

	public void setInvite(String invite) {
		this.invite = invite;
	}
	
	public String getImageSmallPath() {
		return imageSmallPath;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * The keys here are written literally and differ in case and spelling from the names in
	 * Columns, for example "imageid" versus "imageID" and "imageSmallpath". groupid and groupname
	 * are added only when the group id is non-empty, so an update built from an image with no
	 * group leaves those columns untouched. issuccess is added only when set, so a new image
	 * keeps the column's default '0'.
	 */
	public ContentValues getConentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("imageid", getImageID());
		contentValues.put("userid", getUserID());
		contentValues.put("cardid", getCardID());
		contentValues.put("imagepath", getImagePath());
		contentValues.put("imageSmallpath", getSmallImagePath());
		contentValues.put("dateline", getDateline());
		contentValues.put("lastupdate", getLastupdate());
		contentValues.put("isupload", getIsupload());
		if (!StringUtil.isEmpty(getIssuccess())) {
			contentValues.put("issuccess", getIssuccess());
		}
		contentValues.put("cardtype", getCardType());
		contentValues.put("invite", getInvite());
		contentValues.put("imagetype", getImageType());
		// Writes the raw isSave string, not the boolean from isSave(), so the column receives
		// whatever setSave stored.
		contentValues.put("issave", isSave);
		if(!StringUtil.isEmpty(groupId)){
			contentValues.put("groupid", getGroupId());
		}
		if (!StringUtil.isEmpty(getGroupId())) {
			contentValues.put("groupname", getGroupName());
		}
		return contentValues;
	}
}
