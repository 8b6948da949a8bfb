/*
 * Shows a three-page intro pager whose pages are LeadPageFragment instances reporting taps back
 * through PageActionListener. The activity moves the pager one page left or right, or, on the
 * begin action, records completion in preferences, returns RESULT_OK and finishes. The "from"
 * extra decides whether the user may leave early: only when it equals "check" is a back button
 * shown and the back key closes the screen.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.interfaces.PageActionListener;

public class TakeLeadActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, PageActionListener {

	/**
	 * Reached through onBeginAction from the last page or a start button; the caller receives
	 * RESULT_OK.
	 */
	public void jumpToNextActivity() {
		// Storing "1" under "take" records that this screen was completed.
		PreferenceWrapper.put("take", "1");
		PreferenceWrapper.commit();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBeginAction(int pos) {
		jumpToNextActivity();
	}

	/**
	 * Read in onCreate and checked by the back button and onKeyDown.
	 */
	private static String from;
	private Intent intent;
	
	private Button mBtnBack;
	GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.takeleadpage);
		intent = getIntent();
		from = intent.getStringExtra("from");
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		mBtnBack = (Button) findViewById(R.id.take_back);
		findViewById(R.id.takelead_title).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.takeleadtop);
		if("check".equals(from)){
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if("check".equals(from)){
						TakeLeadActivity.this.finish();
					}
				}
			});
		}
		else
		{
			mBtnBack.setVisibility(View.GONE);
		}
		
		// Three pages, with the activity itself as every page's action listener.
		mAdapter = new TakeLeadAdapter(getSupportFragmentManager(), 3, this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns true either way; unless "from" is "check" it is swallowed and the
		// screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("check".equals(from)){
				TakeLeadActivity.this.finish();
			}
		}else{
			return super.onKeyDown(keyCode, event);	
		}
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onRightAction(int pos) {
		// Moves one page forward with a smooth scroll.
		mViewPager.setCurrentItem(pos + 1, true);
	}

	@Override
	public void onLeftAction(int pos) {
		// Moves one page back with a smooth scroll.
		mViewPager.setCurrentItem(pos - 1, true);
	}

	static class TakeLeadAdapter extends FragmentPagerAdapter {
		int mCount;
		PageActionListener mListener;

		public TakeLeadAdapter(FragmentManager fm, int count, PageActionListener listener) {
			super(fm);
			mCount = count;
			mListener = listener;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Fragment getItem(int pos) {
			// Builds a new page each time the pager needs one, handing it the shared listener.
			LeadPageFragment fragment = LeadPageFragment.createPage(pos, mCount, mListener);
			return fragment;
		}
	}

	public static class LeadPageFragment extends Fragment implements View.OnClickListener {
		
		int mPosition;
		int mCount;
		PageActionListener mListener;
		
		/**
		 * Position and count go into arguments, which onCreate reads back; the listener is set
		 * directly on the instance.
		 */
		public static LeadPageFragment createPage(int position, int pageCount, PageActionListener listener) {

			LeadPageFragment fragment = new LeadPageFragment();

			Bundle args = new Bundle();
			args.putInt("POSITION", position);
			args.putInt("PAGECOUNT", pageCount);
			fragment.setArguments(args);
			fragment.setActionListener(listener);

			return fragment;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_arrow_left:
				if (mListener != null) {
					mListener.onLeftAction(mPosition);
				}
				break;
			case R.id.image_arrow_right:
				if (mListener != null) {
					mListener.onRightAction(mPosition);
				}
				break;
			case R.id.btn_start:
				if (mListener != null) {
					mListener.onBeginAction(mPosition);
				}
				break;
			// On page 0 or 1 of three a tap advances; on the last page (2) it begins instead.
			case R.id.image:
				if (mListener != null) {
					if (mPosition < mCount - 1) {
						mListener.onRightAction(mPosition);
					} else {
						mListener.onBeginAction(mPosition);
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle args = getArguments();
			mPosition = args.getInt("POSITION");
			mCount = args.getInt("PAGECOUNT");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.leadpage_item, container,false);

			ImageView mainImage = (ImageView) view.findViewById(R.id.image);

			ImageView leftArrow = (ImageView) view.findViewById(R.id.image_arrow_left);
			ImageView rightArrow = (ImageView) view.findViewById(R.id.image_arrow_right);

			// The arrows are hidden though still wired, so on-screen taps reach the listener
			// through the main image.
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);

			mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			leftArrow.setOnClickListener(this);
			rightArrow.setOnClickListener(this);
			mainImage.setOnClickListener(this);

			return view;
		}

		@Override
		public void onDestroy() {
			// Drops the activity reference when the fragment is destroyed; clicks after this are
			// ignored by the null checks.
			mListener = null;
			super.onDestroy();
		}

		public void setActionListener(PageActionListener l) {
			mListener = l;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Instance state is deliberately not saved.
	}

	/**
	 * Assigned in onCreate; onRightAction and onLeftAction drive this pager.
	 */
	ViewPager mViewPager;
	TakeLeadAdapter mAdapter;

}
