package com.lib.sdk.struct;

/** Stand-in for the device SDK's list of strings: eight 512-byte char buffers (layout: see com.basic.G). */
public class Strings {
    public byte[][] st_str = new byte[8][512];
}
