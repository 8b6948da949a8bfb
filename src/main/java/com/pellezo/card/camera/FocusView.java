/*
 * Draws an outlined square centred on a stored point, the tap marker for touch focus on the custom
 * camera. setCoordinate stores the centre and half the side, and onDraw strokes the square from
 * them.
 */
package com.pellezo.card.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.pellezo.card.R;

/**
 * 扫描自定义相机控件的触屏聚焦图案
 */
public class FocusView extends View {
    private float mX;
    private float mY;
    private int mHalfWidth;

    public FocusView(Context context) {
        super(context);
    }

    /**
     * 设置聚焦坐标点，边长
     */
    public void setCoordinate(float x, float y, int width) {
        mX = x;
        mY = y;
        // Integer halving: a width of 101 gives 50, so the square is drawn 100 wide. Setting the
        // values does not redraw the view on its own.
        mHalfWidth = width / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.focus_rect));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        float left = mX - mHalfWidth;
        float top = mY - mHalfWidth;
        float right = mX + mHalfWidth;
        float bottom = mY + mHalfWidth;
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
