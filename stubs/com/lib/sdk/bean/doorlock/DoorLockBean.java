/* Stand-in for the device SDK's bean DoorLockBean: one lock of the answer to OPDoorLockProCmd
 * "GetAllDevList". LockStatus 1 = alarm pushes on; times "yyyy-MM-dd HH:mm:ss". */
package com.lib.sdk.bean.doorlock;

import com.lib.sdk.bean.AlarmInfoBean;

import java.util.List;

public class DoorLockBean {
    public String DoorLockID;
    public String DoorLockName;
    public int DevType;
    public boolean Enable;
    public int LockStatus;
    public AlarmInfoBean.EventHandlerBean EventHandler;
    public MessageStatisticsBean MessageStatistics;
    public List<TempPasswdBean> TempPasswd;

    public static class TempPasswdBean {
        public String Passwd;
        public String StartTime;
        public String EndTime;
        public int VaildNum;
    }
}
