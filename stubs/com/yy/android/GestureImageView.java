/*
 * Small replacement of an image helper library (not served): an ImageView that shows a RotateBitmap
 * turned and fitted to the view, and lets it be pinched larger (up to 4x) and dragged.
 */
package com.yy.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private RotateBitmap mImage;
    private final Matrix mBase = new Matrix();
    private final Matrix mUser = new Matrix();
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                mUser.postScale(target / mScale, target / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = target;
                if (mScale == 1f) {
                    mUser.reset();
                }
                show();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > 1f) {
                    mUser.postTranslate(-dx, -dy);
                    show();
                }
                return true;
            }
        });
    }

    /** Shows the bitmap unturned; reset drops the user's zoom and drag. */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        setImageRotateBitmapReset(new RotateBitmap(bitmap, 0), reset);
    }

    /** Shows the image; reset drops the user's zoom and drag. */
    public void setImageRotateBitmapReset(RotateBitmap image, boolean reset) {
        mImage = image;
        if (reset) {
            mUser.reset();
            mScale = 1f;
        }
        setImageBitmap(image.getBitmap());
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImage == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    private void fit() {
        if (mImage == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mBase.set(mImage.getRotateMatrix());
        float fit = Math.min(getWidth() / (float) mImage.getWidth(), getHeight() / (float) mImage.getHeight());
        mBase.postScale(fit, fit);
        mBase.postTranslate((getWidth() - mImage.getWidth() * fit) / 2f, (getHeight() - mImage.getHeight() * fit) / 2f);
        show();
    }

    private void show() {
        Matrix matrix = new Matrix(mBase);
        matrix.postConcat(mUser);
        setImageMatrix(matrix);
    }
}
