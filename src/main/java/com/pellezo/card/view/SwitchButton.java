/*
 * Draws a checkbox as one of two bitmaps, chosen by checked state and stretched over the whole
 * view. Both bitmaps are decoded on first construction into static fields shared by every
 * instance, and the class lock stops two constructors from decoding at once. onDraw does not call
 * super, so only the bitmap is drawn.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.pellezo.card.R;

public class SwitchButton extends CheckBox
{
	/**
	 * Static, so each bitmap is decoded once per process and not per button.
	 */
	private static Bitmap mCheckedBitmap = null;
	private static Bitmap mUnCheckBitmap = null;
	private Rect mButtonDrawRect = new Rect();
	private Rect mButtonDrawRectOrg = new Rect();

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context)
	{
		this(context, null);
	}

	private void init()
	{
		synchronized (SwitchButton.class)
		{
			if (mCheckedBitmap == null)
			{
				mCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_checkbox_checked);
			}
			if (mUnCheckBitmap == null)
			{
				mUnCheckBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_checkbox_unchecked);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The destination is the full view and the source is the full bitmap, so the image scales
		// to the view's size without keeping its aspect ratio.
		mButtonDrawRect.set(0, 0, getWidth(), getHeight());
		if (isChecked())
		{
			mButtonDrawRectOrg.set(0, 0, mCheckedBitmap.getWidth(), mCheckedBitmap.getHeight());
			canvas.drawBitmap(mCheckedBitmap, mButtonDrawRectOrg, mButtonDrawRect, null);
		}
		else
		{
			mButtonDrawRectOrg.set(0, 0, mUnCheckBitmap.getWidth(), mUnCheckBitmap.getHeight());
			canvas.drawBitmap(mUnCheckBitmap, mButtonDrawRectOrg, mButtonDrawRect, null);
		}
	}
}
