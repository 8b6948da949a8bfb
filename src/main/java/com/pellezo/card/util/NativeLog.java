/*
 * Single instance method that passes a string unchanged to SystemUtil.printlnInfo.
 */
package com.pellezo.card.util;

import com.yn.framework.system.SystemUtil;

/**
 * Native方法调用Java输出log的中介类
 */
public class NativeLog {

	public void print(String log) {
		SystemUtil.printlnInfo(log);
	}

}
