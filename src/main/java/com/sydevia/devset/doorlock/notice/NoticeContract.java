package com.sydevia.devset.doorlock.notice;

import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * MVP contract of the door lock's notice screen: the app's alarm push, the WeChat alarm and the
 * lock's message statistics ("SetMessageStatistics").
 */
public class NoticeContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /** Whether the device and account can use WeChat alarms, and whether they are on. */
        void onUpdateWXAlarm(boolean isSupport, boolean enable);

        /** The statistics switch as the user left it, read when saving. */
        Boolean isMsgStatisticsEnable();

        void onUpdateMsgStatistics(boolean enable);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int chn);

        /** supportWXAlarm: whether the WeChat alarm is to be written at all. */
        void saveConfig(String devId, boolean alarmEnable, boolean supportWXAlarm, boolean wxAlarmEnable);
    }
}
