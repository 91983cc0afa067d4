/* Stand-in for the device SDK's bean MessageStatisticsBean: door-open statistics switch of a lock
 * (command SetMessageStatistics). */
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

public class MessageStatisticsBean {
    @JSONField(name = "DoorLockID")
    private String doorLockId;
    @JSONField(name = "Enable")
    private boolean enable;

    public String getDoorLockId() {
        return doorLockId;
    }

    public void setDoorLockId(String doorLockId) {
        this.doorLockId = doorLockId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
