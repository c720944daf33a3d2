/*
 * Adapts Android's CountDownTimer so that tick and finish handling lives in a CountdownCallback
 * instead of a subclass.
 */
package com.valredex.util;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that hands its ticks and its end to a callback.
 */
public class TickCountDownTimer extends CountDownTimer {

    /**
     * Must not be null: every tick and the finish call it directly, and it cannot be changed after
     * construction.
     */
    private final CountdownCallback callback;

    public TickCountDownTimer(long millisInFuture, long countDownInterval, CountdownCallback callback) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callback.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }
}
