/*
 * Holds the app's single login record in a volatile static, loaded lazily from a Java-serialized
 * string under the "USER_LOGIN_BEAN " preference and written back on every JSON update through set
 * and commit. put merges server JSON into the current record, or builds a fresh one when none
 * exists or its login type is LOGIN_INVALIDATE; putWithReplace forces the fresh path. A status
 * bitmask tracks login, phone binding and the not-bind choice. The setters for user id, mobile,
 * country code and not-bind update it alongside their fields. clean drops both the cached record
 * and the stored copy.
 */
package com.pellezo.card.entity.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.util.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

public class UserLoginRepository implements IThirdUserEntity, IPhoneUserEntity, Serializable {
    /**
     * Must stay fixed so stored records can be read back; a mismatch throws an IOException that
     * getInstanceFromLocal turns into a null result.
     */
    private static final long serialVersionUID = 7569044413481895158L;

    public static final int LOGIN_TYPE_THIRD = 1;
    public static final int LOGIN_TYPE_E_MAIL = 2;
    public static final int LOGIN_TYPE_PHONE = 3;
    public static final int LOGIN_TYPE_TRAIL = 4;
    public static final int LOGIN_INVALIDATE = -1;
    public static final int LOGIN_PASSWORD_IS_VALID = 1;

    /**
     * Bits of mUserStatusFlag, combinable: 5 means logged in with a bound phone, 9 logged in
     * having chosen not to bind.
     */
    public static final int MASK_LOGIN = 1;      //1 if login
    public static final int MASK_BIND_PHONE = 4; //100b if binded phone
    public static final int MASK_NOT_BIND = 8;   //1000b if not bind

    /**
     * Volatile so the double-checked locking in get and put publishes a fully built record to
     * other threads.
     */
    private static volatile IUserLoginEntity sInst = null;

    public static IUserLoginEntity get() {
        IUserLoginEntity obj = sInst;
        if (obj == null) {
            synchronized (UserLoginRepository.class) {
                obj = sInst;
                if (obj == null) {
                    // With nothing stored, or a value that fails to deserialize, a new empty
                    // record marked LOGIN_INVALIDATE is cached but not committed.
                    if (getInstanceFromLocal() == null) {
                        obj = new UserLoginRepository();
                        obj.setLoginType(LOGIN_INVALIDATE);
                    } else {
                        obj = getInstanceFromLocal();
                    }
                    sInst = obj;
                }
            }
        }
        return obj;
    }

    /**
     * The first record is created inside the lock; later, an invalidated record is replaced by a
     * brand-new one, dropping all old fields, while a valid record has the JSON merged over its
     * values.
     */
    public static IUserLoginEntity put(JSONObject jsonObject) {
        IUserLoginEntity obj = sInst;
        if (obj == null) {
            synchronized (UserLoginRepository.class) {
                obj = sInst;
                if (obj == null) {
                    obj = new UserLoginRepository(jsonObject);
                    sInst = obj;
                    return obj;
                }
            }
        }

        if (obj.getLoginType() == LOGIN_INVALIDATE) {
            obj = new UserLoginRepository(jsonObject);
        } else {
            ((UserLoginRepository) obj).set(jsonObject);
        }
        sInst = obj;
        return obj;
    }

    public static IUserLoginEntity putWithReplace(JSONObject jsonObject) {
        // get guarantees a record exists, and marking it invalid makes put build a new record
        // instead of merging, so nothing from the previous record survives.
        UserLoginRepository.get().setLoginType(LOGIN_INVALIDATE);
        return UserLoginRepository.put(jsonObject);
    }

    public IUserLoginEntity updateAndSaveToLocal(JSONObject jsonObject) {
        return set(jsonObject);
    }

    private static IUserLoginEntity getInstanceFromLocal() {
        // The key includes a trailing space and must match the one used by commit and clean
        // exactly.
        String value = PreferenceWrapper.get("USER_LOGIN_BEAN ", "");
        UserLoginRepository bean = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                bean = (UserLoginRepository) StringUtils.deSerialization(value);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    private UserLoginRepository() {}

    private UserLoginRepository(JSONObject jsonObject) {
        set(jsonObject);
    }

    /**
     * Each opt call falls back to the current field, so keys absent from the JSON keep their
     * previous values, or Java defaults on a fresh record.
     */
    private IUserLoginEntity set(JSONObject jsonObject) {
        this.mobile = jsonObject.optString("mobile", mobile);
        this.setPassword = jsonObject.optInt("setPassword", setPassword);
        this.sinawb = jsonObject.optString("sinawb", sinawb);
        this.timestamp = jsonObject.optLong("timestamp", timestamp);
        this.token = jsonObject.optString("token", token);
        this.userId = jsonObject.optString("userId", userId);
        this.hasSetPassword = jsonObject.optBoolean("hasSetPassword", hasSetPassword);
        this.type = jsonObject.optInt("type", type);
        this.countryCode = jsonObject.optInt("countryCode", countryCode);
        this.username = jsonObject.optString("username", username);
        this.mPassword = jsonObject.optString("password", mPassword);

        if (this.countryCode == 0 && TextUtils.isEmpty(username)) {
            mLoginType = LOGIN_TYPE_THIRD;
        } else if (username != null && username.contains("@")) {
            mLoginType = LOGIN_TYPE_E_MAIL;
        } else {
            mLoginType = LOGIN_TYPE_PHONE;
        }

        if (TextUtils.isEmpty(userId)) {
            mUserStatusFlag &= ~MASK_LOGIN;             //unset login
        } else {
            mUserStatusFlag |= MASK_LOGIN;              //set login
        }
        // Code 86 with an empty mobile clears bit 4 here, though setCountryCode alone would set
        // it.
        if (countryCode != -1 && !TextUtils.isEmpty(mobile)) {
            mUserStatusFlag |= MASK_BIND_PHONE;         //set bind phone
        } else {
            mUserStatusFlag &= ~MASK_BIND_PHONE;        //unset bind phone
        }

        // Every JSON update is persisted at once, so put and updateAndSaveToLocal need no separate
        // commit.
        commit();
        return this;
    }

    @Override
    public void commit() {
        try {
            // A serialization failure is only printed, leaving the previously stored value in
            // place.
            String value = StringUtils.serialize(this);
            PreferenceWrapper.put("USER_LOGIN_BEAN ", value);
            PreferenceWrapper.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除本地 user-info 缓存及存储
     */
    public static void clean() {
        // The next get finds nothing stored and returns a new LOGIN_INVALIDATE record.
        UserLoginRepository.sInst = null;
        PreferenceWrapper.remove("USER_LOGIN_BEAN ");
        PreferenceWrapper.commit();
    }

    //userid
    private String userId;

    //mobile info
    private int countryCode;
    private String mobile;
    private int setPassword;
    /**
     * Transient, so it is left out of the serialized preference string and of Gson's toString; a
     * reloaded record has a null password.
     */
    private transient String mPassword;

    //email info
    private String username;

    //third info
    private String sinawb;
    private boolean hasSetPassword;
    private int type;

    //token info
    private long timestamp;
    private String token;

    private int mLoginType;
    private boolean mIsCurrentNotBind;

    /**
     * Not read from JSON; set and the flag-aware setters recompute its bits.
     */
    private int mUserStatusFlag = 0x0;

    @Override
    public int getCountryCode() {
        return countryCode;
    }

    @Override
    public IPhoneUserEntity setCountryCode(int countryCode) {
        this.countryCode = countryCode;
        // Only -1 means no phone; any other code, including 0, sets bit 4.
        if (countryCode == -1) {
            mUserStatusFlag &= ~MASK_BIND_PHONE;        //unset bind phone
        } else {
            mUserStatusFlag |= MASK_BIND_PHONE;         //set bind phone
        }
        return this;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public IPhoneUserEntity setUsername(String username) {
        this.username = username;
        return this;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public IThirdUserEntity setMobile(String mobile) {
        // A null or empty mobile clears bit 4 whatever the country code.
        if (TextUtils.isEmpty(mobile)) {
            mUserStatusFlag &= ~MASK_BIND_PHONE;        //unset bind phone
        } else {
            mUserStatusFlag |= MASK_BIND_PHONE;         //set bind phone
        }
        this.mobile = mobile;
        return this;
    }

    @Override
    public int getSetPassword() {
        return setPassword;
    }

    @Override
    public IThirdUserEntity setSetPassword(int setPassword) {
        this.setPassword = setPassword;
        return this;
    }

    @Override
    public IUserLoginEntity setPassword(String password) {
        this.mPassword = password;
        return this;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public String getSinawb() {
        return sinawb;
    }

    @Override
    public IThirdUserEntity setSinawb(String sinawb) {
        this.sinawb = sinawb;
        return this;
    }

    @Override
    public boolean isHasSetPassword() {
        return hasSetPassword;
    }

    @Override
    public IThirdUserEntity setHasSetPassword(boolean hasSetPassword) {
        this.hasSetPassword = hasSetPassword;
        return this;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public IThirdUserEntity setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public IThirdUserEntity setIsCurrentNotBind(boolean mIsCurrentNotBind) {
        this.mIsCurrentNotBind = mIsCurrentNotBind;
        if (mIsCurrentNotBind) {
            mUserStatusFlag |= MASK_NOT_BIND;           //set is current not bind
        } else {
            mUserStatusFlag &= ~MASK_NOT_BIND;          //unset is current not bind
        }
        return this;
    }

    @Override
    public boolean getIsCurrentNotBind() {
        return mIsCurrentNotBind;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public IUserLoginEntity setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public IUserLoginEntity setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public IUserLoginEntity setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            mUserStatusFlag &= ~MASK_LOGIN;             //unset login
        } else {
            mUserStatusFlag |= MASK_LOGIN;              //set login
        }
        this.userId = userId;
        return this;
    }

    @Override
    public int getLoginType() {
        return mLoginType;
    }

    @Override
    public IUserLoginEntity setLoginType(int type) {
        // Like every setter here, this changes memory only; commit must be called to persist it.
        mLoginType = type;
        return this;
    }

    @Override
    public int getUserStatusFlag() {
        return mUserStatusFlag;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean shouldBindPhone() {
        // True whenever bit 8 is clear, such as after setIsCurrentNotBind(false).
        return (mUserStatusFlag & MASK_NOT_BIND) == 0;
    }

    @Override
    public boolean hasBindPhone() {
        // Code 86 counts as bound even when bit 4 is clear.
        return (mUserStatusFlag & MASK_BIND_PHONE) == MASK_BIND_PHONE || countryCode == 86;
    }

    @Override
    public boolean isLogin() {
        return (mUserStatusFlag & MASK_LOGIN) == MASK_LOGIN;
    }
}
