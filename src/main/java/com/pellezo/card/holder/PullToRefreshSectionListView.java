/*
 * A ListView with two headers: a pull-to-refresh header hidden by negative top padding, and (when
 * getType() is 0) an operation header placed above it that fades and shifts as the list scrolls.
 * Touch events drive the refresh state machine DONE → PULL_To_REFRESH → RELEASE_To_REFRESH →
 * REFRESHING; the listener is called on release, and the owner must call onRefreshComplete to
 * return to DONE. Scroll callbacks are forwarded to any external listener and the image loader
 * observer, then turned into a 0–1 header progress that is snapped to fully shown or fully hidden
 * when scrolling stops. Pull handling only runs once a non-null refresh listener is set.
 */
package com.pellezo.card.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.util.data.UserChangePreferences;
import com.yn.framework.animation.Animation;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.ImageLoaderScrollerObservation;
import com.yn.framework.review.manager.ListViewScrollManager;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.lang.reflect.Field;

public class PullToRefreshSectionListView extends ListView implements AbsListView.OnScrollListener,
		ImageLoaderScrollerObservation.OnListViewProxy, ImageLoaderOperationListener {
	// 实际的padding的距离与界面上偏移距离的比例
	private static final int RATIO = 3;
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	/**
	 * Scroll offset divided by mScrollerHeight: 0 with the operation header fully in place, 1 when
	 * it is scrolled away; a pull is only recorded while it is exactly 0.
	 */
	private float mHeadProgress = 0;
	public static final long MAIN_REFRESH_TIME = 2000;
	private ValueAnimator mTextUpdateTextViewAnimator;
	private ObjectAnimator mObjectAnimator;
	private int state;
	/**
	 * Set on entering RELEASE_To_REFRESH and cleared by changeHeaderViewByState when the state
	 * falls back to PULL_To_REFRESH.
	 */
	private boolean isBack;
	private OnRefreshListener refreshListener;
	private boolean isRefreshable;
	private OnHeadProgressListener mOnHeadProgressListener;
	private View mHeadMoreOperationView;

	private LinearLayout headView;
	private TextView mTipsTextView;
	private ImageView appIcon;
	/**
	 * Y of the touch that started the pull; each move measures its distance from here, and only
	 * while isRecored is true.
	 */
	private int startY;
	private boolean isRecored;
	/**
	 * Measured header height; a top padding of minus this value hides the header completely.
	 */
	private int headContentHeight;
	private Context mContext;

	protected TextView mHeadLastUpdateTextView;
	private ListViewScrollManager mListViewScrollManager;
	private float mScrollerHeight = SystemUtil.dipTOpx(96);
	/**
	 * External listener; this view stays registered as the real scroll listener and forwards every
	 * callback to it.
	 */
	private OnScrollListener mOnScrollListener;
	private ImageLoaderScrollerObservation mImageLoaderScrollerObservation;
	/**
	 * True while a snap started by scrollerRightPosition is running, so onAnimationHeadView can
	 * stop it at the end position.
	 */
	private boolean mIsMoveRightPosition = false;
	private BaseAdapter mBaseAdapter;
	private boolean mIsHandInScreen = false;
	/**
	 * True when a fling that followed a touch drag was fast enough to be left running; it is
	 * halted later once its speed drops to 0.1 or below.
	 */
	private boolean mIsMoveFreedom = false;
	private boolean mIsTouchMove = false;

	public PullToRefreshSectionListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setHeadMoreOperation(OnHeadProgressListener l) {
		mOnHeadProgressListener = l;
	}

	private void init(Context context) {
		this.mContext = context;
		mListViewScrollManager = new ListViewScrollManager();
		mImageLoaderScrollerObservation = new ImageLoaderScrollerObservation(this);
		setCacheColorHint(context.getResources().getColor(R.color.alphe));
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);

		appIcon = (ImageView) headView.findViewById(R.id.head_IV);
		mTipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// 更新时间
		mHeadLastUpdateTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so it is measured by hand to learn its height
		// before the padding hides it.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		headView.invalidate();
		// The operation header is added before the refresh header, so it sits at the very top of
		// the list.
		if (getType() == 0) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.view_main_header, null);
			mHeadMoreOperationView = view.findViewById(R.id.detailView);
			addHeaderView(view, null, false);
			super.setOnScrollListener(this);
		}

		addHeaderView(headView, null, false);
		state = DONE;
		isRefreshable = false;
	}

	/**
	 * Subclasses returning another value get no operation header and a plain "refreshing" text
	 * instead of the percentage animation.
	 */
	protected int getType() {
		return 0;
	}

	private ObjectAnimator createRotateAnimation(View v, float startRote) {
		// Spins from 10 to 359 degrees every second and repeats until it is cancelled in the DONE
		// state.
		ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(v, "rotation", 10, 359).setDuration(1000);
		rotateAnimation.start();
		rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
		return rotateAnimation;
	}

	public View getHeadOperationView() {
		return mHeadMoreOperationView;
	}

	@Override
	public void onScroll(AbsListView list, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(list, firstVisiableItem, visibleItemCount, totalItemCount);
		}
		// The scroll manager turns the first visible item and the list into a pixel offset used as
		// the header progress input.
		final int y = mListViewScrollManager.scroll(firstVisiableItem, list);
		onAnimationHeadView(y);
	}

	public void onAnimationHeadView(int y) {
		if (mHeadMoreOperationView == null) {
			return;
		}

		// Example: with a 96dp height and y of 48dp, progress is 0.5, alpha is 0.5, and the view
		// is laid out 0.3 × 0.5 × 96 = 14.4dp lower.
		float height = (int) mScrollerHeight;
		int width = mHeadMoreOperationView.getWidth();
		mHeadProgress = y * 1.0f / height;
		// Ends a snap once it reaches progress 1 to 1.03, but only after the finger has left the
		// screen.
		if (mIsMoveRightPosition && mHeadProgress >= 1 && mHeadProgress <= 1.03 && (!mIsHandInScreen)) {
			stopScroller();
		}
		if (mIsMoveFreedom && (!mIsHandInScreen) && mHeadProgress > 0 && mHeadProgress < 1) {
			if (mListViewScrollManager.getSpeed() <= 0.1) {
				mIsMoveFreedom = false;
				stopScroller();
			}
		}
		float alpha = 1 - mHeadProgress;
		mHeadMoreOperationView.setAlpha(1.0f * alpha);
		float offset = 0.3f * mHeadProgress * height;
		mHeadMoreOperationView.layout(0, (int) (offset), width, (int) (height + offset));
		if (mOnHeadProgressListener != null) {
			mOnHeadProgressListener.headProgress(mHeadProgress);
		}
	}

	/**
	 * Returns false after halting a fling that is already slow (speed 0.2 or less) with the header
	 * part-way, and true when the fling may keep moving.
	 */
	private boolean speedStopScroll() {
		boolean result = true;
		if (mListViewScrollManager.getSpeed() <= 0.2 && mHeadProgress > 0 && mHeadProgress < 1) {
			stopScroller();
			result = false;
		}
		return result;
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(list, scrollState);
		}
		mImageLoaderScrollerObservation.changeState(scrollState);
		mListViewScrollManager.onScrollStateChanged(scrollState);
		// Idle triggers the snap; a fling that directly follows a touch drag is judged once for
		// its speed; a touch drag only records that it happened.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			scroller();

		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING && mIsTouchMove) {
			mIsTouchMove = false;
			mIsMoveFreedom = speedStopScroll();
		} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			mIsTouchMove = true;
		}
	}

	private void scroller() {
		// Posting with no delay runs the snap after this scroll-state callback returns instead of
		// inside it.
		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollerRightPosition();
			}
		}, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 执行父类的操作之前做的
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down only starts a pull when the operation header is fully in place and the
				// first item is visible.
				if (mHeadProgress == 0 && getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					DebugLog.logv("Record down postion when pull down");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On lift: too short a pull returns to DONE, a pull past the threshold starts
				// REFRESHING and calls the listener; refreshing or loading states are left
				// untouched.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) { // 操作已结束，不做任何处理

					}
					if (state == PULL_To_REFRESH) { // 操作不够，恢复到原位，提示下拉更新

						state = DONE;
						changeHeaderViewByState();
						DebugLog.logv("Pull to refresh to done state");

					}
					if (state == RELEASE_To_REFRESH) { // 执行更新操作
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
						DebugLog.logv("From release to done state");
					}
				}
				isRecored = false;
				isBack = false;

				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A move can start the pull when the down did not, e.g. when the list only reached
				// the top during the gesture.
				if (!isRecored && mHeadProgress == 0 && getFirstVisiblePosition() == 0) {
					if (mHeadLastUpdateTextView != null && mTextUpdateTextViewAnimator != null) {
						mTextUpdateTextViewAnimator.cancel();
					}
					DebugLog.logv("Record postion when move");
					isRecored = true;
					startY = tempY;
				}
				String time = UserChangePreferences.getUpdateRefresh();

				if (!StringUtil.isEmpty(time)) {
					time = ContextManager.getString(R.string.last_update, UserChangePreferences.getUpdateRefresh());
				} else {
					time = "首次刷新";
				}
				mHeadLastUpdateTextView.setText(time);

				// The RELEASE check runs before the PULL check, so one move can drop back to PULL
				// and have that state re-tested in the same event.
				if (state != REFRESHING && isRecored && state != LOADING) {
					// 保证PULL_To_REFRESH状态向下拉的的时候用户看到的移动距离和实际距离是一致的，
					// 在用户拉到头的时候提示松开刷新
					if (state == RELEASE_To_REFRESH) {
						setSelection(0);
						// Integer division: with a 60px header, drags of 1 to 179px fall back to
						// PULL; a drag of 0 or upward goes to DONE.
						if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) { // 往回推，但仍在下拉
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
							DebugLog.logv("From release update to pull down refresh");
						} else if (tempY - startY <= 0) { // 一下子推到顶
							state = DONE;
							changeHeaderViewByState();
							DebugLog.logv("From release update to done state");
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						if (((tempY - startY) / RATIO >= headContentHeight)) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							DebugLog.logv("From done or pull refresh to release refresh");
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) { // 一下子推到顶
							state = DONE;
							changeHeaderViewByState();
							DebugLog.logv("From done or pull refresh to done state");
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					// 更新头部的paddingTop
					if (state == PULL_To_REFRESH) {
						// Example: a 60px header and a 90px drag give top = 30 − 60 = −30 and
						// rotation (60 − 30) / 60 × 360 = 180 degrees.
						int top = ((int) ((tempY - startY) / RATIO)) + (-1 * headContentHeight);
						SystemUtil.printlnInfoFormat("PULL_TO_REFRESH = %s", top);
						float rotation = (headContentHeight + top) / (headContentHeight * 1.0f) * 360;
						appIcon.setRotation(rotation);
						headView.setPadding(0, top, 0, 0);
					}
					// 更新头部的paddingTop
					if (state == RELEASE_To_REFRESH) {
						appIcon.setRotation(0);
						headView.setPadding(0, ((int) ((tempY - startY) / RATIO)) - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// Tracked even when refreshing is disabled; only ACTION_UP clears it, so a cancel,
		// including the one stopScroller sends, leaves it set.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mIsHandInScreen = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mIsHandInScreen = false;
		}
		// The list always gets the event as well, so normal scrolling continues during a pull.
		return super.onTouchEvent(event);
	}

	private void scrollerRightPosition() {
		if (mIsMoveRightPosition) {
			mIsMoveRightPosition = false;
		}
		// Below half-way it scrolls back by progress × height to show the header fully; otherwise
		// it scrolls on by the remainder to hide it. Example with 96dp: 0.3 scrolls −28.8dp, 0.7
		// scrolls +28.8dp.
		if (mHeadProgress > 0 && mHeadProgress < 1) {
			mIsMoveRightPosition = true;
			if (mHeadProgress < 0.5) {
				smoothScrollBy((int) (-mHeadProgress * mScrollerHeight), 300);
			} else if (mHeadProgress < 1) {
				smoothScrollBy((int) ((1 - mHeadProgress) * mScrollerHeight), 300);
			}
		}
	}

	private void stopScroller() {
		// A synthetic cancel at (0,0) goes through this view's own touch handling, which ends the
		// active scroll and also runs the refresh branch for ACTION_CANCEL.
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			mTipsTextView.setVisibility(VISIBLE);
			appIcon.setVisibility(VISIBLE);
			// Outside chat mode the tip text is left as the previous state set it.
			if (SysConstants.isChating) {
				mTipsTextView.setText(mContext.getString(R.string.release_add));
			}
			break;
		case PULL_To_REFRESH:
			mTipsTextView.setVisibility(VISIBLE);
			appIcon.setVisibility(VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				if (SysConstants.isChating) {
					mTipsTextView.setText(mContext.getString(R.string.pull_add));
				} else {
					mTipsTextView.setText(mContext.getString(R.string.pull_refresh));
				}
			} else {
				if (SysConstants.isChating) {
					mTipsTextView.setText(mContext.getString(R.string.pull_add));
				} else {
					mTipsTextView.setText(mContext.getString(R.string.pull_refresh));
				}
			}
			DebugLog.logv("current state，pull to refresh");
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			appIcon.setVisibility(View.VISIBLE);
			mObjectAnimator = createRotateAnimation(appIcon, 0);
			if (getType() == 0) {
				updateRefreshProgress();
			} else {
				mTipsTextView.setText(mContext.getString(R.string.refreshing));
			}

			DebugLog.logv("current state,refreshing...");
			break;
		case DONE:
			// Hides the header again and stops both the spinning icon and the percentage text.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
				mObjectAnimator.cancel();
			}
			if (mTextUpdateTextViewAnimator != null) {
				mTextUpdateTextViewAnimator.cancel();
			}
			mTipsTextView.setText("pull to refresh");
			DebugLog.logv("current state，done");
			break;
		default:
			break;
		}
	}

	private void updateRefreshProgress() {
		mTextUpdateTextViewAnimator = Animation.valueAnimator(0, 100, 1500, new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Negative animated values are skipped; others are formatted by
				// StringUtil.getRetainDecimal with 2 and shown with a % suffix.
				if (value < 0) {

				} else {
					String s = StringUtil.getRetainDecimal(value, 2);
					s += "%";
					mTipsTextView.setText(s);
				}
			}
		});
	}

	/**
	 * 设置下拉刷新的回调，传入null则关闭下拉刷新
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// A null listener turns off all pull handling in onTouchEvent.
		isRefreshable = refreshListener != null;

	}

	/**
	 * ListView调用notifyDataChangeSet
	 */
	@Override
	public void notifyChangeSet() {
		// Called by the image loader observer to redraw rows; does nothing until setAdapter has
		// stored an adapter.
		if (mBaseAdapter != null) {
			mBaseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getStatue() {
		return mImageLoaderScrollerObservation.getState();
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshSectionListView lis);
	}

	/**
	 * Interface definition for a callback to be invoked when list headview more
	 * operation show progress,headProgress 0-1
	 */
	public interface OnHeadProgressListener {
		void headProgress(float headProgress);
	}

	/**
	 * 结束刷新
	 */
	public void onRefreshComplete() {
		// Must be called by the owner when its refresh ends; it also saves the time that later
		// moves show as the last update.
		state = DONE;
		changeHeaderViewByState();
		UserChangePreferences.saveUpdateRefresh();

	}

	/**
	 * 刷新的情况
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	// 测量头部视图的尺寸
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width uses a size of 0 with the header's own layout width, and height is exact only for
		// a fixed positive height, otherwise unbounded so the header takes its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {
		mBaseAdapter = adapter;
		// Lets a CardHolderAdapter reach this list's notify and state methods through the image
		// loader listener.
		if (mBaseAdapter instanceof CardHolderAdapter) {
			((CardHolderAdapter) mBaseAdapter).setImageLoaderOperationListener(this);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
		// Re-registers this view so the forwarding in onScroll and onScrollStateChanged keeps
		// working.
		super.setOnScrollListener(this);
	}
	
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		super.setFastScrollEnabled(enabled);
		if (enabled) {
			try {
				// Reaches into AbsListView's private fast scroller to swap its section overlay
				// drawable and text paint for transparent ones; if any field is missing, the error
				// is logged and the default overlay stays.
				final Field mFastScroller = AbsListView.class.getDeclaredField("mFastScroller");
				mFastScroller.setAccessible(true);
				Object fastScrollerObject = mFastScroller.get(this);
				final Field mOverlayDrawable = mFastScroller.getType().getDeclaredField("mOverlayDrawable");
				mOverlayDrawable.setAccessible(true);
				final Field paint = mFastScroller.getType().getDeclaredField("mPaint");
				paint.setAccessible(true);
				Paint p = new Paint();
				p.setColor(android.graphics.Color.TRANSPARENT);
				p.setAntiAlias(true);
				p.setTextAlign(Paint.Align.CENTER);
				p.setStyle(Paint.Style.FILL_AND_STROKE);
				Drawable mDrawable = (Drawable) mOverlayDrawable.get(fastScrollerObject);
				
				Drawable d = getResources().getDrawable(R.color.transparent);
				
				mOverlayDrawable.set(fastScrollerObject, d);
				paint.set(fastScrollerObject, p);
			} catch (Exception e) {
				DebugLog.logd(PullToRefreshSectionListView.class.getSimpleName(), "replace icon", e);
			}
		}
	}
}
