package com.sydevia.xinterface;

/**
 * A recording runs: seconds recorded so far, once a second.
 */
public interface OnRecordTimeListener {
    void onTime(int seconds);
}
