/*
 * QR scanning overlay that inflates a bordered frame into itself. start() moves a line along the
 * frame's height, and stop() cancels that animation. getCutSize() reports the frame's bounds as
 * fractions of this view. A button opens the user's QR code page only after
 * MyContactDetailActivityNew.judgeExist allows it.
 */
package com.pellezo.card.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.ResultPoint;
import com.pellezo.card.R;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.own.MyQRCodeActivity;
import com.yn.framework.animation.Animation;
import com.yn.framework.system.ViewUtil;

public class ViewfinderView extends FrameLayout
{
	private View mLineView;
	private View mMyQrCode;
	private View mView;
	private ValueAnimator mValueAnimator;

	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_qr_border, this);
		mLineView = findViewById(R.id.line);
		mView = findViewById(R.id.ll);
		mMyQrCode = findViewById(R.id.myQrCode);
		mMyQrCode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (MyContactDetailActivityNew.judgeExist(getContext()))
					MyQRCodeActivity.open(getContext());
			}
		});
	}

	/**
	 * Returns {x, y, width, height} of the frame, each divided by this view's matching width or
	 * height; call it after layout, because a zero divisor gives infinity or NaN.
	 */
	public float[] getCutSize()
	{
		ViewUtil.ScreenInfo screenInfo = ViewUtil.getScreenInfo(mView, this);
		return new float[] { getFloat(screenInfo.x, getWidth()), getFloat(screenInfo.y, getHeight()), getFloat(mView.getWidth(), getWidth()),
				getFloat(mView.getHeight(), getHeight()) };
	}

	private float getFloat(int part, int whole)
	{
		// Multiplying by 1.0f forces float division, so 250 over 1000 gives 0.25 and not 0.
		return part * 1.0f / whole;
	}

	public void start()
	{
		// The 100 ms delay lets layout give the frame a height before it is used as the travel
		// distance.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mValueAnimator = Animation.translationY(mLineView, mView.getHeight(), 3000);
			}
		}, 100);
	}

	public void stop()
	{
		// Null until the delayed start task has run.
		if (mValueAnimator != null)
		{
			mValueAnimator.cancel();
		}
	}

	public void addPossibleResultPoint(ResultPoint point)
	{

	}
}
