/*
 * Extends the login contract with mobile, password-set, sinawb, type and current-not-bind fields,
 * redeclaring setMobile to return this narrower type; every setter returns the entity so calls can
 * be chained.
 */
package com.pellezo.card.entity.user;

public interface IThirdUserEntity extends IUserLoginEntity {
    public String getMobile();

    public IThirdUserEntity setMobile(String mobile);

    public int getSetPassword();

    public IThirdUserEntity setSetPassword(int setPassword);

    public String getSinawb();

    public IThirdUserEntity setSinawb(String sinawb);

    public boolean isHasSetPassword();

    public IThirdUserEntity setHasSetPassword(boolean hasSetPassword);

    public int getType();

    public IThirdUserEntity setType(int type);

    public IThirdUserEntity setIsCurrentNotBind(boolean mIsCurrentNotBind);

    public boolean getIsCurrentNotBind();
}
