package com.lib.sdk.struct;

/** Stand-in for the device SDK's struct of a device found on the network (layout: see com.basic.G). */
public class SDK_CONFIG_NET_COMMON_V2 {
    public byte[] st_00_HostName = new byte[64];
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    public byte[] st_14_sSn = new byte[64];
    public int st_15_DeviceType;

    /** The same device: the same serial number. */
    @Override
    public boolean equals(Object o) {
        return o instanceof SDK_CONFIG_NET_COMMON_V2 && java.util.Arrays.equals(st_14_sSn, ((SDK_CONFIG_NET_COMMON_V2) o).st_14_sSn);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(st_14_sSn);
    }
}
