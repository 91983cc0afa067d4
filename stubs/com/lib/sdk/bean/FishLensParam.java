/* Stand-in for the device SDK's bean FishLensParam: config Camera.FishLensParam. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class FishLensParam {
    @JSONField(name = "PCMac")
    private String pCMac;

    public String getPCMac() {
        return pCMac;
    }

    public void setPCMac(String pCMac) {
        this.pCMac = pCMac;
    }
}
