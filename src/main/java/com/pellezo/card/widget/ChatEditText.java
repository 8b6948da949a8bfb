/*
 * EditText for chat message input; its context-menu override hands every item straight to the
 * platform handling.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天消息输入框
 *
 */
public class ChatEditText extends EditText {

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		return super.onTextContextMenuItem(id);
	}
}
