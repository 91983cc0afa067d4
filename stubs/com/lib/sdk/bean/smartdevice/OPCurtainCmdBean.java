/* Stand-in for the device SDK's bean OPCurtainCmdBean: OPConsumerProCmd "ChangeCurtainState",
 * Arg1 the curtain, Status its new state. */
package com.lib.sdk.bean.smartdevice;

import com.lib.sdk.bean.HandleConfigData;

public class OPCurtainCmdBean {
    public String Cmd = "ChangeCurtainState";
    public String Arg1;
    public int Status;

    public static String getCmdJson(String devId, int status) {
        OPCurtainCmdBean bean = new OPCurtainCmdBean();
        bean.Arg1 = devId;
        bean.Status = status;
        return HandleConfigData.getSendData(OPConsumerProCmdBean.JSON_NAME, "0x08", bean);
    }
}
