/* Stand-in for the device SDK's bean OPDoorLockProCmd: the door-lock command (message 2046). Cmd
 * names the action (GetAllDevList, GetUsrInfo, ChangeUsrName, SetTmpPasswd, RemoteUnlock,
 * SetConsSensorAlarm, SetScene, ChangeMessagePushAuth, SetMessageStatistics, ChangeDevName, DeleteDev...);
 * Arg1 is mostly the lock id; the part the action needs is filled in. */
package com.lib.sdk.bean.doorlock;

import com.lib.sdk.bean.AlarmInfoBean;

import java.util.List;

public class OPDoorLockProCmd {
    public static final String JSON_NAME = "OPDoorLockProCmd";
    public static final int JSON_ID = 2046;

    public String Cmd;
    public String Arg1;
    public String Arg2;
    public AlarmInfoBean ConsSensorAlarm;
    public List<DoorLockBean.TempPasswdBean> TempPasswd;
    public List<DoorLockAuthManageBean> DoorLockAuthManage;
    public MessagePushAuthBean MessagePushAuth;
    public MessageStatisticsBean MessageStatistics;
    public DoorLockBean.SceneBean Scene;
}
