/*
 * Wraps the content provider's image table in static helpers that read, count, change and delete
 * rows for images and cards. Each query builds a selection with "?" placeholders, bindArgs turns
 * the values into strings, and getQueryCursor runs it against JwProvider.IMAGE_CONTENT_URI. The
 * resulting cursor is then either mapped into Image or Card lists or reduced by getSingleData to
 * one string, which the count methods parse as an int. Row progress is kept in the string columns
 * isupload and issuccess: the update methods move rows between values and the queries select by
 * them. setDealCardImage runs one of these counts off the main thread and shows it in a view.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Image;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.tool.Tool;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.thread.YNAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * image表操作方法类
 * 
 */
public class Images {
	/**
	 * Every insertImage call sets this to true, and nothing in this class sets it back to false,
	 * so other code can read it to tell whether an insert has happened since it last cleared the
	 * flag.
	 */
	public static boolean IS_INSERT_CLOUD = false;

	/**
	 * Converts each value with String.valueOf, so a null argument becomes the text "null", not an
	 * SQL null. For example, bindArgs("u1", 7) gives {"u1", "7"}. The order must match the order
	 * of the "?" placeholders in the selection.
	 */
	private static String[] bindArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Maps every row of the cursor into an Image, reading each column by name, then closes the
	 * cursor. A null cursor yields Collections.emptyList(), which is immutable, so callers must
	 * not add to the returned list.
	 */
	private static List<Image> selectImagesFromCursor(Cursor cursor) {
		List<Image> images;
		if (cursor != null) {
			// The cursor's row count is used as the initial capacity, so the list does not grow
			// while it is filled.
			images = new ArrayList<Image>(cursor.getCount());
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// runs zero times and an empty ArrayList is returned.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Image image = new Image();
				image.setImageID(cursor.getString(cursor
						.getColumnIndex("imageid")));
				image.setUserID(cursor.getString(cursor
						.getColumnIndex("userid")));
				image.setCardID(cursor.getString(cursor
						.getColumnIndex("cardid")));
				image.setImagePath(cursor.getString(cursor
						.getColumnIndex("imagepath")));
				image.setImageSmallPath(cursor.getString(cursor
						.getColumnIndex("imageSmallpath")));
				image.setIsupload(cursor.getString(cursor
						.getColumnIndex("isupload")));
				image.setIssuccess(cursor.getString(cursor
						.getColumnIndex("issuccess")));
				image.setCardType(cursor.getString(cursor
						.getColumnIndex("cardtype")));
				image.setInvite(cursor.getString(cursor
						.getColumnIndex("invite")));
				image.setImageType(cursor.getString(cursor
						.getColumnIndex("imagetype")));
				image.setGroupId(cursor.getString(cursor
						.getColumnIndex("groupid")));
				image.setGroupName(cursor.getString(cursor
						.getColumnIndex("groupname")));
				image.setSave(cursor.getString(cursor
						.getColumnIndex("issave")));
				images.add(image);
				cursor.moveToNext();
			}
			// The cursor is closed here, so a cursor passed in is consumed and cannot be read
			// again by the caller.
			cursor.close();
		} else {
			images = Collections.emptyList();
		}
		return images;
	}

	/**
	 * Mirrors selectImagesFromCursor but builds Card objects, reading dateline, remark and groupid
	 * instead of imagetype, groupname and issave. It closes the cursor the same way and returns
	 * the same immutable empty list on null.
	 */
	private static List<Card> selectCardsFromCursor(Cursor cursor) {
		List<Card> cards;
		if (cursor != null) {
			cards = new ArrayList<Card>(cursor.getCount());
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Card card = new Card();

				card.setImageID(cursor.getString(cursor
						.getColumnIndex("imageid")));
				card.setCardID(cursor.getString(cursor
						.getColumnIndex("cardid")));
				card.setUserID(cursor.getString(cursor
						.getColumnIndex("userid")));

				card.setImagePath(cursor.getString(cursor
						.getColumnIndex("imagepath")));
				card.setImageSmallPath(cursor.getString(cursor
						.getColumnIndex("imageSmallpath")));

				card.setIsupload(cursor.getString(cursor
						.getColumnIndex("isupload")));
				card.setIssuccess(cursor.getString(cursor
						.getColumnIndex("issuccess")));
				card.setCardType(cursor.getString(cursor
						.getColumnIndex("cardtype")));
				card.setInvite(cursor.getString(cursor
						.getColumnIndex("invite")));
				card.setDateLine(cursor.getString(cursor
						.getColumnIndex("dateline")));
				card.setRemark(cursor.getString(cursor
						.getColumnIndex("remark")));
				card.setGroupID(cursor.getString(cursor
						.getColumnIndex("groupid")));
				cards.add(card);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cards = Collections.emptyList();
		}
		return cards;
	}

	/**
	 * @Title: getSingleData
	 * @Description: 获取游标中的值, 查询到的数据只有一个
	 * @param context
	 * @return: String 返回值
	 */
	private static String getSingleData(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Reads only column 0 of the first row. It returns null when the cursor is null or has no
		// rows, which is why each count caller maps null to 0.
		String result = null;
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		if (cursor != null) {
			/** 不知为何cursor有可能为空 */
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * @Title: getQueryCursor
	 * @Description: 获得查询后返回的cursor
	 * @param context
	 * @return: Cursor 返回值
	 */
	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		// All reads in this class go to the one image URI. A null projection asks for every
		// column, which the mapping methods need because they read columns by name.
		return context.getContentResolver().query(
				JwProvider.IMAGE_CONTENT_URI, projection, selection,
				selectionArgs, sortOrder);
	}

	/**
	 * @Title: selectImagesFromArgs
	 * @Description: 添加查询的参数，返回Image类型的list
	 * @param context
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 * @return: List<Image> 返回值
	 */
	private static List<Image> selectImagesFromArgs(Context context,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		return selectImagesFromCursor(cursor);
	}

	private static List<Card> selectCardsFromArgs(Context context,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		return selectCardsFromCursor(cursor);
	}

	/**
	 * @Title: insertImage
	 * @Description: 插入一条image
	 * @param context
	 * @param values
	 * @return
	 * @return: long 返回值
	 */
	private static long insertImage(Context context, ContentValues values) {
		// The flag is set before the insert runs, so it is already true even if the insert call
		// throws.
		IS_INSERT_CLOUD = true;
		Uri uri = context.getContentResolver().insert(
				JwProvider.IMAGE_CONTENT_URI, values);
		// parseId reads the trailing numeric path segment of the URI that the provider returns,
		// giving the new row id.
		return ContentUris.parseId(uri);
	}

	/**
	 * @Title: updateImage
	 * @Description: 更新一条image
	 * @param context
	 * @param values
	 * @return
	 * @return: int 返回值
	 */
	public static int updateImage(Context context, ContentValues values,
			String where, String[] selectionArgs) {

		// Returns the number of rows the provider reports as changed. Most of the public update
		// methods below funnel through this overload.
		return context.getContentResolver().update(
				JwProvider.IMAGE_CONTENT_URI, values, where, selectionArgs);

	}

	/**
	 * @Title: deleteImage
	 * @Description: 删除一条image
	 * @param context
	 * @param where
	 * @param whereArgs
	 * @return
	 * @return: int 返回值
	 */
	private static int deleteImage(Context context, String where,
			String[] whereArgs) {
		return context.getContentResolver().delete(
				JwProvider.IMAGE_CONTENT_URI, where, whereArgs);
	}

	/**
	 * @Title: returnUnUploadImage
	 * @Description: 查询未上传的图片信息
	 * @param context
	 * @param userID
	 * @return
	 * @return: List<Image> 返回值
	 */
	public static List<Image> returnUnUploadImage(Context context,
			String userID) {
		// The status value is a quoted literal in the SQL, while only the user id is bound, so the
		// filter matches isupload equal to the text '0'.
		String where = " isupload" + " = '0' and "
				+ "userid" + " =?";
		return selectImagesFromArgs(context, null, where, bindArgs(userID), null);
	}

	/**
	 * @Title: updateUploadStatus
	 * @Description: 更新图片的状态
	 * @param context
	 * @param userId
	 * @param imageId
	 * @param isUpload
	 * @return: void 返回值
	 */
	public static void updateUploadStatus(Context context, String userId,
			String imageId, String isUpload) {
		// Both the user and the image id must match. The row count from the update is discarded,
		// so the caller cannot tell whether any row changed.
		String where = "userid" + "=?"
				+ " and " + "imageid" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("isupload", isUpload);
		context.getContentResolver().update(JwProvider.IMAGE_CONTENT_URI, cv,
				where, bindArgs(userId, imageId));
	}

	/**
	 * @Title: returnUnUploadCard
	 * @Description: 查询未上传的名片
	 * @param context
	 * @param userID
	 * @return
	 * @return: List<Card> 返回值
	 */
	public static List<Card> returnUnUploadCard(Context context, String userID) {
		// The extra imagetype '0' filter leaves out the rows that returnReverseImageCount and
		// returnCloudImageCount count, which have imagetype '1' and '2'.
		String where = " isupload" + " = '0' and "
				+ "userid" + " =? and "
				+ "imagetype" + " = '0'";
		return selectCardsFromArgs(context, null, where, bindArgs(userID), null);
	}

	/**
	 * 根据cardID 或者imageId 查询名片详情
	 * 
	 * @param context
	 * @param where
	 * @return
	 */
	public static Card queryCard(Context context, String where) {
		// The where text is used as given, with no bound arguments, so the caller must embed the
		// values in it. When nothing matches, this returns a new empty Card rather than null,
		// unlike returnImage.
		List<Card> cards = selectCardsFromArgs(context, null, where, null, null);
		if (cards != null && cards.size() > 0) {
			return cards.get(0);
		}
		return new Card();
	}

	/**
	 * 根据userID和cardID查询image
	 * 
	 * @param context
	 * @param mUserId
	 * @param id
	 * @return
	 */
	public static Image returnImage(Context context, String mUserId, String id) {
		// No sort order is given, so when several rows match, the one returned is whichever the
		// provider yields first.
		String where = "userid=? and cardid=?";
		List<Image> image = selectImagesFromArgs(context, null, where,
				new String[] { mUserId, id }, null);

		if (image != null && image.size() > 0) {
			return image.get(0);
		} else {
			return null;
		}

	}

	/**
	 * @Title: returnWaitUpingCard
	 * @Description: 正在等待上传图片的名片数据
	 * @param context
	 * @param mUserId
	 * @return
	 * @return: List<Card> 返回值
	 */
	public static List<Card> returnWaitUpingCard(Context context, String mUserId) {

		// Selects only isupload '4', the value upLoadFailImageIn2G writes and updateWaitingImage
		// later resets to '0'.
		String where = "userid" + " =?"
				+ " and " + "isupload" + "='4'";
		return selectCardsFromArgs(context, null, where, bindArgs(mUserId), null);

	}

	/**
	 * 查询正在上传的名片数量
	 * 
	 * @param context
	 * @param mUserId
	 * @return
	 */
	public static int returnUpingCardCount(Context context, String mUserId) {
		// Counts the same set that returnUpingCard lists (isupload '0' or '4' for the user), so
		// the two stay consistent. The result comes from count(*), read through getSingleData.
		String[] projection = new String[] { "count(*)" };

		String selection = "userid" + "=?"
				+ " and (" + "isupload" + "='0'" + " "
				+ "or " + "isupload" + "='4')";
		String sortOrder = "dateline" + " desc";
		String result = getSingleData(context, projection, selection,
				bindArgs(mUserId), sortOrder);
		if (result == null)
			return 0;

		return Integer.parseInt(result);

	}

	public static int returnCardingCount(Context context, String userId) {
		String[] projection = new String[] { "count(*)" };
		// Uses the same filter as returnAllCarding (isupload '1' with issuccess '0'), so this
		// count equals the size of that list for the same user.
		String selection = "userID" + "=?"
				+ " and isupload='1' and issuccess='0'";
		String result = getSingleData(context, projection, selection,
				bindArgs(userId), null);
		if (result == null)
			return 0;
		return Integer.parseInt(result);
	}

	/**
	 * @Title: returnAllCarding
	 * @Description: 获取所有正在识别的名片信息
	 * @param context
	 * @param userId
	 * @return
	 * @return: List<Card> 返回值
	 */
	public static List<Card> returnAllCarding(Context context, String userId) {
		// Rows enter this state through updateImage(context, old, new, cardId, dateLine), which
		// sets isupload to '1'. They leave it through updateInitCheckImage (issuccess '3') or
		// updateDisFail (issuccess '2').
		String where = " " + "isupload" + " = '1' and "
				+ "issuccess" + "='0'" + " and " +
				"userid" + " =?";
		String sortOrder = "dateline" + " desc";
		return selectCardsFromArgs(context, null, where, bindArgs(userId),
				sortOrder);
	}

	/**
	 * @Title: returnUpingCard
	 * @Description: 返回处于上传状态的名片
	 * @param context
	 * @param userId
	 * @return: List<Card> 返回值
	 */
	public static List<Card> returnUpingCard(Context context, String userId) {
		String where = "userid" + " =?"
				+ " and (" + "isupload" + " = '0' or "
				+ "isupload" + "='4')";
		// Sorts by isupload first, then by dateline, both ascending. All '0' rows therefore come
		// before '4' rows, and rows with the same status are oldest first, for example '0'/t1,
		// '0'/t2, '4'/t1.
		String order = "isupload" + " ,"
				+ "dateline";
		return selectCardsFromArgs(context, null, where, bindArgs(userId),
				order);
	}

	/**
	 * @Title: returnCardingAndUpingCards
	 * @Description: 返回处于处理中或者是上传状态的名片
	 * @param context
	 * @param userId
	 * @return
	 * @return: List<Card> 返回值
	 */
	public static List<Card> returnCardingAndUpingCards(Context context,
			String userId) {
		// Combines the "carding" filter (issuccess '0' with isupload '1') and the "uploading"
		// filter (isupload '0' or '4'), newest first. returnCardingAndUpingCard counts exactly
		// this selection.
		String where = "userid"
				+ "=? "
				+ "and ((issuccess='0' and isupload='1') or (isupload='0' or isupload='4')) ";
		String order = "dateline" + " desc";

		return selectCardsFromArgs(context, null, where, bindArgs(userId),
				order);
	}

	/**
	 * @Title: returnCardingAndUpingCard
	 * @Description: 获得处理中和上传中的名片数量
	 * @param context
	 * @param userId
	 * @return
	 * @return: int 返回值
	 */
	public static int returnCardingAndUpingCard(Context context, String userId) {
		String[] projection = new String[] { "count(*)" };

		// This count drives the badge in setDealCardImage, so changing the filter changes the
		// number the user sees.
		String selection = "userid"
				+ "=? "
				+ "and ((issuccess='0' and isupload='1') or (isupload='0' or isupload='4')) ";
		String sortOrder = "dateline" + " desc";
		String result = getSingleData(context, projection, selection,
				bindArgs(userId), sortOrder);
		if (result == null) {
			return 0;
		}

		return Integer.parseInt(result);
	}

	/**
	 * @Title: returnDealFailCardCount
	 * @Description: 获取处理失败的名片数量
	 * @param context
	 * @param userId
	 * @return
	 * @return: int 返回值
	 */
	public static int returnDealFailCardCount(Context context, String userId) {
		String[] projection = new String[] { "count(*)" };

		// Counts a row once even when both issuccess and isupload are '2'. isupload '2' comes from
		// upLoadFailImage and issuccess '2' from updateDisFail.
		String selection = "userid"
				+ "=? "
				+ "and (issuccess='2' or isupload='2') ";
		String sortOrder = "dateline" + " desc";
		String result = getSingleData(context, projection, selection,
				bindArgs(userId), sortOrder);
		if (result == null) {
			return 0;
		}

		return Integer.parseInt(result);
	}

	/**
	 * 获取批量名片图片数量
	 */
	public static int returnCloudImageCount(Context context, String cardId) {
		String[] projection = new String[] { "count(*)" };

		// Filters by card id only, not by user, so the count covers every user's rows with that
		// card id and imagetype '2'.
		String selection = "cardid" + "=?"
				+ " and (imagetype = '2') ";
		String sortOrder = "dateline" + " desc";
		String result = getSingleData(context, projection, selection,
				bindArgs(cardId), sortOrder);
		if (result == null)
			return 0;

		return Integer.parseInt(result);

	}

	/**
	 * 获取反面图片数量
	 * 
	 * @param context
	 * @param cardId
	 * @return
	 */
	public static int returnReverseImageCount(Context context, String cardId) {
		String[] projection = new String[] { "count(*)" };
		// Same shape as returnCloudImageCount, but counts imagetype '1'.
		String selection = "cardid" + "=?"
				+ " and (imagetype = '1') ";
		String sortOrder = "dateline" + " desc";
		String result = getSingleData(context, projection, selection,
				bindArgs(cardId), sortOrder);
		if (result == null)
			return 0;

		return Integer.parseInt(result);
	}

	/**
	 * @Title: returnDealFailCard
	 * @Description: 返回处理失败的
	 * @param context
	 * @param mUserId
	 * @return
	 * @return: List<Card> 返回值
	 */
	public static List<Card> returnDealFailCard(Context context, String mUserId) {
		// Same filter as returnDealFailCardCount, so the list size matches that count. isDealFail
		// searches this list.
		String where = "userid"
				+ "=? and "
				+ "("
				+ "issuccess"
				+ "='2' or "
				+ "isupload" + "='2')";
		String sortOrder = "dateline" + " desc";
		return selectCardsFromArgs(context, null, where, bindArgs(mUserId),
				sortOrder);
	}

	/**
	 * @Title: returnMyCardCount
	 * @Description: 返回我的名片数量
	 * @param context
	 * @param mUserId
	 * @return
	 * @return: int 返回值
	 */
	public static int returnMyCardCount(Context context, String mUserId) {
		String[] projection = new String[] { "count(*)" };

		// Together with returnTouristCardCount, which uses <>'1', this splits the user's rows by
		// cardtype. Under SQL comparison rules, rows whose cardtype is NULL match neither query.
		String selection = "userid" + "=?"
				+ " and " + "cardtype" + "='1'";

		String result = getSingleData(context, projection, selection,
				bindArgs(mUserId), null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);
	}

	public static int returnTouristCardCount(Context context, String mUserId) {
		String[] projection = new String[] { "count(*)" };

		String selection = "userid" + "=?"
				+ " and " + "cardtype" + "<>'1'";

		String result = getSingleData(context, projection, selection,
				bindArgs(mUserId), null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);

	}

	/**
	 * @Title: returnCardCount
	 * @Description: 名片数量
	 * @param context
	 * @param card
	 * @return
	 * @return: int 返回值
	 */
	public static int returnCardCount(Context context, Card card) {

		String[] projection = new String[] { "count(*)" };

		// Both userID and imageID are read from the card's fields, so the caller must set both
		// before calling.
		String selection = "userid" + "=? and "
				+ "imageid" + "=?";
		String result = getSingleData(context, projection, selection,
				bindArgs(card.userID, card.imageID), null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);

	}

	/**
	 * @Title: queryWaitingCard
	 * @Description: image等待上传的图片数量
	 * @param context
	 * @param mUserId
	 * @return
	 * @return: int 返回值
	 */
	public static int queryWaitingCard(Context context, String mUserId) {
		String[] projection = new String[] { "count(*)" };

		// Counts rows with isupload '4', the same rows that returnWaitUpingCard lists.
		String selection = "isupload" + " = '4' and "
				+ "userid" + "=?";
		String result = getSingleData(context, projection, selection,
				bindArgs(mUserId), null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);

	}

	/**
	 * @Title: returnAllImagesCount
	 * @Description: 已经识别的图片的数量
	 * @param context
	 * @param mUserId
	 * @return
	 * @return: int 返回值
	 */
	public static int returnAllImagesCount(Context context, String mUserId) {
		String[] projection = new String[] { "count(*)" };

		// Excludes issuccess '3', the value updateInitCheckImage writes, so those rows are not
		// counted. returnAllImages uses the same exclusion.
		String selection = "userid" + "=?"
				+ " and " + "issuccess" + " <>'3'";
		String result = getSingleData(context, projection, selection,
				bindArgs(mUserId), null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);

	}

	/**
	 * 获得可数的图片数量（不含反面和批量图片）
	 * 
	 * @param context
	 * @param userid
	 * @return
	 */
	public static int returnCountableImageCount(Context context, String userid) {
		String[] projection = new String[] { "count(*)" };

		// Unlike the other filters, the values 1, 2 and 3 here are unquoted numbers. The query
		// leaves out imagetype 1 and 2 and issuccess 3.
		String selection = "userid"
				+ "=? and "
				+ "imagetype"
				+ "<>1 and "
				+ "imagetype"
				+ "<>2 and "
				+ "issuccess"
				+ "<>3";
		String[] selectionArgs = new String[] { userid };
		String result = getSingleData(context, projection, selection,
				selectionArgs, null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);
	}

	/**
	 * Fills the given card in place from the first row where the user has cardtype 1. It returns
	 * true only when such a row exists; otherwise the card's fields are left as they were.
	 */
	public static boolean queryMycard(Context context, Card card) {
		String where = "userid" + "=? AND "
				+ "cardtype" + "=1 ";
		Cursor cursor = getQueryCursor(context, null, where,
				bindArgs(card.userID), null);
		boolean isOwner = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Cursor2Card(card, cursor);
				isOwner = true;
			}
			cursor.close();
		}
		return isOwner;

	}

	/**
	 * @Title: insertImages
	 * @Description: 插入一条数据
	 * @param context
	 * @param image
	 * @return: long 返回值
	 */
	public static long insertImages(Context context, Image image) {
		// Delegates to insertImage, so this also sets IS_INSERT_CLOUD and returns the new row id.
		return insertImage(context, image.getConentValues());
	}

	/**
	 * @Title: returnWaiteingImage
	 * @Description: 获得当前正等待上传的图片
	 * @param context
	 * @param userID
	 * @return
	 * @return: List<Image> 返回值
	 */
	public static List<Image> returnWaiteingImage(Context context,
			String userID) {

		// Selects isupload '3', a value no method in this class writes; the rows reach it through
		// other updates.
		String where = "isupload" + " = '3' and "
				+ "userid" + " =?";
		return selectImagesFromArgs(context, null, where, bindArgs(userID), null);

	}

	/***
	 * 图片上传后更新cardId状态
	 * 
	 * @param context
	 * @param oldImageId
	 *            上传前的图片id
	 * @param newImageId
	 *            新的图片id（服务器返回的）
	 * @param cardId
	 * @param dateLine
	 * @return
	 */
	public static int updateImage(Context context, String oldImageId,
			String newImageId, String cardId, String dateLine) {

		// Matches on the old id and overwrites imageid with the new one, so any later lookup of
		// this row must use newImageId. It also sets isupload to '1', which puts the row into
		// returnAllCarding's set.
		String where = "imageid" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("isupload", "1");
		cv.put("imageid", newImageId);
		cv.put("cardid", cardId);
		cv.put("dateline", dateLine);
		return updateImage(context, cv, where, bindArgs(oldImageId));

	}

	/**
	 * 更新反面成功图片
	 * 
	 * @param context
	 * @param imageId
	 * @return
	 */
	public static int updateSucessBackImage(Context context, String imageId,
			String dateLine) {

		// Sets only isupload to '1' and the date, leaving imageid and cardid as they were.
		String where = "imageid" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("isupload", "1");

		cv.put("dateline", dateLine);
		return updateImage(context, cv, where, bindArgs(imageId));
	}

	public static int updateAllImage(Context context, String touristsID,
			String mUserId, String dateline) {

		// Reassigns every row of touristsID to mUserId, whatever its state, and stamps each with
		// the same dateline.
		String where = "userid" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("userid", mUserId);
		cv.put("dateline", dateline);
		return updateImage(context, cv, where, bindArgs(touristsID));
	}

	/**
	 * @Title: updateFailImage
	 * @Description: 数据同步，更新处理失败的数据userid
	 * @param context
	 * @param touristsID
	 * @param mUserId
	 * @param dateline
	 * @return
	 * @return: int 返回值
	 */
	public static int updateFailImage(Context context, String touristsID,
			String mUserId, String dateline) {

		// Like updateAllImage, but only rows with issuccess '2' change owner.
		String where = "userid" + "=?"
				+ " and " + "issuccess"
				+ "='2'";
		ContentValues cv = new ContentValues();
		cv.put("userid", mUserId);
		cv.put("dateline", dateline);
		return updateImage(context, cv, where, bindArgs(touristsID));
	}

	public static int updateFailImage(Context context, String imageId) {
		String where = "imageid" + "=?";
		ContentValues cv = new ContentValues();
		// Setting isupload back to '0' makes the row show up again in returnUnUploadImage and
		// returnUpingCard.
		cv.put("isupload", "0");
		cv.put("dateline", Tool.nowTime());
		return updateImage(context, cv, where, bindArgs(imageId));
	}

	public static int updateInitCheckImage(Context context, String imageId) {
		// Only rows still in the state returnAllCarding lists (isupload '1', issuccess '0')
		// change. Setting issuccess to '3' then hides them from returnAllImages and
		// returnAllImagesCount.
		String where = "imageid"
				+ "=?"
				+ " and ("
				+ "isupload"
				+ " = '1' and "
				+ "issuccess" + " = '0')";
		ContentValues cv = new ContentValues();
		cv.put("issuccess", "3");
		cv.put("dateline", Tool.nowTime());
		return updateImage(context, cv, where, bindArgs(imageId));

	}

	/**
	 * @Title: updateDisFail
	 * @Description: 更新在总览模式下的处理失败图片
	 * @param context
	 * @param card
	 * @return
	 * @return: int 返回值
	 */
	public static int updateDisFail(Context context, Card card) {

		// Matches by both userID and imageID from the card, and also copies its remark into the
		// row.
		String where = "userid" + " = ? and "
				+ "imageid" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("issuccess", "2");
		cv.put("dateline", card.dateLine);
		cv.put("remark", card.remark);
		return updateImage(context, cv, where,
				bindArgs(card.userID, card.imageID));
	}

	/**
	 * @Title: deleteImage
	 * @Description: 删除一条数据
	 * @param context
	 * @param imageID
	 * @return: int 返回值
	 */
	public static int deleteImage(Context context, String imageID) {
		// Deletes by image id alone, whatever the user, so rows of several users that share the id
		// are all removed.
		String where = "imageid" + "=?";
		return deleteImage(context, where, bindArgs(imageID));
	}

	/**
	 * @Title: deleteImageByUserId
	 * @Description: 删除数据 根据userid
	 * @param context
	 * @param userId
	 * @return
	 * @return: int 返回值
	 */
	public static int deleteImageByUserId(Context context, String userId) {
		String where = "userid" + "=?";
		return deleteImage(context, where, bindArgs(userId));
	}

	/**
	 * @Title: upLoadFailImage
	 * @Description: 上传有网络情况下，框架捕获到失败，调用此方法更新数据状态
	 * @param context
	 * @param imageID
	 * @param dataline
	 * @return: int 返回值
	 */
	public static int upLoadFailImage(Context context, String imageID,
			String dataline) {
		// isupload '2' is one of the two markers returnDealFailCard and returnDealFailCardCount
		// select on.
		String where = "imageid" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("isupload", "2");
		cv.put("dateline", dataline);
		return updateImage(context, cv, where, bindArgs(imageID));
	}

	/**
	 * @Title: upLoadFailImageIn2G
	 * @Description: 2g网络的情况下，上传图片是否会失败情况下，需要做的更新
	 * @param context
	 * @param imageID
	 * @param dataline
	 * @return
	 * @return: int 返回值
	 */
	public static int upLoadFailImageIn2G(Context context, String imageID,
			String dataline) {
		// isupload '4' puts the row in returnWaitUpingCard's set until updateWaitingImage moves it
		// back to '0'.
		String where = "imageid" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("isupload", "4");
		cv.put("dateline", dataline);
		return updateImage(context, cv, where, bindArgs(imageID));
	}

	public static int updateWaitingImage(Context context, String mUserId) {
		// Resets every waiting row of the user except the one whose id equals
		// SysConstants.waitUpImageId, and gives each a fresh date.
		String where = "isupload" + " = '4' and "
				+ "userid" + " = ? "
				+ "and " + "imageid" + " <> ?";
		ContentValues cv = new ContentValues();
		cv.put("isupload", "0");
		cv.put("dateline", Tool.nowTime());
		return updateImage(context, cv, where,
				bindArgs(mUserId, SysConstants.waitUpImageId));

	}

	public static boolean isDealFail(Context context, String mUserId,
			String cardId) {

		// Scans the whole failure list without stopping early. It returns true if any card's id
		// equals cardId.
		boolean falg = false;
		List<Card> failList = returnDealFailCard(context, mUserId);
		if (failList != null && failList.size() > 0) {
			Iterator<Card> iterator = failList.iterator();
			while (iterator.hasNext()) {
				Card card = iterator.next();
				if (card.getCardID().equals(cardId)) {
					falg = true;
				}
			}
		}
		return falg;
	}

	/**
	 * Returns the first matching card in provider order, or null when none match.
	 */
	public static Card returnCardByCardId(Context context, String mUserId,
			String cardId) {
		String where = "userid" + " = ? and "
				+ "cardid" + "=?";
		String[] whereAgrs = { mUserId, cardId };
		List<Card> cards = selectCardsFromArgs(context, null, where, whereAgrs,
				null);
		if (cards != null && cards.size() > 0) {
			return cards.get(0);
		} else {
			return null;
		}

	}

	public static int updateImagePath(Context context, String imageID,
			String imagePath) {
		// Appends imagePath as a child segment to the path already stored. For example, stored
		// "/a/b" with imagePath "c.jpg" becomes "/a/b" + File.separator + "c.jpg". When no path is
		// stored or it is empty, nothing is written and 0 is returned.
		String oldPath = getImagePath(context, imageID);
		if (oldPath != null && oldPath.length() > 0) {
			oldPath = oldPath + File.separator + imagePath;
			String where = "imageid" + "=?";
			ContentValues cv = new ContentValues();
			cv.put("imagepath", oldPath);
			cv.put("dateline", Tool.nowTime());
			return updateImage(context, cv, where, bindArgs(imageID));
		} else {
			return 0;
		}
	}

	/**
	 * Returns null when no row has this image id, which updateImagePath treats as "do not update".
	 */
	public static String getImagePath(Context context, String imageID) {
		String[] projection = new String[] { "imagepath" };
		String selection = "imageid" + " =?";
		String result = getSingleData(context, projection, selection,
				bindArgs(imageID), null);
		return result;
	}

	/**
	 * @Title: deleteAllData
	 * @Description: 通过接口删除所有的数据
	 * @param context
	 * @return
	 * @return: int 返回值
	 */
	public static int deleteAllData(Context context) {
		// Passes no selection and no arguments, so the provider receives a delete with no filter
		// for the image table.
		return deleteImage(context, null, null);
	}

	/**
	 * Reads the cursor's current row without moving or closing it; queryMycard closes it
	 * afterwards. Unlike selectCardsFromCursor, it does not read groupid.
	 */
	public static void Cursor2Card(Card card, Cursor cursor) {
		card.setImageID(cursor.getString(cursor
				.getColumnIndex("imageid")));
		card.setCardID(cursor.getString(cursor
				.getColumnIndex("cardid")));
		card.setUserID(cursor.getString(cursor
				.getColumnIndex("userid")));
		card.setImagePath(cursor.getString(cursor
				.getColumnIndex("imagepath")));
		card.setImageSmallPath(cursor.getString(cursor
				.getColumnIndex("imageSmallpath")));
		card.setIsupload(cursor.getString(cursor
				.getColumnIndex("isupload")));
		card.setIssuccess(cursor.getString(cursor
				.getColumnIndex("issuccess")));
		card.setCardType(cursor.getString(cursor
				.getColumnIndex("cardtype")));
		card.setInvite(cursor.getString(cursor
				.getColumnIndex("invite")));
		card.setDateLine(cursor.getString(cursor
				.getColumnIndex("dateline")));
		card.setRemark(cursor.getString(cursor
				.getColumnIndex("remark")));
	}

	/**
	 * 根据userid获取该用户的所有图片
	 * 
	 * @param context
	 * @param mUserId
	 * @return
	 */

	public static List<Image> returnAllImages(Context context, String mUserId) {
		// Leaves out rows with issuccess '3' and returns the rest newest first, by comparing the
		// stored dateline text.
		String where = "userid" + "=?"
				+ " and " + "issuccess" + " <> '3'";
		String sortOrder = "dateline" + " desc";
		List<Image> imagelist = selectImagesFromArgs(context, null, where,
				bindArgs(mUserId), sortOrder);
		return imagelist;
	}

	/**
	 * Returns a list even though the filter names a single image id. The list is empty when
	 * nothing matches.
	 */
	public static List<Image> returnImageByImageId(Context context,
			String userId, String imageId) {
		String where = "userid" + "=?"
				+ " and " + "imageid" + " =?";
		String sortOrder = "dateline" + " desc";
		List<Image> imagelist = selectImagesFromArgs(context, null, where,
				bindArgs(userId, imageId), sortOrder);
		return imagelist;
	}

	/**
	 * Same selection as returnCardCount, but the ids are passed directly instead of being read
	 * from a Card.
	 */
	public static int returnImagesCount(Context context, String userid,
			String imageid) {
		String[] projection = new String[] { "count(*)" };

		String selection = "userid" + "=? and "
				+ "imageid" + "=?";
		String[] selectionArgs = new String[] { userid, imageid };
		String result = getSingleData(context, projection, selection,
				selectionArgs, null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);

	}

	public static int returnImagesCountByCardid(Context context, String userid,
			String cardid) {
		String[] projection = new String[] { "count(*)" };

		String selection = "userid" + "=? and "
				+ "cardid" + "=?";
		String[] selectionArgs = new String[] { userid, cardid };
		String result = getSingleData(context, projection, selection,
				selectionArgs, null);
		if (result == null) {
			return 0;
		}
		return Integer.parseInt(result);
	}

	public static int deleteImageByImageId(Context context, String userid,
			String imageId) {
		String selection = "userid" + "=? and "
				+ "imageid" + "=?";
		String[] selectionArgs = new String[] { userid, imageId };
		// Calls the resolver directly rather than the private deleteImage helper; the result is
		// the same provider delete.
		int count = context.getContentResolver().delete(
				JwProvider.IMAGE_CONTENT_URI, selection, selectionArgs);
		return count;
	}

	public static Image queryImage(Context context, String userid, String cardid) {
		String selection = "userid" + " = ? and "
				+ "cardid" + "=?";
		String[] selectionArgs = { userid, cardid };
		List<Image> images = selectImagesFromArgs(context, null, selection,
				selectionArgs, null);
		// Yields the first matching row, or null when there is none.
		return images == null ? null : ((images.size() == 0) ? null : images
				.get(0));
	}

	public static Image queryImageByImageId(Context context, String userid,
			String imageid) {
		String selection = "userid" + " = ? and "
				+ "imageid" + "=?";
		String[] selectionArgs = { userid, imageid };
		List<Image> images = selectImagesFromArgs(context, null, selection,
				selectionArgs, null);
		return images == null ? null : ((images.size() == 0) ? null : images
				.get(0));
	}

	public static int deleteImageByCardid(Context context, String userid,
			String cardid) {
		String selection = "userid" + " = ? and "
				+ "cardid" + "=?";
		String[] selectionArgs = { userid, cardid };
		return deleteImage(context, selection, selectionArgs);
	}

	/**
	 * 获取这张名片的类型
	 * 
	 * @param context
	 * @param card
	 * @return
	 */
	public static String queryTypeByImageid(Context context, Card card) {
		// Reads the cardtype column of the row that matches the card's user and image ids.
		String[] projection = new String[] { "cardtype" };

		String selection = "userid" + "=?" + " AND "
				+ "imageid" + "=?";
		String result = getSingleData(context, projection, selection,
				bindArgs(card.userID, card.imageID), null);
		// An empty string stands for "no such row", so callers comparing against '1' get false.
		if (result == null) {
			return "";
		}
		return result;
	}

	/**
	 * 获取我的名片的图片
	 * 
	 * @param context
	 * @param userID
	 * @return
	 */
	public static List<Image> returnAllMyImages(Context context, String userID) {
		// Like returnAllImages, but limited to cardtype '1'.
		String where = "userid" + "=? "
				+ "and " + "cardtype" + "='1' and "
				+ "issuccess" + " <> '3'";
		String sortOrder = "dateline" + " desc";
		List<Image> imagelist = selectImagesFromArgs(context, null, where,
				bindArgs(userID), sortOrder);
		return imagelist;
	}

	/**
	 * 根据当前的名片信息获取图片路径
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String getMyImagePath(Context context, String userId) {
		// Because returnAllImages sorts by dateline descending, this takes the path of the newest
		// row that is not '3'. It returns an empty string when the user has no rows.
		List<Image> imgs = returnAllImages(context, userId);
		String path = "";
		if (imgs != null && !imgs.isEmpty()) {
			Image img = imgs.get(0);
			path = img.getImagePath();
		}
		return path;
	}

	/**
	 * 小圆点显示
	 * 
	 * @param context
	 * @param dealCardView
	 *            正在处理的名片下面的视图
	 */

	public static void setDealCardImage(Context context,
			final View dealCardView) {
		// The count query runs in doInBackground, off the main thread, and the view is touched
		// only in onPostExecute. The Context passed to executeOnExecutor becomes params[0].
		new YNAsyncTask<Context, Void, Integer>() {

			@Override
			protected Integer doInBackground(Context... params) {
				int count = 0;
				Context context = params[0];
				// Uses the user id stored in UserSharePreferences rather than a parameter, so the
				// badge always reflects the stored user.
				count = Images.returnCardingAndUpingCard(context,
						UserSharePreferences.getId());
				return count;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (dealCardView != null) {
					// A positive count is formatted into R.string.indealingcard, with counts above
					// 99 shown as "N". For example, 5 shows "5" and 120 shows "N".
					if (result > 0) {
						((TextView) dealCardView
								.findViewById(R.id.deal_card_name))
								.setText(JwApplication.getAppContext()
										.getString(R.string.indealingcard,result > 99?"N":"" + result));
						dealCardView.setVisibility(View.VISIBLE);
					} else {
						// At zero, GONE hides the view and also removes its space from the layout.
						dealCardView.setVisibility(View.GONE);
					}
				}
			}

		}.executeOnExecutor(context);
	}

}
