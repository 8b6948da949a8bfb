/*
 * Static access to one preference file, through YNSharedPreferences, where every value is stored
 * as a String: token, user id and password, open id, and free keys set by callers. The key and
 * file names are read from string resources through ContextManager once, when the class is first
 * loaded. The int and float getters parse the stored string through StringUtil. Some keys hold
 * composite values: a comma-joined list of email ids, a JSON list of UserShareModel entries keyed
 * by channel, and H5 login params stamped with a save time and expired after five minutes.
 */
package com.yn.framework.data;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.framework.R;
import com.yn.framework.model.UserShareModel;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @Title: 用户保存信息
 *
 */
public class UserSharePreferences {
    /**
     * Resolved once at class initialisation, so these names stay fixed for the life of the
     * process.
     */
    private static String TOKEN_KEY = ContextManager.getString( R.string.yn_save_token_key);
    private static String FILE_INFO = ContextManager.getString( R.string.yn_save_user_info_file);
    
    private static String USER_ID = ContextManager.getString(R.string.yn_save_name_key); // 用户ID
    private static String USER_PWD = ContextManager.getString( R.string.yn_save_pwd_key); // 密码

    private static String OPEN_ID = ContextManager.getString( R.string.yn_open_id);

    /**
     * loginMode 不为 "5" 时返回 true
     *
     * @return
     */
    public static boolean isLoad() {
        // Any stored "loginMode" value other than exactly "5" gives true.
        return !get("loginMode").equals("5");
    }

    public static String getToken() {
        return YNSharedPreferences.getInfo(TOKEN_KEY, FILE_INFO);
    }

    public static void saveToken(String token) {
        YNSharedPreferences.saveInfo(TOKEN_KEY, token, FILE_INFO);
    }

    // 用户ID和密码一起保存
    public static void saveIdAndPwd(String id, String pwd) {
        YNSharedPreferences.saveInfo(USER_ID, id, FILE_INFO);
        YNSharedPreferences.saveInfo(USER_PWD, pwd, FILE_INFO);
    }

    public static void saveOpenId(String openId) {
        YNSharedPreferences.saveInfo(OPEN_ID, openId, FILE_INFO);
    }

    /**
     * 保存数据
     *
     * @param key key
     * @param value 值
     */
    public static void set(String key, String value) {
        YNSharedPreferences.saveInfo(key, value, FILE_INFO);
    }

    /**
     * 获取的角度
     *
     * @return
     */
    public static float getCameraViewAngle() {
        float angle = getFloat("camera_angle");
        // Stored angles below 2 count as unset and become 60, e.g. 0 gives 60, 1.5 gives 60, and 2
        // stays 2.
        if (angle < 2) {
            angle = 60;
        }
        return angle;
    }

    public static void setCameraViewAngle(final float angle) {
        // Stored through String.valueOf, so 45f is written as "45.0", which getFloat parses back.
        SystemUtil.printlnInfo("获取到的" + angle);
        set("camera_angle", String.valueOf(angle));

    }

    /**
     * 获取int类型值
     *
     * @param key key
     * @return
     */
    public static int getInt(String key) {
        return StringUtil.parseInt(get(key));
    }
    /**
     * 获取float类型值
     *
     * @param key key
     * @return
     */
    public static float getFloat(String key) {
        return StringUtil.parseFloat(get(key));
    }

    /**
     * 获取String类型值
     *
     * @param key key
     * @return
     */
    public static String get(String key) {
        return YNSharedPreferences.getInfo(key, FILE_INFO);
    }

    /**
     * 获取用户ID
     */
    public static String getId() {
        return YNSharedPreferences.getInfo(USER_ID, FILE_INFO);
    }

    /**
     * 获取密码
     */
    public static String getPwd() {
        return YNSharedPreferences.getInfo(USER_PWD, FILE_INFO);
    }

    /**
     * 获取OpenId
     */
    public static String getOpenId() {
        return YNSharedPreferences.getInfo(OPEN_ID, FILE_INFO);
    }

    /**
     * 获取登录的手机号
     *
     */
    public static String getLoginPhone() {
        return YNSharedPreferences.getInfo("username", FILE_INFO);
    }

    /**
     * Serialises every entry of the file, whatever its stored type, into one JSON object keyed by
     * preference name.
     */
    public static String getAllDataJSON() {
        SharedPreferences sharedPreferences = YNSharedPreferences.getSharedPreferences(FILE_INFO);
        Map<String, ?> maps = sharedPreferences.getAll();
        return new Gson().toJson(maps);
    }

    /**
     * 记录登录邮箱
     *
     * @param id
     */
    public static void setEmail(String id) {
        // Empty ids are ignored. Others are appended with no duplicate check, e.g. "a,b" plus "c"
        // gives "a,b,c", and adding "a" again gives "a,b,c,a".
        if (!StringUtil.isEmpty(id)) {
            String email = get("email_image_id");
            if (!StringUtil.isEmpty(email)) {
                email = email + "," + id;
            } else {
                email = id;
            }
            UserSharePreferences.set("email_image_id", email);
        }
    }

    public static void addGroupId(String channel, String groupId, String cuid) {
        // The entry is silently skipped when channel, groupId or cuid is empty, or when groupId is
        // "0" or "1".
        if (!StringUtil.isEmpty(channel) && !StringUtil.isEmpty(groupId) && !"0".equals(groupId)
                && !"1".equals(groupId) && !StringUtil.isEmpty(cuid)) {
            String groupIds = UserSharePreferences.get("group_id_all");
            if (!StringUtil.isEmpty(groupIds)) {
                List<UserShareModel> models = new Gson().fromJson(groupIds, new TypeToken<List<UserShareModel>>() {
                }.getType());
                // The first entry stored for a channel wins; a later call with the same channel
                // returns without updating groupId or cuid.
                for (UserShareModel userShareModel : models) {
                    if (userShareModel.getValue1().equals(channel)) {
                        return;
                    }
                }
                models.add(new UserShareModel(channel, groupId, cuid));
                groupIds = new Gson().toJson(models);
            } else {
                // With nothing stored yet, a one-element list is started.
                List<UserShareModel> models = new ArrayList<>();
                models.add(new UserShareModel(channel, groupId, cuid));
                groupIds = new Gson().toJson(models);

            }
            SystemUtil.printlnInfo("groudId = " + groupIds);
            UserSharePreferences.set("group_id_all", groupIds);
        }
    }

    /**
     * Acts as a take: a matching entry is removed and the shortened list is saved before it is
     * returned, so a second call for the same channel returns null.
     */
    public static UserShareModel getGroupId(String channel) {
        if (!StringUtil.isEmpty(channel)) {
            String groupIds = UserSharePreferences.get("group_id_all");
            if (!StringUtil.isEmpty(groupIds)) {
                List<UserShareModel> models = new MyGson().fromJson(groupIds, new TypeToken<List<UserShareModel>>() {
                }.getType());
                for (UserShareModel userShareModel : models) {
                    if (channel.equals(userShareModel.getValue1())) {
                        // Removing during the for-each is only safe because the method returns
                        // right away; continuing the loop would throw
                        // ConcurrentModificationException.
                        models.remove(userShareModel);
                        groupIds = new Gson().toJson(models);
                        SystemUtil.printlnInfo("groudId = " + groupIds);
                        UserSharePreferences.set("group_id_all", groupIds);
                        return userShareModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 保存H5的登录参数
     *
     * @param params
     */
    public static void saveH5Params(String params) {
        // Empty params are ignored, which keeps any earlier params and their time. The time is
        // stored as epoch milliseconds.
        if (!StringUtil.isEmpty(params)) {
            set("h5", params);
            set("h5_time", new Date().getTime() + "");
        }
    }

    /**
     * 获取H5登录的参数,保存超过5分钟则清除
     *
     * @return
     */
    public static String getH5Params() {
        String time = get("h5_time");
        if (!StringUtil.isEmpty(time)) {
            long savedTime = StringUtil.parseLong(time);
            // Integer division counts whole minutes, e.g. 299,999 ms elapsed gives 4 and the
            // params are kept, while 300,000 ms gives 5 and they are cleared. When "h5_time" is
            // empty, "h5" is returned with no expiry check.
            if ((new Date().getTime() - savedTime) / 1000 / 60 >= 5) {
                removeH5Params();
                return "";
            }
        }
        return get("h5");
    }

    /**
     * 移除H5登录的参数
     */
    public static void removeH5Params() {
        set("h5", "");
        set("h5_time", "");
    }


    /**
     * 判断用户是否用邮箱登录过
     *
     * @param id
     * @return
     */
    public static boolean isEmail(String id) {
        if (!StringUtil.isEmpty(id)) {
            String email = get("email_image_id");
            if (!StringUtil.isEmpty(email)) {
                // Wrapping both sides in commas matches whole entries only, e.g. id "b" is not
                // found in ",ab,cd," but is found in ",ab,b,".
                return ("," + email + ",").contains("," + id + ",");
            }
        }
        return false;
    }

    /**
     * 移除已经登录的邮箱
     *
     * @param id
     */
    public static void removeEmail(String id) {
        if (isEmail(id)) {
            String email = get("email_image_id");
            // Only the first occurrence of the id is dropped. Duplicates added by setEmail remain.
            String[] emails = email.split(",");
            int index = -1;
            for (int i = 0; i < emails.length; i++) {
                if (id.equals(emails[i])) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                email = "";
                // The kept entries are rejoined with a trailing comma that is cut off afterwards,
                // e.g. "a,b,c" minus "b" becomes "a,c," and then "a,c". Removing the only entry
                // leaves "", which is saved as is.
                for (int i = 0; i < emails.length; i++) {
                    if (index != i) {
                        email += emails[i] + ",";
                    }
                }
                // 去掉末尾的逗号
                if (!StringUtil.isEmpty(email)) {
                    email = email.substring(0, email.length() - 1);
                }
                set("email_image_id", email);
            }
        }

    }


    /**
     * 判断 socket 标记是否已设置
     *
     * @return
     */
    public static boolean isSocketLoad() {
        // Only the exact string "1" counts as set. clearSocket writes "" rather than removing the
        // key.
        return "1".equals(get("socket"));
    }

    /**
     * 设置 socket 标记
     *
     */
    public static void setSocketLoad() {
        set("socket", "1");
    }

    /**
     * 清除 socket 标记
     */
    public static void clearSocket() {
        set("socket", "");
    }

    /**
     * 清理保存的数据
     */
    public static void clear() {
        // Wipes the whole file: token, id, password, open id, group list, email list and all free
        // keys.
        YNSharedPreferences.clear(FILE_INFO);
    }
}
