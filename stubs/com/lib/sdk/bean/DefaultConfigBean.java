/* Stand-in for the device SDK's bean DefaultConfigBean: command OPDefaultConfig, one flag per part
 * of the settings to put back to factory values (1 = restore). */
package com.lib.sdk.bean;

public class DefaultConfigBean {
    public int General;
    public int Encode;
    public int Record;
    public int Alarm;
    public int NetServer;
    public int NetCommon;
    public int CommPtz;
    public int Preview;
    public int Account;
    public int CameraPARAM;

    public void setAllConfig(int value) {
        General = Encode = Record = Alarm = NetServer = NetCommon = CommPtz = Preview = Account = CameraPARAM = value;
    }
}
