/* Stand-in for the device SDK's bean SystemFunctionBean: config SystemFunction, what the device
 * can do. */
package com.lib.sdk.bean;

public class SystemFunctionBean {
    public AlarmFunctionBean AlarmFunction;
    public OtherFunctionBean OtherFunction;

    public static class AlarmFunctionBean {
        public boolean ConsumerRemote;
        public boolean SensorAlarmCenter;
    }

    public static class OtherFunctionBean {
        public boolean Support433Ring;
        public boolean SupportAppBindFlag;
        public boolean SupportBallTelescopic;
        public boolean SupportCapturePriority;
        public boolean SupportConsSensorAlarmLink;
        public boolean SupportDetectTrack;
        public boolean SupportDevRingControl;
        public boolean SupportDoorLock;
        public boolean SupportForceShutDownControl;
        public boolean SupportGetMcuVersion;
        public boolean SupportIntervalWakeUp;
        public boolean SupportKeySwitchManager;
        public boolean SupportLowLuxMode;
        public boolean SupportNoDisturbing;
        public boolean SupportNotifyLight;
        public boolean SupportPirAlarm;
        public boolean SupportPirTimeSection;
        public boolean SupportPTZTour;
        public boolean SupportPushLowBatteryMsg;
        public boolean SupportReserveWakeUp;
        public boolean SupportSetPTZPresetAttribute;
        public boolean SupportSetSnapFormat;
        public boolean SupportWifiSmartWakeup;
    }
}
