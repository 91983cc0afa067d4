/*
 * Defines the view and presenter pair for the door lock advanced settings screen: the presenter
 * loads or saves a device's config by serial and channel, and the view receives each loaded value
 * through its own onUpdate method, plus a call when saving succeeds.
 */
package com.sydevia.devset.doorlock.advanced;

import androidx.annotation.NonNull;

import com.sydevia.devset.IDR.IDRBaseContract;

public class DoorlockAdvancedContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onSaveSuccess();

        void onUpdateStorage(int nCount);

        void onUpdateRecordQuality(int index);

        void onUpdateRecordLength(int mins);

        void onUpdateRecordType(int index);

        void onUpdateCaptureQuality(int index);

        void onUpdateCapturePriority(int index);

        void onUpdateWifiWake(int index);

        void onUpdateExternalPower(int index);

        void onUpdatePushIntervals(int time);

        void onUpdateBatteryPush(boolean open);

        void onUpdatePIRRecordLength(int mins);

        void onUpdateRecordLocalSave(boolean open);

        void onUpdateCaptureLocalSave(boolean open);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        /**
         * The view's onUpdate methods report the loaded values.
         */
        void getConfig(String sn, int ch);

        /**
         * The bean is marked non-null; the activity always builds a fresh one.
         */
        void saveConfig(String sn, int ch, @NonNull DoorlockSaveBean saveBean);

    }
}
