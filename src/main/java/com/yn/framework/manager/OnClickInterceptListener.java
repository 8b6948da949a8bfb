/*
 * Callback that lets a caller veto a click identified by an index and a tag.
 */
package com.yn.framework.manager;

public interface OnClickInterceptListener{
	
	/**
	 * <p>Description: 单击事件拦截，false为允许继续处理点击事件，true为拦截接下来处理点击事件
	 */
	public boolean onClickIntercept(int index,String tag);
}
