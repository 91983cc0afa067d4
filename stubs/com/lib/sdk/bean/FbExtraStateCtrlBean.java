/* Stand-in for the device SDK's bean FbExtraStateCtrlBean: config FbExtraStateCtrl: device lamp
 * and voice prompts (1 = on). */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class FbExtraStateCtrlBean {
    @JSONField(name = "ison")
    private int ison;
    @JSONField(name = "PlayVoiceTip")
    private int playVoiceTip;

    public int getIson() {
        return ison;
    }

    public void setIson(int ison) {
        this.ison = ison;
    }

    public int getPlayVoiceTip() {
        return playVoiceTip;
    }

    public void setPlayVoiceTip(int playVoiceTip) {
        this.playVoiceTip = playVoiceTip;
    }
}
