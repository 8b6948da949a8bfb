/*
 * Builds a FloatWindow from R.layout.text and the shared ContextManager context, places it with
 * Gravity.CENTER, and shows it.
 */
package com.yn.framework.remind;

import android.view.Gravity;

import com.yn.framework.R;
import com.yn.framework.system.ContextManager;

public class LauncherToastUtil{
	
	public static void show(){
		FloatWindow fw = new FloatWindow(R.layout.text, ContextManager.getContext(), 100, 100, Gravity.CENTER);
		fw.show();
	}
}
