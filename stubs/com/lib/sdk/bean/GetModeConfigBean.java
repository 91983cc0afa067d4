/* Stand-in for the device SDK's bean GetModeConfigBean: answer of commands GetModeConfig and
 * ChangeMode: the current mode and its sensors. */
package com.lib.sdk.bean;

import java.util.List;

public class GetModeConfigBean {
    public String CurMode;
    public String DefineName;
    public List<GetAllDevListBean> SensorDevCfgList;
}
