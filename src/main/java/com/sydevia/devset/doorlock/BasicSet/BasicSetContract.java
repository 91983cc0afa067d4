/*
 * Pairs the basic-settings view with its presenter: the presenter reads and writes the device
 * settings, and the view's onUpdate callbacks receive the values read back.
 */
package com.sydevia.devset.doorlock.BasicSet;

import com.lib.sdk.struct.SDK_TitleDot;
import com.sydevia.devset.IDR.IDRBaseContract;

public class BasicSetContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onUpdateName(String name);

        void onUpdateSleepTime(int time);

        void onSaveSuccess();

        void onUpdateFlip(int mirror, int flip);

    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String sn, int channel);

        void saveConfig(String sn, int channel, String name, int sleepTime,
                        SDK_TitleDot titleDot, int mirror, int flip);

    }

}
