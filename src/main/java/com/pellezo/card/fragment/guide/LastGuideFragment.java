/*
 * Last page of the guide: building its view records in preferences that the guide has been seen,
 * and tapping its enter button opens the main tab screen when the user is logged in, or the login
 * screen otherwise.
 */
package com.pellezo.card.fragment.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.fragment.BaseFragment;
import com.pellezo.card.tool.Tool;
import com.yn.framework.data.UserSharePreferences;

public class LastGuideFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Intent extra key for the login screen; this page sets it to false.
	 */
	public static final String ACTION_FROM_TRANSITIONAL = "from_transitional";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_guide_last, null);
		rootView.findViewById(R.id.fragment_guide_last_enter).setOnClickListener(this);//进入

		// The flag is stored and committed as soon as the view is built, so it is saved even if
		// the user never taps enter.
		PreferenceWrapper.put("lead", "1");
		PreferenceWrapper.commit();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// A second tap that comes too soon is dropped, so the next screen is not started twice.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.fragment_guide_last_enter: {
				Intent intent = new Intent();
				if (UserSharePreferences.isLoad()) {//判断登陆状态 如果已经登陆了直接进入NavigatTabActivity
					intent.setClass(getActivity(), NavigatTabActivity.class);
				} else {//如果没有登陆了进入登陆页面
					intent.setClass(getActivity(), LoginActivity.class);
					// The login screen gets both extras only on the not-logged-in path.
					intent.putExtra(ACTION_FROM_TRANSITIONAL, false);
					intent.putExtra("isClose", true);
				}
				getActivity().startActivity(intent);
			}
			break;
		}
	}
}
