/* Stand-in for the device SDK's bean NotifyLightBean: config Consumer.NotifyLight. */
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.annotation.JSONField;

public class NotifyLightBean {
    @JSONField(name = "Enable")
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
