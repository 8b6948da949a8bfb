package com.pellezo.card.util;

/**
 * The platform timer, in which cancel() called from onTick() stops the countdown for good, as
 * the screens that stop early from onTick() rely on.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
