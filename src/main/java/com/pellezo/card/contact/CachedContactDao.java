/*
 * Static helpers that read and write two content-provider tables through the ContentResolver: the
 * contact cache at CONTACT_CACHE_URI, whose rows are addressed by userid plus contact_id, and the
 * match results at CONTACT_MATCH_URI. Queries turn cursors into CachedContact objects, maps keyed
 * by contact_id, or id arrays and sets, or hand back live cursors that the caller must close.
 * Writes use bulkInsert of ContentValues arrays, applyBatch of per-row update operations, or a
 * single update or delete whose contact_id IN list is built by toInList. The integer matched
 * column carries each row's state: bulkMarkMatched writes 1, bulkMarkUnMatched and
 * bulkMarkAfterBackUpload write 0, bulkMarkDepublicate writes -1 and bulkMarkDeleted writes 3,
 * while the queries filter on these values and on -2. Both bulk inserts and most batch updates go
 * through putValueNotEmpty, so empty fields are left out of the row instead of being written.
 */
package com.pellezo.card.contact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.blessing.ChooseSendActivity;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.http.model.ContactMatchedBean;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.util.StringUtils;
import com.pellezo.mobile.parser.InternationalMobileParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 缓存联系人表读写属性相关方法
 * 
 */
public class CachedContactDao {

	/**
	 * 查询回传被成功匹配数据，包装成集合返回
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<CachedContact> queryTrialMatched(Context context,
			String userId) {
		List<CachedContact> list = new ArrayList<CachedContact>();
		String where = "userid=?";
		Cursor cs = context.getContentResolver().query(
				JwProvider.CONTACT_MATCH_URI, null, where,
				new String[] { userId }, null);
		// Column indexes are resolved once before the loop. A provider result with no rows skips
		// the loop and returns the empty list.
		if (cs != null && cs.getCount() > 0) {
			int contactIdIndex = cs
					.getColumnIndex("contact_id");
			int nameIndex = cs.getColumnIndex("contactName");
			int cardNameIndex = cs.getColumnIndex("cardname");
			int cardTitleIndex = cs.getColumnIndex("cardtitle");
			int cardUserIdIndex = cs
					.getColumnIndex("carduserid");
			int cardCompanyIndex = cs
					.getColumnIndex("cardcompany");
			int headPicIndex = cs.getColumnIndex("headpic");
			int userIdIndex = cs.getColumnIndex("userid");
			while (cs.moveToNext()) {
				CachedContact contact = new CachedContact();
				contact.setUserId(cs.getString(userIdIndex));
				// In the match table, contact_id holds the ids that bulkInsertMatchedResult joined
				// with commas, so this value may name several cache contacts, for example "12,40".
				contact.setContextId(cs.getString(contactIdIndex));
				contact.setName(cs.getString(nameIndex));
				contact.setCardName(cs.getString(cardNameIndex));
				contact.setCardTitle(cs.getString(cardTitleIndex));
				contact.setCardCompany(cs.getString(cardCompanyIndex));
				contact.setCardUserId(cs.getString(cardUserIdIndex));
				// This flag is fixed at 1 for every row and is not read from the cursor.
				contact.setIsMatched(1);
				contact.setHeadPic(cs.getString(headPicIndex));
				list.add(contact);
			}
		}
		cs.close();
		return list;
	}

	/**
	 * 查询回传被成功匹配数据，返回cursor
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static Cursor queryTrialMatchedCursor(Context context, String userId) {
		// The filter is the same as in queryTrialMatched, but the rows are sorted by sort_key and
		// the cursor itself is returned, so the caller owns it and must close it.
		String where = "userid=?";
		String orderBy = "sort_key ASC";
		return context.getContentResolver().query(
				JwProvider.CONTACT_MATCH_URI, null, where,
				new String[] { userId }, orderBy);
	}

	/**
	 * 查询未匹配且可导入的联系人contactId
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String[] queryUnmatchedIds(Context context, String userId) {
		String[] projection = { "contact_id" };
		// importable!=0 leaves out the rows that bulkMarkUnImortable set to 0. matched=0 is the
		// state written by bulkMarkUnMatched and bulkMarkAfterBackUpload.
		String where = "userid=?"
				+ " AND matched=0 AND importable!=0";
		Cursor cs = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, projection, where,
				new String[] { userId }, "contact_id");
		// The zero-length array stays the result when the query finds no rows.
		String[] ids = new String[0];
		if (cs != null) {
			int count = cs.getCount();
			if (count > 0) {
				ids = new String[count];
				int index = 0;
				while (cs.moveToNext()) {
					ids[index++] = cs.getString(cs
							.getColumnIndex("contact_id"));
				}
			}
		}
		cs.close();
		return ids;
	}

	/**
	 * 查询用户名片的联系人名称list
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static List<String> queryCardUserNames(Context context,
			String userId) {
		List<String> nameList = new ArrayList<String>();
		// Only cache rows that were given a carduserid (bulkUpdateMatchData writes one) and that
		// have matched=1 are listed. Names come back in sort_key order.
		String where = "carduserid NOT NULL AND matched=1"
				+ " AND userid=?";
		Cursor c = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, null, where,
				new String[] { userId }, "sort_key");
		if (c != null) {
			while (c.moveToNext()) {
				nameList.add(c.getString(c
						.getColumnIndex("name")));
			}
			c.close();
		}
		return nameList;
	}

	/**
	 * 查询缓存的联系人列表（包括未匹配 ）
	 * 
	 * @param context
	 * @param userId
	 * @param stopper
	 * @return
	 */
	public static ArrayList<CachedContact> queryCacheContactsList(
			Context context, String userId, ChooseSendActivity.Stopper stopper) {
		ArrayList<CachedContact> list = new ArrayList<CachedContact>();
		// Rows with matched=-2 are left out. Every other state, including 0, -1 and 3, is kept.
		Cursor c = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI,
				null,
				"userid=? and matched!=-2", new String[] { userId },
				"sort_key");
		if (c != null) {
			int contactIdIndex = c
					.getColumnIndex("contact_id");
			int mobileIndex = c.getColumnIndex("mobile");
			int nameIndex = c.getColumnIndex("name");
			int sortKeyIndex = c.getColumnIndex("sort_key");

			// stopper.isStop is checked before each row, so the caller can stop the scan part way;
			// the rows collected so far are still returned as a partial list.
			while (c.moveToNext() && !stopper.isStop) {
				CachedContact contact = new CachedContact();
				contact.setContextId(c.getString(contactIdIndex));
				// The mobile value is passed through CardTool.extractData before it is stored, and
				// the parser check below tests this processed value.
				contact.setMobile(CardTool.extractData(c.getString(mobileIndex)));
				contact.setName(c.getString(nameIndex));
				contact.setSortKey(c.getString(sortKeyIndex));
				// The sort key falls back to "#" when it is empty or when Common.isStartWithABC
				// rejects its upper-cased form. Upper-casing with Locale.US keeps the device
				// locale's case rules out of the test.
				if (TextUtils.isEmpty(contact.getSortKey())
						|| !Common.isStartWithABC(contact.getSortKey().toUpperCase(
								Locale.US))) {
					contact.setSortKey("#");
				}
				// A row is kept only if its name is non-empty after trimming and
				// InternationalMobileParser.parser returns non-null for its mobile. A contact
				// named "  " is dropped without notice.
				if (!TextUtils.isEmpty(contact.getName())
						&& !TextUtils.isEmpty(contact.getName().trim())
						&& InternationalMobileParser.parser(contact.getMobile()) != null) {
					list.add(contact);
				}
			}
		}

		if (c != null) {
			c.close();
		}
		return list;

	}

	/**
	 * 按条件查询缓存联系人表数据
	 * 
	 * @param context
	 * @param where
	 * @return
	 */
	public static HashMap<String, CachedContact> queryAllCacheData(
			Context context, String where) {
		// No selection arguments are passed, so the where clause must contain no ? placeholders;
		// any values have to be written into the clause itself.
		return queryAllCacheData(context, where, null);
	}

	/**
	 * Reads every cache column into a CachedContact and keys the map by contact_id. The SQL order
	 * (matched DESC, sort_key ASC) is lost in the HashMap, and a repeated contact_id keeps only
	 * the last row read.
	 */
	private static HashMap<String, CachedContact> queryAllCacheData(
			Context context, String where, String[] selectionArgs) {
		HashMap<String, CachedContact> map = new HashMap<String, CachedContact>();
		String orderBy = "matched DESC, sort_key ASC";
		Cursor cs = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, null, where, selectionArgs, orderBy);
		// An empty result leaves the map empty. The rows are read through indexes resolved once
		// below.
		if (cs != null && cs.getCount() > 0) {
			int addIndex = cs.getColumnIndex("address");
			int birdthIndex = cs.getColumnIndex("birthday");
			int cardCompanyIndex = cs
					.getColumnIndex("cardcompany");
			int cardIdIndex = cs.getColumnIndex("cardid");
			int cardNameIndex = cs
					.getColumnIndex("cardname");
			int cardTitleIndex = cs
					.getColumnIndex("cardtitle");
			int cardUserIdIndex = cs
					.getColumnIndex("carduserid");
			int companyIndex = cs.getColumnIndex("company");
			int contactIdIndex = cs
					.getColumnIndex("contact_id");
			int depIndex = cs
					.getColumnIndex("department");
			int emailIndex = cs.getColumnIndex("email");
			int faxIndex = cs.getColumnIndex("fax");
			int firstNameIndex = cs
					.getColumnIndex("first_name");
			// The column is spelled "fist_name_en" here and in bulkInsertUploaded, so both places
			// must change together.
			int firstNameEnIndex = cs
					.getColumnIndex("fist_name_en");
			int picIndex = cs.getColumnIndex("headpic");
			int imIndex = cs.getColumnIndex("im");
			int industryIndex = cs
					.getColumnIndex("industry");
			int lastNameIndex = cs
					.getColumnIndex("last_name");
			int lastNameEnIndex = cs
					.getColumnIndex("last_name_en");
			int matchIndex = cs
					.getColumnIndex("matched");
			int middleNameIndex = cs
					.getColumnIndex("middle_name_en");
			int mobileIndex = cs.getColumnIndex("mobile");
			int nameIndex = cs.getColumnIndex("name");
			int phoneIndex = cs.getColumnIndex("phone");
			int reqStatusIndex = cs
					.getColumnIndex("reqStatus");
			int sortKeyIndex = cs.getColumnIndex("sort_key");
			int titleIndex = cs.getColumnIndex("title");
			int userIdIndex = cs.getColumnIndex("userid");
			int webSiteIndex = cs.getColumnIndex("website");
			int versionIndex = cs.getColumnIndex("version");
			while (cs.moveToNext()) {
				String contactId = cs.getString(contactIdIndex);
				CachedContact contact = new CachedContact();
				contact.setAddress(cs.getString(addIndex));
				contact.setBirthday(cs.getString(birdthIndex));
				contact.setCardCompany(cs.getString(cardCompanyIndex));
				contact.setCardId(cs.getString(cardIdIndex));
				contact.setCardName(cs.getString(cardNameIndex));
				contact.setCardTitle(cs.getString(cardTitleIndex));
				contact.setCardUserId(cs.getString(cardUserIdIndex));
				contact.setCompany(cs.getString(companyIndex));
				contact.setContextId(contactId);
				contact.setDepartment(cs.getString(depIndex));
				contact.setEmail(cs.getString(emailIndex));
				contact.setFax(cs.getString(faxIndex));
				contact.setFirstName(cs.getString(firstNameIndex));
				contact.setFirstNameEn(cs.getString(firstNameEnIndex));
				contact.setHeadPic(cs.getString(picIndex));
				contact.setIm(cs.getString(imIndex));
				contact.setIndustry(cs.getString(industryIndex));
				contact.setIsMatched(cs.getInt(matchIndex));
				contact.setLastName(cs.getString(lastNameIndex));
				contact.setLastNameEn(cs.getString(lastNameEnIndex));
				contact.setMobile(cs.getString(mobileIndex));
				contact.setMiddleNameEn(cs.getString(middleNameIndex));
				contact.setName(cs.getString(nameIndex));
				contact.setPhone(cs.getString(phoneIndex));
				contact.setRequested(cs.getInt(reqStatusIndex));
				contact.setSortKey(cs.getString(sortKeyIndex));
				contact.setTitle(cs.getString(titleIndex));
				contact.setUserId(cs.getString(userIdIndex));
				contact.setWebsite(cs.getString(webSiteIndex));
				contact.setVersion(cs.getInt(versionIndex));
				// A later row with the same contact_id replaces the earlier entry.
				map.put(contactId, contact);
			}
		}

		cs.close();
		return map;
	}

	/**
	 * 查询匹配请求情况
	 * 
	 * @param context
	 * @param userID
	 * @return
	 */
	public static HashMap<String, Integer> queryMatchedReqStatus(
			Context context, String userID) {
		// Builds a map from carduserid to reqStatus over the user's match rows. No sort order is
		// given, so when two rows share a carduserid, which value wins is not defined.
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		String[] projection = {
				"reqStatus", "carduserid"};
		String where = "userid=?";
		Cursor cursor = context.getContentResolver().query(
				JwProvider.CONTACT_MATCH_URI, projection, where,
				new String[] { userID }, null);
		if (cursor != null) {
			int targetIndex = cursor.getColumnIndex("carduserid");
			int reqIndex = cursor.getColumnIndex("reqStatus");
			while (cursor.moveToNext()) {
				String targetId = cursor.getString(targetIndex);
				int reqStatus = cursor.getInt(reqIndex);
				result.put(targetId, reqStatus);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Unlike the other queries, this returns null rather than an empty map when the provider gives
	 * no cursor. The where clause is passed without arguments, so its values must be inlined.
	 */
	private static HashMap<String, CachedContact> queryMatchData(
			Context context, String where) {
		String[] projection = { "userid",
				"contact_id", "name",
				"mobile", "email",
				"title", "company",
				"sort_key", "version" };
		Cursor cursor = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, projection, where, null, null);
		HashMap<String, CachedContact> result;
		if (cursor == null) {
			result = null;
		} else {
			result = new HashMap<String, CachedContact>();
			int userIdIndex = cursor
					.getColumnIndex("userid");
			int idIndext = cursor
					.getColumnIndex("contact_id");
			int nameIndex = cursor.getColumnIndex("name");
			int mobileIndex = cursor
					.getColumnIndex("mobile");
			int emailIndex = cursor
					.getColumnIndex("email");
			int titleIndex = cursor
					.getColumnIndex("title");
			int companyIndex = cursor
					.getColumnIndex("company");
			int sortKeyIndex = cursor
					.getColumnIndex("sort_key");
			int versionIndex = cursor
					.getColumnIndex("version");
			while (cursor.moveToNext()) {
				CachedContact contact = new CachedContact();
				String contactID = cursor.getString(idIndext);
				contact.setUserId(cursor.getString(userIdIndex));
				contact.setContextId(contactID);
				contact.setName(cursor.getString(nameIndex));
				contact.setMobile(cursor.getString(mobileIndex));
				contact.setEmail(cursor.getString(emailIndex));
				contact.setTitle(cursor.getString(titleIndex));
				contact.setCompany(cursor.getString(companyIndex));
				contact.setSortKey(cursor.getString(sortKeyIndex));
				contact.setVersion(cursor.getInt(versionIndex));
				result.put(contactID, contact);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 获取当前表contactId最大值
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String getMaxCachedContactId(Context context, String userId) {
		// MAX is an aggregate, so the query yields one row even when the user has no cached
		// contacts, and in that case the value read is null. The "0" branch only applies when the
		// cursor has no row at all.
		String[] projection = { "MAX(contact_id) AS maxid" };
		String where = "userid=?";
		Cursor cs = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, projection, where,
				new String[] { userId }, null);
		String s = (cs.moveToFirst()) ? cs.getString(cs.getColumnIndex("maxid"))
				: "0";
		cs.close();
		return s;
	}

	/**
	 * 查询指定联系人缓存表id contactId和version
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static HashMap<String, Integer> queryVersions(Context context,
			String userId) {
		// Builds a map from contact_id to version for all of the user's cache rows. A repeated
		// contact_id keeps the last version read.
		HashMap<String, Integer> versions = new HashMap<String, Integer>();
		String[] projection = { "contact_id",
				"version" };
		String selection = "userid=?";
		Cursor cs = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, projection, selection,
				new String[] { userId }, null);
		if (cs != null) {
			int idIndex = cs.getColumnIndex("contact_id");
			int versionIndex = cs.getColumnIndex("version");
			while (cs.moveToNext()) {
				String contactId = cs.getString(idIndex);
				int version = cs.getInt(versionIndex);
				versions.put(contactId, version);
			}
			cs.close();
		}
		return versions;
	}

	/**
	 * 查询指定联系人缓存表对应version数据
	 * 
	 * @param context
	 * @param userId
	 * @param contactIds
	 * @return
	 */
	public static HashMap<String, CachedContact> queryCachedContactByIds(
			Context context, String userId, String[] contactIds) {
		HashMap<String, CachedContact> list;
		// A null or empty id array returns an empty map without querying the provider.
		if (contactIds == null || contactIds.length == 0) {
			list = new HashMap<String, CachedContact>();
		} else {
			// The ids are quoted and escaped into the clause by toInList. Only userId is bound
			// through ?, which is why the private overload that takes arguments is used.
			String where = "userid=? AND contact_id IN ("
					+ toInList(contactIds) + ")";
			list = queryAllCacheData(context, where, new String[] { userId });
		}

		return list;
	}

	/**
	 * 合并查询匹配结果与未匹配联系人，返回cursor
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static Cursor queryMatchCursor(Context context, String userId) {
		// Each match-table _id is multiplied by 1000000, so match row 3 appears as 3000000. The
		// two parts of the merged cursor then have distinct _id values as long as cache _id values
		// stay below that factor.
		String[] projection = new String[] {
				"_id*1000000" + " AS _id",
				"cardname",
				"carduserid",
				"cardcompany",
				"cardtitle",
				"contactName",
				"contact_id",
				"headpic",
				"reqStatus"};
		// Binding userId to both placeholders leaves out match rows whose card owner is the user.
		String matchedSelection = "userid=? AND carduserid!=?";
		String orderBy = "reqStatus"
				+ " ASC,sort_key ASC";
		Cursor matchedCursor = context.getContentResolver().query(
				JwProvider.CONTACT_MATCH_URI, projection, matchedSelection,
				new String[] { userId, userId }, orderBy);

		// NULL AS columns give cache rows the same column names as the match rows. The order
		// differs, though (carduserid comes before cardname), so readers should look up indexes by
		// name rather than reuse positions across both parts.
		String[] unmatchedProjection = new String[] {
				"_id",
				"NULL AS carduserid",
				"NULL AS cardname",
				"NULL AS cardcompany",
				"NULL AS cardtitle",
				"name AS contactName",
				"contact_id AS contact_id",
				"headpic AS headpic",
				"reqStatus AS reqStatus" };
		// Cache rows with matched 0 or -2 are listed, except the row whose name equals the
		// localized R.string.secretary text.
		String unmatchSelection = "userid=?"
				+ " AND (matched=0 OR matched=-2) AND name"
				+ " <> ?";
		String unmatchOrderBy = "sort_key ASC";
		Cursor unmatchCursor = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, unmatchedProjection,
				unmatchSelection,
				new String[] { userId, context.getString(R.string.secretary) },
				unmatchOrderBy);

		// Match rows come first, then unmatched rows. The caller must close the MergeCursor, which
		// closes both parts.
		Cursor[] cursors = { matchedCursor, unmatchCursor };
		return new MergeCursor(cursors);
	}

	public static void bulkInsertUploaded(Context context,
			Collection<CachedContact> uploadedList) {
		// Each contact gets one ContentValues, placed at its position in the array. matched and
		// version are always written, because String.valueOf of an int is never empty; empty text
		// fields are left out of the row.
		ContentValues[] values = new ContentValues[uploadedList.size()];
		int index = 0;
		for (final CachedContact contact : uploadedList) {
			final ContentValues value = new ContentValues();
			values[index] = value;
			putValueNotEmpty(value, "name",
					contact.getName());
			putValueNotEmpty(value, "first_name",
					contact.getFirstName());
			putValueNotEmpty(value, "last_name",
					contact.getLastName());
			putValueNotEmpty(value, "fist_name_en",
					contact.getFirstNameEn());
			putValueNotEmpty(value, "middle_name_en",
					contact.getMiddleNameEn());
			putValueNotEmpty(value, "last_name_en",
					contact.getLastNameEn());
			putValueNotEmpty(value, "mobile",
					contact.getMobile());
			putValueNotEmpty(value, "phone",
					contact.getPhone());
			putValueNotEmpty(value, "email",
					contact.getEmail());
			putValueNotEmpty(value, "im", contact.getIm());
			putValueNotEmpty(value, "company",
					contact.getCompany());
			putValueNotEmpty(value, "title",
					contact.getTitle());
			putValueNotEmpty(value, "department",
					contact.getDepartment());
			putValueNotEmpty(value, "address",
					contact.getAddress());
			putValueNotEmpty(value, "birthday",
					contact.getBirthday());
			putValueNotEmpty(value, "fax", contact.getFax());
			putValueNotEmpty(value, "website",
					contact.getWebsite());
			putValueNotEmpty(value, "contact_id",
					contact.getContextId());
			putValueNotEmpty(value, "userid",
					contact.getUserId());
			putValueNotEmpty(value, "sort_key",
					contact.getSortKey());
			putValueNotEmpty(value, "matched",
					String.valueOf(contact.getIsMatched()));
			putValueNotEmpty(value, "version",
					String.valueOf(contact.getVersion()));
			index++;
		}
		context.getContentResolver().bulkInsert(JwProvider.CONTACT_CACHE_URI,
				values);
	}

	/**
	 * 批量操作在线匹配成功数据
	 * 
	 * @param context
	 * @param matchedList
	 */
	public static void bulkUpdateMatchData(Context context,
			Collection<CachedContact> matchedList) {

		// Each contact gets one update operation, selected by its userid and contact_id. Empty
		// fields are left out, so the cached values for those columns stay as they are.
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (final CachedContact matchedData : matchedList) {
			final ContentValues values = new ContentValues();
			putValueNotEmpty(values, "cardid",
					matchedData.getCardId());
			putValueNotEmpty(values, "headpic",
					matchedData.getHeadPic());
			putValueNotEmpty(values, "cardname",
					matchedData.getCardName());
			putValueNotEmpty(values, "carduserid",
					matchedData.getCardUserId());
			putValueNotEmpty(values, "cardcompany",
					matchedData.getCardCompany());
			putValueNotEmpty(values, "cardtitle",
					matchedData.getCardTitle());
			putValueNotEmpty(values, "reqStatus",
					String.valueOf(matchedData.getRequested()));
			putValueNotEmpty(values, "matched",
					String.valueOf(matchedData.getIsMatched()));
			final String selection = "userid=? AND contact_id=?";
			final String[] selectionArgs = new String[2];
			selectionArgs[0] = matchedData.getUserId();
			selectionArgs[1] = matchedData.getContextId();
			ContentProviderOperation operation = ContentProviderOperation
					.newUpdate(JwProvider.CONTACT_CACHE_URI)
					.withValues(values).withSelection(selection, selectionArgs)
					.withYieldAllowed(false).build();
			operations.add(operation);
		}
		// Failures are only printed, so the caller cannot tell whether the batch was applied. The
		// same pattern recurs in every applyBatch call below.
		try {
			// The authority passed here must name the provider that serves CONTACT_CACHE_URI, or
			// the batch will not reach it.
			context.getContentResolver().applyBatch("com.pellezo.cardmj.provider",
					operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips null and "" through TextUtils.isEmpty. A whitespace-only value such as " " is still
	 * stored, because nothing trims it.
	 */
	public static void putValueNotEmpty(ContentValues values, String key,
			String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}

	/**
	 * 匹配结果表存储匹配成功的数据
	 * 
	 * @param context
	 * @param matchedResults
	 */
	public static void bulkInsertMatchedResult(Context context,
			Collection<ContactMatchedBean> matchedResults) {
		ContentValues[] values = new ContentValues[matchedResults.size()];
		int index = 0;
		for (final ContactMatchedBean matchResult : matchedResults) {
			final ContentValues value = new ContentValues();
			values[index] = value;
			// The match row's context ids are joined with commas into one contact_id value; ids 12
			// and 40 become "12,40". One match row can therefore refer to several cache contacts.
			putValueNotEmpty(value, "contact_id",
					StringUtils.concatWith(
							",",
							matchResult.getContextIds()));
			putValueNotEmpty(value, "contactName",
					matchResult.getContactsName());
			putValueNotEmpty(value, "userid",
					matchResult.getUserId());
			putValueNotEmpty(value, "headpic",
					matchResult.getHeadPic());
			putValueNotEmpty(value, "cardname",
					matchResult.getName());
			putValueNotEmpty(value, "carduserid",
					matchResult.getCardOwnerId());
			putValueNotEmpty(value, "cardcompany",
					matchResult.getCompany());
			putValueNotEmpty(value, "cardtitle",
					matchResult.getTitle());
			putValueNotEmpty(value, "reqStatus",
					String.valueOf(matchResult.getReqStatus()));
			putValueNotEmpty(value, "sort_key",
					matchResult.getSortKey());
			index++;
		}
		context.getContentResolver().bulkInsert(
				JwProvider.CONTACT_MATCH_URI, values);
	}

	/**
	 * 批量标记重复数据
	 * 
	 * @param context
	 * @param depublicateList
	 */
	public static void bulkMarkDepublicate(Context context,
			List<CachedContact> depublicateList) {
		// Marks the given cache rows with matched=-1, each row selected by its own userid and
		// contact_id.
		bulkUpdateMatchStatus(context, depublicateList, -1);
	}

	/**
	 * 批量标记匹配成功数据
	 * 
	 * @param context
	 * @param userid
	 * @param versionList
	 */
	public static void bulkMarkMatched(Context context, String userid,
			Collection<String> versionList) {
		// An empty or null collection returns before any batch is built. Each element is used as a
		// contact_id for the given userid.
		if (versionList == null || versionList.size() == 0) {
			return;
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (final String contactId : versionList) {
			final ContentValues values = new ContentValues();
			putValueNotEmpty(values, "matched",
					String.valueOf(1));
			final String selection = "userid=? AND contact_id=?";
			final String[] selectionArgs = new String[2];
			selectionArgs[0] = userid;
			selectionArgs[1] = contactId;
			ContentProviderOperation operation = ContentProviderOperation
					.newUpdate(JwProvider.CONTACT_CACHE_URI)
					.withValues(values).withSelection(selection, selectionArgs)
					.build();
			operations.add(operation);
		}
		try {
			context.getContentResolver().applyBatch("com.pellezo.cardmj.provider",
					operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 批量标记未回传成功数据
	 * 
	 * @param context
	 * @param matchedList
	 */
	public static void bulkMarkUnMatched(Context context,
			Collection<CachedContact> matchedList) {
		bulkUpdateMatchStatus(context, matchedList, 0);
	}

	/**
	 * 批量更新联系人匹配状态
	 * 
	 * @param context
	 * @param list
	 * @param state
	 */
	private static void bulkUpdateMatchStatus(Context context,
			Collection<CachedContact> list, int state) {
		// An empty or null list returns early, so no empty batch is sent.
		if (list == null || list.isEmpty()) {
			return;
		}
		// One ContentValues is shared by every operation, since every row receives the same
		// matched value; each operation differs only in its selection arguments.
		final ContentValues values = new ContentValues();
		putValueNotEmpty(values, "matched",
				String.valueOf(state));
		final String selection = "userid=? AND contact_id=?";
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (final CachedContact matchedData : list) {
			final String[] selectionArgs = new String[2];
			selectionArgs[0] = matchedData.getUserId();
			selectionArgs[1] = matchedData.getContextId();
			final ContentProviderOperation operation = ContentProviderOperation
					.newUpdate(JwProvider.CONTACT_CACHE_URI)
					.withValues(values).withSelection(selection, selectionArgs)
					.build();
			operations.add(operation);
		}
		try {
			context.getContentResolver().applyBatch("com.pellezo.cardmj.provider",
					operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 批量标记已删除数据
	 * 
	 * @param context
	 * @param userId
	 * @param deleteIds
	 */
	public static void bulkMarkDeleted(Context context, String userId,
			String[] deleteIds) {
		// A single update with an IN list sets matched=3 on every listed contact of the user.
		if (deleteIds == null || deleteIds.length == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("matched", 3);
		String where = "userid=?"
				+ " AND contact_id IN ("
				+ toInList(deleteIds) + ")";
		context.getContentResolver().update(JwProvider.CONTACT_CACHE_URI,
				values, where, new String[] { userId });

	}

	public static void matchedContactDelete(Context context, String userId,
			String[] deleteIds) {
		// The IN test matches only rows whose whole contact_id equals one listed id. A joined
		// value such as "12,40" written by bulkInsertMatchedResult is removed only if that exact
		// string is passed.
		if (deleteIds == null || deleteIds.length == 0) {
			return;
		}
		String where = "userid=?"
				+ " AND contact_id IN ("
				+ toInList(deleteIds)
				+ ")";
		context.getContentResolver().delete(
				JwProvider.CONTACT_MATCH_URI, where, new String[] { userId });

	}

	/**
	 * 批量标记已经全量上传到服务端数据（全量上传请求成功后）
	 * 
	 * @param context
	 * @param userId
	 * @param contextIds
	 */
	public static void bulkMarkFullUploaded(Context context, String userId,
			String[] contextIds) {
		// There is no empty-array check here. With null or no ids, toInList returns "", the clause
		// reads "contact_id IN ()", and SQLite matches no rows.
		ContentValues values = new ContentValues();
		values.put("full_upload", 1);
		String where = "userid=?"
				+ " AND contact_id IN ("
				+ toInList(contextIds) + ")";
		context.getContentResolver().update(JwProvider.CONTACT_CACHE_URI,
				values, where, new String[] { userId });

	}

	/**
	 * 批量标记已备份数据为已上传全量
	 * 
	 * @param context
	 * @param uploadedList
	 */
	public static void bulkMarkAfterBackUpload(Context context,
			Collection<CachedContact> uploadedList) {
		// Every listed row gets matched=0 and full_upload=1 in one batch, and all of the
		// operations share one ContentValues.
		final ContentValues values = new ContentValues();
		values.put("matched", 0);
		values.put("full_upload", 1);
		final String selection = "userid=? AND contact_id=?";
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (final CachedContact matchedData : uploadedList) {
			final String[] selectionArgs = new String[2];
			selectionArgs[0] = matchedData.getUserId();
			selectionArgs[1] = matchedData.getContextId();
			final ContentProviderOperation operation = ContentProviderOperation
					.newUpdate(JwProvider.CONTACT_CACHE_URI)
					.withValues(values).withSelection(selection, selectionArgs)
					.build();
			operations.add(operation);
		}
		try {
			context.getContentResolver().applyBatch("com.pellezo.cardmj.provider",
					operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清空指定userid联系人缓存表数据
	 * 
	 * @param context
	 * @param userId
	 */
	public static void clearAll(Context context, String userId) {
		// Only the cache table is cleared for this user; the match table rows are left in place.
		String where = "userid=?";
		context.getContentResolver().delete(JwProvider.CONTACT_CACHE_URI,
				where, new String[] { userId });
	}

	/**
	 * 批量删除指定联系人的缓存数据
	 * 
	 * @param context
	 * @param userId
	 * @param removeIds
	 */
	public static void bulkDelete(Context context, String userId,
			String[] removeIds) {
		// The ids are inlined by toInList, and as in bulkMarkFullUploaded, an empty array gives an
		// IN list that matches nothing.
		String where = "userid=? AND "
				+ "contact_id in("
				+ toInList(removeIds) + ")";
		String[] selectionArgs = { userId };
		context.getContentResolver().delete(JwProvider.CONTACT_CACHE_URI,
				where, selectionArgs);
	}

	/**
	 * 标记不可导入的联系人
	 * 
	 * @param context
	 * @param userId
	 * @param unImportableIds
	 */
	public static void bulkMarkUnImortable(Context context, String userId,
			String[] unImportableIds) {
		if (unImportableIds == null || unImportableIds.length == 0) {
			return;
		}
		String where = "userid=?"
				+ " AND contact_id IN ("
				+ toInList(unImportableIds) + ")";
		ContentValues values = new ContentValues();
		// Setting importable to 0 removes these contacts from the results of queryUnmatchedIds.
		values.put("importable", 0);
		context.getContentResolver().update(JwProvider.CONTACT_CACHE_URI,
				values, where, new String[] { userId });
	}

	public static List<String> queryNotMatchYetIds(Context context,
			String userId) {
		String[] projection = { "contact_id" };
		// Lists the user's cache rows with matched=-2, the state that queryCacheContactsList
		// leaves out.
		String selection = "userid=?"
				+ " AND matched=-2";
		Cursor cursor = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, projection, selection,
				new String[] { userId }, null);
		List<String> contactIds;
		if (cursor == null) {
			// When the provider gives no cursor, the result is the immutable
			// Collections.emptyList, so callers must not add to it.
			contactIds = Collections.emptyList();
		} else {
			contactIds = new ArrayList<String>(cursor.getCount());
			int idIndext = cursor
					.getColumnIndex("contact_id");
			while (cursor.moveToNext()) {
				contactIds.add(cursor.getString(idIndext));
			}
			cursor.close();
		}
		return contactIds;
	}

	/**
	 * Collects every cache contact_id of the user into a set, so repeated ids collapse to one
	 * entry.
	 */
	public static HashSet<String> queryAllIdSet(Context context, String userId) {
		String where = "userid=?";
		String[] ids = queryContactIds(context, userId, where);
		return new HashSet<String>(Arrays.asList(ids));
	}

	/**
	 * 查询所有匹配成功（包含未成功全量上传）的数据
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static HashSet<String> queryMatchedIds(Context context, String userId) {
		// Counts rows in state 1 or 0 as matched, so rows reset to 0 by bulkMarkUnMatched or
		// bulkMarkAfterBackUpload are included.
		String where = "userid=? AND ("
				+ "matched=1 OR "
				+ "matched=0)";
		String[] ids = queryContactIds(context, userId, where);
		return new HashSet<String>(Arrays.asList(ids));
	}

	public static List<String> queryUnFullUploadIds(Context context,
			String userId) {
		String[] projection = { "contact_id" };
		// Rows whose full_upload is NULL are not returned, because NULL!=1 does not evaluate to
		// true in SQL. Only rows holding a value other than 1 match.
		String selection = "userid=?"
				+ " AND (matched=1 OR matched=0) AND "
				+ "full_upload!=1";
		Cursor cursor = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, projection, selection,
				new String[] { userId }, null);
		List<String> contactIds;
		if (cursor == null) {
			contactIds = Collections.emptyList();
		} else {
			contactIds = new ArrayList<String>(cursor.getCount());
			int idIndext = cursor
					.getColumnIndex("contact_id");
			while (cursor.moveToNext()) {
				contactIds.add(cursor.getString(idIndext));
			}
			cursor.close();
		}
		return contactIds;
	}

	/**
	 * 按条件查询缓存联系人的contactId数组
	 * 
	 * @param context
	 * @param userId
	 * @param where
	 * @return
	 */
	private static String[] queryContactIds(Context context, String userId, String where) {
		String[] projection = { "contact_id" };
		Cursor cs = context.getContentResolver().query(
				JwProvider.CONTACT_CACHE_URI, projection, where,
				new String[] { userId }, null);
		String[] result;
		if (cs == null) {
			result = new String[0];
		} else {
			// The array is sized from getCount and filled as the cursor moves. When the provider
			// gives no cursor, a zero-length array is returned.
			result = new String[cs.getCount()];
			int idIndex = cs.getColumnIndex("contact_id");
			for (int i = 0; cs.moveToNext(); i++) {
				result[i] = cs.getString(idIndex);
			}
			cs.close();
		}
		return result;
	}

	/**
	 * Each id is quoted and escaped with DatabaseUtils.appendEscapedSQLString and the ids are
	 * joined with commas; for example, {"12","o'b"} becomes '12','o''b'. A null array gives "",
	 * and a null element becomes the text 'null'.
	 */
	private static String toInList(String[] ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(ids[i]));
			}
		}
		return sb.toString();
	}
}
