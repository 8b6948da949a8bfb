package com.pellezo.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The A-Z index bar beside a list: the letters are spread evenly down the bar, and touching or
 * sliding over one reports it to the OnTouchingLetterChangedListener (once per letter change).
 * It shows A-Z and "#" until setMyLetters gives the letters the list really has.
 */
public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] ALL_LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private List<String> mLetters = new ArrayList<String>(Arrays.asList(ALL_LETTERS));
	private OnTouchingLetterChangedListener mListener;
	/** Index of the letter under the finger, -1 when not touched. */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;

	public LetterListView(Context context) {
		this(context, null);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	/**
	 * The letters to show, in order; the caller redraws (invalidate) afterwards.
	 */
	public void setMyLetters(List<String> letters) {
		mLetters = letters == null ? new ArrayList<String>() : letters;
		mChoose = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mLetters.size();
		if (size == 0) {
			return;
		}
		if (mChoose != -1) {
			canvas.drawColor(0x22000000);
		}
		float cellHeight = (float) getHeight() / size;
		mPaint.setTextSize(Math.min(mTextSize, cellHeight * 0.9f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < size; i++) {
			mPaint.setColor(i == mChoose ? 0xff1aa1e6 : 0xff666666);
			mPaint.setFakeBoldText(i == mChoose);
			float y = cellHeight * i + (cellHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = mLetters.size();
		if (size == 0) {
			return super.onTouchEvent(event);
		}
		int index = (int) (event.getY() / getHeight() * size);
		index = Math.max(0, Math.min(size - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose) {
				mChoose = index;
				invalidate();
				if (mListener != null) {
					mListener.onTouchingLetterChanged(mLetters.get(index));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
