package com.xm.device.idr.entity;

/**
 * Posted on EventBus when a screen leaves a doorbell: its serial number and its wake-up state
 * there. The device list shows that state at once and asks the device's state again after
 * getDelayUpdateDevStateTimes() ms, once the doorbell left by the screen has gone to sleep.
 */
public class IDRStateResult {
    /** How long a doorbell takes to fall asleep once a screen has let it go. */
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

    public int getDelayUpdateDevStateTimes() {
        return SLEEP_DELAY_MS;
    }
}
