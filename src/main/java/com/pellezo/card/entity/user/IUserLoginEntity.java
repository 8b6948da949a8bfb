package com.pellezo.card.entity.user;

/**
 * Login state shared across the app. Plain setters change memory only; call commit to persist.
 */
public interface IUserLoginEntity {
    public String getMobile();

    public IUserLoginEntity setMobile(String mobile);

    /**
     * 该对象只能作为 get 和 set 的临时对象，get 到这个对象之后不应该设置值
     */
    public String getPassword();

    /**
     * 该对象只能作为 get 和 set 的临时对象，使用完之后需要 set null
     */
    public IUserLoginEntity setPassword(String password);

    public long getTimestamp();

    public IUserLoginEntity setTimestamp(long timestamp);

    public String getToken();

    public IUserLoginEntity setToken(String token);

    public String getUserId();

    public IUserLoginEntity setUserId(String userId);

    public int getLoginType();

    public IUserLoginEntity setLoginType(int type);

    /**
     * Bit flags: 1 logged in, 4 phone bound, 8 chose not to bind.
     */
    public int getUserStatusFlag();

    //flag 判断条件为：未设置"当前不绑定"标记位
    public boolean shouldBindPhone();

    //flag 判断条件为：已设置绑定手机标记位或者 countryCode 为 86
    public boolean hasBindPhone();

    //flag 判断条件为：已设置登录标记位
    public boolean isLogin();

    /**
     * 目前可使用 PreferenceWrapper.put("USER_LOGIN_BEAN ", StringUtils.serialize
     * (Entity 中的其他参数变量)); 来存储，这里只增加一个 commit，方便存储
     */
    public void commit();
}
