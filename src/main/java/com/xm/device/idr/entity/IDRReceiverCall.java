package com.xm.device.idr.entity;

/**
 * Posted on EventBus when a doorbell calls (someone pressed its button): the device list stops
 * preloading that doorbell's video, the call screen takes the device.
 */
public class IDRReceiverCall {
    private final String mSN;

    public IDRReceiverCall(String sn) {
        mSN = sn;
    }

    public String getSN() {
        return mSN;
    }
}
