/*
 * Text field that swallows Enter and D-pad centre keys, so they neither insert a line break nor
 * trigger an editor action.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class NoEnterEditText extends EditText {

	public NoEnterEditText(Context context) {
		super(context);
	}

	public NoEnterEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoEnterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 重写回车键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Returning true without calling super consumes both the press and the release of
			// these keys; every other key is handled normally.
			flag = true;
			break;

		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}

		return flag;
	}
}
