/* Stand-in for the device SDK's bean RecordParamBean: config Record; masks are hex strings, time
 * sections "1 00:00:00-24:00:00". */
package com.lib.sdk.bean;

public class RecordParamBean {
    public String RecordMode;
    public int PreRecord;
    public int PacketLength;
    public String[][] Mask;
    public String[][] TimeSection;
}
