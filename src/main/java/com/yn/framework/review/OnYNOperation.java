/*
 * Contract for an operation object that stores data and a position and reports a type and a click
 * value. It accepts an OnBackListener and an OnClickInterceptListener, and holds an array of
 * further OnYNOperation objects through setYNOperation and getYNOperation.
 */
package com.yn.framework.review;

import com.yn.framework.manager.OnClickInterceptListener;
import com.yn.framework.review.manager.OnBackListener;

public interface OnYNOperation{
	
	public void setOnBackListener(OnBackListener onbacklistener);
	
	public void setOnClickInterceptListener(OnClickInterceptListener onclickinterceptlistener);
	
	public void setYNOperation(OnYNOperation[] ynOperation);
	
	/**
	 * <p>Description: 显示回调的最终对象，返回当前回调的控件对应的对象，没有对象可以返回this或者null
	 */
	public Object getData();
	
	/**
	 * <p>Description: 设置控件的位置信息
	 */
	public void setPosition(int position);
	
	/**
	 * <p>Description: 设置控件显示的对象
	 */
	public void setData(Object data);
	
	/**
	 * <p>Description: 记载类所处的回调级别，从0到-1
	 */
	public int getType();
	
	public int getOnClick();
	
	public OnYNOperation[] getYNOperation();
}
