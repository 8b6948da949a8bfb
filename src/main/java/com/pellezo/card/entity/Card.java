package com.pellezo.card.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.memory.ICardIndexer;
import com.yn.framework.data.JSON;
import com.yn.framework.system.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 名片，对应 _pellezo_card 表的一行（列与字段的对应见 getContentValues 和 Cards.Cursor2Card）。
 * <p>
 * 多值字段（mobile、email、company、position ...）以 "@@@" 连接；phoneOther 和 emailOther 是
 * JSON 文本，"other" 键下是其他电话/邮箱。userID 是当前用户，targetId 是名片主人的用户 id
 * （"-1" 表示对方不是用户，"0" 是小秘书）。cardType "1" 是我的名片，"2" 是公司名片，其他是别人的名片。
 * <p>
 * sync 记录还没有同步到服务器的改动，每种改动一位（SYNC_*）：do* 置位，sync* 在服务器确认后清位，
 * 0 表示已同步。flag 记录本地处理的标记（FLAG_*）。
 * <p>
 * 服务器的名片 JSON 和上传的参数用同一组键（见 putServerValues 和 readServerValues）。
 */
public class Card implements ICardIndexer, Serializable {

	private static final long serialVersionUID = 1L;

	/** 新建的名片，还没有上传 */
	public static final int SYNC_NEW = 1;
	/** 名片内容有改动 */
	public static final int SYNC_UPDATE = 1 << 1;
	/** 名片已删除 */
	public static final int SYNC_DELETE = 1 << 2;
	/** 名片的分组有改动 */
	public static final int SYNC_GROUP = 1 << 3;
	/** 我的名片的头像有改动 */
	public static final int SYNC_PHOTO = 1 << 4;
	/** 扫二维码新建的名片 */
	public static final int SYNC_QRCODE_NEW = 1 << 5;
	/** 从通讯录导入的新名片，由批量上传处理 */
	public static final int SYNC_CONTACT_IMPORT_NEW = 1 << 6;
	/** 合并生成的名片 */
	public static final int SYNC_MERGE = 1 << 7;

	/** 上传失败 */
	public static final int FLAG_UPLOAD_FAIL = 1;
	/** 已删除 */
	public static final int FLAG_DELETE = 1 << 1;
	/** 合并 */
	public static final int FLAG_MERGE = 1 << 2;

	/** 多值字段的分隔符 */
	private static final String SEPARATOR = "@@@";

	/**
	 * The columns the card lists read; displayCursor2Card turns such a row into a Card. It holds
	 * no "imageid" and no "letter", which some queries add themselves.
	 */
	public static final String[] DISPLAY_COLUMNS = { "cardid", "localcardid", "targetId",
			"userid", "username", "userenname", "firstname", "lastname", "enfirstname",
			"enmiddlename", "enlastname", "company", "position", "mobile", "email",
			"photoLocalPath", "photoRemotePath", "picurl", "groupid", "groupname", "cardtype",
			"store", "isnew", "isupdate", "reqstatus", "nameindex", "companyindex", "timestamp",
			"dateline", "sync", "hasnews", "sourceType", "localSourceType", "star" };

	/** 本次识别成功的名片数，由识别服务累加，显示后清零 */
	public static int newNumeber = 0;
	/** 本次识别失败的名片数，由识别服务累加，显示后清零 */
	public static int faileNumber = 0;

	public String cardID = "";
	private String localCardId = "";
	public String targetId = "-1";
	public String userID = "";
	public String imageID = "";
	public String cardType = "0";
	public int sync = 0;
	public int flag = 0;
	private long timeStamp = 0;

	public String name = "";
	public String chname = "";
	public String enName = "";
	public String firstName = "";
	public String lastName = "";
	public String enFirstName = "";
	public String enMiddleName = "";
	public String enLastName = "";

	public String company = "";
	private String chCompany = "";
	public String position = "";
	private String positonPY = "";
	public String dep = "";
	public String industry = "";
	public String relatedCompany = "";
	public String address = "";
	public String city = "";
	public String gender = "";
	public String school = "";
	public String birthday = "";

	public String mobile = "";
	public String telephone = "";
	public String phoneCompany = "";
	public String phoneHome = "";
	public String phoneIphone = "";
	public String phoneOther = "";
	public String fax = "";
	public String email = "";
	public String emailWork = "";
	public String emailPrivate = "";
	public String emailOther = "";
	public String webSite = "";
	public String im = "";
	public String sinaBlog = "";
	public String weixin = "";
	public String qq = "";
	public String sns = "";
	public String signature = "";
	public String remark = "";
	public String other = "";

	public String imagePath = "";
	public String imageSmallPath = "";
	public String photoLocalPath = "";
	public String photoRemotePath = "";
	public String picUrl = "";
	public String backPicUrl = "";

	public String dateLine = "";
	public String lastupdate = "";
	/** empty while unknown (a card read from a list row): then not written, as Cards.updateCardByCardID does */
	public String isupload = "";
	public String issuccess = "";
	public String middleResult = "";
	public String groupID = "";
	public String groupName = "";
	public String privacy = "0";
	public String store = "false";
	public String reqStatus = "0";
	public String isnew = "0";
	public String is_add = "0";
	public String invite = "0";
	public String addToContact = "0";
	public String contactRawId = "-1";
	public String collected = "";
	public String contactcount = "";
	public String besavedcount = "";
	public String beCollected = "";
	public String sourceType = "";
	public String localSourceType = "";
	public int isOwnUser = 0;
	public int isHasNewNews = 0;
	public int newsCount = 0;
	private String isHasNews = "0";
	private boolean update = false;
	private int start = 0;
	private String startTime = "";
	private String verifyTime = "";

	private String nameindex = "";
	/** 公司名的拼音，为 null 时由 Cards.dealCompanyPinyin 补上 */
	public String companyIndex;
	private String chnamehead = "";
	private String ennamehead = "";
	private String chcompanyhead = "";
	private String chpositionhead = "";
	private String companyheadoffset;
	private String positionheadoffset;
	private String chnameheadoffset;
	private String ennameheadoffset;

	private int fCardsCount;
	private int fContactCount;
	private int fContactedCount;

	private String tag;
	/** 编辑界面中手动加入的登录帐号的类型：0 手机，1 邮箱，2 sns，-1 没有 */
	public int mHandAddType = -1;
	/** 查重时已改动、需要重新查重的名片 */
	public boolean isEdit = false;
	/** 查重时与本名片有相同电话或邮箱的名片组 */
	public HashSet<Card> p;

	public Card() {
	}

	// ---------------------------------------------------------------- 同步状态

	public void doNew() {
		sync |= SYNC_NEW;
	}

	public void syncNew() {
		sync &= ~SYNC_NEW;
	}

	public boolean isNewCreated() {
		return (sync & SYNC_NEW) != 0;
	}

	public void doUpdate() {
		sync |= SYNC_UPDATE;
	}

	public void syncUpdate() {
		sync &= ~SYNC_UPDATE;
	}

	public boolean isUpdated() {
		return (sync & SYNC_UPDATE) != 0;
	}

	/**
	 * After my own card was uploaded or updated: both the new and the changed mark are done.
	 */
	public void syncDataChange() {
		sync &= ~(SYNC_NEW | SYNC_UPDATE);
	}

	public void doDelete() {
		sync |= SYNC_DELETE;
	}

	public boolean isDeleted() {
		return (sync & SYNC_DELETE) != 0;
	}

	public void doGroupChange() {
		sync |= SYNC_GROUP;
	}

	public void syncGroupChange() {
		sync &= ~SYNC_GROUP;
	}

	public boolean isGroupChanged() {
		return (sync & SYNC_GROUP) != 0;
	}

	public void doPhotoChange() {
		sync |= SYNC_PHOTO;
	}

	public void syncPhotoChange() {
		sync &= ~SYNC_PHOTO;
	}

	public boolean isPhoto_Changed() {
		return (sync & SYNC_PHOTO) != 0;
	}

	public void doQRcodeNewCard() {
		sync |= SYNC_QRCODE_NEW;
	}

	public void syncQRcodeNewCard() {
		sync &= ~SYNC_QRCODE_NEW;
	}

	public boolean isQRcodeNewCard() {
		return (sync & SYNC_QRCODE_NEW) != 0;
	}

	public void doContactImportNewCard() {
		sync |= SYNC_CONTACT_IMPORT_NEW;
	}

	public boolean isContactImportNewCard() {
		return (sync & SYNC_CONTACT_IMPORT_NEW) != 0;
	}

	public void doMerge() {
		sync |= SYNC_MERGE;
	}

	public boolean isMergeCreated() {
		return (sync & SYNC_MERGE) != 0;
	}

	/**
	 * Everything is on the server.
	 */
	public void synced() {
		sync = 0;
	}

	/**
	 * True once the card has an id the server gave: server ids are all digits, local ids (UUIDs)
	 * are not.
	 */
	public boolean isAsyData() {
		return !TextUtils.isEmpty(cardID) && TextUtils.isDigitsOnly(cardID);
	}

	/**
	 * The do*Flag methods return the whole flag after setting the bit, ready for "flag|value".
	 */
	public int doUpLoadFailFlag() {
		flag |= FLAG_UPLOAD_FAIL;
		return flag;
	}

	public boolean isUpLoadFailFlag() {
		return (flag & FLAG_UPLOAD_FAIL) != 0;
	}

	public int doDeleteFlag() {
		flag |= FLAG_DELETE;
		return flag;
	}

	public boolean isDeleteFlag() {
		return (flag & FLAG_DELETE) != 0;
	}

	public int doMergeFlag() {
		flag |= FLAG_MERGE;
		return flag;
	}

	public boolean isMergeFlag() {
		return (flag & FLAG_MERGE) != 0;
	}

	/**
	 * A timestamp in seconds (as iOS clients send it) rather than milliseconds.
	 */
	public boolean isIOSTimestamp() {
		return timeStamp > 0 && timeStamp < 100000000000L;
	}

	// ---------------------------------------------------------------- 清空

	/**
	 * Empties the fields the card edit list writes back by appending to them (see
	 * CardController.viewEntry2Card). Names, ids and state stay.
	 */
	public void cleanUpdate() {
		company = "";
		position = "";
		dep = "";
		industry = "";
		address = "";
		school = "";
		birthday = "";
		mobile = "";
		telephone = "";
		phoneCompany = "";
		phoneHome = "";
		phoneIphone = "";
		phoneOther = "";
		fax = "";
		email = "";
		emailWork = "";
		emailPrivate = "";
		emailOther = "";
		webSite = "";
		im = "";
		sinaBlog = "";
		weixin = "";
		qq = "";
	}

	/**
	 * Empties all the content of the card, its photos and its upload state; ids, type, group and
	 * sync state stay, so the card can be filled again and saved under the same id.
	 */
	public void clean() {
		cleanUpdate();
		name = "";
		chname = "";
		enName = "";
		firstName = "";
		lastName = "";
		enFirstName = "";
		enMiddleName = "";
		enLastName = "";
		chCompany = "";
		positonPY = "";
		relatedCompany = "";
		city = "";
		gender = "";
		sns = "";
		signature = "";
		remark = "";
		photoLocalPath = "";
		photoRemotePath = "";
		isupload = "0";
		issuccess = "0";
	}

	/**
	 * Back to a new, empty card.
	 */
	public void allClean() {
		clean();
		cardID = "";
		localCardId = "";
		targetId = "-1";
		userID = "";
		imageID = "";
		cardType = "0";
		sync = 0;
		flag = 0;
		timeStamp = 0;
		other = "";
		imagePath = "";
		imageSmallPath = "";
		picUrl = "";
		backPicUrl = "";
		dateLine = "";
		lastupdate = "";
		middleResult = "";
		groupID = "";
		groupName = "";
		privacy = "0";
		store = "false";
		reqStatus = "0";
		isnew = "0";
		is_add = "0";
		invite = "0";
		addToContact = "0";
		contactRawId = "-1";
		collected = "";
		contactcount = "";
		besavedcount = "";
		beCollected = "";
		sourceType = "";
		localSourceType = "";
		isOwnUser = 0;
		isHasNewNews = 0;
		newsCount = 0;
		isHasNews = "0";
		update = false;
		start = 0;
		startTime = "";
		verifyTime = "";
		nameindex = "";
		companyIndex = null;
		chnamehead = "";
		ennamehead = "";
		chcompanyhead = "";
		chpositionhead = "";
		companyheadoffset = null;
		positionheadoffset = null;
		chnameheadoffset = null;
		ennameheadoffset = null;
		fCardsCount = 0;
		fContactCount = 0;
		fContactedCount = 0;
		tag = null;
		mHandAddType = -1;
		isEdit = false;
		p = null;
	}

	// ---------------------------------------------------------------- 数据库

	/**
	 * Every column Cards.Cursor2Card reads back, plus companyindex and hasnews. An index not made
	 * yet (empty, e.g. a card from the server) is left out: the row keeps its own, or the default.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("cardid", cardID);
		values.put("localcardid", localCardId);
		values.put("targetId", targetId);
		values.put("userid", userID);
		values.put("imageid", imageID);
		values.put("cardtype", cardType);
		values.put("sync", sync);
		values.put("flag", flag);
		values.put("timestamp", timeStamp);
		values.put("username", name);
		values.put("userchname", chname);
		values.put("userenname", enName);
		values.put("firstname", firstName);
		values.put("lastname", lastName);
		values.put("enfirstname", enFirstName);
		values.put("enmiddlename", enMiddleName);
		values.put("enlastname", enLastName);
		values.put("company", company);
		values.put("chcompany", chCompany);
		values.put("position", position);
		values.put("positonPY", positonPY);
		values.put("dep", dep);
		values.put("industry", industry);
		values.put("relatedcompany", relatedCompany);
		values.put("address", address);
		values.put("city", city);
		values.put("gender", gender);
		values.put("school", school);
		values.put("birthday", birthday);
		values.put("mobile", mobile);
		values.put("telephone", telephone);
		values.put("phoneCompany", phoneCompany);
		values.put("phonehome", phoneHome);
		values.put("phoneIphone", phoneIphone);
		values.put("phoneOther", phoneOther);
		values.put("fax", fax);
		values.put("email", email);
		values.put("emailWork", emailWork);
		values.put("emailPrivate", emailPrivate);
		values.put("emailOther", emailOther);
		values.put("website", webSite);
		values.put("im", im);
		values.put("weibo", sinaBlog);
		values.put("weixin", weixin);
		values.put("qq", qq);
		values.put("sns", sns);
		values.put("signature", signature);
		values.put("remark", remark);
		values.put("other", other);
		values.put("imagepath", imagePath);
		values.put("imageSmallpath", imageSmallPath);
		values.put("photoLocalPath", photoLocalPath);
		values.put("photoRemotePath", photoRemotePath);
		values.put("picurl", picUrl);
		values.put("backpicurl", backPicUrl);
		values.put("dateline", dateLine);
		values.put("lastupdate", lastupdate);
		if (!TextUtils.isEmpty(isupload)) {
			values.put("isupload", isupload);
		}
		if (!TextUtils.isEmpty(issuccess)) {
			values.put("issuccess", issuccess);
		}
		values.put("middleresult", middleResult);
		values.put("groupid", groupID);
		values.put("groupname", groupName);
		values.put("privacy", privacy);
		values.put("store", store);
		values.put("reqstatus", reqStatus);
		values.put("isnew", isnew);
		values.put("is_add", is_add);
		values.put("invite", invite);
		values.put("addToContact", addToContact);
		values.put("contactRawId", contactRawId);
		values.put("collected", collected);
		values.put("contactcount", contactcount);
		values.put("besavedcount", besavedcount);
		values.put("beCollected", beCollected);
		values.put("sourceType", sourceType);
		values.put("localSourceType", localSourceType);
		values.put("is_own_user", isOwnUser);
		values.put("hasNewNews", isHasNewNews);
		values.put("newsCount", newsCount);
		values.put("hasnews", isHasNews);
		values.put("isupdate", update ? 1 : 0);
		values.put("star", start);
		values.put("starTimestamp", startTime);
		values.put("verifytime", verifyTime);
		if (!TextUtils.isEmpty(nameindex)) {
			values.put("nameindex", nameindex);
		}
		if (!TextUtils.isEmpty(companyIndex)) {
			values.put("companyindex", companyIndex);
		}
		values.put("chnamehead", chnamehead);
		values.put("ennamehead", ennamehead);
		values.put("chcompanyhead", chcompanyhead);
		values.put("chpositionhead", chpositionhead);
		values.put("companyheadoffset", companyheadoffset);
		values.put("positionheadoffset", positionheadoffset);
		values.put("chnameheadoffset", chnameheadoffset);
		values.put("ennameheadoffset", ennameheadoffset);
		return values;
	}

	/**
	 * DISPLAY_COLUMNS joined for a select list. With a sort column, e.g. "nameindex", its first
	 * character is added as "letter", which the callers' letter sections filter on.
	 */
	public static String getDisplayColumns(String sortOrder) {
		StringBuilder columns = new StringBuilder();
		for (String column : DISPLAY_COLUMNS) {
			if (columns.length() > 0) {
				columns.append(',');
			}
			columns.append(column);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			columns.append(",substr(").append(sortOrder).append(",1,1) letter");
		}
		return columns.toString();
	}

	/**
	 * A card from a row of DISPLAY_COLUMNS (or any projection: columns the cursor lacks keep the
	 * defaults of a new card).
	 */
	public static Card displayCursor2Card(Cursor cursor) {
		Card card = new Card();
		card.cardID = read(cursor, "cardid", card.cardID);
		card.localCardId = read(cursor, "localcardid", card.localCardId);
		card.targetId = read(cursor, "targetId", card.targetId);
		card.userID = read(cursor, "userid", card.userID);
		card.name = read(cursor, "username", card.name);
		card.enName = read(cursor, "userenname", card.enName);
		card.firstName = read(cursor, "firstname", card.firstName);
		card.lastName = read(cursor, "lastname", card.lastName);
		card.enFirstName = read(cursor, "enfirstname", card.enFirstName);
		card.enMiddleName = read(cursor, "enmiddlename", card.enMiddleName);
		card.enLastName = read(cursor, "enlastname", card.enLastName);
		card.company = read(cursor, "company", card.company);
		card.position = read(cursor, "position", card.position);
		card.mobile = read(cursor, "mobile", card.mobile);
		card.email = read(cursor, "email", card.email);
		card.photoLocalPath = read(cursor, "photoLocalPath", card.photoLocalPath);
		card.photoRemotePath = read(cursor, "photoRemotePath", card.photoRemotePath);
		card.picUrl = read(cursor, "picurl", card.picUrl);
		card.groupID = read(cursor, "groupid", card.groupID);
		card.groupName = read(cursor, "groupname", card.groupName);
		card.cardType = read(cursor, "cardtype", card.cardType);
		card.store = read(cursor, "store", card.store);
		card.isnew = read(cursor, "isnew", card.isnew);
		card.update = "1".equals(read(cursor, "isupdate", "0"));
		card.reqStatus = read(cursor, "reqstatus", card.reqStatus);
		card.nameindex = read(cursor, "nameindex", card.nameindex);
		card.companyIndex = read(cursor, "companyindex", card.companyIndex);
		card.timeStamp = StringUtil.parseLong(read(cursor, "timestamp", "0"));
		card.dateLine = read(cursor, "dateline", card.dateLine);
		card.sync = StringUtil.parseInt(read(cursor, "sync", "0"));
		card.isHasNews = read(cursor, "hasnews", card.isHasNews);
		card.sourceType = read(cursor, "sourceType", card.sourceType);
		card.localSourceType = read(cursor, "localSourceType", card.localSourceType);
		card.start = StringUtil.parseInt(read(cursor, "star", "0"));
		return card;
	}

	private static String read(Cursor cursor, String column, String defValue) {
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index)) {
			return defValue;
		}
		return cursor.getString(index);
	}

	// ---------------------------------------------------------------- 服务器

	/**
	 * The secretary card of each user gets this fixed id.
	 */
	public static String getSecretoryCarid(String userId) {
		return "-10" + userId;
	}

	/**
	 * A card from the server's card JSON, owned locally by userId; being the server's, it is uploaded
	 * and synced (isupload, issuccess "1").
	 */
	public static Card json2Card(JSONObject json, String userId) {
		Card card = new Card();
		card.readServerValues(json);
		card.userID = userId;
		card.isupload = "1";
		card.issuccess = "1";
		card.cardID = json.optString("cardId");
		card.localCardId = json.optString("localCardId");
		card.targetId = json.optString("targetId", "-1");
		card.imageID = json.optString("imageId");
		card.cardType = json.optString("cardType", "0");
		card.groupID = json.optString("groupId");
		card.groupName = json.optString("groupName");
		card.privacy = json.optString("privacy", "0");
		card.store = json.optString("store", "false");
		card.reqStatus = json.optString("reqStatus", "0");
		card.sourceType = json.optString("source");
		card.timeStamp = json.optLong("timestamp");
		card.dateLine = json.optString("createTime");
		card.lastupdate = json.optString("updateTime");
		return card;
	}

	/**
	 * The same as json2Card: a card the server sent (pushed, fetched or returned after an
	 * upload).
	 */
	public static Card obtainCardFromJSONObject(JSONObject json, String userId) {
		return json2Card(json, userId);
	}

	/**
	 * A card read from a card QR code: its content and its owner (targetId), no ids of its own; it
	 * belongs to the current user.
	 */
	public static Card qrjson2Card(JSONObject json) {
		Card card = new Card();
		card.readServerValues(json);
		card.userID = PreferenceWrapper.get("userID", "0");
		card.targetId = json.optString("targetId", "-1");
		return card;
	}

	private void readServerValues(JSONObject json) {
		name = json.optString("name");
		lastName = json.optString("lastName");
		firstName = json.optString("firstName");
		enFirstName = json.optString("firstNameEn");
		enMiddleName = json.optString("middleNameEn");
		enLastName = json.optString("lastNameEn");
		company = json.optString("company");
		position = json.optString("title");
		dep = json.optString("department");
		industry = json.optString("industry");
		relatedCompany = json.optString("relCompany");
		address = json.optString("address");
		city = json.optString("city");
		gender = json.optString("gender");
		school = json.optString("school");
		birthday = json.optString("birthday");
		mobile = json.optString("mobile");
		phoneCompany = json.optString("phoneCompany");
		phoneHome = json.optString("phoneHome");
		phoneIphone = json.optString("iphone");
		phoneOther = json.optString("phoneOther");
		fax = json.optString("phoneFax");
		email = json.optString("email");
		emailWork = json.optString("emailWork");
		emailPrivate = json.optString("emailPrivate");
		emailOther = json.optString("emailOther");
		webSite = json.optString("website");
		im = json.optString("im");
		sinaBlog = json.optString("weibo");
		weixin = json.optString("weixin");
		qq = json.optString("qq");
		sns = json.optString("sns");
		signature = json.optString("signature");
		remark = json.optString("desc");
		photoRemotePath = json.optString("img");
		picUrl = json.optString("picFront");
		backPicUrl = json.optString("picBehind");
		if (TextUtils.isEmpty(name)) {
			name = getAllName();
		}
	}

	/**
	 * The card under the server's keys, read back by json2Card.
	 */
	private LinkedHashMap<String, String> putServerValues() {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("cardId", cardID);
		values.put("localCardId", localCardId);
		values.put("targetId", targetId);
		values.put("imageId", imageID);
		values.put("cardType", cardType);
		values.put("name", name);
		values.put("lastName", lastName);
		values.put("firstName", firstName);
		values.put("firstNameEn", enFirstName);
		values.put("middleNameEn", enMiddleName);
		values.put("lastNameEn", enLastName);
		values.put("company", company);
		values.put("title", position);
		values.put("department", dep);
		values.put("industry", industry);
		values.put("relCompany", relatedCompany);
		values.put("address", address);
		values.put("city", city);
		values.put("gender", gender);
		values.put("school", school);
		values.put("birthday", birthday);
		values.put("mobile", mobile);
		values.put("phoneCompany", phoneCompany);
		values.put("phoneHome", phoneHome);
		values.put("iphone", phoneIphone);
		values.put("phoneOther", phoneOther);
		values.put("phoneFax", fax);
		values.put("email", email);
		values.put("emailWork", emailWork);
		values.put("emailPrivate", emailPrivate);
		values.put("emailOther", emailOther);
		values.put("website", webSite);
		values.put("im", im);
		values.put("weibo", sinaBlog);
		values.put("weixin", weixin);
		values.put("qq", qq);
		values.put("sns", sns);
		values.put("signature", signature);
		values.put("desc", remark);
		values.put("img", photoRemotePath);
		values.put("picFront", picUrl);
		values.put("picBehind", backPicUrl);
		values.put("groupId", groupID);
		values.put("groupName", groupName);
		values.put("privacy", privacy);
		values.put("timestamp", String.valueOf(timeStamp));
		return values;
	}

	/**
	 * The request parameters that upload or update this card: the card under the server's keys
	 * and the current user as "userId".
	 */
	public HashMap<String, Object> getValueHashMap() {
		HashMap<String, Object> map = new HashMap<String, Object>(putServerValues());
		map.put("userId", userID);
		return map;
	}

	/**
	 * The upload parameters of a card made from a scanned card QR code.
	 */
	public HashMap<String, Object> getValueQRCodeCardHashMap() {
		HashMap<String, Object> map = getValueHashMap();
		map.put("source", "qrcode");
		return map;
	}

	/**
	 * One card of a contact import batch: the card under the server's keys and the contact it
	 * came from as "contextId"; the answer names each card by localCardId and contextId.
	 */
	public JsonElement toUploadJsonObject() {
		JsonObject object = new JsonObject();
		for (Map.Entry<String, String> entry : putServerValues().entrySet()) {
			object.addProperty(entry.getKey(), entry.getValue());
		}
		object.addProperty("contextId", contactRawId);
		return object;
	}

	// ---------------------------------------------------------------- 组合的值

	public String getChineseName() {
		return StringUtil.getString(lastName) + StringUtil.getString(firstName);
	}

	public String getCHName() {
		return getChineseName();
	}

	/**
	 * First, middle and last English name with single spaces between the parts there are.
	 */
	public String getEnglishName() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { enFirstName, enMiddleName, enLastName }) {
			if (!TextUtils.isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public String getENName() {
		return getEnglishName();
	}

	/**
	 * The Chinese name, then the English name after a space; a card with neither gives its
	 * stored name.
	 */
	public String getAllName() {
		String chinese = getChineseName();
		String english = getEnglishName();
		if (TextUtils.isEmpty(chinese) && TextUtils.isEmpty(english)) {
			return StringUtil.getString(name);
		}
		if (TextUtils.isEmpty(english)) {
			return chinese;
		}
		return TextUtils.isEmpty(chinese) ? english : chinese + " " + english;
	}

	/**
	 * A company card ("2") shows only its company.
	 */
	public boolean getCompanyType() {
		return "2".equals(cardType);
	}

	/**
	 * My card has what the perfect-information page asks for: name, mobile, company and title.
	 */
	public boolean isPerfectPersonalInformation() {
		return !TextUtils.isEmpty(getAllName()) && !TextUtils.isEmpty(mobile)
				&& !TextUtils.isEmpty(company) && !TextUtils.isEmpty(position);
	}

	/**
	 * The picture of the card's front.
	 */
	public String getCardImageUrl() {
		return picUrl;
	}

	public static boolean isHaveHead(String url) {
		return !TextUtils.isEmpty(url) && !"null".equals(url);
	}

	/**
	 * The other phones: the "other" value of phoneOther.
	 */
	public String getPhoneOnlyOther() {
		return new JSON(phoneOther).getString("other");
	}

	/**
	 * Every value of phoneOther, joined by "@@@".
	 */
	public String getPhoneItemOther() {
		return joinJsonValues(phoneOther);
	}

	/**
	 * Every value of emailOther, joined by "@@@".
	 */
	public String getEmailItemOther() {
		return joinJsonValues(emailOther);
	}

	private static String joinJsonValues(String json) {
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		new JSON(json).toKeyAndValue(keys, values);
		List<String> items = new ArrayList<String>();
		for (String value : values) {
			if (!TextUtils.isEmpty(value)) {
				items.add(value);
			}
		}
		return TextUtils.join(SEPARATOR, items);
	}

	/**
	 * Every e-mail address on the card, without empty ones.
	 */
	public List<String> getAllEmail() {
		List<String> emails = new ArrayList<String>();
		for (String field : new String[] { email, emailWork, emailPrivate, getEmailItemOther() }) {
			addSplit(emails, field);
		}
		return emails;
	}

	/**
	 * The mobile numbers on the card that can take a text message, as plain digits.
	 */
	public List<String> getAllRightPhoneNum() {
		List<String> numbers = new ArrayList<String>();
		List<String> phones = new ArrayList<String>();
		for (String field : new String[] { mobile, phoneIphone, getPhoneItemOther() }) {
			addSplit(phones, field);
		}
		for (String phone : phones) {
			String number = StringUtil.getFilterPhoneNum(phone);
			if (StringUtil.isPhoneNum(number) && !numbers.contains(number)) {
				numbers.add(number);
			}
		}
		return numbers;
	}

	private static void addSplit(List<String> list, String value) {
		if (!TextUtils.isEmpty(value)) {
			for (String item : value.split(SEPARATOR)) {
				if (!TextUtils.isEmpty(item.trim())) {
					list.add(item.trim());
				}
			}
		}
	}

	// ---------------------------------------------------------------- ICardIndexer

	@Override
	public Card getCard() {
		return this;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String getCardid() {
		return cardID;
	}

	@Override
	public void setCardid(String cardid) {
		this.cardID = cardid;
	}

	@Override
	public String getNameindex() {
		return nameindex;
	}

	@Override
	public void setNameindex(String nameindex) {
		this.nameindex = nameindex;
	}

	@Override
	public String getTargetid() {
		return targetId;
	}

	@Override
	public void setTargetid(String targetid) {
		this.targetId = targetid;
	}

	@Override
	public String getGroupids() {
		return groupID;
	}

	@Override
	public void setGroupids(String groupids) {
		this.groupID = groupids;
	}

	@Override
	public String getStore() {
		return store;
	}

	@Override
	public void setStore(String store) {
		this.store = store;
	}

	@Override
	public String getIsnew() {
		return isnew;
	}

	@Override
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	@Override
	public String getCardtype() {
		return cardType;
	}

	@Override
	public void setCardtype(String cardtype) {
		this.cardType = cardtype;
	}

	@Override
	public long getTimestamp() {
		return timeStamp;
	}

	@Override
	public boolean hasMobile() {
		return !TextUtils.isEmpty(mobile);
	}

	/**
	 * Like MemCard: by nameindex, an empty one first, then by cardid.
	 */
	@Override
	public int compareTo(ICardIndexer another) {
		String otherIndex = another.getNameindex();
		if (TextUtils.isEmpty(nameindex) && TextUtils.isEmpty(otherIndex)) {
			return cardID.compareTo(another.getCardid());
		} else if (TextUtils.isEmpty(nameindex)) {
			return -1;
		} else if (TextUtils.isEmpty(otherIndex)) {
			return 1;
		}
		int i = nameindex.compareTo(otherIndex);
		return i != 0 ? i : cardID.compareTo(another.getCardid());
	}

	/**
	 * Like MemCard: the same card as any ICardIndexer with the same non-empty cardid, so lists of
	 * cards built anew from a cursor find a selected card again.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof ICardIndexer && !TextUtils.isEmpty(cardID)
				&& cardID.equals(((ICardIndexer) o).getCardid());
	}

	/**
	 * Like MemCard, the object's own hash: a card's id changes (local id to server id) while it
	 * sits in the duplicate finder's hash sets.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	// ---------------------------------------------------------------- 存取

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getLocalCardId() {
		return localCardId;
	}

	public void setLocalCardId(String localCardId) {
		this.localCardId = localCardId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChname() {
		return chname;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEnFirstName() {
		return enFirstName;
	}

	public void setEnFirstName(String enFirstName) {
		this.enFirstName = enFirstName;
	}

	public String getEnMiddleName() {
		return enMiddleName;
	}

	public void setEnMiddleName(String enMiddleName) {
		this.enMiddleName = enMiddleName;
	}

	public String getEnLastName() {
		return enLastName;
	}

	public void setEnLastName(String enLastName) {
		this.enLastName = enLastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getChCompany() {
		return chCompany;
	}

	public void setChCompany(String chCompany) {
		this.chCompany = chCompany;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPositonPY() {
		return positonPY;
	}

	public void setPositonPY(String positonPY) {
		this.positonPY = positonPY;
	}

	public String getDep() {
		return dep;
	}

	public void setDep(String dep) {
		this.dep = dep;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getRelatedCompany() {
		return relatedCompany;
	}

	public void setRelatedCompany(String relatedCompany) {
		this.relatedCompany = relatedCompany;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhoneCompany() {
		return phoneCompany;
	}

	public void setPhoneCompany(String phoneCompany) {
		this.phoneCompany = phoneCompany;
	}

	public String getPhoneHome() {
		return phoneHome;
	}

	public void setPhoneHome(String phoneHome) {
		this.phoneHome = phoneHome;
	}

	/**
	 * The phone number of the card that is neither a mobile nor a work, home or iPhone number
	 * (column "telephone"), as an imported contact brings it.
	 */
	public void setPhotoData(String telephone) {
		this.telephone = telephone;
	}

	public String getPhoneIphone() {
		return phoneIphone;
	}

	public void setPhoneIphone(String phoneIphone) {
		this.phoneIphone = phoneIphone;
	}

	public String getPhoneOther() {
		return phoneOther;
	}

	public void setPhoneOther(String phoneOther) {
		this.phoneOther = phoneOther;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailWork() {
		return emailWork;
	}

	public void setEmailWork(String emailWork) {
		this.emailWork = emailWork;
	}

	public String getEmailPrivate() {
		return emailPrivate;
	}

	public void setEmailPrivate(String emailPrivate) {
		this.emailPrivate = emailPrivate;
	}

	public String getEmailOther() {
		return emailOther;
	}

	public void setEmailOther(String emailOther) {
		this.emailOther = emailOther;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getSinaBlog() {
		return sinaBlog;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSns() {
		return sns;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageSmallPath() {
		return imageSmallPath;
	}

	public void setImageSmallPath(String imageSmallPath) {
		this.imageSmallPath = imageSmallPath;
	}

	public String getPhotoLocalPath() {
		return photoLocalPath;
	}

	public void setPhotoLocalPath(String photoLocalPath) {
		this.photoLocalPath = photoLocalPath;
	}

	public String getPhotoRemotePath() {
		return photoRemotePath;
	}

	public void setPhotoRemotePath(String photoRemotePath) {
		this.photoRemotePath = photoRemotePath;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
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

	public String getMiddleResult() {
		return middleResult;
	}

	public void setMiddleResult(String middleResult) {
		this.middleResult = middleResult;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getReqStatus() {
		return reqStatus;
	}

	public void setReqStatus(String reqStatus) {
		this.reqStatus = reqStatus;
	}

	public void setInvite(String invite) {
		this.invite = invite;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getLocalSourceType() {
		return localSourceType;
	}

	public void setLocalSourceType(String localSourceType) {
		this.localSourceType = localSourceType;
	}

	public String getIsHasNews() {
		return isHasNews;
	}

	public void setIsHasNewNews(int isHasNewNews) {
		this.isHasNewNews = isHasNewNews;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getVerifyTime() {
		return verifyTime;
	}

	public void setVerifyTime(String verifyTime) {
		this.verifyTime = verifyTime;
	}

	public String getChnamehead() {
		return chnamehead;
	}

	public void setChnamehead(String chnamehead) {
		this.chnamehead = chnamehead;
	}

	public String getEnnamehead() {
		return ennamehead;
	}

	public void setEnnamehead(String ennamehead) {
		this.ennamehead = ennamehead;
	}

	public String getChcompanyhead() {
		return chcompanyhead;
	}

	public void setChcompanyhead(String chcompanyhead) {
		this.chcompanyhead = chcompanyhead;
	}

	public String getChpositionhead() {
		return chpositionhead;
	}

	public void setChpositionhead(String chpositionhead) {
		this.chpositionhead = chpositionhead;
	}

	public String getCompanyheadoffset() {
		return companyheadoffset;
	}

	public void setCompanyheadoffset(String companyheadoffset) {
		this.companyheadoffset = companyheadoffset;
	}

	public String getPositionheadoffset() {
		return positionheadoffset;
	}

	public void setPositionheadoffset(String positionheadoffset) {
		this.positionheadoffset = positionheadoffset;
	}

	public String getChnameheadoffset() {
		return chnameheadoffset;
	}

	public void setChnameheadoffset(String chnameheadoffset) {
		this.chnameheadoffset = chnameheadoffset;
	}

	public void setEnnameheadoffset(String ennameheadoffset) {
		this.ennameheadoffset = ennameheadoffset;
	}

	public int getfCardsCount() {
		return fCardsCount;
	}

	public void setfCardsCount(int fCardsCount) {
		this.fCardsCount = fCardsCount;
	}

	public int getfContactCount() {
		return fContactCount;
	}

	public void setfContactCount(int fContactCount) {
		this.fContactCount = fContactCount;
	}

	public int getfContactedCount() {
		return fContactedCount;
	}

	public void setfContactedCount(int fContactedCount) {
		this.fContactedCount = fContactedCount;
	}
}
