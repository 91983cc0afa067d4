package com.mobile.main;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.utils.SPUtil;
import com.sydevia.data.DownloadInfo;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.entity.AlarmInfoMapEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state: the logged-in user and login type, the device list and the device the
 * user works on now (strOptDevID, nOptChannel, mDevType), plus what screens hand to each other.
 */
public class DataCenter {
    private static DataCenter mInstance;

    /** The device (serial number) and channel the user works on now. */
    public String strOptDevID;
    public int nOptChannel = 0;
    public int mDevType;
    /** The device found by the last LAN search or hotspot configuration. */
    public SDK_CONFIG_NET_COMMON_V2 common;
    public List<ScanResult> mWifiList = new ArrayList<>();
    /** Recorded minutes of the day being played back: minute index -> has a recording. */
    public Map<Integer, Boolean> mFileMap = new HashMap<>();
    /** Record downloads queued by the user. */
    public List<DownloadInfo> mDownloadList = new ArrayList<>();
    /** Serial number handed over by a link, to be added or opened once the device list is up. */
    public String mTurnToAddDevSN;
    /** A push opened before the main screen existed, handled once the device list is up. */
    public PushMsgBean mToBeTreatedPushMsg;
    public AlarmInfoBean mAlarmInfoBean;
    public NetWorkWiFiBean mNetWorkWifiBean;
    public ConsumerSensorAlarm sensorAlarmInfo;
    public boolean supportSensorAlarm;

    private final List<SDBDeviceInfo> mDevList = new ArrayList<>();
    private final List<AlarmInfoMapEntity> mAlarmInfoMapEntityList = new ArrayList<>();
    private final Map<String, DeviceInfo> mDeviceInfoMap = new HashMap<>();
    private final Map<String, SystemInfoBean> mSystemInfoBeanMap = new HashMap<>();
    private final Map<String, Integer> mChipOEMIds = new HashMap<>();
    private SDBDeviceInfo mCurrentDevInfo;
    private List<AlarmInfo> mAlarmInfos;
    private int mLoginSType;
    private String mCurrentLoginUser = "";
    private String mCurrentUserPassword = "";
    private String mSnName;
    private String mTryLinkWifiSSID = "";
    private int mPushType = 1;

    public static synchronized DataCenter Instance() {
        if (mInstance == null) {
            mInstance = new DataCenter();
        }
        return mInstance;
    }

    /**
     * Login type: 1 account, 2 LAN, 3 device hotspot, 5-7 third-party sign-in. Until a login
     * sets it, the type remembered from the last login is used.
     */
    public int getLoginSType(Context context) {
        if (mLoginSType == 0 && context != null) {
            return SPUtil.getInstance(context).getSettingParam("last_login_type", 0);
        }
        return mLoginSType;
    }

    public void setLoginSType(int type) {
        mLoginSType = type;
    }

    public String getCurrentLoginUser() {
        return mCurrentLoginUser;
    }

    public void setCurrentLoginUser(String user) {
        mCurrentLoginUser = user == null ? "" : user;
    }

    public String getCurrentUserPassword() {
        return mCurrentUserPassword;
    }

    public void setCurrentUserPassword(String password) {
        mCurrentUserPassword = password == null ? "" : password;
    }

    /**
     * Takes the device list of a login reply: SDBDeviceInfo structures one after the other.
     */
    public void UpdateData(byte[] pData) {
        List<SDBDeviceInfo> list = new ArrayList<>();
        if (pData != null) {
            int size = G.ObjToBytes(new SDBDeviceInfo()).length;
            int count = size > 0 ? pData.length / size : 0;
            SDBDeviceInfo[] infos = new SDBDeviceInfo[count];
            for (int i = 0; i < count; i++) {
                infos[i] = new SDBDeviceInfo();
            }
            if (count > 0) {
                G.BytesToObj(infos, pData);
            }
            for (SDBDeviceInfo info : infos) {
                list.add(info);
            }
        }
        setDevList(list);
    }

    public List<SDBDeviceInfo> GetDevList() {
        return mDevList;
    }

    public void setDevList(List<SDBDeviceInfo> list) {
        if (list != mDevList) {
            mDevList.clear();
            mDevList.addAll(list);
        }
        // One alarm-state entry per device; entries of devices still listed are kept.
        List<AlarmInfoMapEntity> entities = new ArrayList<>();
        for (SDBDeviceInfo info : mDevList) {
            String sn = G.ToString(info.st_0_Devmac);
            AlarmInfoMapEntity entity = null;
            for (AlarmInfoMapEntity old : mAlarmInfoMapEntityList) {
                if (sn.equals(old.getDevId())) {
                    entity = old;
                    break;
                }
            }
            entities.add(entity != null ? entity : new AlarmInfoMapEntity(null, sn));
        }
        mAlarmInfoMapEntityList.clear();
        mAlarmInfoMapEntityList.addAll(entities);
    }

    public void clearDevList() {
        mDevList.clear();
        mAlarmInfoMapEntityList.clear();
        mDeviceInfoMap.clear();
        mSystemInfoBeanMap.clear();
        mCurrentDevInfo = null;
        strOptDevID = null;
    }

    /** The listed device with that serial number, or null. */
    public SDBDeviceInfo GetDBDeviceInfo(String sn) {
        if (sn == null) {
            return null;
        }
        for (SDBDeviceInfo info : mDevList) {
            if (sn.equals(G.ToString(info.st_0_Devmac))) {
                return info;
            }
        }
        return null;
    }

    public SDBDeviceInfo GetDBDeviceInfo2(String sn) {
        return GetDBDeviceInfo(sn);
    }

    /** Device type of a listed device, 0 when it is not listed. */
    public int getDeviceType(String sn) {
        SDBDeviceInfo info = GetDBDeviceInfo(sn);
        return info == null ? 0 : info.st_7_nType;
    }

    public void setCurrentSDBDeviceInfo(SDBDeviceInfo info) {
        mCurrentDevInfo = info;
        if (info != null) {
            strOptDevID = G.ToString(info.st_0_Devmac);
            mDevType = info.st_7_nType;
        }
    }

    public List<AlarmInfoMapEntity> getAlarmInfoMapEntityList() {
        return mAlarmInfoMapEntityList;
    }

    public Map<String, SystemInfoBean> getSystemInfoBeanMap() {
        return mSystemInfoBeanMap;
    }

    private DeviceInfo deviceInfo(String sn) {
        DeviceInfo info = mDeviceInfoMap.get(sn);
        if (info == null) {
            info = new DeviceInfo(sn);
            mDeviceInfoMap.put(sn, info);
        }
        return info;
    }

    /** Records a device's SystemInfo and its net connect type. */
    public void UpdateDeviceInfo(String sn, SystemInfoBean systemInfo, int netConnectType) {
        DeviceInfo info = deviceInfo(sn);
        info.info = systemInfo;
        info.nNetConnnectType = netConnectType;
        if (systemInfo != null) {
            mSystemInfoBeanMap.put(sn, systemInfo);
        }
    }

    public void UpdateDeviceInfo(String sn, int netConnectType) {
        deviceInfo(sn).nNetConnnectType = netConnectType;
    }

    /** What is known of the current device. */
    public DeviceInfo GetDevInfo() {
        return deviceInfo(strOptDevID);
    }

    /** Logs out of the current device. */
    public void curDevLogout(int userId, int seq) {
        FunSDK.DevLogout(userId, strOptDevID, seq);
    }

    /** The chip's OEM id once read, -1 before. */
    public int getChipOEMId(String sn) {
        Integer id = mChipOEMIds.get(sn);
        return id == null ? -1 : id;
    }

    public void setChipOEMId(String sn, int oemId) {
        mChipOEMIds.put(sn, oemId);
    }

    public List<AlarmInfo> getAlarmInfos() {
        return mAlarmInfos;
    }

    public void setAlarmInfos(List<AlarmInfo> alarmInfos) {
        mAlarmInfos = alarmInfos;
    }

    /** Name proposed for the device being added. */
    public String getSnName() {
        return mSnName;
    }

    public void setSnName(String name) {
        mSnName = name;
    }

    /** The device hotspot the user chose to join, "" when none. */
    public String getTryLinkWifiSSID() {
        return mTryLinkWifiSSID;
    }

    public void setTryLinkWifiSSID(String ssid) {
        mTryLinkWifiSSID = ssid == null ? "" : ssid;
    }

    /**
     * The alarm push channels in use: 1 the vendor's push alone, 2 Google push as well.
     */
    public int getPushType() {
        return mPushType;
    }

    public void setPushType(int pushType) {
        mPushType = pushType;
    }
}
