package com.sydevia.media.monitor;

import com.ui.media.PlayerAttribute;

/**
 * What a live-view window plays, with the name of its device as shown on the window.
 */
public class MonitorPlayerAttribute extends PlayerAttribute {
    public String devName;
}
