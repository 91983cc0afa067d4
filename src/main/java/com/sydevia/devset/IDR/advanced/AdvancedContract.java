/*
 * Declares the view–presenter contract for the advanced device settings screen. getConfig asks for
 * one channel's settings, and the View receives them one field at a time through its onUpdate
 * callbacks. saveConfig sends a SaveBean, and the View reports a finished save through
 * onSaveSuccess.
 */
package com.sydevia.devset.IDR.advanced;

import androidx.annotation.NonNull;

import com.sydevia.devset.IDR.IDRBaseContract;

public class AdvancedContract {

    public interface View extends IDRBaseContract.BaseView<AdvancedContract.Presenter> {

        void onSaveSuccess();

        void onUpdateRecordQuality(int quality);

        void onUpdateRecordLength(int second);

        void onUpdateRecordType(int type);

        void onUpdateCaptureQuality(int quality);

        void onUpdateCapturePriority(int priority);

        void onUpdateWifiWake(int wifiWake);

        void onUpdateExternalPower(int externalPower);

        void onUpdatePushIntervals(int pushIntervals);

        void onUpdateBatteryPush(boolean batteryPush);

        void onUpdatePIRRecordLength(int pIRRecordLength);

        void onUpdateRecordLocalSave(boolean recordLocalSave);

        void onUpdateCaptureLocalSave(boolean captureLocalSave);

        void onUpdateShutDownMode(int shutDownMode);

        void onUpdateNotifyLight(boolean notifyLight);

        void onUpdateStorage(int total);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        /**
         * The bean must be non-null; the activity fills in its record, capture and other groups
         * before calling this.
         */
        void saveConfig(String devId, int channel, @NonNull SaveBean bean);

        /**
         * Gives no return value; results reach the View through its onUpdate callbacks.
         */
        void getConfig(String devId, int channel);
    }
}
