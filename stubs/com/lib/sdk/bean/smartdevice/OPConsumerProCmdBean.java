/* Stand-in for the device SDK's bean OPConsumerProCmdBean: the smart-sensor command OPConsumerProCmd
 * (message 2046). Cmd names the action (GetAllDevList, GetAllModeList, GetModeConfig, ChangeMode,
 * ChangeModeName, ChangeDevName, DeleteDev, GetLinkState, InquiryStatus, SetConsSensorAlarm);
 * Arg1/Arg2 are its arguments. */
package com.lib.sdk.bean.smartdevice;

import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;

public class OPConsumerProCmdBean {
    public static final String JSON_NAME = "OPConsumerProCmd";

    public String Cmd;
    public String Arg1;
    public String Arg2;
    public AlarmInfoBean ConsSensorAlarm;

    public static String getCmdJson(String cmd, String arg1, String arg2) {
        OPConsumerProCmdBean bean = new OPConsumerProCmdBean();
        bean.Cmd = cmd;
        bean.Arg1 = arg1;
        bean.Arg2 = arg2;
        return HandleConfigData.getSendData(JSON_NAME, "0x08", bean);
    }
}
