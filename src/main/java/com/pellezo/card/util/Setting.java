/*
 * Wraps named boolean preferences. Each getter passes its key constant to
 * PreActivity.searchStatus, and setSaveContacts writes one key through PreActivity.changeStatus.
 * The constants are the keys, so renaming a value changes which stored entry is read.
 */
package com.pellezo.card.util;

import com.pellezo.card.PreActivity;
import com.yn.framework.feedmission.PermissionsChecker;

public class Setting {
	
	public static final String soundStatus = "sound_status";
	public static final String notifyStatus = "notify_status";
	public static final String shockStatus = "shock_status";
	public static final String IS_ADOUT_CONTACTS = "adout_contacts";
	public static final String IS_HIDE = "ishide";
	public static final String IS_RECOMMEND_MYCARD = "isrecommendmycard";
	public static final String IS_NOTIFY_CARDUPDATE = "isnotifycardupdate";
	public static final String IS_NOTIFY_SHOTCARD = "isnotifyshotcard";
	
	public static boolean isNotify(){
		return PreActivity.searchStatus(notifyStatus);
	}

	public static boolean isSound() {
		return PreActivity.searchStatus(soundStatus);
	}

	/**
	 * True only when the stored flag is set and PermissionsChecker.isCheckWritContact also returns
	 * true. Calling setSaveContacts(true) alone is therefore not enough to make this return true.
	 */
	public static boolean isSaveContacts() {
		return PreActivity.searchStatus(IS_ADOUT_CONTACTS) && PermissionsChecker.isCheckWritContact();
	}

	public static void setSaveContacts(boolean saveContacts) {
		PreActivity.changeStatus(IS_ADOUT_CONTACTS, saveContacts);
	}

	public static boolean isShock() {
		return PreActivity.searchStatus(shockStatus);
	}

	public static boolean isHide() {
		return PreActivity.searchStatus(IS_HIDE);
	}

	public static boolean isRecommendMyCard() {
		return PreActivity.searchStatus(IS_RECOMMEND_MYCARD);
	}

	public static boolean isNotifyCardUpdate() {
		return PreActivity.searchStatus(IS_NOTIFY_CARDUPDATE);
	}

	public static boolean isNotifyShotCard() {
		return PreActivity.searchStatus(IS_NOTIFY_SHOTCARD);
	}

	/**
	 * Two more key strings; nothing in this class reads them.
	 */
	public final static String mContacts = "currency_save_contacts";
	public final static String mBitmap = "currency_save_bitmap";

}
