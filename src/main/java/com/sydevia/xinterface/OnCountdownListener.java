package com.sydevia.xinterface;

/**
 * Callbacks of a CountDownView: onBegin when a countdown starts, onCountdown with the seconds left
 * on each tick, onEnd when it stops. Ticks come from a worker thread.
 */
public interface OnCountdownListener {
    void onBegin();

    void onCountdown(int time);

    void onEnd();
}
