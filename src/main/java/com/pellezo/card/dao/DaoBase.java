package com.pellezo.card.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.DebugReceiver;
import com.pellezo.card.tool.Tool;
import com.yn.framework.system.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is the single open helper for the card database. It holds schema creation, the upgrade
 * chain, and query helpers. The static query methods use the shared instance, so getInstance must
 * have run before any of them.
 */
public class DaoBase extends SQLiteOpenHelper {
	private Context mContext;
	/**
	 * This must equal the highest step constant (154 is DB_VERSION_5_2_5). When adding a step,
	 * raise both.
	 */
	public static final int DATABASE_VERSION = 154;
	private static DaoBase mDaoBaseInstance = null;
	public static String DATABASE_NAME = "pellezo_card.db";
	public SQLiteDatabase mDatabase = null;
	public SharedPreferences sharedPreferences;
	public int i = 0;
	public String userId;
	public static final String CARD_TABLE_CARD = "_pellezo_card";
	public static final String CARD_TABLE_UNSAVE_CARD = "_pellezo_unsave_card";
	public static final String CARD_TABLE_TEMPLATE = "_pellezo_template";
	public static final String CARD_TABLE_GROUP = "_pellezo_group";
	public static final String CARD_TABLE_IMAGE = "_pellezo_image";
	public static final String CARD_TABLE_MESSAGE = "_pellezo_message";
	public static final String CARD_TABLE_BLESS = "_pellezo_bless";
	public static final String CARD_TABLE_RESUME = "_pellezo_resume";
	public static final String TABLE_CONTACT_CACHE = "_pellezo_contact_cache";
	public static final String TABLE_CONTACT_MATCHED = "_pellezo_contact_match";
	public static final String VIEW_CARD_FAVORATE = "_pellezo_card_favorate";
	public static final String VIEW_CARD_SEARCH = "_pellezo_card_search";
	public static final String VIEW_CARD_SEARCH_FAVORATE = "_pellezo_card_search_favorate";

	/**
	 * Only the first upgrade step uses "<". Every later step needs an exact match. A stored
	 * version with no constant of its own, such as 128 or 130, runs no step and gets only the
	 * unconditional tail of onUpgrade.
	 */
	private static final int DB_VERSION_2_0_0 = 109;
	private static final int DB_VERSION_2_1_0 = 112;
	private static final int DB_VERSION_2_1_2_0917 = 113;
	private static final int DB_VERSION_2_2_0 = 115;
	private static final int DB_VERSION_ADD_CARD_INDEX_TABLE = 116;
	private static final int DB_VERSION_LOCAL_RECOGNIZE = 120;
	private static final int DB_VERSION_3_0_0 = 121;
	private static final int DB_VERSION_3_1_0 = 122;
	private static final int DB_VERSION_3_1_1 = 123;
	private static final int DB_VERSION_3_2_0 = 124;
	private static final int DB_VERSION_3_2_1 = 125;
	private static final int DB_VERSION_3_2_2 = 126;
	public static final int DB_VERSION_3_3_0 = 127;
	public static final int DB_VERSION_3_6_0 = 129;
	public static final int DB_VERSION_3_8_0 = 131;
	public static final int DB_VERSION_3_9_0 = 132;
	public static final int DB_VERSION_4_0_0 = 138;
	public static final int DB_VERSION_4_0_1 = 142;
	public static final int DB_VERSION_4_0_2 = 143;
	public static final int DB_VERSION_4_0_3 = 147;
	public static final int DB_VERSION_4_0_4 = 150;
	public static final int DB_VERSION_4_0_5 = 151;
	public static final int DB_VERSION_5_2_3 = 152;
	public static final int DB_VERSION_5_2_4 = 153;
	public static final int DB_VERSION_5_2_5 = 154;

	static {
		// In db test mode the database file is placed on external storage
		if (DebugReceiver.sm_db_test
				&& Tool.isMediaMounted()
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// This runs before any constructor, so the super call receives the changed name. The
			// file name is appended directly to the directory path, so the directory constant
			// needs a trailing separator.
			String arecord_db_path = Environment.getExternalStorageDirectory()
					+ PictureStorage.ARECORD_DB_DIR;
			File arecord_db_dir = new File(arecord_db_path);
			// If the directory is missing and cannot be made, the name stays relative and the
			// default location is used.
			if (arecord_db_dir.exists()
					|| (!arecord_db_dir.exists() && arecord_db_dir.mkdirs())) {
				DATABASE_NAME = arecord_db_path + DATABASE_NAME;
			}

		}
	}

	/**
	 * The constructor is private, so instances come only from getInstance. userId is read once
	 * here and is "0" when no user is stored. Later logins do not update it.
	 */
	private DaoBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
		DebugLog.logd("DAOBASE", "DATABASE_NAME:"+DATABASE_NAME);
		sharedPreferences = context.getSharedPreferences(
				"jingweisetting", Context.MODE_PRIVATE);

		userId = sharedPreferences.getString("userID", "0");
	}

	/**
	 * Keys match by substring, so any key containing "_timestamp", "pkqsp" or "pkqsts" anywhere is
	 * removed. Each removal is committed on its own.
	 */
	private void clearTimestamp() {
		if (sharedPreferences != null) {
			Map<String, ?> spMap = sharedPreferences.getAll();
			if (spMap.size() > 0) {
				for (String key : spMap.keySet()) {
					if (key.contains("_timestamp")) {
						DebugLog.logd("clear timestamp", key);
						sharedPreferences.edit().remove(key).commit();
					} else if (key
							.contains("pkqsp")) {
						DebugLog.logd("clear PREF_KEY_QUERY_SECTION_POSITION",
								key);
						sharedPreferences.edit().remove(key).commit();
					} else if (key
							.contains("pkqsts")) {
						DebugLog.logd(
								"clear PREF_KEY_QUERY_SECTION_TOTAL_SIZE", key);
						sharedPreferences.edit().remove(key).commit();
					}
				}
			}
		}
	}

	private void clearLead() {
		PreferenceWrapper.remove("lead");
		PreferenceWrapper.commit();
	}

	/**
	 * This uses the application context, not mContext, and removes four keys from the "range"
	 * preferences.
	 */
	private void clearRangedata() {
		DebugLog.logd("DaoBase", "clearRangedata");
		SharedPreferences rangePrefs = JwApplication.getAppContext()
				.getSharedPreferences("range", Context.MODE_PRIVATE);

		rangePrefs.edit().remove("ownerCount").commit();
		rangePrefs.edit().remove("nextCount").commit();
		rangePrefs.edit().remove("curPercent").commit();
		rangePrefs.edit().remove("nextPercent").commit();
	}

	/**
	 * The first caller's context is kept for the life of the process, and later contexts are
	 * ignored. Synchronization prevents two threads from building two helpers.
	 */
	public static synchronized DaoBase getInstance(Context context) {
		if (mDaoBaseInstance == null) {
			mDaoBaseInstance = new DaoBase(context);
		}
		return mDaoBaseInstance;
	}

	/**
	 * onCreate runs for a new database and again at the end of every upgrade. Each table is in its
	 * own try so one failure does not stop the rest.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		SystemUtil.printlnInfo("开始 创建sql");
		// The database locale is fixed to zh_CN.
		String creatSQLITE_METADATA_sql = "CREATE TABLE IF NOT EXISTS "
				+ " android_metadata(locale  TEXT DEFAULT 'zh_CN')";
		try {
			db.execSQL(creatSQLITE_METADATA_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The default group name is read from resources when the table is created. It stays in the
		// language active at that moment.
		String unGrouped = mContext.getString(R.string.groupname1);
		DebugLog.logd("unGrouped = " + unGrouped);

		// The unique(userid,cardid) clause replaces an existing row with the same pair on insert.
		// cardid is also unique on its own with the default abort behaviour, so the same cardid
		// under a second userid is rejected, not replaced.
		String jwcard_sql = new StringBuilder()
				.append("create table IF NOT EXISTS ")
				.append(CARD_TABLE_CARD)
				.append("(_id INTEGER PRIMARY KEY,targetId char(32) default '0',cardid  char(32) unique,")
				.append("imageid  char(32) not null,userid  char(32)  default '0',other TEXT default '',localcardid char(32),timestamp integer ,flag integer default 0,")
				.append("username  char(32) default '',userchname  char(32) default '',companyindex text default '' ,userenname  char(32)  default '',")
				.append("firstname char(32)  default '',lastname char(32)  default '',enfirstname char(32)  default '',enmiddlename char(32)  default '',enlastname char(32)  default '',")
				.append("school char(32)  default '',birthday char(32)  default '',industry char(32)  default '',relatedcompany char(32)  default '',privacy char(32)  default '0',")
				.append("sourceType char(255) default '',localSourceType char(255) default '',company   char(255)  default '',chcompany   char(255)  default '',dep   char(255)  default '',")
				.append("address   char(255)  default '',mobile   char(255)  default '',fax   char(255) default '',telephone   char(255)  default '',phoneCompany char(255) default '',phonehome   char(255)  default '',")
				.append("position   char(255)  default '',enposition   char(255)  default '',positonPY   char(255)  default '',email   char(255)  default '',website   char(255)  default '',")
				.append("weibo  char(255) default '',im   char(255)  default '',postcode   char(255)  default ' ',")
				.append("photoLocalPath   char(255)  default '',photoRemotePath   char(255)  default '',imagepath   char(255)  default '',imageSmallpath   char(255)  default '',")
				.append("dateline      integer  default 0,lastupdate     integer  default 0,isupload        varchar not null default '0',issuccess       varchar not null default '0',")
				.append("groupid       integer  default 0,groupname   char(255)  default '")
				.append(unGrouped).append("',") // 分组名称，默认为未分组
				.append("cardtype   integer  default 0,phoneIphone TEXT default '',phoneOther TEXT default '',emailWork TEXT default '',emailPrivate TEXT default '',emailOther TEXT default '',")
				.append("city TEXT default '',gender TEXT default '',weixin TEXT default '',qq TEXT default '',remark   char(255)  default '',sync   integer  default 0,")
				.append("addToContact   integer  default 0,collected   integer  default 0,contactcount   integer  default 0,besavedcount   integer  default 0,beCollected   integer  default 0,")
				.append("signature   char(255)  default '',contactRawId integer  default -1,middleresult   char(255)  default '',store   char(15)  default 'false',reqstatus   integer  default '0',")
				.append("chnamehead  TEXT  default '',ennamehead  TEXT  default '',nameindex  TEXT  default '#',sns   TEXT  default '',chcompanyhead  TEXT  default '',chpositionhead  TEXT  default '',")
				.append("isnew integer default 0,is_add integer default 0,invite integer default 0,isupdate integer default 0,")
				.append("companyheadoffset TEXT,positionheadoffset TEXT,chnameheadoffset TEXT,ennameheadoffset TEXT,verifytime char(32)  default '',")
				.append("is_own_user integer default 0 ,picurl TEXT  default '',backpicurl TEXT  default '',")
				.append("hasnews integer default 0,hasNewNews integer default 0,newsCount integer default 0,")
				.append(" star integer default 0, starTimestamp text, unique(userid,cardid) ON CONFLICT REPLACE);")
				.toString();
		try {
			db.execSQL(jwcard_sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		}

		// This table has no key, so duplicate rows are possible.
		String jwgroup_sql = "create table IF NOT EXISTS  "
				+ CARD_TABLE_GROUP + "(groupid  char(32) not null,cardid  char(32),"
				+ "userid  char(32),groupname  char(32),type char(32) default '0',"
				+ "dateline   integer,sync   integer  default 0, num integer default 0 ,"
				+ "sort integer default -1);";
		try {
			db.execSQL(jwgroup_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}

		String jwimage_sql = "create table IF NOT EXISTS  "
				+ CARD_TABLE_IMAGE
				+ "(imageid  char(32) not null,cardid  char(32),userid  char(32),"
				+ "imagepath   char(255) not null default '0',"
				+ "imageSmallpath char(255) not null default '0',"
				+ "dateline      integer not null default 0,"
				+ "lastupdate     integer not null default 0,"
				+ "isupload       varchar not null default 0,"
				+ "issuccess       varchar not null default 0,"
				+ "cardtype   integer  default 0,"
				+ "invite  integer  default 0,"
				+ "remark       varchar not null default '',"
				+ "groupid char(255) default '',"
				+ "groupname char(255) default '',"
				+ "issave char(10) default '',"
				+ "imagetype varchar default 0"
				+ ",primary key (imageid));";
		try {
			db.execSQL(jwimage_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}

		String jwmessage_sql = "create table IF NOT EXISTS  "
				+ CARD_TABLE_MESSAGE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid  char(32),"
				+ "Content  char(32) not null,"
				+ "sourceId  char(32),"
				+ "sourceName  char(32),"
				+ "sourceCompany  char(32),"
				+ "sourceTitle  char(32),"
				+ "sourcePhoto  char(255) default '0',"
				+ "sourcePhotoLocalPath  char(255) default '0',"
				+ "id  char(32),"
				+ "dateline   integer,"
				+ "isread varchar not null default 0,"
				+ "cardId  char(32),"
				+ "type   char(32),"
				+ "totalCount   integer  default 0,"
				+ "contactCount   integer  default 0,"
				+ "contactedCount   integer  default 0,"
				+ "distance  char(32),"
				+ "messageSource  char(32)" + ");";
		// The fts3 virtual table has no IF NOT EXISTS, so creating it throws on every run after
		// the first, including every onCreate call made from onUpgrade. It must stay the last
		// statement in this block so the chat and access-log tables above it are still created.
		try {
			db.execSQL(jwmessage_sql);
			String jwchatmessage_sql = " create table IF NOT EXISTS "
					+ "_pellezo_chatmessage"
					+ " (_id INTEGER PRIMARY KEY,"
					+ "userid TEXT,cardid TEXT,targetid TEXT,"
					+ "type INTEGER,mediatype INTEGER,content TEXT,"
					+ "timestamp INTEGER,sequence INTEGER,status INTEGER,"
					+ "media_cache TEXT,audio_time INTEGER,"
					+ "name TEXT,avatar TEXT,target_cardid TEXT);";
			db.execSQL(jwchatmessage_sql);

			String accesslog_sql="create table if not exists _pellezo_card_access_log(_id integer primary key,userid text,cardid text,access_time integer,access_count integer);";
			db.execSQL(accesslog_sql);

			String index_sql="CREATE VIRTUAL TABLE _pellezo_card_index USING fts3(icardid,content,type);";
			db.execSQL(index_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}

		// SQLite gives the type name "interger" integer affinity because the name contains "INT".
		// A row with the same contact_id and userid replaces the old one.
		String contact_cache_sql = "create table IF NOT EXISTS  "
				+ TABLE_CONTACT_CACHE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contact_id  interger,"
				+ "userid char(32),name char(32) default '',"
				+ "first_name char(16),last_name char(16),"
				+ "fist_name_en char(64),middle_name_en char(64),last_name_en char(64),"
				+ "mobile char(128) default '',company char(128),title char(64),"
				+ "department char(64),phone char(64),email char(128),"
				+ "address char(128),fax char(128),im char(128),"
				+ "industry char(32),website char(64),birthday char(16),"
				+ "cardid char(16),headpic char(64),carduserid char(32),"
				+ "cardname char(32) default '',cardtitle char(32) default '',"
				+ "cardcompany char(32) default '',matched integer default 0,"
				+ "reqStatus integer default 0,sort_key char(64) default '',"
				+ "importable integer default 1,"
				+ "version integer(4) default 0,"
				+ "full_upload integer(4) default 0,"
				+ " UNIQUE(contact_id,userid) ON CONFLICT REPLACE);";
		try {
			db.execSQL(contact_cache_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
		// Inserting an existing (userid, carduserid) pair replaces that row.
		String contact_match_sql = "create table IF NOT EXISTS  "
				+ TABLE_CONTACT_MATCHED
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contact_id  interger,"
				+ "userid char(32),"
				+ "contactName char(62),"
				+ "headpic char(64),"
				+ "carduserid char(32),"
				+ "cardname char(32) default '',"
				+ "cardtitle char(32) default '',"
				+ "cardcompany char(32) default '',"
				+ "reqStatus integer default 0,"
				+ "sort_key char(32) default '', UNIQUE(userid,carduserid) ON CONFLICT REPLACE);";
		try {
			db.execSQL(contact_match_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
		String jwbless_sql = "create table IF NOT EXISTS  "
				+ CARD_TABLE_BLESS + " (_id INTEGER PRIMARY KEY,"
				+ "userid TEXT,id TEXT,name TEXT,orderNumber INTEGER,"
				+ "categoryId TEXT,html TEXT,picName TEXT,middlePicName TEXT,"
				+ "smallPicName TEXT,content TEXT,urlRoot TEXT,htmlLocalName TEXT,"
				+ "picLocalName TEXT,middlePicLocalName TEXT,smallPicLocalName TEXT,"
				+ "operate TEXT,type TEXT,isread TEXT not null default '0');";
		try {
			db.execSQL(jwbless_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}

		String jwTemplate = "create table IF NOT EXISTS  "
				+ CARD_TABLE_TEMPLATE + " (_id INTEGER PRIMARY KEY,"
				+ "userid  char(32),templateid char(32),"
				+ "tcontent   char(255)  default '',"
				+ "type   char(32)  default '',"
				+ "isaddname   char(32)  default '1'" + ");";
		try {
			db.execSQL(jwTemplate);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
		try {
			String createConstractSQL = "create table IF NOT EXISTS _pellezo_local_contract(id INTEGER PRIMARY KEY AUTOINCREMENT,userId char(32),localId char(32),name char(32),indexName char(100),tel char(20),md5 text,contactId char(20),targetId char(20),status integer default 0)";
			db.execSQL(createConstractSQL);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		}


		try {
			db.execSQL("create table IF NOT EXISTS " + CARD_TABLE_RESUME
					+ "(_id INTEGER PRIMARY KEY,userid TEXT,targetid TEXT,resumeid TEXT,company TEXT,title TEXT,department TEXT,"
					+ "beginYear INTEGER,beginMonth INTEGER,endYear INTEGER,endMonth INTEGER,type TEXT)");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		//创建view
		createViews(db);
		// The views must come after the tables they join. The favourite views keep only cards with
		// access_count above 1. The search views give one row per index entry, so a card with
		// several entries appears several times.
		try {
			String view_favorate = "create view if not exists "+VIEW_CARD_FAVORATE+" as select a.*, b. access_count, b. access_time from _pellezo_card a, _pellezo_card_access_log b where a.userid= b.userid and a.cardid=b.cardid and b.access_count>1";
			String view_search = "create view if not exists "+VIEW_CARD_SEARCH+" as select a.*, b.content, b. type from _pellezo_card a, _pellezo_card_index b where a.cardid = b.icardid";
			String view_search_favorate = "create view if not exists "+VIEW_CARD_SEARCH_FAVORATE+" as select a.*, b.content, b. type from _pellezo_card a, _pellezo_card_index b, _pellezo_card_access_log c where a.cardid = b.icardid and c.cardid=a.cardid and c.userid = a.userid and c.access_count>1";

			db.execSQL(view_favorate);
			db.execSQL(view_search);
			db.execSQL(view_search_favorate);

		} catch (SQLException e) {
			DebugLog.logd("DaoBase", "create view_favorate error", e);
		} 
		// 未保存名片表
		String unsave_card_sql = new StringBuilder()
				.append("create table IF NOT EXISTS ")
				.append(CARD_TABLE_UNSAVE_CARD)
				.append("(_id INTEGER,targetId char(32) default '0',cardid  char(32) ,")
				.append("imageid  char(32) not null,userid  char(32)  default '0',other TEXT default '',localcardid char(32),timestamp integer ,flag integer default 0,")
				.append("username  char(32) default '',userchname  char(32) default '',companyindex text default '' ,userenname  char(32)  default '',")
				.append("firstname char(32)  default '',lastname char(32)  default '',enfirstname char(32)  default '',enmiddlename char(32)  default '',enlastname char(32)  default '',")
				.append("school char(32)  default '',birthday char(32)  default '',industry char(32)  default '',relatedcompany char(32)  default '',privacy char(32)  default '0',")
				.append("sourceType char(255) default '',localSourceType char(255) default '',company   char(255)  default '',chcompany   char(255)  default '',dep   char(255)  default '',")
				.append("address   char(255)  default '',mobile   char(255)  default '',fax   char(255) default '',telephone   char(255)  default '',phoneCompany char(255) default '',phonehome   char(255)  default '',")
				.append("position   char(255)  default '',enposition   char(255)  default '',positonPY   char(255)  default '',email   char(255)  default '',website   char(255)  default '',")
				.append("weibo  char(255) default '',im   char(255)  default '',postcode   char(255)  default ' ',")
				.append("photoLocalPath   char(255)  default '',photoRemotePath   char(255)  default '',imagepath   char(255)  default '',imageSmallpath   char(255)  default '',")
				.append("dateline      integer  default 0,lastupdate     integer  default 0,isupload        varchar not null default '0',issuccess       varchar not null default '0',")
				.append("groupid       integer  default 0,groupname   char(255)  default '")
				.append(unGrouped).append("',") // 分组名称，默认为未分组
				.append("cardtype   integer  default 0,phoneIphone TEXT default '',phoneOther TEXT default '',emailWork TEXT default '',emailPrivate TEXT default '',emailOther TEXT default '',")
				.append("city TEXT default '',gender TEXT default '',weixin TEXT default '',qq TEXT default '',remark   char(255)  default '',sync   integer  default 0,")
				.append("addToContact   integer  default 0,collected   integer  default 0,contactcount   integer  default 0,besavedcount   integer  default 0,beCollected   integer  default 0,")
				.append("signature   char(255)  default '',contactRawId integer  default -1,middleresult   char(255)  default '',store   char(15)  default 'false',reqstatus   integer  default '0',")
				.append("chnamehead  TEXT  default '',ennamehead  TEXT  default '',nameindex  TEXT  default '#',sns   TEXT  default '',chcompanyhead  TEXT  default '',chpositionhead  TEXT  default '',")
				.append("isnew integer default 0,is_add integer default 0,invite integer default 0,isupdate integer default 0,")
				.append("companyheadoffset TEXT,positionheadoffset TEXT,chnameheadoffset TEXT,ennameheadoffset TEXT,verifytime char(32)  default '',")
				.append("is_own_user integer default 0 ,picurl TEXT  default '',backpicurl TEXT  default '',")
				.append("hasnews integer default 0,hasNewNews integer default 0,newsCount integer default 0,")
				.append(" star integer default 0, starTimestamp text, unique(userid,cardid) ON CONFLICT REPLACE);")
				.toString();
		// In this schema _id is not a primary key and cardid is not unique by itself, unlike the
		// onUpgrade copy of this table. Both use IF NOT EXISTS, so whichever runs first on a
		// device fixes the schema. When upgrading from below 154, the onUpgrade copy runs first.
		try {
			db.execSQL(unsave_card_sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		}
		db.yieldIfContendedSafely(0);
	}
	
	private void createViews(SQLiteDatabase db){


	}

	/**
	 * Upgrades run as a chain. Each step matches one exact stored version and moves currentVerson
	 * to the next constant. A step advances even when its statements throw, so the chain never
	 * stalls. But a throw partway through a step skips the rest of that step's statements. Tables
	 * dropped by the first step make later ALTERs on them throw, and those throws are swallowed.
	 * The onCreate call at the end then rebuilds those tables with the full current schema.
	 * Nothing here runs unless oldVersion is below newVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int currentVerson = oldVersion;
		DebugLog.logd("DaoBase", "old:" + oldVersion + ";newVersion:"
				+ newVersion);
		if (oldVersion < newVersion) {
			String sql_card = " DROP TABLE IF EXISTS " + CARD_TABLE_CARD;
			String sql_message = " DROP TABLE IF EXISTS " + CARD_TABLE_MESSAGE;
			String sql_image = " DROP TABLE IF EXISTS " + CARD_TABLE_IMAGE;
			String sql_group = " DROP TABLE IF EXISTS " + CARD_TABLE_GROUP;
			String sql_chatMsg = " DROP TABLE IF EXISTS "
					+ "_pellezo_chatmessage";
			String sql_cardAccess = " DROP TABLE IF EXISTS "
					+ "_pellezo_card_access_log";
			String sql_contactCache = " DROP TABLE IF EXISTS "
					+ TABLE_CONTACT_CACHE;
			String sql_bless = " DROP TABLE IF EXISTS " + CARD_TABLE_BLESS;
			String sql_addCardVerifyTime = "alter table " + CARD_TABLE_CARD
					+ " add verifytime char(32)  default ''";
			String sqlAddCardIsAdd = "alter table "+CARD_TABLE_CARD
					+" add is_add integer default 0";
			String sql_addMessageTotalCount = "alter table "
					+ CARD_TABLE_MESSAGE + " add totalCount   integer  default 0";
			String sql_addMessageContactCount = "alter table "
					+ CARD_TABLE_MESSAGE
					+ " add contactCount   integer  default 0";
			String sql_addMessageContactedCount = "alter table "
					+ CARD_TABLE_MESSAGE
					+ " add contactedCount   integer  default 0";
			String sql_addCacheContactMiddleName = "alter table "
					+ TABLE_CONTACT_CACHE + " add middle_name_en  char(64)";
			
			String sql_addImgImagetype = "alter table "
					+ CARD_TABLE_IMAGE + " add imagetype varchar default 0";
			String sql_addMessageSource = "alter table "
					+ CARD_TABLE_MESSAGE + " add messageSource  char(32)";
			String sql_addCardSns = "alter table "+CARD_TABLE_CARD+" add sns  TEXT";
			String sql_addCardPicurl = "alter table "+CARD_TABLE_CARD+" add picurl  TEXT";
			String sql_addCardBackpicurl = "alter table "+CARD_TABLE_CARD+" add backpicurl  TEXT";
			String sql_addVersion = "alter table "+TABLE_CONTACT_CACHE+" add version char(4) default '0'";			
			
			String sql_addWeiBo="alter table "+CARD_TABLE_CARD+" add weibo TEXT";
			String sql_addFullUpload = "alter table "+TABLE_CONTACT_CACHE+" add full_upload integer default 0";
			String sql_addSortKey = "alter table "+TABLE_CONTACT_MATCHED+" add sort_key char(32) default ''";
			String sql_hasNewsKey = "alter table "+CARD_TABLE_CARD+" add hasnews integer default 0";
			String sql_hasNewNewsKey = "alter table "+CARD_TABLE_CARD+" add hasNewNews integer default 0";
			String sql_newsCountKey = "alter table "+CARD_TABLE_CARD+" add newsCount integer default 0";
			
			String sql_addMessageNearDistance= "alter table "+CARD_TABLE_MESSAGE+" add distance  char(32)";
			String sql_addGroupType = "alter table "+CARD_TABLE_GROUP+" add type char(32) default '0'";
			String sql_dropGroupNameConstraint = "alter table "+CARD_TABLE_GROUP+" drop constraint groupname";
			// Below 109, these tables and their data are dropped. The stored timestamps and the
			// lead flag are cleared with them.
			if (currentVerson < DB_VERSION_2_0_0) {
				try {
					db.execSQL(sql_card);
					db.execSQL(sql_message);
					db.execSQL(sql_image);
					db.execSQL(sql_group);
					db.execSQL(sql_chatMsg);
					db.execSQL(sql_cardAccess);
					db.execSQL(sql_contactCache);
					clearTimestamp();
					clearLead();
					currentVerson = DB_VERSION_2_0_0;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson = DB_VERSION_2_0_0;
				} finally {
				}
			}
			if (currentVerson == DB_VERSION_2_0_0) {
				try {
					db.execSQL(sql_addCardVerifyTime);
					db.execSQL(sql_addMessageTotalCount);
					db.execSQL(sql_addMessageContactCount);
					db.execSQL(sql_addMessageContactedCount);
					currentVerson = DB_VERSION_2_1_0;

				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson = DB_VERSION_2_1_0;
				} finally {
				}
			}
			if (currentVerson == DB_VERSION_2_1_0) {
				try {
					db.execSQL(sql_addCacheContactMiddleName);
					currentVerson = DB_VERSION_2_1_2_0917;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson = DB_VERSION_2_1_2_0917;
				} finally {
				}
			}
			// The bless table is dropped here and rebuilt by onCreate at the end of onUpgrade.
			if (currentVerson == DB_VERSION_2_1_2_0917) {
				try {
					db.execSQL(sql_bless);
					
					currentVerson = DB_VERSION_2_2_0;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson = DB_VERSION_2_2_0;
				} finally {
				}
			}

			// This step only sets a preference flag and changes no schema.
			if (currentVerson == DB_VERSION_2_2_0) {
				try {
					PreferenceWrapper.put("NEED_UPDATE_DATABASE_OPERATION", true);
					PreferenceWrapper.commit();
					currentVerson = DB_VERSION_ADD_CARD_INDEX_TABLE;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson = DB_VERSION_ADD_CARD_INDEX_TABLE;
				} finally {
				}
			}
			if (currentVerson == DB_VERSION_ADD_CARD_INDEX_TABLE) {
				try {
					clearRangedata();
					db.execSQL(sql_addImgImagetype);
					currentVerson = DB_VERSION_LOCAL_RECOGNIZE;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson = DB_VERSION_LOCAL_RECOGNIZE;

				} finally {

				}
			}
			
			if (currentVerson == DB_VERSION_LOCAL_RECOGNIZE) {
				try {
					db.execSQL(sql_addMessageSource);
					PreferenceWrapper.put("lead","0");
					PreferenceWrapper.commit();
					currentVerson = DB_VERSION_3_0_0;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson = DB_VERSION_3_0_0;

				} finally {

				}
			}
			if (currentVerson == DB_VERSION_3_0_0) {
				try {
					db.execSQL(sql_addCardSns);
					db.execSQL(sql_addCardPicurl);
					db.execSQL(sql_addCardBackpicurl);
					currentVerson = DB_VERSION_3_1_0;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson = DB_VERSION_3_1_0;
				}finally{
					
				}
				
			}
			if(currentVerson == DB_VERSION_3_1_0){
				try {
					PreferenceWrapper.put("NEED_UPDATE_CARD_CREATE_TIME",true);
					PreferenceWrapper.commit();
					db.execSQL(sql_addVersion);
					currentVerson = DB_VERSION_3_1_1;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson=DB_VERSION_3_1_1;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_3_1_1){
				try {
					db.execSQL(sql_addWeiBo);
					db.execSQL(sql_addFullUpload);
					currentVerson = DB_VERSION_3_2_0;
				} catch (SQLException e) {
					DebugLog.logd("DaoBase", "onUpgrade", e);
					currentVerson=DB_VERSION_3_2_0;
				}finally{
					
				}
			}
			// This step also matches a database stored exactly at 125, since no earlier step lands
			// there. Cards with targetid '0' are deleted only when loginMode is "5". The user id
			// comes from PreferenceWrapper, not from the userId field.
			if(currentVerson == DB_VERSION_3_2_0 || currentVerson==DB_VERSION_3_2_1){
				try {
					String loginMode = PreferenceWrapper.get("loginMode", "0");
					if(loginMode.equals("5")){
						String userid = PreferenceWrapper.get("userID", "0");
						String sql = "delete from "+CARD_TABLE_CARD+" where userid=? and targetid='0'";
						String[] args = {userid};
						db.execSQL(sql,args);
					}
					currentVerson = DB_VERSION_3_2_2;
				} catch (SQLException e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_3_2_2;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_3_2_2){
				try {
					db.execSQL(sql_addSortKey);
					currentVerson = DB_VERSION_3_3_0;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_3_3_0;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_3_3_0){
				try {
					db.execSQL(sql_hasNewsKey);
					db.execSQL(sql_hasNewNewsKey);
					db.execSQL(sql_newsCountKey);
					currentVerson = DB_VERSION_3_6_0;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_3_6_0;
				}finally{
					
				}
			}
			// This step repeats the statements of the 3.2.2 and 3.3.0 steps, each in its own try.
			// A column that already exists throws only for itself and does not skip the columns
			// after it.
			if(currentVerson == DB_VERSION_3_6_0){
				try {
					try {
						db.execSQL(sql_addSortKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						db.execSQL(sql_hasNewsKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						db.execSQL(sql_hasNewNewsKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						db.execSQL(sql_newsCountKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					currentVerson = DB_VERSION_3_8_0;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_3_8_0;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_3_8_0){
				try {
					db.execSQL(sql_addMessageNearDistance);
					currentVerson = DB_VERSION_3_9_0;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_3_9_0;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_3_9_0){
				try {
					db.execSQL(sqlAddCardIsAdd);
					currentVerson = DB_VERSION_4_0_0;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_4_0_0;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_4_0_0){
				String sql = "alter table "+CARD_TABLE_CARD+" add companyindex text default ''";
				try {
					db.execSQL(sql);
					db.execSQL("alter table "+CARD_TABLE_GROUP+" add sort integer default -1");
					currentVerson = DB_VERSION_4_0_1;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_4_0_1;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_4_0_1){
				try {
					db.execSQL("alter table "+CARD_TABLE_CARD+" add is_own_user integer default 0");
					db.execSQL("alter table "+CARD_TABLE_IMAGE+" add groupid char(255) default ''");
					db.execSQL("alter table "+CARD_TABLE_IMAGE+" add groupname char(255) default ''");
					currentVerson = DB_VERSION_4_0_2;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_4_0_2;
				}finally{
					
				}
			}
			// The views are dropped here and recreated by the onCreate call at the end of
			// onUpgrade. If any of these columns already exists, every statement after it is
			// skipped, the view drops included.
			if(currentVerson == DB_VERSION_4_0_2){
				try {
					db.execSQL("alter table "+CARD_TABLE_CARD+" add city TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add phoneIphone TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add phoneOther TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add emailWork TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add emailPrivate TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add emailOther TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add gender TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add weixin TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add qq TEXT default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add phoneCompany char(255) default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add sourceType char(255) default ''");
					db.execSQL("alter table "+CARD_TABLE_CARD+" add localSourceType char(255) default ''");
					db.execSQL("alter table "+CARD_TABLE_IMAGE+" add issave char(10) default ''");
					db.execSQL("drop view "+VIEW_CARD_FAVORATE);
					db.execSQL("drop view "+VIEW_CARD_SEARCH);
					db.execSQL("drop view "+VIEW_CARD_SEARCH_FAVORATE);

					currentVerson = DB_VERSION_4_0_3;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_4_0_3;
				}finally{
					
				}
			}
			// This step jumps straight to 152. A database stored at 150 or 151 matches no step and
			// only gets the unconditional part below.
			if(currentVerson == DB_VERSION_4_0_3){
				try {
					db.execSQL("alter table " + CARD_TABLE_CARD + " add localcardid char(32) ");
					db.execSQL("alter table " + CARD_TABLE_CARD + " add timestamp default -1");
					db.execSQL("alter table " + CARD_TABLE_CARD + " add flag default 0");
					db.execSQL("alter table " + CARD_TABLE_CARD + " add other TEXT default ''");

					currentVerson = DB_VERSION_5_2_3;
				} catch (Exception e) {
					e.printStackTrace();
					currentVerson=DB_VERSION_5_2_3;
				}finally{
					
				}
			}
			if(currentVerson == DB_VERSION_5_2_3){
				try {
					db.execSQL(sql_addGroupType);
					db.execSQL(sql_dropGroupNameConstraint);
					db.execSQL("alter table "+CARD_TABLE_GROUP+" add num integer default 0");
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					
				}
			}

			// This runs on every upgrade, whatever the stored version. When star already exists,
			// for example because onCreate built the card table, the first statement throws and
			// starTimestamp is skipped. The two columns always arrive together, so that is
			// harmless.
			try {
				db.execSQL("alter table " + CARD_TABLE_CARD + "  add star integer default 0");
				db.execSQL("alter table " + CARD_TABLE_CARD + "  add starTimestamp text");
			}catch (Exception e){
				e.printStackTrace();
			}
			// This tests oldVersion, not currentVerson, so it holds even when the chain above
			// stopped early.
			if (oldVersion < DB_VERSION_5_2_5) {
				String unGrouped = mContext.getString(R.string.groupname1);
				// 未保存名片表
				String unsave_card_sql = new StringBuilder()
						.append("create table IF NOT EXISTS ")
						.append(CARD_TABLE_UNSAVE_CARD)
						.append("(_id INTEGER PRIMARY KEY,targetId char(32) default '0',cardid  char(32) unique,")
						.append("imageid  char(32) not null,userid  char(32)  default '0',other TEXT default '',localcardid char(32),timestamp integer ,flag integer default 0,")
						.append("username  char(32) default '',userchname  char(32) default '',companyindex text default '' ,userenname  char(32)  default '',")
						.append("firstname char(32)  default '',lastname char(32)  default '',enfirstname char(32)  default '',enmiddlename char(32)  default '',enlastname char(32)  default '',")
						.append("school char(32)  default '',birthday char(32)  default '',industry char(32)  default '',relatedcompany char(32)  default '',privacy char(32)  default '0',")
						.append("sourceType char(255) default '',localSourceType char(255) default '',company   char(255)  default '',chcompany   char(255)  default '',dep   char(255)  default '',")
						.append("address   char(255)  default '',mobile   char(255)  default '',fax   char(255) default '',telephone   char(255)  default '',phoneCompany char(255) default '',phonehome   char(255)  default '',")
						.append("position   char(255)  default '',enposition   char(255)  default '',positonPY   char(255)  default '',email   char(255)  default '',website   char(255)  default '',")
						.append("weibo  char(255) default '',im   char(255)  default '',postcode   char(255)  default ' ',")
						.append("photoLocalPath   char(255)  default '',photoRemotePath   char(255)  default '',imagepath   char(255)  default '',imageSmallpath   char(255)  default '',")
						.append("dateline      integer  default 0,lastupdate     integer  default 0,isupload        varchar not null default '0',issuccess       varchar not null default '0',")
						.append("groupid       integer  default 0,groupname   char(255)  default '")
						.append(unGrouped).append("',") // 分组名称，默认为未分组
						.append("cardtype   integer  default 0,phoneIphone TEXT default '',phoneOther TEXT default '',emailWork TEXT default '',emailPrivate TEXT default '',emailOther TEXT default '',")
						.append("city TEXT default '',gender TEXT default '',weixin TEXT default '',qq TEXT default '',remark   char(255)  default '',sync   integer  default 0,")
						.append("addToContact   integer  default 0,collected   integer  default 0,contactcount   integer  default 0,besavedcount   integer  default 0,beCollected   integer  default 0,")
						.append("signature   char(255)  default '',contactRawId integer  default -1,middleresult   char(255)  default '',store   char(15)  default 'false',reqstatus   integer  default '0',")
						.append("chnamehead  TEXT  default '',ennamehead  TEXT  default '',nameindex  TEXT  default '#',sns   TEXT  default '',chcompanyhead  TEXT  default '',chpositionhead  TEXT  default '',")
						.append("isnew integer default 0,is_add integer default 0,invite integer default 0,isupdate integer default 0,")
						.append("companyheadoffset TEXT,positionheadoffset TEXT,chnameheadoffset TEXT,ennameheadoffset TEXT,verifytime char(32)  default '',")
						.append("is_own_user integer default 0 ,picurl TEXT  default '',backpicurl TEXT  default '',")
						.append("hasnews integer default 0,hasNewNews integer default 0,newsCount integer default 0,")
						.append(" star integer default 0, starTimestamp text, unique(userid,cardid) ON CONFLICT REPLACE);")
						.toString();
				try {
					db.execSQL(unsave_card_sql);
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
				}
			}

			// This recreates everything dropped above: the pre-2.0.0 tables, the bless table and
			// the three views. Every statement in onCreate must therefore tolerate objects that
			// already exist.
			this.onCreate(db);
		}

	}

	/**
	 * A default order applies only to the card table. A "sort" value of "0" sorts by userchname
	 * ascending. Any other value, including a missing one (default "1"), sorts by dateline
	 * descending. For other tables, sortOrder is not applied. The method returns null if the query
	 * throws.
	 */
	public Cursor query(String table, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		String orderBy = null;
		if (table.equals(CARD_TABLE_CARD)) {
			if (TextUtils.isEmpty(sortOrder)) {
				if(sharedPreferences.getString("sort", "1").equals("0")){
					orderBy = "userchname ASC";
				}else{
					orderBy = "dateline DESC";
				}
			} else {
				orderBy = sortOrder;
			}
		}
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					orderBy);
			DebugLog.logd("c.getCount()=" + c.getCount());

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return c;
	}

	// insert操作
	public long insert(String table, ContentValues initialValues) {
		// The values are copied so the caller's object is not changed. A null argument becomes an
		// empty set of values.
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();

		}
		// The result stays -1 when the insert throws.
		long rowId = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			rowId = db.insert(table, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		DebugLog.logd("rowId =" + rowId);
		return rowId;
	}

	// delete操作
	public int delete(String table, String selection, String[] selectionArgs) {
		// A return of -1 means the delete threw, as distinct from 0 rows affected.
		int count = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			count = db.delete(table, selection, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		DebugLog.logd("count =" + count);
		return count;
	}

	public int update(String table, ContentValues values, String selection,
			String[] selectionArgs) {
		// A return of -1 means the update threw, as distinct from 0 rows matched.
		int count = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			count = db.update(table, values, selection, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		DebugLog.logd("count =" + count);
		return count;
	}

	/**
	 * This counts chat rows with targetid '0' and status '6' for the user. count(*) always yields
	 * one row, so the result is a numeric string.
	 */
	public static String queryJWNotRead(String userId) {
		String sql = "select count(*) as num from "
				+ "_pellezo_chatmessage" + " where "
				+ "targetid='0' and status='6' and userid = ?";
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
		String value = "0";
		if (cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex("num"));
		}
		cursor.close();
		return value;

	}

	/**
	 * With a single max() aggregate and group by, SQLite takes the other bare columns from the row
	 * holding the maximum. That gives one row per targetid, carrying its latest message. Media
	 * types are matched by enum ordinal, so stored rows depend on the enum order staying fixed.
	 */
	public static Cursor queryChatList(String userID) {
		String sql = "select "
				+ "targetid, content, max(timestamp), status, type, mediatype, name, avatar, target_cardid, cardid"
				+ " from "
				+ "_pellezo_chatmessage"
				+ " where userid=? and mediatype NOT IN ("
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_INVALID.ordinal()
				+ ","
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_HEADLINE_LETTER_LIST
						.ordinal()
				+ ","
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_HEADLINE_QUERY_UPDATE
						.ordinal()
				+ ","
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_HEADLINE_MSG_COUNT
						.ordinal() + ") group by targetid";
		SystemUtil.printlnInfo("sql = " + sql);
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		return db.rawQuery(sql, new String[] { String.valueOf(userID) });
	}

	/**
	 * Without group by, max() collapses to one row: the latest message of this conversation. When
	 * there are no messages, that row has NULL columns.
	 */
	public static Cursor queryChat(String userID, String targetID) {
		String sql = "select targetid, content, max(timestamp), status, type, "
				+ "mediatype, name, avatar, target_cardid"
				+ " from _pellezo_chatmessage where "
				+ "userid=? and targetid=?";
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		return db.rawQuery(sql, new String[] { String.valueOf(userID),
				String.valueOf(targetID) });
	}

	/**
	 * This works like queryChat, but across all of the user's conversations.
	 */
	public static Cursor queryLastChat(String userID) {
		String sql = "select targetid, content, max(timestamp), status, type, "
				+ "mediatype, name, avatar, target_cardid"
				+ " from _pellezo_chatmessage where "
				+ "userid=?";
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		return db.rawQuery(sql, new String[] { String.valueOf(userID) });
	}

	/**
	 * 
	 * @param userID
	 * @return 未读消息数
	 */
	public static String queryUnReadMessageCount(String userID) {
		// The cursor may be null, and then "0" is returned.
		Cursor cur = JwMessages
				.getQueryCursor(JwApplication.mContext, new String[] { "count(*)" },
						"userid=? and isread=?",
						new String[] { userID, "0" }, "");
		
		String mCount = "0";
		if (cur != null) {
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				mCount = cur.getString(0);
			}
			cur.close();
		}
		return mCount;
	}

	/**
	 * The excluded type constants are joined into the SQL without quotes.
	 */
	public static String queryUnReadNotRecommendMessageCount(String userID) {
		String sql = "select count(*) from " + CARD_TABLE_MESSAGE + " where "
				+ "userid=? and type"
				+ "<>" + JwMessage.TYPE_COLLECTED + " and type"
				+ "<>" + JwMessage.TYPE_IN_MY_CONTACT + " and type"
				+ "<>" + JwMessage.TYPE_IN_HIS_CONTACT
				+ " and type<>"
				+ JwMessage.TYPE_NOTICE_CARD_MATCHED_FROM_CONTACTS + " and type"
				+ "<>" + JwMessage.TYPE_HAS_YOUR_CARD
				+ " and type<>"
				+ JwMessage.TYPE_RECOMMEND_COLLEAGUE + " and type"
				+ "<>" + JwMessage.TYPE_COLLEAGUE_CARD + " and "
				+ "isread=0";
		String mCount = "0";
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userID) });
		if (cur != null) {
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				mCount = cur.getString(0);
			}
			cur.close();
		}
		return mCount;
	}

	/**
	 * queryUnReadCount
	 * 
	 * @param userID
	 * @param targetID
	 *            targetID为null时，表示查询全部未读消息
	 */
	public static String queryUnReadCount(String userID, String targetID) {
		// With a null targetID, the query skips targetid 1 and adds the news count. With a
		// targetID, it counts that conversation only, without news. The ints add before the string
		// is formed, so a count of 3 and news of 2 give "5".
		String sqlTargetID = "";
		String[] args;
		if (targetID != null) {
			sqlTargetID += "targetid=? and ";
			args = new String[] { String.valueOf(userID), targetID };
		} else {
			sqlTargetID = "targetid<>1 and ";
			args = new String[] { String.valueOf(userID) };
		}
		String sql = "select count(*) from _pellezo_chatmessage"
				+ " where userid=? and "
				+ sqlTargetID + "status="
				+ ChatMessage.MESSAGE_STATUS.STATUS_UNREAD.ordinal() + " and "
				+ "mediatype<>"
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_NEWS.ordinal() + " and "
				+ "mediatype<>"
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_INVALID.ordinal() + " and "
				+ "mediatype<>"
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_NEWS.ordinal();
		int count = 0;
		int news = 0;
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, args);
		if (cur != null) {
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				count = cur.getInt(0);
			}
			cur.close();
		}

		if (targetID == null) {
			news = ChatMessages.getNewsCount(JwApplication.getAppContext(), userID);
		}
		return count + news + "";
	}

	/**
	 * 获取未读消息计数，包括中心主页
	 * 
	 * @param userID
	 */
	public static String queryUnReadCountAll(String userID) {
		String sqlTargetID = "";
		sqlTargetID = "targetid<>1 and ";
		// The targetid filter here matches the null-target branch of queryUnReadCount.
		String sql = "select count(*) from _pellezo_chatmessage"
				+ " where userid=? and "
				+ sqlTargetID + "status="
				+ ChatMessage.MESSAGE_STATUS.STATUS_UNREAD.ordinal() + " and "
				+ "mediatype<>"
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_NEWS.ordinal() + " and "
				+ "mediatype<>"
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_INVALID.ordinal() + " and "
				+ "mediatype<>"
				+ ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_NEWS.ordinal();
		int count = 0;
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userID) });
		if (cur != null) {
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				count = cur.getInt(0);
			}
			cur.close();
		}

		// 中心主页未读消息
		String sql2 = "select count(*) from " + CARD_TABLE_MESSAGE + " where "
				+ "userid=? and isread=0";
		String unreadMessageCount = "0";
		db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur2 = db.rawQuery(sql2, new String[] { String.valueOf(userID) });
		if (cur2 != null) {
			cur2.moveToFirst();
			if(!cur2.isAfterLast()){
				unreadMessageCount = cur2.getString(0);
			}
			cur2.close();
		}
		int news = ChatMessages.getNewsCount(JwApplication.getAppContext(), userID);
		// The three ints add first, so 3 + 2 + 4 gives "9". unreadMessageCount comes from count(*),
		// so it is always numeric.
		return count + news + Integer.valueOf(unreadMessageCount) + "";
	}

	public static Cursor queryUnReadTargetID(String userID) {
		String sql = "select distinct targetid,mediatype,name from "
				+ "_pellezo_chatmessage where userid=? and status="
				+ ChatMessage.MESSAGE_STATUS.STATUS_UNREAD.ordinal();
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		return db.rawQuery(sql, new String[] { String.valueOf(userID) });
	}

	/**
	 * Cards are ordered by the highest chat _id per target, newest first. The query excludes
	 * cardtype 1, cards whose store is not 'true', and targetId '0'.
	 */
	public static List<Card> returnLatelyCon(Context context, String userID,
			boolean filterSecretary) {
		List<Card> list = new ArrayList<Card>();
		String sql = "select a.* from " + CARD_TABLE_CARD + " a,_pellezo_chatmessage b "
				+ "where a.targetId = b.targetid"
				+ " and a.userid = ?"
				+ " and b.userid=?"
				+ " and a.cardtype<>1 and a.store='true' and a.targetId<>'0'"
				+ " group by a.targetId order by max(b._id) DESC";
		
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userID),
				String.valueOf(userID) });
		while (cur.moveToNext()) {
			Card card = new Card();
			Cards.Cursor2Card(card, cur);
			if("0".equals(card.getTargetId()) && filterSecretary){
				continue;
			}
			list.add(card);
		}
		cur.close();
		return list;
	}

	/**
	 * This counts only blessings whose small picture lives under the bundled asset path.
	 */
	public static String queryLocalBlessCount(String userID) {
		String sql = "select count(*) from " + CARD_TABLE_BLESS + " where "
				+ "userid=? and smallPicLocalName"
				+ " like '/android_asset/%'";
		String mCount = "0";
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userID) });
		if (cur != null) {
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				mCount= cur.getString(0);
			}
			cur.close();
		}
		return mCount;
	}

	public static String queryCollectedCount(String userID) {
		String sql = "select count(*) from " + CARD_TABLE_MESSAGE + " where "
				+ "userid=? and type"
				+ "=" + JwMessage.TYPE_COLLECTED + " and isread"
				+ "=0";
		String mCount = "0";
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userID) });
		if (cur != null) {
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				mCount = cur.getString(0);
			}
			cur.close();
		}
		return mCount;
	}

	public static String queryMaxMsgId(String userID) {
		// The id column is char(32). Without the cast, max compares text, and "9" would beat "10".
		// When the user has no matching rows, max yields NULL, so the method returns null rather
		// than "0".
		String sql = "select max(cast(id as int)) as id from "
				+ CARD_TABLE_MESSAGE + " where "
				+ "userid=? and type"
				+ "<>" + JwMessage.TYPE_CARD_UPDATE + " and type"
				+ "<>" + JwMessage.TYPE_LOOKWHOUSEMSG;
		String mCount = "0";
		SQLiteDatabase db = mDaoBaseInstance.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userID) });
		if (cur != null) {
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				mCount = cur.getString(0);
			}
			cur.close();
		}
		return mCount;
	}

}
