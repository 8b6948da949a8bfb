/*
 * Keeps per-user values, a save-contact flag and two timestamps, under keys that end with the
 * current user id. Each value is written both to a RedisClient cache entry and to a
 * YNSharedPreferences file. Reads come from the cache first and fall back to the file when the
 * cache has no entry.
 */
package com.pellezo.card.util.data;

import com.pellezo.card.model.cache.StringRedisItem;
import com.yn.framework.cache.RedisClient;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.data.YNSharedPreferences;
import com.yn.framework.system.TimeUtil;

public class UserChangePreferences {

	private final static String FILE = "UserChangePreferences";
	
	public static boolean isCheckSaveContact(){
		return false;
	}


	public static void setCheckSaveContact() {
		set(getKey(), "1");
	}
	
	public  static void saveUpdateRefresh(){
		set(getrefresgKey(), TimeUtil.getNowTime("yyyy-M-d HH:mm:ss"));
		}
	//刷新主页
	public static String getUpdateRefresh(){
		return get(getrefresgKey());
	}
	


	public  static void updateSaveTime(){
		// This format pads the month and day and drops the seconds, unlike the "yyyy-M-d HH:mm:ss"
		// format in saveUpdateRefresh, so the two stored times have different text layouts.
		String time=TimeUtil.getNowTime("yyyy-MM-dd HH:mm");
				set(getCheckTimeKey(),time);
	}
	public static String getUpdateTime(){
		return get(getCheckTimeKey());
	}


	
	private static void set(String key, String value){
		RedisClient.putItem(key, new StringRedisItem(value));
		YNSharedPreferences.saveInfo(key, value, FILE);
	}
	
	
	private static String get(String key){
		String data = null;
		// The cast assumes that whatever is cached under this key was stored as a StringRedisItem
		// by set.
		StringRedisItem item = (StringRedisItem) RedisClient.getItem(key);
		if(item != null){
			data = item.data;
		}else{
			// Reached when the cache has no item for the key, so a value still held in the
			// preferences file is returned instead.
			data = YNSharedPreferences.getInfo(key, FILE);
		}
		return data;
	}
	
	
	
	private static String getKey(){
		return "is_check_save_contact_" + UserSharePreferences.getId();
	}
	private static String getCheckTimeKey(){
		return "is_check_time_contact_" + UserSharePreferences.getId();
	}
	private static String getrefresgKey(){
		return "refresh_main_page_" + UserSharePreferences.getId();
	}
}
