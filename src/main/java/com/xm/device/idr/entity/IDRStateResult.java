package com.xm.device.idr.entity;

/**
 * Posted on EventBus when a screen leaves a doorbell: its serial number and its wake-up state.
 * The device list re-reads the device's state after getDelayUpdateDevStateTimes() ms, the time a
 * doorbell takes to fall asleep once it is left awake.
 */
public class IDRStateResult {
    /** Wake-up states of a device left awake, and of one going to sleep. */
    public static final int STATE_WOKEN = 10003;
    public static final int STATE_PREPARE_SLEEP = 10004;
    private static final int SLEEP_DELAY_MS = 3000;

    private final String mSN;
    private final int mState;

    public IDRStateResult(String sn, int state) {
        mSN = sn;
        mState = state;
    }

    public String getSN() {
        return mSN;
    }

    public int getState() {
        return mState;
    }

    /** 0 unless the device is awake or going to sleep; then the delay until it sleeps. */
    public int getDelayUpdateDevStateTimes() {
        return mState == STATE_WOKEN || mState == STATE_PREPARE_SLEEP ? SLEEP_DELAY_MS : 0;
    }
}
