package com.lib.sdk.struct;

/**
 * Stand-in for the device SDK's record map of one channel and day (layout: see com.basic.G):
 * 720 bytes, one per two minutes; in each byte the low nibble is the first minute and the high
 * nibble the second, holding the record type + 1 (0 = no record).
 */
public class SDK_SearchByTimeInfo {
    public int st_0_iChannel;
    public byte[] st_1_cRecordBitMap = new byte[720];
}
