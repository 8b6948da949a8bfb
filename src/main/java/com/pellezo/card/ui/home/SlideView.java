/*
 * Horizontal scroller that reveals or hides a left menu view: a scroll X of 0 shows the menu and a
 * scroll X of WIDTH hides it. init must run after the content is inflated; it sizes the first
 * child of the inner ViewGroup to WIDTH and the second child to the screen width. When the finger
 * is released, the position snaps to the nearer end through an animated sequence of scrollTo calls
 * posted to the view.
 */
package com.pellezo.card.ui.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.yn.framework.animation.Animation;
import com.yn.framework.system.SystemUtil;

public class SlideView extends HorizontalScrollView {
    /**
     * Menu width in pixels, converted from 100 dp; it is also the scroll position at which the
     * menu is closed.
     */
    private int WIDTH = SystemUtil.dipTOpx(100);
    private View mView1;
    private View mView2;
    private int mInitialPosition;
    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    boolean mIsMove = false;
    /****
     * 松手时 完全展开 或者 关闭
     */
    private void stopScroller(){
        // Snaps to the nearer end. With WIDTH at 300 px, a release at 120 is under 150 and opens
        // the menu (scroll 0), while a release at 200 closes it (scroll 300).
        if(mInitialPosition < WIDTH /2){
            startAnimation(mInitialPosition,0);
        }else{
            startAnimation(mInitialPosition,WIDTH);
        }
    }

    /***
     * 动画滚动
     * @param startPosition
     * @param endPosition
     */
    private void startAnimation(int startPosition,int endPosition){
        // Animates from start to end with a duration argument of 100 and scrolls on every update;
        // the listener casts the animated value to float.
        Animation.valueAnimator(startPosition, endPosition, 100, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                move((int) value);
            }
        });
    }

    private void move(final int value){
        // Posting defers the scroll to the view's message queue instead of scrolling inside the
        // animator callback.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(value,0);
            }
        });
    }

    public void init(){
        // Expects the single child to be a ViewGroup whose first two children carry LinearLayout
        // params; otherwise the casts fail.
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        mView1 = viewGroup.getChildAt(0);
        mView2 = viewGroup.getChildAt(1);
        setViewSize(true);
    }
    private void setViewSize(boolean is){
        // Passing false collapses the menu view to 0 width so no menu can be revealed. The content
        // view keeps the full screen width in both cases.
        int view_1Width  = is ?  WIDTH : 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView1.getLayoutParams();
        lp.width = view_1Width;
        mView1.setLayoutParams(lp);
        int wh[] = SystemUtil.getPhoneScreenWH(getContext());
        setView2Size(wh[0]);
    }
    private void setView2Size(int width){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView2.getLayoutParams();
        lp.width = width;
        mView2.setLayoutParams(lp);
    }
    /****
     * 菜单是否打开
     * @return
     */
    public boolean isMenuOpened(){
        // The menu counts as open when the view is scrolled fully left, where the menu view is
        // visible.
        return getScrollX() == 0;
    }
    public void setDragEnable(boolean enable){
        setViewSize(enable);
    }
    public void openMenuImmediate() {
        startAnimation(getScrollX(),0);
    }

    public void closeMenuImmediate() {
        startAnimation(getScrollX(),WIDTH);
    }
    public void close(){
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(WIDTH,0);
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isOntouch = false;
        switch(ev.getAction()){
            case MotionEvent.ACTION_UP:
                // The release is handled here without passing it to super, so the scroller's own
                // handling of ACTION_UP does not run alongside the snap animation; the method
                // returns false.
                mInitialPosition = getScrollX();
                stopScroller();
                mIsMove = false;
                return isOntouch;
             default:
                 isOntouch =  super.onTouchEvent(ev);
        }
        return isOntouch;
    }
}
