/*
 * Converts between density-independent pixels and screen pixels, and reports screen size, from the
 * display metrics read once when the single shared instance is built. Every later call uses that
 * cached snapshot.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
	private float dmDensityDpi = 0.0f;
	private float scale = 0.0f;
	private DisplayMetrics dm;
	private static DensityUtil instance;
	private float mDensity;


	/**
	 * Private so that instances come only from getInstance.
	 */
	private DensityUtil(Context ctx)
	{
		dm = new DisplayMetrics();
		dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
		setDmDensityDpi(dm.densityDpi);
		
		mDensity = dm.density;

		// Scale is the density relative to the 160 dpi baseline; a 480 dpi screen gives 3.0.
		scale = getDmDensityDpi()/160.0f;
	}
	
	/**
	 * Only the first caller's context is used, because later calls return the instance built from
	 * it.
	 */
	public static synchronized DensityUtil getInstance(Context ctx)
	{
		if(instance == null)
		{
			instance = new DensityUtil(ctx);
		}
		return instance;
	}
	
	public float getDmDensity()
	{
		return mDensity;
	}
	
	public float getDmDensityDpi(){
		return dmDensityDpi;
	}

	public void setDmDensityDpi(float dmDensityDpi) {
		this.dmDensityDpi = dmDensityDpi;
	}

	/****
	 * dip为单位转换成px(像素) 0.5f为四舍五入
	 * @param dipValue
	 * @return
	 */
	public int dip2px(float dipValue) {
		// Adding 0.5 before truncation rounds to nearest; at scale 3.0, 108 dip gives 324.5, so
		// 324 px.
		return (int)(dipValue * scale + 0.5f);
	}

	/**
	 * px(像素)转成dip为单位 0.5f为四舍五入
	 * @param pxValue
	 * @return
	 */
	public int px2dip(float pxValue) {
		// At scale 1.5, 100 px gives 66.67 + 0.5, so 67 dip.
		return (int)(pxValue / scale + 0.5f);
	}
	
	public int getScreenWidth()
	{
		return dm.widthPixels;
	}
	
	public int getScreenHeight()
	{
		return dm.heightPixels;
	}
	
	@Override
		public String toString() {
			return " dmDensityDpi:" + dmDensityDpi; 
		}

}
