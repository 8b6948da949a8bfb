/*
 * Restyles the top bar after BaseActivity builds it, setting a light background, a blue right
 * label, a dark title and a gray back arrow.
 */
package com.pellezo.card.activity.home;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;

/**
 * 对BaseActivity的一些方法进行重写
 */
public class BaseFirstActivity extends BaseActivity {

	@Override
	protected void initTopBarView() {
		super.initTopBarView();
		mBarView.setBackgroundColor(0xffeeeeee);
		mBarView.getRightTextView().setTextColor(0xff3366cc);
		mBarView.getTitle().setTextColor(0xff333333);
		mBarView.setLeftImage(R.drawable.icon_left_arrow_gray);
	}

}
