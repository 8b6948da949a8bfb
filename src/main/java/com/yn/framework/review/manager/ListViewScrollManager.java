/*
 * Estimates how far an AbsListView has scrolled, and how fast, by caching the last seen height and
 * top of each row in a SparseArray keyed by adapter position. A scroll listener calls scroll()
 * with the first visible position. That call records the row, adds up the cached heights of all
 * earlier rows, and compares the result with the previous reading to get pixels per millisecond.
 * onScrollStateChanged resets the timing when scrolling goes idle, and getSpeed returns the last
 * computed value.
 */
package com.yn.framework.review.manager;

import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

import java.util.Date;

/**
 * View类型：ListView
 * 记录每个item的height和top，用于计算ListView已经滚动的y坐标以及滚动速度
 */
public class ListViewScrollManager{
	/**
	 * Keyed by adapter position; a row that was never the first visible one has no entry and adds
	 * nothing to the offset.
	 */
	private SparseArray mRecordSp = new SparseArray( 0 );
	private int mCurrentFirstVisibleItem = 0;

	/**
	 * 单位pixel/ms
	 */
	private float mSpeed = -1;
	/**
	 * 记录上一次计算滚动速度的时间
	 */
	private long mLastCalcTime = -1;
	/**
	 * 记录上一次计算的scroller
	 */
	private int mScroller;

	private class Item{
		/**
		 * 存放该item的height值
		 */
		private int height = 0;
		/**
		 * 存放该item滑动到顶部剩余的高度
		 */
		private int top = 0;
	}

	/**
	 * 返回当前ListView已经滚动的y坐标
	 * 
	 * @return int, 若返回为0则表示滚动到顶部以及还没开始滚动
	 */
	public int scroll( int firstVisibleItem, AbsListView lv ){
		mCurrentFirstVisibleItem = firstVisibleItem;
		View firstView = lv.getChildAt( 0 );
		int scroller = 0;
		if( firstView != null ){
			Item itemRecord = (Item) mRecordSp.get( firstVisibleItem );
			if( itemRecord == null ){
				itemRecord = new Item();
			}

			itemRecord.height = firstView.getHeight();
			itemRecord.top = firstView.getTop();
			// append stores or replaces the entry for this key, and is cheapest when keys arrive
			// in increasing order, as they do while scrolling down.
			mRecordSp.append( firstVisibleItem, itemRecord );
			scroller = getScrollY();

			// The first reading after a reset only sets the baseline, so the speed stays -1 until
			// a second reading arrives.
			if( mLastCalcTime == -1 ){ // first
				mLastCalcTime = System.currentTimeMillis();
				mScroller = scroller;
			}else{
				long currentTime = new Date().getTime();
				// Equal timestamps are skipped so the division below never divides by zero.
				// Example: an offset moving from 300 to 420 in 40 ms gives 120 / 40 = 3.0 pixels
				// per ms.
				if( currentTime != mLastCalcTime ){
					mSpeed = Math.abs( ( scroller - mScroller ) * 1.0f ) / ( currentTime - mLastCalcTime );
					
					mLastCalcTime = currentTime;
					mScroller = scroller;
				}
			}
		}
		return scroller;
	}

	/**
	 * ListView滚动状态变化
	 * 
	 * @see AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)
	 */
	public void onScrollStateChanged( int scrollState ){
		if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){ // 滚动停止
			mSpeed = -1;
			mLastCalcTime = -1; // 滚动停止之后，要重置时间，避免重新回到本来地方之后速度过快
		}
	}

	/**
	 * 获取当前滚动速度
	 * 
	 * @return float, 单位为pixel/ms, -1.0表示未在滚动
	 */
	public float getSpeed(){
		return mSpeed;
	}

	/**
	 * 计算item滚动的y坐标
	 */
	private int getScrollY(){
		int height = 0;
		for( int i = 0; i < mCurrentFirstVisibleItem; i++ ){
			Item itemRecord = (ListViewScrollManager.Item) mRecordSp.get( i );
			if( itemRecord != null ){
				height += itemRecord.height;
			}
		}
		Item itemRecord = (ListViewScrollManager.Item) mRecordSp.get( mCurrentFirstVisibleItem );
		if( itemRecord == null ){
			itemRecord = new Item();
		}
		// Example: rows 0 and 1 cached at 100 px each, with row 2 first visible and a top of -30,
		// give 200 - (-30) = 230.
		return height - itemRecord.top;
	}

}
