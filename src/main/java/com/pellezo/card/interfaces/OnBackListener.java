package com.pellezo.card.interfaces;

/**
 * T is chosen by each caller, and the number of params depends on the command that triggered the
 * call.
 */
public interface OnBackListener<T> {

	/**
	 * <pre>
	 * 根据指令或参数不同得到的不同回调结果
	 * 注意判断返回值是否为null
	 * </pre>
	 * @param params
	 */
	public void onBack(T... params);
}
