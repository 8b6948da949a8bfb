/*
 * Keeps per-user counters in UserSharePreferences that decide whether a button for adding to the
 * card count may be shown. Each month's record is a JSON object with num, the card count, and
 * show, the number of times the button was shown; it is keyed by user id and month number, and a
 * separate first-use flag sits beside it. addHaveCardNum and addShow replace a month's record,
 * changeNum increments its show count, and isNum reads it to decide visibility.
 */
package com.pellezo.card.util;

import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;

import java.util.Date;

public class ScoreUtil {

	// 创建首次使用app
	public static void setFirstUser() {
		// The flag is set to "1" only when isNum allows the button; changeNum later overwrites it
		// with "2".
		if (isNum()) {
			 UserSharePreferences.set(getFirstKey(), "1");
		}
	}

	public static boolean isFirstUse() {
		String isFirst = UserSharePreferences.get(getFirstKey());
		// Only the exact value "1" counts; a missing key or "2" returns false.
		if ("1".equals(isFirst)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 判断是否可以显示数量添加按钮
	 */
	public static boolean isNum() {
		Date date = new Date();
		// getMonth is zero-based, so this picks the previous calendar month's record, e.g. March
		// gives 2 and January wraps to 12.
		int month = date.getMonth();
		if (month == 0)
			month = 12;

		String data = UserSharePreferences.get(getScoreKey(String.valueOf(month)));
		boolean flag = false;
		if (!StringUtil.isEmpty(data)) {
			JSON json = new JSON(data);
			// True only when the record exists, has been shown at most once and num is at least
			// 100, e.g. show 1 with num 120 gives true, while show 2 or num 99 gives false.
			if ((json.getInt("show") > 1) || (json.getInt("num") < 100)) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	// 获取当前名片张数
	public static int getNowCardNum() {
		Date date = new Date();
		// Unlike isNum, this adds one to read the current month's record, and it returns 0 when
		// that record is absent.
		int month = date.getMonth() + 1;
		String data = UserSharePreferences.get(getScoreKey(String.valueOf(month)));
		if (!StringUtil.isEmpty(data)) {
			JSON json = new JSON(data);
			return json.getInt("num");
		} else {
			return 0;
		}
	}

	//修改当前数量
	public static void addHaveCardNum(int cardNum){
		// Overwrites the current month's record with the new count and resets show to "0".
		Date date = new Date();
		int month = date.getMonth() + 1;
		String nameKey = getScoreKey(month+"");
		UserSharePreferences.get(nameKey);
		JSON json = null;
		String[] key = { "num", "show" };
		String[] value = { cardNum+"", "0" };
		json = new JSON(key, value);
		UserSharePreferences.set(nameKey, json.toString());
		}
	
	/**
	 * Writes a record for any month string as given, with both values stored as strings.
	 */
	public static void addShow(String month,String show,String num){
		
		String[] key = { "num", "show" };
		String[] value = { num, show };
		UserSharePreferences.set(getScoreKey(month), new JSON(key, value).toString());
	}

 //获取当月已经显示按钮次数和总张数
	public static String getData(String month) {
		return UserSharePreferences.get(getScoreKey(month));
	}

	public static void changeNum() {
		changeNum(0);
	}

	// 修改添加名片数量按钮显示状态
	public static void changeNum(int showNum) {

		// Marks the first-use key as "2", so isFirstUse returns false from then on.
		String key = getFirstKey();
		UserSharePreferences.get(key);
		UserSharePreferences.set(key, "2");

		Date date = new Date();
		// Uses the same previous-month key as isNum, so the count that isNum checks is the one
		// incremented.
		int month = date.getMonth();
		if (month == 0)
			month = 12;

		String nameKey = getScoreKey(String.valueOf(month));
		String data = UserSharePreferences.get(nameKey);
		JSON json = new JSON(data);
		// Adds 1 plus showNum, e.g. show 1 with showNum 0 becomes 2, which makes isNum return
		// false.
		json.put("show", String.valueOf(json.getInt("show") + 1 + showNum));
		UserSharePreferences.set(nameKey, json.toString());
	}

	/*
	 * 获取名片数量和显示按钮次数的Key
	 */
	private static String getScoreKey(String month) {
		// The month is not zero-padded, e.g. "3" gives the user id followed by _score_info3.
		return UserSharePreferences.getId() + "_score_info" + month;
	}

	/**
	 * 获取首次使用Key
	 */
	private static String getFirstKey() {
		return UserSharePreferences.getId() + "_isFirst";
	}

}
