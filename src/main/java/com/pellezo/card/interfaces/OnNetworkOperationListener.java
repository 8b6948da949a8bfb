package com.pellezo.card.interfaces;

/**
 * 网络操作回调
 *
 */
public interface OnNetworkOperationListener {
	
	/**
	 * <pre>
	 * 根据指令或参数不同得到的不同回调结果
	 * 注意判断返回值是否为null
	 * </pre>
	 * @param params
	 */
	public void onCallBack(Object... params);
	
}
