package com.weibo.sdk.android.api;

import com.weibo.net.scope.WeiboException;

import java.io.IOException;

/**
 * 处理请求过程中的成功和异常。
 *
 */
public interface RequestListener {

	/**
	 * 请求成功完成时调用。
	 * <pre/>
	 * 
	 * 请求异步执行，请求成功完成时，该方法被调用。。
	 * <pre/>
	 * 
	 * @param response 服务器返回的JSON或XML字符串。
	 */
    public void onComplete(final String response);

    /**
     * 请求失败时调用
     * <pre/>
     * 
	 * 请求异步执行，请求失败时，该方法被调用。出现该情况时，一般都是网络错误。。
     * <pre/>
     * 
     * @param e 出现的异常。
     */
    public void onIOException(final IOException e);

    /**
     * 请求异常或出错时调用。
     * <pre/>
     * 
	 * 请求异步执行，出现异常或出错时，该方法被调用。异常或出错，一般都是远程服务器返错误。
     * <pre/>
     * @param e 出现的异常。
     */
    public void onError(final WeiboException e);

}
