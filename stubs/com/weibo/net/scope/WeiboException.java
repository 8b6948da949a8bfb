/*
 * Stand-in for the Weibo sign-in SDK (not served): an error of the Weibo service.
 */
package com.weibo.net.scope;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
