package com.yn.framework.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.yn.framework.system.SystemUtil;

/**
 * Draws a speech-bubble background behind a pop-up menu: a rounded rectangle with a small
 * triangle on top that points at the view the menu was opened from.
 */
public class LayoutDrawIconBackground {

    private static final int TRIANGLE_DP = 8;
    private static final int RADIUS_DP = 4;

    private Params mParams = new Params();

    public LayoutDrawIconBackground setParams(Params params) {
        mParams = params;
        return this;
    }

    /**
     * Gives controlView the bubble background, its triangle under the middle of sourceView, and
     * a right margin of params.marginRight dp. The triangle is placed once controlView is laid out.
     */
    public void setWhitTriangleRadioRoundRectListenerBg(final View sourceView, final View controlView) {
        final int triangle = SystemUtil.dipTOpx(TRIANGLE_DP);
        final BubbleDrawable drawable = new BubbleDrawable(mParams.bgColor, SystemUtil.dipTOpx(RADIUS_DP), triangle);
        if (controlView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) controlView.getLayoutParams();
            params.rightMargin = SystemUtil.dipTOpx(mParams.marginRight);
            controlView.setLayoutParams(params);
        }
        if (!(controlView.getBackground() instanceof BubbleDrawable)) {
            controlView.setPadding(controlView.getPaddingLeft(), controlView.getPaddingTop() + triangle,
                    controlView.getPaddingRight(), controlView.getPaddingBottom());
        }
        controlView.setBackground(drawable);
        controlView.post(new Runnable() {
            @Override
            public void run() {
                int[] source = new int[2];
                int[] control = new int[2];
                sourceView.getLocationInWindow(source);
                controlView.getLocationInWindow(control);
                drawable.setTriangleX(source[0] + sourceView.getWidth() / 2f - control[0]);
            }
        });
    }

    public static class Params {
        public int bgColor = Color.WHITE;
        /**
         * Right margin of the menu, in dp.
         */
        public int marginRight;
    }

    private static class BubbleDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mRadius;
        private final float mTriangle;
        private float mTriangleX = -1;

        BubbleDrawable(int color, float radius, float triangle) {
            mPaint.setColor(color);
            mRadius = radius;
            mTriangle = triangle;
        }

        void setTriangleX(float x) {
            mTriangleX = x;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            float width = getBounds().width();
            float height = getBounds().height();
            canvas.drawRoundRect(new RectF(0, mTriangle, width, height), mRadius, mRadius, mPaint);
            // Until the anchor is known the triangle sits near the right edge.
            float x = mTriangleX < 0 ? width - mRadius - mTriangle * 2 : mTriangleX;
            x = Math.max(mRadius + mTriangle, Math.min(x, width - mRadius - mTriangle));
            Path path = new Path();
            path.moveTo(x - mTriangle, mTriangle);
            path.lineTo(x, 0);
            path.lineTo(x + mTriangle, mTriangle);
            path.close();
            canvas.drawPath(path, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
