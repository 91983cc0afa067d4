/* Stand-in for the device SDK's bean OPWallSwitchCmdBean: OPConsumerProCmd "ChangeSwitchState",
 * Arg1 the wall switch, Status the bits of its switches that are on, Mask the bits left as they
 * were (the changed switch's bit is 0). */
package com.lib.sdk.bean.smartdevice;

import com.lib.sdk.bean.HandleConfigData;

public class OPWallSwitchCmdBean {
    public String Cmd = "ChangeSwitchState";
    public String Arg1;
    public int Status;
    public int Mask;

    public static String getCmdJson(String devId, int status, int mask) {
        OPWallSwitchCmdBean bean = new OPWallSwitchCmdBean();
        bean.Arg1 = devId;
        bean.Status = status;
        bean.Mask = mask;
        return HandleConfigData.getSendData(OPConsumerProCmdBean.JSON_NAME, "0x08", bean);
    }
}
