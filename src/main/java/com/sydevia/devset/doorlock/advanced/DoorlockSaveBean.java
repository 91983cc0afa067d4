package com.sydevia.devset.doorlock.advanced;

import androidx.annotation.NonNull;

/**
 * The values of the door lock's advanced settings screen handed to the presenter on save: list
 * positions for quality, record type, capture priority, Wi-Fi wake and external power; seconds for
 * the PIR record length and the push interval.
 */
public class DoorlockSaveBean {

    @NonNull
    public Record record;

    @NonNull
    public Capture capture;

    @NonNull
    public Other other;

    static class Record {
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

    static class Other {
        int wifiWake;
        int pushIntervals;
        int externalPower;
        boolean enableLowBatteryPush;
    }
}
