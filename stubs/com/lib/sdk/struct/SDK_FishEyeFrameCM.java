package com.lib.sdk.struct;

/** Stand-in for the device SDK's lens distortion-correction description (layout: see com.basic.G). */
public class SDK_FishEyeFrameCM extends SDK_FishEyeFrame {
    public int st_0_version;
    public int st_1_lensType;
}
