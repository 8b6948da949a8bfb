/*
 * Web image view whose four corners each get their own radius, read from layout attributes with a
 * shared 5dp default. On layout, a bitmap drawable not yet rounded goes to Tool.roundBitmap with
 * the view size and radii, and a non-null result replaces the image. If rounding returns null or
 * the drawable is not a bitmap, onDraw clips the canvas to a rounded rectangle instead. Setting a
 * new bitmap or resource resets the state so the next layout rounds again.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.pellezo.card.R;
import com.pellezo.card.tool.DensityUtil;
import com.pellezo.card.tool.Tool;

/**
 * @decription 可以设置四个角的圆角度的网络图片控件
 *
 */
public class CornerWebImageView extends WebImageView {

	/**
	 * -1 means rounding not yet tried or the drawable is not a bitmap; 0 means rounding returned
	 * null; 1 means the bitmap is already rounded. onDraw clips for -1 and 0.
	 */
	private int isRounded = -1;
	private Paint paint;
	/**
	 * Eight values, an x and a y radius per corner, in the order top-left, top-right,
	 * bottom-right, bottom-left that Path.addRoundRect reads.
	 */
	float[] radii;

	public CornerWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CornerWebImageView, 0, 0);
		// corner is a shared radius, defaulting to 5dp. The single corners override it, with -1
		// meaning unset.
		float corner = a.getDimensionPixelSize(R.styleable.CornerWebImageView_corner, DensityUtil.getInstance(getContext()).dip2px(5.0F));// 默认四个角都一样
		int leftTop = a.getDimensionPixelSize(R.styleable.CornerWebImageView_leftTop, -1);
		int topRight = a.getDimensionPixelSize(R.styleable.CornerWebImageView_topRight, -1);
		int rightBottom = a.getDimensionPixelSize(R.styleable.CornerWebImageView_rightBottom, -1);
		int bottomLeft = a.getDimensionPixelSize(R.styleable.CornerWebImageView_bottomLeft, -1);
		a.recycle();
		// Example: if corner resolves to 10px and only leftTop is set, to 12px, radii become
		// 12,12,10,10,10,10,10,10.
		float leftTop_ = leftTop == -1 ? corner : leftTop;
		float topRight_ = topRight == -1 ? corner : topRight;
		float rightBottom_ = rightBottom == -1 ? corner : rightBottom;
		float bottomLeft_ = bottomLeft == -1 ? corner : bottomLeft;
		setRadii(leftTop_, topRight_, rightBottom_, bottomLeft_);
	}

	/**
	 * Only stores the array; an already rounded bitmap keeps its old corners until a new image is
	 * set.
	 */
	public void setRadii(float leftTop, float topRight, float rightBottom,
			float bottomLeft) {
		this.radii = new float[] { leftTop, leftTop, topRight, topRight,
				rightBottom, rightBottom, bottomLeft, bottomLeft };
	}

	public CornerWebImageView(Context context) {
		this(context, null);
	}

	private int corner;
	private int cornerLeftTop;
	private int cornerTopRight;
	private int cornerRightBottom;
	private int cornerBottomLeft;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int mWidth = right - left;
		int mHeight = bottom - top;
		// Attempted only while isRounded is -1, so later layouts reuse the rounded bitmap.
		if (isRounded < 0 && getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			bitmap = Tool.roundBitmap(bitmap, mWidth, mHeight, radii);
			isRounded = bitmap == null ? 0 : 1;
			// super.setImageBitmap is called directly because this class's override would reset
			// isRounded to -1 and start rounding again.
			if (isRounded > 0)
				super.setImageBitmap(bitmap);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		isRounded = -1;
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		isRounded = -1;
		super.setImageResource(resId);
	}

	public int getCorner() {
		return corner;
	}

	public void setCorner(int corner) {
		this.corner = corner;
	}

	public int getCornerLeftTop() {
		return cornerLeftTop;
	}

	public void setCornerLeftTop(int cornerLeftTop) {
		this.cornerLeftTop = cornerLeftTop;
	}

	public int getCornerTopRight() {
		return cornerTopRight;
	}

	public void setCornerTopRight(int cornerTopRight) {
		this.cornerTopRight = cornerTopRight;
	}

	public int getCornerRightBottom() {
		return cornerRightBottom;
	}

	public void setCornerRightBottom(int cornerRightBottom) {
		this.cornerRightBottom = cornerRightBottom;
	}

	public int getCornerBottomLeft() {
		return cornerBottomLeft;
	}

	public void setCornerBottomLeft(int cornerBottomLeft) {
		this.cornerBottomLeft = cornerBottomLeft;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping is the fallback for unrounded images and affects only what super.onDraw paints
		// afterwards.
		if (isRounded <= 0) {
			Path clipPath = new Path();
			int w = this.getWidth();
			int h = this.getHeight();
			canvas.drawARGB(0, 0, 0, 0);// 将裁剪区域之外的区域设置透明色
			canvas.drawPaint(paint);// 将其余区域设置透为色
			clipPath.addRoundRect(new RectF(0, -1, w, h - 1), radii,
					Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}

}
