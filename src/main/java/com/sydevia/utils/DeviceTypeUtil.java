package com.sydevia.utils;

import com.lib.FunSDK;
import com.lib.sdk.bean.SystemInfoBean;

import java.util.Map;

/**
 * What kind of device a device is, from what it reported about itself.
 */
public class DeviceTypeUtil {
    private DeviceTypeUtil() {
    }

    /**
     * A device that turns (a PTZ head the app drives with DevPTZControl): one that answered its
     * SystemInfo and whose SystemFunction offers PTZ tours or presets.
     */
    public static boolean IsTurnRoundDevice(String devId, SystemInfoBean systemInfo) {
        if (devId == null || systemInfo == null) {
            return false;
        }
        return FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZTour") > 0
                || FunSDK.GetDevAbility(devId, "OtherFunction/SupportSetPTZPresetAt") > 0;
    }

    /** As above, with the SystemInfo kept for the device in systemInfos (DataCenter's). */
    public static boolean IsTurnRoundDevice(String devId, Map<String, SystemInfoBean> systemInfos) {
        return devId != null && systemInfos != null && IsTurnRoundDevice(devId, systemInfos.get(devId));
    }
}
