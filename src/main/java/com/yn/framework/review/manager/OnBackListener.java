package com.yn.framework.review.manager;

import android.view.View;

/**
 * Hooks a parent implements for its child views: clicks, validation, button and request strings,
 * and request results.
 */
public interface OnBackListener{

	/**
	 * <p>Description: 父级点击回调的方法，data可能为null
	 */
	//回调的控件、当前点击事件控件的位置、当前的数据
	public boolean onItemClick( View view, int position, Object data );
	
	/**
	 * <p>Description: 父级判断某控件是否正确
	 */
	public boolean checkParams();
	
	/**
	 * <p>Description: 父级要求有哪些通用按钮
	 */
	public String[] getButtonString();
	
	/**
	 * <p>Description: 请求封包的固定string字符串
	 */
	public String[] getHttpValue();
	
	/**
	 * <p>Description: 返回title与下面msg的文字，下标0为标题，下标1为msg
	 */
	public Object[] getTitleAndMsgValue();
	
	/**
	 * <p>Description: 父级请求成功的回调接口
	 */
	public void onHttpSuccess( View v, int position, Object data );
	
	/**
	 * <p>Description: 父级请求失败的回调接口
	 */
	public void onHttpFail( View v, int position, Object data );
	

}
