package com.yn.framework.system;

import com.yn.framework.remind.ToastUtil;

/**
 * <p>类说明：定义系统参数
 */
public class BuildConfig{
	public static boolean ENVIRONMENT;
	//域名，供各模块使用
	public static String HOST = "";
	//包名
	public static String APPLICATION_ID;
	//包版本号
	public static String VERSION_CODE;
	//包版本名称
	public static String VERSION_NAME;
	//下载渠道
	public static String DOWN_FROM;
	//多个域名，未设置时由HOST以"@@"拆分得到
	public static String[] HOSTS;
	
	public static String getHost( int index ){
		if( BuildConfig.HOSTS == null || BuildConfig.HOSTS.length == 0 ){
			HOSTS = BuildConfig.HOST.split( "@@" );
		}
		if( ( index < 0 || index >= HOSTS.length ) && ! BuildConfig.ENVIRONMENT ){
			ToastUtil.showNormalMessageHandler( "请输入正确的域名index" );
			return "";
		}
		return HOSTS[index];
	}
}
