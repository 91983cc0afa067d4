/* Stand-in for the device SDK's bean OPConsumerProCmdBean2: OPConsumerProCmd with a status, e.g.
 * "ChangeDevStatus": Arg1 the sensor, Arg2 the mode ("001".."003"), Status 1 = armed in it. */
package com.lib.sdk.bean.smartdevice;

import com.lib.sdk.bean.HandleConfigData;

public class OPConsumerProCmdBean2 {
    public String Cmd;
    public String Arg1;
    public String Arg2;
    public int Status;

    public static String getCmdJson(String cmd, String arg1, String arg2, int status) {
        OPConsumerProCmdBean2 bean = new OPConsumerProCmdBean2();
        bean.Cmd = cmd;
        bean.Arg1 = arg1;
        bean.Arg2 = arg2;
        bean.Status = status;
        return HandleConfigData.getSendData(OPConsumerProCmdBean.JSON_NAME, "0x08", bean);
    }
}
