package com.pellezo.card.fragment.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.R;
import com.pellezo.card.fragment.BaseFragment;

/**
 * Page two of the intro pager (GuideActivity): exchanging cards and messages; a left swipe leaves the guide.
 */
public class SecondGuideFragment extends BaseFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guide_second, container, false);
	}
}
