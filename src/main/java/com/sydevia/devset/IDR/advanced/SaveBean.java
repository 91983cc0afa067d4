/*
 * Holds advanced-settings values in three nested groups: recording, capture, and other device
 * options such as Wi-Fi wake, shutdown mode and notify light. The classes have no behavior, and
 * the nested classes and their fields are package-private.
 */
package com.sydevia.devset.IDR.advanced;

import androidx.annotation.NonNull;

public class SaveBean {

    @NonNull
    public Record record;

    @NonNull
    public Capture capture;

    @NonNull
    public Other other;

    // 高级设置
    static class Other {
        int wifiWake;
        int pushIntervals;
        int externalPower;
        int shutDownMode;
        boolean enableNotifyLight;
        boolean enableLowBatteryPush;
    }

    static class Record {
        int length;
        int quality;
        int type;
        boolean recordLocalSave;
        int PIRRecordLength;
    }

    static class Capture {
        int priority;
        boolean captureLoaclSave;
        int quality;
    }
}
