package com.lib.sdk.struct;

/** Stand-in for the device SDK's struct of a video size: two ints, 8 bytes (layout: see com.basic.G). */
public class ATTR_WITH_HEITH {
    public int st_0_width;
    public int st_1_height;
}
