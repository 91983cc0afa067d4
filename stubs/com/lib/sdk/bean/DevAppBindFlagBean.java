/* Stand-in for the device SDK's bean DevAppBindFlagBean: config General.AppBindFlag. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DevAppBindFlagBean {
    @JSONField(name = "BeBinded")
    private boolean beBinded;

    public boolean isBeBinded() {
        return beBinded;
    }

    public void setBeBinded(boolean beBinded) {
        this.beBinded = beBinded;
    }
}
