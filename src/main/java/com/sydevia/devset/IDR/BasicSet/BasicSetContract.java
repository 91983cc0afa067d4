package com.sydevia.devset.IDR.BasicSet;

import com.lib.sdk.struct.SDK_TitleDot;
import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * Pairs the doorbell's basic settings view with its presenter. The view is filled per setting as
 * each read completes.
 */
public class BasicSetContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onUpdateName(String name);

        /** The sleep time (System.ManageShutDown) in seconds. */
        void onUpdateSleepTime(int time);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int chn);

        /**
         * All edited values go in one call; the presenter sends the ones that differ from what
         * was read.
         */
        void saveConfig(String devId, int chn, String title, int sleepTime, SDK_TitleDot titleDot);
    }
}
