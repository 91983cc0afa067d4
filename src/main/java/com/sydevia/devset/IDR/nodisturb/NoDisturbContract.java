/*
 * Pairs the do-not-disturb screen with its presenter: the presenter loads and saves the device
 * config and pushes the results back through the view callbacks.
 */
package com.sydevia.devset.IDR.nodisturb;

import androidx.annotation.Nullable;

import com.sydevia.devset.IDR.IDRBaseContract;

public class NoDisturbContract {
    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onUpdateSwitch(boolean isOn);

        void onUpdateBreathLamp(boolean isOn);

        void onUpdateCall(boolean isOn);

        void onUpdatePush(boolean isOn);

        void onUpdateDeepSleep(boolean isOn);

        /**
         * Times arrive as yyyy-MM-dd HH:mm:ss strings and may be empty when no range is set.
         */
        void onUpdateTime(String startTime, String endTime);

        void onShowBreathLamp(boolean show);

        void onShowDevVoice(boolean show);

        void onSaveSuccess();

    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int channelId);

        /**
         * The activity passes the master switch first, then breath lamp, call, push and deep
         * sleep, then the start and end timestamps. The timestamps are empty when no range is
         * chosen.
         */
        void saveConfig(String devId, boolean isOpen, boolean toBoolean, boolean toBoolean1, boolean toBoolean2, boolean toBoolean3, @Nullable String timeString, @Nullable String timeString1);
    }
}
