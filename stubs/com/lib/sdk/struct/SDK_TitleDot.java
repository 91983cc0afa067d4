package com.lib.sdk.struct;

/** Stand-in for the device SDK's OSD title bitmap: width, height and one byte per pixel (layout: see com.basic.G). */
public class SDK_TitleDot {
    public short st_0_width;
    public short st_1_height;
    public byte[] st_3_pDotBuf;

    public SDK_TitleDot(int width, int height) {
        st_0_width = (short) width;
        st_1_height = (short) height;
        st_3_pDotBuf = new byte[Math.max(0, width * height)];
    }
}
