/*
 * Single-method contract for something that can be cancelled. Each implementation decides what
 * cancel stops.
 */
package com.pellezo.card.http.service;

public interface RequestHandler {
	void cancel();
}
