/*
 * Draws a black background with a bitmap tiled top to bottom at its own size. The number of tiles
 * comes from a target height chosen from the screen width in initData.
 */
package com.pellezo.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DetailBGView extends View {
	private Context mContext;
	private Bitmap mSearchBG;
	private Paint mPaint;
	private int mScreenWidth;
	/**
	 * Height to cover. It is 210 by default, or 315 once the screen is wider than 480.
	 */
	private int mScreenHeight = 210;
	private int mBgHeight;

	@SuppressWarnings("unused")
	public DetailBGView(Context context) {
		super(context);
		initData(context);
	}

	public DetailBGView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public DetailBGView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		mContext = context;
		mPaint = new Paint();
		// Casts the context to Activity, so the view must be inflated with an Activity context.
		mScreenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		if(mScreenWidth > 480) {
			mScreenHeight = 315;
		}
		mBgHeight = mSearchBG.getHeight();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		
		// Integer division plus one makes the tiles reach at least the target height. For example,
		// 315/100 + 1 = 4 tiles covering 400 pixels.
		int repNum = mScreenHeight/mBgHeight + 1;
		for (int i = 0; i < repNum; i++) {
			drawImage(canvas, mSearchBG, 0, i * mBgHeight,
					mSearchBG.getWidth(), mBgHeight, 0, 0, mPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * 图片切割
	 * @param x canvas画布的X坐标
	 * @param y canvas画布的Y坐标
	 * @param stretch_w 图片的宽度
	 * @param stretch_h 图片的高度
	 * @param bx 截取图片的X坐标
	 * @param by 截取图片的Y坐标
	 */
	public void drawImage(Canvas canvas, Bitmap bitmap, int x, int y,
			int stretch_w, int stretch_h, int bx, int by, Paint paint) {
		// Source and destination have equal size, so the region is copied unscaled. The part of
		// the bitmap at (bx, by) lands at (x, y).
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形
		// 使用图片的属性构造Rect(矩形)，这个矩形就是图片的边缘矩形
		src.left = bx;
		src.top = by;
		src.right = bx + stretch_w;
		src.bottom = by + stretch_h;
		// 使用参数x，y，w，h构造Rect(矩形)，这个就是使用来显示图片的目标矩形
		dst.left = x;
		dst.top = y;
		dst.right = x + stretch_w;
		dst.bottom = y + stretch_h;
		
		canvas.drawBitmap(bitmap, src, dst, paint);
	}
}
