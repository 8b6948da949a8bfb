/*
 * Holds an OCR-detected rectangle as two corner points, a width, a height and an orientation value
 * copied from an OcrResult. The corners convert to an Android Rect at a given scale, and equality
 * compares corners and size but not orientation.
 */
package com.pellezo.card.model.camera;

import com.pellezo.card.entity.OcrResult;

import java.io.Serializable;

public class Rect implements Serializable {
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float w;
    private float h;
    private int oration;

    /**
     * A null result leaves every field at zero.
     */
    public Rect(OcrResult result) {
        x1 = 0;
        y1 = 0;
        x2 = 0;
        y2 = 0;
        w = 0;
        h = 0;
        oration = 0;
        if (null != result) {
            this.x1=result.x0;
            this.y1=result.y0;
            this.x2=result.x1;
            this.y2=result.y1;
            this.w=result.width;
            this.h=result.height;
            this.oration = result.oration;
        }
    }


    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    /**
     * Derived from the corners, so it can differ from w, which is copied directly from the OCR
     * result.
     */
    public float getRectWidth() {
        return x2-x1;
    }

    public float getRectHeight() {
        return y2-y1;
    }


    /**
     * Truncates toward zero, so 12.9 returns 12 and -0.5 returns 0.
     */
    public int getX1() {
        return (int) x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public int getY1() {
        return (int) y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public int getX2() {
        return (int) x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public int getY2() {
        return (int) y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public int getOration() {
        return oration;
    }

    public void setOration(int oration) {
        this.oration = oration;
    }


    /**
     * Each coordinate is scaled then truncated, e.g. x1 = 10.7 at scaling 2 gives 21.
     */
    public android.graphics.Rect getRect(float scaling) {
        android.graphics.Rect rect = new android.graphics.Rect((int) (x1 * scaling), (int) (y1 * scaling),
                (int) (x2 * scaling), (int) (y2 * scaling));
        return rect;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof Rect) {
            Rect r = (Rect) o;
            // Uses exact float equality, so 0.0 and -0.0 match but NaN never matches itself.
            result = this.x1 == r.x1
                    && this.x2 == r.x2
                    && this.y1 == r.y1
                    && this.y2 == r.y2
                    && this.w == r.w
                    && this.h == r.h;
        } else {
            // Object.equals compares identity, and a non-Rect argument is never this object, so
            // this branch returns false.
            result = super.equals(o);
        }
        return result;
    }
}
