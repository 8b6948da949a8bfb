/*
 * Base fragment whose empty onClick(View) lets subclasses handle taps.
 */
package com.pellezo.card.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {


	public void onClick(View v) {
	}

}
