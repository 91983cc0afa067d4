package com.sydevia.xinterface;

/**
 * A shortcut tapped on a row of the device list. type: 0 share, 1 arm/disarm, 2 messages,
 * 3 settings, 4 cloud service, 5 panorama; position: the row's index in the list.
 */
public interface DevFunClickListener {
    void onFunClick(int type, int position);
}
