package com.yn.framework.review;

import android.view.View;

/**
 * Request result callbacks. The two-argument forms also get the view the callback is bound to, and
 * replace the deprecated one-argument forms.
 */
public interface OnHttpListener{

	/**
	 * 返回的json没问题的回调
	 * 如果从网络请求的要先判断data实例类型，不能直接进行类型转换
	 * @param data
	 */
	@Deprecated
	public void onHttpSuccess( Object data );

	/**
	 * 返回的json没问题的回调
	 * @param data
	 * @param view 绑定了当前回调方法的控件或者当前被点击的控件
	 */
	public void onHttpSuccess( Object data, View view );
	
	/**
	 * 返回的json出现了问题或异常情况的回调
	 * 如果从网络请求的要先判断data实例类型，不能直接进行类型转换
	 * @param data
	 */
	@Deprecated
	public void onHttpFail( Object data );

	/**
	 * 返回的json出现了问题或异常情况的回调
	 * @param data
	 * @param view 绑定了当前回调方法的控件或者当前被点击的控件
	 */
	public void onHttpFail( Object data, View view );
}
