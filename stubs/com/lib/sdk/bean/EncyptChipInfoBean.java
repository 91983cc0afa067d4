/* Stand-in for the device SDK's bean EncyptChipInfoBean: config EncyptChipInfo, the maker id of
 * the encryption chip. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class EncyptChipInfoBean {
    @JSONField(name = "OEMID")
    private int oEMID;

    public int getoEMID() {
        return oEMID;
    }

    public void setoEMID(int oEMID) {
        this.oEMID = oEMID;
    }
}
