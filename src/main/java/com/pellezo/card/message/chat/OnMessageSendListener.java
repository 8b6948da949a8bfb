/*
 * Callbacks marking when a chat message send starts and whether it succeeded.
 */
package com.pellezo.card.message.chat;

import com.pellezo.card.entity.ChatMessage;

public interface OnMessageSendListener {
	public void onMessageSendStart(ChatMessage message);

	public void onMessageSendFinish(ChatMessage message, boolean success);
}
