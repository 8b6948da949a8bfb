package com.yn.framework.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Started value and view animations.
 */
public class Animation {

    /**
     * Listener for the end (or other events) of an animation started here.
     */
    public static class AnimationObjectListener extends AnimatorListenerAdapter {
    }

    /**
     * Animates a float from from to to over duration ms and starts it.
     */
    public static ValueAnimator valueAnimator(float from, float to, long duration,
                                              ValueAnimator.AnimatorUpdateListener l) {
        return valueAnimator(from, to, duration, 0, l, null);
    }

    public static ValueAnimator valueAnimator(float from, float to, long duration,
                                              ValueAnimator.AnimatorUpdateListener l,
                                              AnimationObjectListener objectListener) {
        return valueAnimator(from, to, duration, 0, l, objectListener);
    }

    /**
     * As above, starting after delay ms; objectListener may be null.
     */
    public static ValueAnimator valueAnimator(float from, float to, long duration, long delay,
                                              ValueAnimator.AnimatorUpdateListener l,
                                              AnimationObjectListener objectListener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(l);
        if (objectListener != null) {
            animator.addListener(objectListener);
        }
        animator.start();
        return animator;
    }

    /**
     * Moves the view down from its place by distance pixels over duration ms, over and over, as a
     * scan line.
     */
    public static ObjectAnimator translationY(View view, int distance, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, distance);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        return animator;
    }
}
