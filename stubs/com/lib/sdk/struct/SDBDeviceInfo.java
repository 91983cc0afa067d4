package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;

/**
 * Stand-in for the device SDK's struct of a device in an account's list (layout: see com.basic.G):
 * serial, name, login, port, type. isOnline and index are the app's bookkeeping.
 */
public class SDBDeviceInfo implements Serializable, Cloneable {
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_1_Devname = new byte[128];
    public byte[] st_4_loginName = new byte[32];
    public byte[] st_5_loginPsw = new byte[80];
    public int st_6_nDMZTcpPort;
    public int st_7_nType;

    public boolean isOnline;
    public int index;
    public Object channel;

    /** The channel details the app keeps with the device (not part of the layout). */
    public void setChannel(Object channel) {
        this.channel = channel;
    }

    public String getSN() {
        return G.ToString(st_0_Devmac);
    }

    @Override
    public SDBDeviceInfo clone() {
        SDBDeviceInfo c = new SDBDeviceInfo();
        G.BytesToObj(c, G.ObjToBytes(this));
        c.isOnline = isOnline;
        c.index = index;
        return c;
    }
}
