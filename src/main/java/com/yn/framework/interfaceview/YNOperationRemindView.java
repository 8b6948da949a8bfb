/*
 * Contract for a screen that shows and closes three status displays: a load-failure prompt, an
 * empty-data view and a progress indicator. It also takes a retry listener for the failure case
 * and exposes its Context.
 */
package com.yn.framework.interfaceview;

import android.content.Context;

import com.yn.framework.activity.YNCommonActivity;

/**
 * 类说明：操作状态提示的接口
 */
public interface YNOperationRemindView{
	
	/** 显示失败的记载框 */
	public void showLoadFailDialog();
	
	/** 关闭失败的记载框 */
	public void closeLoadFailDialog();
	
	/** 判断是否显示失败的记载框 */
	public boolean isShowLoadFailDialog();
	
	/** 显示数据为空的记载框 */
	public void showLoadDataNullView();
	
	/** 关闭数据为空的记载框 */
	public void closeLoadDataNullView();
	
	/** 当错误时，点击提示框重新加载 */
	public void setOnErrorReLoadListener(YNCommonActivity.OnErrorReLoadListener onErrorReLoadListener);
	
	/** 显示正在加载的记载框 */
	public void showProgressDialog();
	
	/** 关闭正在加载的记载框 */
	public void closeProgressDialog();
	
	public Context getContext();
}
