package com.sydevia.data.eventbusbean;

/**
 * Posted on the EventBus when a device's door lock is found bound or unbound (DevDyncAlarmActivity),
 * so the settings menu (DevSettingActivity) shows the matching rows.
 */
public class DoorlockUpdate {
    public String devId;
    /** True when no door lock is bound to the device. */
    public boolean noDoorlock;

    public DoorlockUpdate(String devId, boolean noDoorlock) {
        this.devId = devId;
        this.noDoorlock = noDoorlock;
    }
}
