/* Stand-in for the device SDK's bean DoorLockBean: one lock of the answer to OPDoorLockProCmd
 * "GetAllDevList". LockStatus 1 = alarm pushes on; times "yyyy-MM-dd HH:mm:ss"; Scene: the lock's
 * scene, Mode as SceneFragment's types (0 passage, 1 do not disturb, -1 none) with its valid and invalid time. */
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
    public SceneBean Scene;

    public static class TempPasswdBean {
        public String Passwd;
        public String StartTime;
        public String EndTime;
        public int VaildNum;
    }

    public static class SceneBean {
        public int Mode;
        public String ValidTime;
        public String InvalidTime;
    }
}
