/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package com.pellezo.card.message.chat;

public interface OnMessagePlayListener {
}
