/* Stand-in for the device SDK's bean LocationBean: config General.Location, its daylight-saving
 * rule ("On"/"Off") and dates. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class LocationBean {
    @JSONField(name = "DSTRule")
    private String dSTRule;
    @JSONField(name = "DSTStart")
    private DSTimeBean dSTStart;
    @JSONField(name = "DSTEnd")
    private DSTimeBean dSTEnd;

    public String getdSTRule() {
        return dSTRule;
    }

    public void setdSTRule(String dSTRule) {
        this.dSTRule = dSTRule;
    }

    public DSTimeBean getdSTStart() {
        return dSTStart;
    }

    public void setdSTStart(DSTimeBean dSTStart) {
        this.dSTStart = dSTStart;
    }

    public DSTimeBean getdSTEnd() {
        return dSTEnd;
    }

    public void setdSTEnd(DSTimeBean dSTEnd) {
        this.dSTEnd = dSTEnd;
    }
}
