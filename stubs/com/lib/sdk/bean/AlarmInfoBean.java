/* Stand-in for the device SDK's bean AlarmInfoBean: configs Detect.MotionDetect and Alarm.PIR, and
 * a sensor's or lock's alarm settings. Masks are hex strings, time sections "1 00:00:00-24:00:00". */
package com.lib.sdk.bean;

public class AlarmInfoBean {
    public boolean Enable;
    public int Level;
    public float PIRCheckTime;
    public EventHandlerBean EventHandler;
    public PirTimeSections PirTimeSection;

    /** What an alarm sets off; shared by door locks (DoorLockBean.EventHandler). */
    public static class EventHandlerBean {
        public boolean MessageEnable;
        public boolean RecordEnable;
        public int RecordLatch;
        public String RecordMask;
        public boolean SnapEnable;
        public String SnapShotMask;
        public boolean VoiceEnable;
        public boolean PtzEnable;
        /** One row per link: {type, value}, e.g. {"Preset", 3} or {"None", 0}. */
        public Object[][] PtzLink;
        public String[][] TimeSection;
    }

    public static class PirTimeSections {
        public PirTimeSection PirTimeSectionOne;
        public PirTimeSection PirTimeSectionTwo;

        public static class PirTimeSection {
            public boolean Enable;
            public String StartTime;
            public String EndTime;
            public int WeekMask;
        }
    }
}
