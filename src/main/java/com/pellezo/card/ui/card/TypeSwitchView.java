/*
 * Shows a horizontal strip of labels, three fixed ones set in the constructor, that the user drags
 * or taps to pick one, keeping the picked label centred. The view stays invisible until the first
 * layout pass, when initView computes the strip's start margin and the allowed margin range from
 * the view width and places the current selection. Dragging in dispatchTouchEvent moves the inner
 * layout's leftMargin inside that range and blends label colours through setColor; releasing or
 * tapping animates to a whole 1-based index. The end of the animation fixes the colours and
 * reports a changed index to OnSwitchListener.
 */
package com.pellezo.card.ui.card;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.yn.framework.animation.Animation;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左右移动的view
 * */
public class TypeSwitchView extends FrameLayout {

    // 每个Item的宽
    private int WIDTH = 200;

    /**
     * Inner row of labels; its leftMargin is the only position state, and each 1-based selection
     * index maps to one margin value.
     */
    private LinearLayout mLayout;
    // 是否初始化成功
    boolean is = false;
    // textview选中的状态时的字体颜色
    private int mSelectColor = 0xffffffff;
    // textview未选中的状态时的字体颜色
    private int mNormalColor = 0xff666666;
    // 哪个选项被选中
    private int mSelectIndex = 1;

    // 内部Item的个数
    private int mCount;

    // 是否允许滑动切换
    private boolean mIsSwitch = true;
    /**
     * When true, initView and the end of each animation leave the visibility as it is instead of
     * making the view visible.
     */
    protected boolean misShow = false;

    // 用来记录上次点击的X
    private float X = -1;

    // 用来记录上次左边距
    private int leftMargin = 0;

    // 滑动次数
    private int mClickCount = 0;

    public TypeSwitchView(Context context) {
        super(context);
    }

    public TypeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_layout_switch, null);

        mLayout = (LinearLayout) view.findViewById(R.id.layout);

        addView(view);
        // Kept hidden until initView has positioned the strip, so the unplaced row is not drawn.
        setVisibility(INVISIBLE);

        List<String> data = new ArrayList<String>();
        data.add("连续拍摄");
        data.add("单张拍摄");
        data.add("二维码");
        setData(data);

        // The view width is known only after layout; the listener removes itself so initView runs
        // once.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        initView();
                    }
                });
    }

    private OnSwitchListener mOnSwitchListener;

    public void setOnSwitchListener(OnSwitchListener listener) {
        mOnSwitchListener = listener;
    }

    public void setColor(int selectColor, int normalColor) {
        mSelectColor = selectColor;
        mNormalColor = normalColor;
    }

    /**
     * 设置数据
     * */
    public void setData(List<String> data) {

        // mCount feeds the margin range and index arithmetic that initView, the touch code and
        // setColor use.
        mCount = data.size();
        mLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.size(); i++) {

            TextView textView = (TextView) inflater.inflate(R.layout.view_text, null);
            // Every label gets the same fixed width, so item positions are whole multiples of
            // WIDTH.
            LayoutParams params = new LayoutParams(WIDTH, LayoutParams.WRAP_CONTENT);
            textView.setText(data.get(i));
            // Tags are 0-based; the click handler adds 1 to get the selection index.
            textView.setTag(i);
            textView.setTextColor(mNormalColor);

            // 点击滑动到相应的位置
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    startAnimation((Integer) (view.getTag()) + 1);
                }
            });

            mLayout.addView(textView, params);
        }

    }

    /**
     * 初始化view的位置
     * */
    void initView() {
        // A width stored under the key "typeSwitchView" is reused when nonzero; otherwise the
        // measured width is used and stored.
        int width = UserSharePreferences.getInt("typeSwitchView");
        if(width == 0) {
            width = getWidth();
            UserSharePreferences.set("typeSwitchView", "" + width);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        // Example: width 1080 and 3 items give (1080 - 600) / 2 = 240, which centres the middle
        // item; with 2 items the margin is 340 + 100 = 440, which centres the first item.
        params.leftMargin = (width - mCount * WIDTH) / 2;
        // 特殊处理,根据View是奇数还是偶数,把起点向前移动
        if (mCount % 2 == 0) {
            params.leftMargin += WIDTH / 2;
        }

        // The range runs from the margin that centres item 1 down to the one that centres the last
        // item: with 3 items and margin 240, mMaxLeft is 440 and mMixLeft is 40.
        mMaxLeft = params.leftMargin + (mCount - 1) / 2 * WIDTH;
        mMixLeft = params.leftMargin - mCount / 2 * WIDTH;
        mLayout.setLayoutParams(params);
        is = true;
        // Places the strip and colours for the current selection now that the range is known.
        setLocationIndex(mSelectIndex);
        if (!misShow) {
            setVisibility(VISIBLE);
        }
    }

    private int mMixLeft = 0;
    private int mMaxLeft = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //拦截分支touchEvent
        if (mIsSwitch) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                // Records the finger baseline and resets the move count for this gesture.
                initParams(ev);
                mClickCount = 0;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                mClickCount++;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout
                        .getLayoutParams();
                // The margin follows the finger's offset from the baseline; at either end it is
                // clamped and the baseline reset, so reversing direction moves the strip at once.
                params.leftMargin = (int) (ev.getX() - X) + leftMargin;
                if (params.leftMargin <= mMixLeft) {
                    params.leftMargin = mMixLeft;
                    initParams(ev);

                } else if (params.leftMargin >= mMaxLeft) {
                    params.leftMargin = mMaxLeft;
                    initParams(ev);
                }
                mLayout.setLayoutParams(params);
                setColor();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout
                        .getLayoutParams();
                // 计算手指释放之后的位置,重新变化x的值
                int index = (mCount - (params.leftMargin - mMixLeft + WIDTH / 2)
                        / WIDTH);

                // The index rounds to the nearest item: with 3 items, mMixLeft 40 and margin 330,
                // (330 - 40 + 100) / 200 is 1 by integer division, giving index 2.
                startAnimation(index);

                // More than four move events counts as a drag and the up event is consumed so the
                // label under the finger gets no click; otherwise it is passed on and a tapped
                // label also starts its own animation.
                if (mClickCount > 4) {
                    return true;
                } else {
                    mClickCount = 0;
                }

            }

            return super.dispatchTouchEvent(ev);
        } else {
            // With switching off, no touch reaches this view's children.
            return false;
        }

    }

    /**
     * 根据滑动点,判断每个textView的字体颜色
     */
    // 让这两个textview颜色变化,一个从选中到未选中,另一个从未选中到选中
    private void setColor() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout
                .getLayoutParams();
        // nowIndex is 0.5 when item 1 is centred and grows by 1 per WIDTH moved left; with 3 items
        // and mMixLeft 40, margin 400 gives 3 - 460 / 200 = 0.7, so child 0 is blended at factor
        // 0.8 and child 1 at 0.2.
        float nowIndex = mCount - (params.leftMargin - mMixLeft + WIDTH / 2.0f)
                / (WIDTH * 1.0f);
        int left;
        int right;
        if (nowIndex - (int) nowIndex >= 0.5) {
            left = (int) nowIndex;
            right = left + 1;
        } else {
            right = (int) nowIndex;
            left = right - 1;
        }
        nowIndex -= 0.5f;

        nowIndex -= (int) nowIndex;
        animationColor(left, 1 - nowIndex);
        animationColor(right, nowIndex);
    }

    /**
     * 根据渐变系数,对某个textview颜色做渐变
     *
     * @param index
     *            过渡文字的位置
     * @param factor
     *            渐变系数 0.0f~1.0f 数值越大越接近选中色彩 数值越小越接近未选中的色彩
     */
    private void animationColor(int index, float factor) {
        // A factor above 1 is mapped back into range, for example 1.3 becomes 0.6.
        if (factor > 1) {
            factor = (factor - 1) * 2;
        }
        // getChildAt returns null for an index outside the children, so a neighbour index of -1 or
        // mCount is skipped.
        TextView textView = (TextView) mLayout.getChildAt(index);
        if (textView != null) {
            int deltaR = Color.red(mSelectColor);
            int deltaG = Color.green(mSelectColor);
            int deltaB = Color.blue(mSelectColor);
            int smallDeltaR = Color.red(mNormalColor);
            int smallDeltaG = Color.green(mNormalColor);
            int smallDeltaB = Color.blue(mNormalColor);
            // Each channel moves linearly from the normal colour to the selected one; Color.rgb
            // makes the result fully opaque.
            int nowDeltaR = (int) ((deltaR - smallDeltaR) * factor) + smallDeltaR;
            int nowDeltaG = (int) ((deltaG - smallDeltaG) * factor) + smallDeltaG;
            int nowDeltaB = (int) ((deltaB - smallDeltaB) * factor) + smallDeltaB;

            textView.setTextColor(Color.rgb(nowDeltaR, nowDeltaG, nowDeltaB));
        }
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    /**
     * index is 1-based: it sets the margin to (mCount - index) * WIDTH + mMixLeft and colours
     * child index - 1; before initView mMixLeft is still 0.
     */
    public void setLocationIndex(int index) {
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            TextView view = (TextView) mLayout.getChildAt(i);
            view.setTextColor(mNormalColor);
        }
        mSelectIndex = index;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout
                .getLayoutParams();
        params.leftMargin = (mCount - index) * WIDTH + mMixLeft;
        mLayout.setLayoutParams(params);
        ((TextView) mLayout.getChildAt(index - 1)).setTextColor(mSelectColor);
    }

    /**
     * 根据Index开始动画
     * */
    private void startAnimation(final int index) {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout
                .getLayoutParams();
        // Same index-to-margin formula as setLocationIndex, so index 1 maps to mMaxLeft and mCount
        // to mMixLeft.
        int to = (mCount - index) * WIDTH + mMixLeft;
        // Animates the margin from its current value to the target with 100 as the duration,
        // recomputing the blended colours on each frame.
        Animation.valueAnimator(params.leftMargin, to, 100, new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                params.leftMargin = (int) value;
                mLayout.setLayoutParams(params);
                setColor();
            }

        }, new Animation.AnimationObjectListener() {
              @Override
              public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  // At the end all colours are reset so no blended shade remains, then only the
                  // chosen label gets mSelectColor.
                  for (int i = 0; i < mLayout.getChildCount(); i++) {
                      TextView textView = (TextView) mLayout.getChildAt(i);
                      textView.setTextColor(mNormalColor);
                  }
                  TextView textView = (TextView) mLayout.getChildAt(index - 1);
                  textView.setTextColor(mSelectColor);
                  if (!misShow) {
                      setVisibility(View.VISIBLE);
                  }
                  // The listener hears only about an actual change of index, always with an empty
                  // name.
                  if (mSelectIndex != index) {
                    mSelectIndex = index;
                    if (mOnSwitchListener != null) {
                      mOnSwitchListener.onSwitch(index, "");
                    }
                  }
              }
          }
        );

    }

    // 初始化参数
    private void initParams(MotionEvent event) {
        // Baseline for drags: the finger x and the margin at that moment, reused by every later
        // move event.
        X = event.getX();
        leftMargin = ((LinearLayout.LayoutParams) mLayout.getLayoutParams()).leftMargin;
    }

    public interface OnSwitchListener {
        void onSwitch(int index, String name);
    }
}
