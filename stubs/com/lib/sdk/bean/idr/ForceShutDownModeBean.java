/* Stand-in for the device SDK's bean ForceShutDownModeBean: config Consumer.ForceShutDownMode. */
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.annotation.JSONField;

public class ForceShutDownModeBean {
    @JSONField(name = "ShutDownMode")
    private int shutDownMode;

    public int getShutDownMode() {
        return shutDownMode;
    }

    public void setShutDownMode(int shutDownMode) {
        this.shutDownMode = shutDownMode;
    }
}
