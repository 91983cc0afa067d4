package com.sydevia.xinterface;

/**
 * What the device list manager tells the list screen while it reloads the list and the devices'
 * states.
 */
public interface DeviceRefreshListener {
    /** The device list was reloaded: put it in the user's order. */
    void sortDeviceList();

    /** true: the reload is over, the pull-to-refresh headers close. */
    void onResetRefreshLayout(boolean isReset);

    /** A doorbell's state was read again (one of the wake-up states 10000-10004). */
    void idrStateChange(String devSn, int state);
}
