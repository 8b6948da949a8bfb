/*
 * Adds a username and integer country code to the login contract; setters return the entity for
 * chaining.
 */
package com.pellezo.card.entity.user;

public interface IPhoneUserEntity extends IUserLoginEntity {
    public IPhoneUserEntity setUsername(String username);

    public String getUsername();

    public int getCountryCode();

    public IPhoneUserEntity setCountryCode(int code);
}
