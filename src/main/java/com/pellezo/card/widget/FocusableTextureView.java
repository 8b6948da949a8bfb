/*
 * TextureView whose constructors each fetch CameraManager.getInstance for the Activity when the
 * context is one; with any other context the field stays null.
 */
package com.pellezo.card.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.pellezo.card.camera.camera2.CameraManager;

public class FocusableTextureView extends TextureView {

	private CameraManager mCameraManager;

	public FocusableTextureView(Context context) {
		super(context);
		initValue(context);
	}

	public FocusableTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initValue(context);
	}

	public FocusableTextureView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initValue(context);
	}

	public FocusableTextureView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initValue(context);
	}

	private void initValue(Context context) {
		// getInstance takes an Activity, so a context wrapping an Activity, such as a
		// ContextThemeWrapper, does not pass this check.
		if (context instanceof Activity) {
			mCameraManager = CameraManager.getInstance((Activity) context);
		}
	}
}
