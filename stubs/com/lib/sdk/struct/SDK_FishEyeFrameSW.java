package com.lib.sdk.struct;

/**
 * Stand-in for the device SDK's software fish-eye description (layout: see com.basic.G):
 * lens type 1 or 2 = 360 degrees, 3 = 180; centre and radius in pixels of a width x height image.
 */
public class SDK_FishEyeFrameSW extends SDK_FishEyeFrame {
    public int st_0_version;
    public int st_1_lensType;
    public int st_2_centerOffsetX;
    public int st_3_centerOffsetY;
    public int st_4_radius;
    public int st_5_imageWidth;
    public int st_6_imageHeight;
}
