/* Stand-in for the device SDK's bean GoToPositionBean: answer of command GoToPosition: the
 * panorama head's steps and position. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GoToPositionBean {
    @JSONField(name = "HorNow")
    private int horNow;
    @JSONField(name = "HorSteps")
    private int horSteps;
    @JSONField(name = "VerStart")
    private int verStart;

    public int getHorNow() {
        return horNow;
    }

    public void setHorNow(int horNow) {
        this.horNow = horNow;
    }

    public int getHorSteps() {
        return horSteps;
    }

    public void setHorSteps(int horSteps) {
        this.horSteps = horSteps;
    }

    public int getVerStart() {
        return verStart;
    }

    public void setVerStart(int verStart) {
        this.verStart = verStart;
    }
}
