package com.sydevia.devset.IDR.intervalManager;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sydevia.devset.IDR.IDRBaseContract;

public class IntervalManagerContract {

    /**
     * Screen callbacks driven by the presenter after loading or saving.
     */
    public interface View extends IDRBaseContract.BaseView<IntervalManagerContract.Presenter> {
        /**
         * 保存信息成功
         */
        void onSaveSuccess();

        /**
         * 显示定时唤醒功能
         */
        void onShowIntervalFunction();

        /**
         * 更新定时唤醒开关信息
         *
         * @param enable
         */
        void onUpdateIntervalWakeUpEnable(boolean enable);

        /**
         * 更新设置时间
         *
         * @param intervalSetTime
         */
        void onUpdateIntervalSetTime(String intervalSetTime);

        /**
         * 更新间隔时间
         *
         * @param timeInterval
         */
        void onUpdateTimeInterval(int timeInterval);

        /**
         * 更新唤醒模式：推送通知、录像、抓拍、门铃
         *
         * @param pushMsgEnable
         * @param recordEnable
         * @param snapEnable
         * @param doorBellEnable
         */
        void onUpdateWakeUpMode(boolean pushMsgEnable, boolean recordEnable, boolean snapEnable, boolean doorBellEnable);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        /**
         * 获取数据
         *
         * @param devSn
         * @param channel
         */
        void getConfig(String devSn, int channel);

        /**
         * 保存配置数据
         *
         * @param devId
         * @param channel
         * @param saveBundle
         */
        void saveConfig(String devId, int channel, @NonNull Bundle saveBundle);
    }
}
