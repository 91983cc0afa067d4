package com.sydevia.media.monitor;

import com.ui.media.PlayerAttribute;

/**
 * 视频广场播放状态: a square stream is chosen by its video id (uuid), not by a device.
 */
public class SquareMonitorPlayerAttribute extends PlayerAttribute {
    public String uuid;
}
