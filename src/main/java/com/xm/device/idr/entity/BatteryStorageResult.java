package com.xm.device.idr.entity;

/**
 * Posted on EventBus when a doorbell reports its storage card (LowPowerPrompt), and handed to a
 * settings screen at its start: the card's state, -2 not known yet, -1/0 no card, 1 card,
 * 2 card loading.
 */
public class BatteryStorageResult {
    private final int mStorageStatus;

    public BatteryStorageResult(int storageStatus) {
        mStorageStatus = storageStatus;
    }

    public int getStorageStatus() {
        return mStorageStatus;
    }
}
