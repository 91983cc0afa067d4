package com.sydevia.componentview;

/**
 * What a settings panel asks of the screen that shows it while it talks to the device.
 */
public interface StateChangeListener {
    void showWaitDialog();

    void dismissDialog();
}
