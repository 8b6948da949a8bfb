/*
 * Plain mutable holder of fragment setup values: one container view id or several, the fragment
 * classes, the initially selected index, transition and enter/exit animation settings, and a
 * listener.
 */
package com.yn.framework.manager;

import android.support.v4.app.FragmentTransaction;

public class FragmentParams{
	//普通的填充
	public int contentViewId;

	public Class[] cls;
	 
	public int mFirstSelectIndex = 0;
	 
	public int FragmentTransactionAnimation = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
	public int enterAnimation = 0;
	public int exitAnimation = 0;
	 
	public OnFragmentListener mOnFragmentListener;
	
	//动态传入的id
	public int[] contentViewIds;
}
