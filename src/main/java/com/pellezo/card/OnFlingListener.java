package com.pellezo.card;

/**
 * Told when a horizontal fling asks for the next or the previous page (MyViewFlipper).
 */
public interface OnFlingListener {

	void flingToNext();

	void flingToPrevious();
}
