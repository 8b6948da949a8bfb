/*
 * A ViewFlipper that pages through views supplied on demand, keeping at most two children: the one
 * shown and the one coming in. Each fling asks the OnViewFlipperListener for the next or previous
 * view. It drops the oldest child, adds the new one and slides it in from the matching side over
 * 500 ms.
 */
package com.pellezo.card;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

@SuppressWarnings("deprecation")
public class MyViewFlipper extends ViewFlipper implements OnFlingListener {
	
	public interface OnViewFlipperListener {
	    View getNextView();
	    View getPreviousView();     
	}
	
	private GestureDetector mGestureDetector = null;
	private OnViewFlipperListener mOnViewFlipperListener = null;
	
	public MyViewFlipper(Context context) {
		super(context);
	}
	
	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewFlipperListener(OnViewFlipperListener listener) {
		mOnViewFlipperListener = listener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When a gesture detector is set, its result alone decides whether touches are taken from
		// the children.
		if (mGestureDetector != null)
			return mGestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void flingToNext() {
		if (mOnViewFlipperListener != null) {
			int tmpchildCnt = getChildCount();
			Log.i("test", "childcount=" + tmpchildCnt);
			// With two children, the old one at index 0 is removed, so the shown view becomes
			// index 0 and the new view can take index 1.
			if (tmpchildCnt == 2) {
				removeViewAt(0);
			}
			if (null != getChildAt(1)) {
				getChildAt(1).destroyDrawingCache();
			}
			if (null != getChildAt(0)) {
				getChildAt(0).destroyDrawingCache();
			}
			// Math.min(1, count) puts the new view at 0 when the flipper is empty and at 1
			// otherwise. An empty flipper just shows its first view without animation; starting
			// with 1 or 2 children ends with child 1 shown.
			addView(mOnViewFlipperListener.getNextView(), Math.min(1, getChildCount()));
			if (tmpchildCnt != 0) {
				this.setInAnimation(InFromRightAnimation());
				this.setOutAnimation(OutToLeftAnimation());
				setDisplayedChild(1);
			}
		}
	}
	
	/**
	 * Mirrors flingToNext, with the slide directions reversed.
	 */
	@Override
	public void flingToPrevious() {
		if (mOnViewFlipperListener != null) {
			int tmpchildCnt = getChildCount();
			if (tmpchildCnt == 2) {
				removeViewAt(0);
			}
			if (null != getChildAt(0)) {
				getChildAt(0).destroyDrawingCache();
			}
			if (null != getChildAt(1)) {
				getChildAt(1).destroyDrawingCache();
			}
			addView(mOnViewFlipperListener.getPreviousView(), Math.min(1, getChildCount()));
			if (tmpchildCnt != 0) {
				this.setInAnimation(InFromLeftAnimation());
				this.setOutAnimation(OutToRightAnimation());
				setDisplayedChild(1);
			}
		}
	}
	
	public Animation InFromRightAnimation() {
		// Offsets are fractions of the parent's width: starting at +1.0 puts the view one full
		// width to the right, and ending at 0 brings it into place.
		Animation inFromRightAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRightAnimation.setDuration(500);
		return inFromRightAnimation;
	}

	public Animation OutToLeftAnimation() {
		Animation OutToLeftAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		OutToLeftAnimation.setDuration(500);
		return OutToLeftAnimation;
	}

	public Animation InFromLeftAnimation() {
		Animation inFromLeftAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeftAnimation.setDuration(500);
		return inFromLeftAnimation;
	}

	public Animation OutToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		return outtoRight;
	}
}
