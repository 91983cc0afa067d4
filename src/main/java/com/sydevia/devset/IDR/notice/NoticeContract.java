package com.sydevia.devset.IDR.notice;

import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * MVP contract of the doorbell's notice screen: the app's alarm push, the WeChat alarm and the
 * device's ring control ("Consumer.DevRingControl").
 */
public class NoticeContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /** Whether the device and account can use WeChat alarms, and whether they are on. */
        void onUpdateWXAlarm(boolean isSupport, boolean wxOn);

        /** Only for devices that support ring control. */
        void onUpdateDevRingCtrl(boolean enable);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int chn);

        /** wxSupport: whether the WeChat alarm is to be written at all. */
        void saveConfig(String devId, boolean alarmOn, boolean wxSupport, boolean wxOn, boolean devRingOn);
    }
}
