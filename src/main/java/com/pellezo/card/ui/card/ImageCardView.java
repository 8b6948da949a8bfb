/*
 * Shows a decoded bitmap through a Matrix, lets the user pan it with one finger or zoom it by
 * pinch or a timed tap, and tints selected areas in translucent red. setFile decodes and rotates
 * the image. setBitmap sizes the layout to the screen width and resets the matrix to the fitted
 * scale. setRect animates the matrix so the first given area is centred and tints the others.
 * During a gesture, down records the start, moves write pending mMoveX/mMoveY/mMoveScale, and up
 * commits them to mX/mY/mScale. setSelectMask remaps every tint after each offset or scale change
 * so the overlays stay on the image.
 */
package com.pellezo.card.ui.card;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellezo.card.model.camera.Rect;
import com.yn.framework.animation.Animation;
import com.yn.framework.file.FileUtil;
import com.yn.framework.imageLoader.AccessNetwork;
import com.yn.framework.imageLoader.ImageUtil;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.imageLoader.OnLoaderImageCallback;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageCardView extends View {
    /**
     * Bitmap that onDraw paints; it is pointed at mOldBitmap or mNewBitmap, which setFile sets to
     * the same decoded object.
     */
    private Bitmap mBitmap;
    private Bitmap mOldBitmap;
    private Bitmap mNewBitmap;
    private Matrix mMatrix;
    /**
     * Committed translation of the image in view pixels; moves clamp it to zero or below so the
     * left and top edges never show a gap.
     */
    private float mX = 0;
    private float mY = 0;
    private float mTouchX;
    private float mTouchY;
    /**
     * A value of -1 means the second pointer's start position has not been recorded yet.
     */
    private float mTouchX1 = -1;
    private float mTouchY1 = -1;
    private boolean mIsZoom = false;
    private Paint mBackgroundPaint;
    /**
     * Size of the rotated bitmap, used for the pan bounds and the pinch diagonal.
     */
    private float mBitmapHeight = 0;
    private float mBitmapWidth = 0;
    private android.graphics.Rect mBackgroundRect;
    /**
     * Offset that setMatrix computed to centre the focused area, reused by setBackgroundRect to
     * place its tint.
     */
    private float mLeft = 0;
    private float mTop = 0;
    private List<Rect> mAllSelectRects;
    private List<android.graphics.Rect> mBackgroundRects;
    private Rect mRect;
    /**
     * Screen width and 50dp, set only by the two-argument constructor; the one-argument
     * constructor leaves these at 0 and the matrix, paint and timer null.
     */
    private int WIDTH = 0;
    private int HEIGHT = 0;
    private float mScale = 1;
    /**
     * Pending gesture values; Integer.MAX_VALUE marks "none" so up keeps the committed values.
     */
    private float mMoveX;
    private float mMoveY;
    private float mMoveScale;
    /**
     * Array last passed to setRect, stored when its animation ends so startDelayFocus can replay
     * it.
     */
    private Rect[] mOldRect;
    private boolean mIsShowAll = false;
    private boolean mIsSelectArea = false;
    private boolean mScaleAnimation = false;
    private TimeUtil mTimeUtil;
    /**
     * Finger distance at the start of a pinch; Integer.MAX_VALUE means it is not measured yet.
     */
    private float mHaveD = Integer.MAX_VALUE;
    /**
     * Rotation in degrees: codes 1, 2 and 3 give 90, 180 and -90, and any other code keeps the
     * previous value.
     */
    private int mOration = 0;
    private String mFileName = "";
    private boolean mIsOperation = true;
    /**
     * Scale that fits the bitmap width to WIDTH, set in setBitmap; zoom never goes below it.
     */
    private float mMixScale;
    private boolean mIsShowBackCardImage = false;


    public ImageCardView(Context context) {
        super(context);
    }

    public ImageCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        WIDTH = SystemUtil.getPhoneScreenWH(getContext())[0];
        HEIGHT = SystemUtil.dipTOpx(50);
        mBackgroundPaint = new Paint();
        // Alpha 50 of 255 makes the tint translucent so the image shows through.
        mBackgroundPaint.setARGB(50, 255, 51, 51);
        mMatrix = new Matrix();
        mTimeUtil = new TimeUtil();
    }

    /**
     * A URL is downloaded first and the callback loads the resulting local file; any other string
     * is used directly as a file path.
     */
    public void loadHttpBitmap(String url) {
        if (StringUtil.isURL(url)) {
            NetworkPhotoTask task = NetworkPhotoTask.build();
            task.url = url;
            task.onLoaderImageCallback = new OnLoaderImageCallback() {
                @Override
                public Bitmap onCallback(String fileName) {
                    setFile(fileName, 0);
                    setBitmap();
                    return null;
                }
            };
            new AccessNetwork().startLoadImage(task);
        } else {
            setFile(url, 0);
            setBitmap();
        }
    }


    public void setFile(String url, int oration) {
        if (StringUtil.isEmpty(url)) {
            // An empty path hides the view and leaves any earlier bitmap in place.
            setVisibility(GONE);
        } else {
            mFileName = url;
            if (oration == 1) {
                mOration = 90;
            } else if (oration == 2) {
                mOration = 180;
            } else if (oration == 3) {
                mOration = -90;
            }
            int or = mOration;
            // If decoding fails, mBitmap is null and the previous mNewBitmap, mOldBitmap and
            // dimensions stay as they were.
            mBitmap = BitmapFactory.decodeFile(url);
            if (mBitmap != null) {
                // Passes 2 and the rotation angle to ImageUtil.adjustPhotoZoom; the result becomes
                // both the focus and the full-view bitmap.
                mNewBitmap = ImageUtil.adjustPhotoZoom(mBitmap, 2, or);
                mOldBitmap = mNewBitmap;
                mBitmapHeight = mOldBitmap.getHeight();
                mBitmapWidth = mOldBitmap.getWidth();
            }
        }
    }

    public void saveBitmap() {
        // Writes the image back over its source path only when a rotation was applied.
        if (mOration != 0 && !StringUtil.isEmpty(mFileName)) {
            FileUtil.saveBitmapInFile(mNewBitmap, mFileName);
        }
    }

    /**
     * The first non-null area is focused with an animation, later areas become static tints at
     * their own fitted scale, and a null entry stops the loop.
     */
    public void setRect(final Rect... rects) {
        mBackgroundRects = null;
        mBackgroundRect = null;
        mIsSelectArea = true;
        mBackgroundRects = new ArrayList<>();
        mOldRect = null;
        //整理选区
        for (int i = 0; i < rects.length; i++) {
            final Rect rect = rects[i];
            if (rect == null) break;
            final float w = rect.getRectWidth();
            final float h = rect.getRectHeight();
            // Fit factor minus a 0.2 margin on each axis, taking the smaller. For example, WIDTH
            // 1080, HEIGHT 150 and an area of 400x100 give 2.5 and 1.3, so 1.3, then clamped to
            // the range mMixScale to 3.
            float a1 = (float) (WIDTH / w) - 0.2f;
            float b1 = (float) (HEIGHT / h) - 0.2f;
            float sca = a1 > b1 ? b1 : a1;
            final float scale = sca >= 3 ? 3 : sca < mMixScale ? mMixScale : sca;
            if (i >= 1) {
                // Placed at the current mLeft/mTop, which come from the last setMatrix call.
                mBackgroundRects.add(setBackgroundRect(w, h, scale));
            } else {
                // With no earlier focus, the animation starts from a zero-size area at the layout
                // centre; the cast follows the type of the layout params.
                if (mRect == null) {
                    if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        initStartRect((FrameLayout.LayoutParams) getLayoutParams());
                    } else {
                        initStartRect((LinearLayout.LayoutParams) getLayoutParams());
                    }
                }
                // Re-focusing the same area object jumps with duration 0; otherwise the move takes
                // 500ms, delayed 20ms after a full view.
                int i1 = mRect == rect ? 0 : 500;
                long l = mIsShowAll ? 20 : 0;
                Animation.valueAnimator(0, 1, i1, l, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        //计算出增量
                        float sca = mScale + (scale - mScale) * value;
                        float moveX = mRect.getX1() + (rect.getX1() - mRect.getX1()) * value;
                        float moveY = mRect.getY1() + (rect.getY1() - mRect.getY1()) * value;
                        float w1 = mRect.getW() + (w - mRect.getW()) * value;
                        float h1 = mRect.getH() + (h - mRect.getH()) * value;
                        mMatrix = setMatrix(moveX, moveY, w1, h1, sca);
                        mBitmap = mNewBitmap;
                        mBackgroundRect = null;
                        invalidate();
                    }
                }, new Animation.AnimationObjectListener() {
                    Rect r = rect;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Committed only at the end, so the next setRect interpolates from where
                        // this one finished.
                        mScale = scale;
                        mRect = r;
                        mOldRect = rects;
                        mBackgroundRect = setBackgroundRect(w, h, mScale);
                        mBitmap = mNewBitmap;
                        invalidate();
                        mIsShowAll = false;
                    }
                });
            }
        }
    }

    public List<Rect> getAllRect() {
        return mAllSelectRects;
    }

    public void setAllSeeBitmap() {
        setAllSeeBitmap(mAllSelectRects);
    }

    /**
     * Resets to the full view, then tints every area at the fitted scale and shifts the tints by
     * the clamped vertical offset mY.
     */
    public void setAllSeeBitmap(List<Rect> rectList) {
        mAllSelectRects = rectList;
        setBitmap();
        if (mIsOperation) {
            if (mAllSelectRects != null) {
                mBackgroundRects = new ArrayList<>();
                for (Rect rect : rectList) {
                    mBackgroundRects.add(setRectDraw(rect, mMixScale));
                }
                setSelectMask(mScale, 0, mY);
            }
        }
    }

    /**
     * After 50ms this re-focuses the last areas unless focus mode was entered again in the
     * meantime.
     */
    public void startDelayFocus() {
        if (mOldRect != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsSelectArea) {
                        setRect(mOldRect);
                    }
                }
            }, 50);
        }
    }


    public void setShowAll() {
        mIsShowAll = true;
    }

    /**
     * Fits the bitmap to the screen width with the height capped at 250dp. For example, a
     * 2000x1000 bitmap on a 1080 screen gives a height of 540 and mMixScale 0.54. This requires
     * FrameLayout params.
     */
    public void setBitmap() {
        if (mBitmap != null) {
            mIsShowAll = true;
            mIsSelectArea = false;
            mBitmap = mOldBitmap;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            int height = (int) ((float) mBitmap.getHeight() / mBitmap.getWidth() * WIDTH);
            if (height > SystemUtil.dipTOpx(250)) {
                height = SystemUtil.dipTOpx(250);
            }
            params.height = height;
            params.width = WIDTH;
            mMatrix = new Matrix();
            mMixScale = (float) WIDTH / mBitmap.getWidth();
            // The previous offset is rescaled to the new scale, then clamped between the height
            // minus the scaled bitmap height and 0; in the 2000x1000 case both limits are 0.
            int y = (int) (mMixScale * mY / mScale);
            if (!(y > params.height - mBitmap.getHeight() * mMixScale)) {
                y = (int) (params.height - mBitmap.getHeight() * mMixScale);
            }
            if (y > 0) {
                y = 0;
            }
            mY = y;
            mMatrix.postScale(mMixScale, mMixScale);
            mMatrix.postTranslate(0, y);
            if (mRect != null && mIsOperation) {
                mBackgroundRect = setRectDraw(mRect, mMixScale, 0, y);
            } else {
                mBackgroundRect = null;
            }
            // Resets mRect to a centre point after it has been used for the tint, so the next
            // setRect animates out from the centre.
            initStartRect(params);
            mScale = mMixScale;
            setLayoutParams(params);
        }
    }

    private void initStartRect(FrameLayout.LayoutParams params) {
        mRect = new Rect(null);
        mRect.setX1(params.width / 2);
        mRect.setY1(params.height / 2);
        mRect.setX2(params.width / 2);
        mRect.setY2(params.height / 2);
    }

    private void initStartRect(LinearLayout.LayoutParams params) {
        mRect = new Rect(null);
        mRect.setX1(params.width / 2);
        mRect.setY1(params.height / 2);
        mRect.setX2(params.width / 2);
        mRect.setY2(params.height / 2);
    }

    /**
     * Shrinks the view to the screen width by 50dp; this requires FrameLayout params.
     */
    public void restore() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = WIDTH;
        params.height = HEIGHT;
        setLayoutParams(params);
    }

    public Rect getRect() {
        return mRect;
    }

    /**
     * Centres an area, given in bitmap coordinates, inside WIDTH by HEIGHT. For example, WIDTH
     * 1080, HEIGHT 150, w 400, h 100 and scale 1.3 give left 280 and top 10, and x 200 gives mX
     * -260+280 = 20. It also overwrites mLeft, mTop, mX and mY.
     */
    private Matrix setMatrix(float x, float y, float w, float h, float scale) {
        //计算出偏移量
        float left = (WIDTH - w * scale) / 2;
        float top = (HEIGHT - h * scale) / 2;
        mLeft = left;
        mTop = top;
        mX = -x * scale + left;
        mY = -y * scale + top;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(mX, mY);
        return matrix;
    }

    //背景
    private android.graphics.Rect setBackgroundRect(float w, float h, float scale) {
        // Matches where setMatrix placed the focused area, because it uses the same offset and
        // scale.
        return new android.graphics.Rect((int) mLeft, (int) mTop, (int) (mLeft + w * scale), (int) (mTop + h * scale));
    }

    //选区
    private android.graphics.Rect setRectDraw(Rect rect, float mOldScale) {
        return setRectDraw(rect, mOldScale, 0, 0);
    }

    /**
     * 设置选区
     *
     * @param rect      选区
     * @param mOldScale 缩放
     * @param l         左移量
     * @param t         上移量
     */
    private android.graphics.Rect setRectDraw(Rect rect, float mOldScale, float l, float t) {
        // Maps bitmap coordinates to view coordinates as coordinate times scale plus offset; right
        // and bottom add the scaled size to the already truncated left and top.
        int left = (int) (rect.getX1() * mOldScale + l);
        int top = (int) (rect.getY1() * mOldScale + t);
        int right = (int) (left + rect.getRectWidth() * mOldScale);
        int bottom = (int) (top + rect.getRectHeight() * mOldScale);
        return new android.graphics.Rect(
                left,
                top,
                right,
                bottom
        );
    }

    /**
     * 背景滤镜
     *
     * @param scale 缩放倍数
     * @param l     左移量
     * @param t     上移量
     */
    private void setSelectMask(float scale, float l, float t) {
        // Only a non-empty list is rebuilt, and it is rebuilt from mAllSelectRects, replacing
        // whatever setRect added.
        if (mBackgroundRects != null && mBackgroundRects.size() != 0) {
            mBackgroundRects.clear();
            for (Rect rect : mAllSelectRects) {
                mBackgroundRects.add(setRectDraw(rect, scale, l, t));
            }
        }
        // The focus tint is moved only if one is shown, and it follows the first area of the last
        // setRect call.
        if (mBackgroundRect != null && mOldRect != null && mOldRect.length >= 1) {
            mBackgroundRect = setRectDraw(mOldRect[0], scale, l, t);
        }
    }


    /**
     * 双击手势操作
     */
    private boolean doublePoint() {
        // Multiplies the scale by 1.5 up to 3, and from exactly 3 divides by 1.5 with mMixScale as
        // the floor. For example, 2.5 becomes 3, then 3 becomes 2.
        if (mTimeUtil.checkoutTime(200)) {
            float scale = mScale * 1.5f <= 3 ? mScale * 1.5f : 3;
            if (mScale == 3) {
                scale = mScale / 1.5f < mMixScale ? mMixScale : mScale / 1.5f;
            }
            Animation.valueAnimator(mScale, scale, 100, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float s = (float) animation.getAnimatedValue();
                    scale(s);
                    mBitmap = mOldBitmap;
                    invalidate();
                }
            }, new Animation.AnimationObjectListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Blocks touch handling while the zoom runs.
                    mScaleAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mScaleAnimation = false;
                    // Commits the mMoveScale written by scale() during the animation.
                    up();
                }
            });


        } else {
            return true;
        }
        // Returns false when an animation started so onTouchEvent leaves the commit to the
        // animation's end.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are ignored during a zoom animation but still consumed, since true is returned.
        if (!mScaleAnimation) {
            if (mIsOperation || mIsShowAll) {
                float x, y, counts;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        /**
                         *  1、当触屏的时候如果产生移动，首先创建一个矩阵。
                         *  2、设置平移，水平方向上运动了多少，垂直方向上运动了多少。
                         *  3、判断X，Y轴图片边界。
                         */
                        x = event.getX();
                        y = event.getY();
                        counts = event.getPointerCount();
                        float scale = mScale, scaleX = 0f, scaleY = 0f;
                        float l = x - mTouchX, t = y - mTouchY;
                        if (counts == 1 && !mIsZoom) {
                            // Clamps the new offset so no gap opens at either edge. For example, a
                            // 2000px-wide bitmap at scale 1 in a 1080px view with mX -500 and a
                            // drag of -700 gives -1200; -1200+2000 = 800 is at most 1080, so the
                            // result is -920.
                            mMoveX = mX + l >= 0 ? 0 : mX + l + mBitmapWidth * scale <= getWidth() ? getWidth() - mBitmapWidth * scale : mX + l;
                            mMoveY = mY + t >= 0 ? 0 : mY + t + mBitmapHeight * scale <= getHeight() ? getHeight() - mBitmapHeight * scale : mY + t;
                            mMatrix = new Matrix();
                            // A pivot of (0,0) makes this the same as a plain scale.
                            mMatrix.postScale(scale, scale, scaleX, scaleY);
                            mMatrix.postTranslate(mMoveX, mMoveY);
                            setSelectMask(mScale, mMoveX, mMoveY);
                            // At an edge the touch origin and offset are committed, so reversing
                            // direction moves the image at once instead of first undoing the
                            // overshoot.
                            if (mMoveX == 0 || mMoveX == getWidth() - mBitmapWidth * scale) {
                                mTouchX = event.getX();
                                mX = mMoveX;
                            }
                            if (mMoveY == 0 || mMoveY == getHeight() - mBitmapHeight * scale) {
                                mTouchY = event.getY();
                                mY = mMoveY;
                            }
                        } else if (counts == 2) {
                            float x1;
                            float y1;
                            try {
                                x1 = event.getX(1);
                                y1 = event.getY(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                            //先获取刚开始点击的原点距离
                            if (mTouchX1 == -1 || mTouchY1 == -1) {
                                mTouchX1 = event.getX(1);
                                mTouchY1 = event.getY(1);
                            }
                            //求出图片缩放比例
                            if (mHaveD == Integer.MAX_VALUE) {
                                mHaveD = (float) Math.sqrt((Math.pow(Math.abs(mTouchX1 - mTouchX), 2)) + Math.pow(Math.abs(mTouchY1 - mTouchY), 2));
                            }
                            double d1 = Math.sqrt((Math.pow(mBitmapWidth * scale, 2)) + Math.pow(mBitmapHeight * scale, 2));
                            float d = (float) Math.sqrt((Math.pow(Math.abs(x - x1), 2)) + Math.pow(Math.abs(y - y1), 2));
                            d -= mHaveD;
                            // The scale changes by 6 times the change in finger distance over the
                            // scaled bitmap diagonal; for example, a 50px spread on a 1000px
                            // diagonal adds 0.3.
                            scale = (float) (scale + (6 * d) / d1);
                            // At a limit the gesture is re-based via up and down so further
                            // pinching is measured from the clamped scale.
                            if (scale < mMixScale) {
                                scale = mMixScale;
                                up();
                                down(event);
                            } else if (scale >= 3) {
                                scale = 3;
                                up();
                                down(event);
                            }
                            scale(scale);
                            mIsZoom = true;
                        }
                        mBitmap = mOldBitmap;
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        down(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, up commits the pending values unless a zoom animation
                        // started, because that animation calls up itself.
                        if (doublePoint()) {
                            up();
                        }
                        break;
                }
            }
        }
        return true;
    }

    private void scale(float scale) {
        mMoveScale = scale;
        mMatrix = new Matrix();
        mMatrix.postScale(scale, scale);
        // Keeps the offset unless the right or bottom edge would pull inside the view, in which
        // case that edge is aligned; the result is pending in mMoveScale until up.
        mX = mX + mBitmapWidth * scale >= getWidth() ? mX : getWidth() - mBitmapWidth * scale;
        mY = mY + mBitmapHeight * scale >= getHeight() ? mY : getHeight() - mBitmapHeight * scale;
        mMatrix.postTranslate(mX, mY);
        setSelectMask(scale, mX, mY);
    }

    private void down(MotionEvent event) {
        //触屏了，首先记录点击的原点位置
        mTouchY = event.getY();
        mTouchX = event.getX();
        // Clears the pending values so a tap without movement leaves the committed offset and
        // scale unchanged.
        mMoveX = Integer.MAX_VALUE;
        mMoveY = Integer.MAX_VALUE;
        mMoveScale = Integer.MAX_VALUE;
        if (event.getPointerCount() == 2) {
            try {
                mTouchX1 = event.getX(1);
                mTouchY1 = event.getY(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void up() {
        mTouchX1 = -1;
        mTouchY1 = -1;
        // The offset is committed only when both axes have pending values.
        if (mMoveX != Integer.MAX_VALUE && mMoveY != Integer.MAX_VALUE) {
            mX = mMoveX;
            mY = mMoveY;
        }
        if (mMoveScale != Integer.MAX_VALUE) {
            mScale = mMoveScale;
        }
        mIsZoom = false;
        // Resets the pinch baseline so the next pinch measures afresh.
        mHaveD = Integer.MAX_VALUE;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn first, then the focus tint, then the area tints, so the tints sit on
        // top.
        if (mBitmap != null && mMatrix != null) {
            canvas.drawBitmap(mBitmap, mMatrix, new Paint());
        }
        if (mBackgroundRect != null) {
            canvas.drawRect(mBackgroundRect, mBackgroundPaint);
        }
        if (mIsOperation) {
            if (mBackgroundRects == null || mBackgroundRects.size() == 0)
                return;
            for (android.graphics.Rect rect : mBackgroundRects) {
                canvas.drawRect(rect, mBackgroundPaint);
            }
        }
    }
}
