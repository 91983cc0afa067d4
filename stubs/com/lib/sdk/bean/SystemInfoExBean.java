/* Stand-in for the device SDK's bean SystemInfoExBean: config SystemInfoEx. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SystemInfoExBean {
    @JSONField(name = "McuVersion")
    private String mcuVersion;

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }
}
