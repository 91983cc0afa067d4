package com.sydevia.devset.IDR.HumanDetection;

import com.lib.sdk.bean.AlarmInfoBean;
import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * MVP contract of the human (PIR) detection screen: the alarm switch, the detection duration and
 * the two detection time periods of the "Alarm.PIR" config.
 */
public class HumanDetectionContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /** The alarm switch as the device holds it; the switch becomes usable. */
        void onUpdateEnable(boolean enable);

        /** The detection duration in seconds (PIRCheckTime); the row becomes usable. */
        void onUpdateDuration(float duration);

        /** Only for devices that support time periods (SupportPirTimeSection). */
        void onUpdatePirTimeSection(AlarmInfoBean.PirTimeSections pirTimeSection);

        /** The config was written; msg is the text to tell. */
        void onSaveSuccess(String msg);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int chn);

        /** Sends the config read last, with the periods set before and these values. */
        void saveConfig(String devId, int chn, boolean enable, float duration);

        /** startEndTime "HH:mm-HH:mm" (null or empty keeps the times read); weekMask bit 0 Sunday. */
        void setPirTimeSectionOne(boolean enable, String startEndTime, int weekMask);

        void setPirTimeSectionTwo(boolean enable, String startEndTime, int weekMask);
    }
}
