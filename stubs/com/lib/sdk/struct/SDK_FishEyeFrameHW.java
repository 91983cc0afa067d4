package com.lib.sdk.struct;

/** Stand-in for the device SDK's hardware fish-eye description (layout: see com.basic.G). */
public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
    public int st_0_version;
    public int st_1_mountMode;
}
