package com.sydevia.componentview;

/**
 * The time pick of a light panel: the panel asks the screen to let the user pick a time starting
 * from hour:minute (updateTime), and the screen hands the picked time back (setTime) for the
 * panel's setTime. isOpenTime tells the switch-on time from the switch-off time.
 */
public interface TimeSettingListener {
    void updateTime(int hour, int minute, boolean isOpenTime);

    void setTime(int hour, int minute, boolean isOpenTime);
}
