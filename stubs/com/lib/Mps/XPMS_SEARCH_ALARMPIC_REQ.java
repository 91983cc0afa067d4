package com.lib.Mps;

/**
 * Stand-in for the alarm service's picture request (layout: see com.basic.G): device serial,
 * alarm id, and st_3_Res[0] the picture kind (0 = the picture, 1 = its thumbnail).
 */
public class XPMS_SEARCH_ALARMPIC_REQ {
    public byte[] st_0_Uuid = new byte[64];
    public long st_2_ID;
    public byte[] st_3_Res = new byte[32];
}
