package com.sydevia.devset.IDR.intervalManager;

/**
 * Told by IntervalTimeSetFragment of the wake-up interval picked, implemented by its activity.
 */
public interface OnIntervalTimeSetListener {

    /** The interval in minutes. */
    void onIntervalTime(int timeInterval);
}
