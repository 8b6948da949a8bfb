/*
 * Text label that counts taps: each click raises state by one and tells the listener. When state
 * reaches 1, a delayed message is posted, and if state is still 1 two seconds later it falls back
 * to 0. A second tap within that time makes state 2, and no reset follows. Setting a listener
 * resets state to 0 and notifies the listener at once.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;

public class MarkAllView extends TextView {

	public static final int MESSAGE_RESET_STATE = 10021;
	private int state;
	private OnStateChangedListener mOnStateChangedListener;

	public MarkAllView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate();
	}

	public MarkAllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate();
	}

	public MarkAllView(Context context) {
		super(context);
		onCreate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void onCreate() {
		// Styling and the click handler are applied only at run time, not in the layout editor
		// preview.
		if(!isInEditMode()){
			setTextColor(JwApplication.getAppContext().getResources().getColor(R.color.text_hulue));
			// setTextSize(int) uses sp units, while the padding is set in raw pixels.
			setTextSize(13);
			setPadding(10, 0, 10, 0);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pre-increment writes the field before setState assigns it again, so both
					// hold the new value.
					MarkAllView.this.setState(++state);
				}
			});
		}
	}
	
	private void setState(int state){
		this.state = state;
		switch (state) {
		case 1:
			// Only the step to 1 schedules a reset; the handler checks state when the message
			// arrives, so a later tap cancels the reset in effect.
			handler.sendEmptyMessageDelayed(MESSAGE_RESET_STATE, 2000);
			break;
		}
		if(mOnStateChangedListener!=null){
			mOnStateChangedListener.onStateChang(this, state);
		}
	}
	
	public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener){
		mOnStateChangedListener = onStateChangedListener;
		setState(0);
	}
	
	public interface OnStateChangedListener{
		void onStateChang(MarkAllView view, int state);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_RESET_STATE:
				if(state==1){
					setState(0);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
