/*
 * Callbacks marking when a chat message download starts and whether it succeeded.
 */
package com.pellezo.card.message.chat;

import com.pellezo.card.entity.ChatMessage;

public interface OnMessageDownloadListener {
	public void onDownloadStart(ChatMessage message);

	public void onDownloadFinish(ChatMessage message, boolean success);
}
