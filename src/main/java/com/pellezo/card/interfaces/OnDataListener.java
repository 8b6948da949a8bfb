package com.pellezo.card.interfaces;

/**
 * Single-result loading callback. Unlike OnBackListener, the payload is an untyped Object.
 */
public interface OnDataListener {

	/**
	 * <pre>
	 * 根据指令或参数不同得到的加载结果
	 * 注意判断返回值是否为null
	 * </pre>
	 * @param params
	 */
	public void onData(Object params);
	
}
