/*
 * Empty event types for registration, login and logout, nested as subclasses of a shared account
 * event base.
 */
package com.pellezo.card.event;

public class AccountEvent extends SimpleEvent {

    /**
     * 注册
     */
    public static class RegisterEvent extends AccountEvent {

    }

    /**
     * 登录
     */
    public static class LoginEvent extends AccountEvent {

    }

    /**
     * 登出
     */
    public static class LogoutEvent extends AccountEvent {

    }
}
