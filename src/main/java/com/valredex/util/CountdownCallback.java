/*
 * Callback that TickCountDownTimer forwards each tick and the final finish to.
 */
package com.valredex.util;

/**
 * Receives the ticks and the end of a {@link TickCountDownTimer}.
 */
public interface CountdownCallback {

    void onTick(long millisUntilFinished);

    void onFinish();
}
