package com.sydevia.devset.doorlock.notice.reservation;

/**
 * Told by the call reservation's sub-pages (CallModeFragment, CallTimeFragment) of what was picked,
 * implemented by their activity.
 */
public interface OnCallReservationListener {

    /** The actions on: doorbell, snapshot, message push, record. */
    void onUpdateModes(boolean doorBell, boolean snap, boolean pushMsg, boolean record);

    /** {year, month (1-12), day, hour, minute}. */
    void onUpdateTimes(int[] times);
}
