/* Stand-in for the device SDK's bean DevRingControlBean: config Consumer.DevRingControl (doorbell
 * calls on/off). */
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.annotation.JSONField;

public class DevRingControlBean {
    @JSONField(name = "Enable")
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
