/*
 * Loads and saves a device's do-not-disturb config for the view through NoDisturbRepository.
 * Loading runs two requests in sequence, the capability query and then the config fetch. countGet
 * tracks how many are pending, so the loading indicator is dismissed once, after the last success;
 * the first failure dismisses it and reports the error instead. The fetched bean is cached, and
 * saveConfig later updates it and writes it back, waking IDR devices first. countSet and
 * setConfigError play the same role for saving, ending in onSaveSuccess.
 */
package com.sydevia.devset.IDR.nodisturb;

import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.BreathLampBean;
import com.lib.sdk.bean.NoDisturbingInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class NoDisturbPresenter implements NoDisturbContract.Presenter {

    private NoDisturbContract.View view;

    private NoDisturbRepository repository;

    /**
     * Counts pending load requests. SimpleGetCallback decrements it and dismisses loading when it
     * reaches 0 without an error.
     */
    private AtomicInteger countGet;

    private AtomicInteger countSet;

    /**
     * Each flag is set by the first failed load or save, so only one error is shown and a later
     * success does not dismiss loading again.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;

    private BreathLampBean breathLampBean;

    /**
     * Holds the last config read from the device. realSaveConfig edits and resends this object, so
     * saving needs a successful load first.
     */
    private NoDisturbingInfoBean noDisturbingInfoBean;

    public NoDisturbPresenter(NoDisturbContract.View view) {
        this.view = view;
        repository = new NoDisturbRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void getConfig(String devId, int channelId) {
        view.showLoading(true, null);
        // Reset for each load so that counts from an earlier load do not carry over; the
        // capability query is then counted.
        countGet.set(0);
        getConfigError = false;
        countGet.incrementAndGet();

        /*
         * 根据查询设备的系统能力，判断设备是否支持开关灯、声音，
         * */
        repository.getSystemFunction(devId, new SimpleGetCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunction) {
                // Count the config fetch before the capability query is counted down.
                countGet.incrementAndGet();
                // Example: the count rises from 1 to 2 just above, and super brings it back to 1,
                // so loading stays. The config success then brings it to 0 and dismisses it.
                // Counting after super would dismiss loading before the config arrives.
                super.onSuccess(systemFunction);
                if (systemFunction != null) {
                    view.onShowBreathLamp(systemFunction.OtherFunction.SupportNotifyLight);
                    view.onShowDevVoice(systemFunction.OtherFunction.Support433Ring);
                }
                // The config is fetched only after the capability query succeeds; a failed query
                // ends the load with an error.
                getNoDisturbingInfo(devId);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String tips) {
                super.onFailed(msg, ex, tips);
            }
        });
    }

    /*
     * 除了系统能力之外的配置
     * */
    private void getNoDisturbingInfo(String devId) {
        repository.getNoDisturbingInfo(devId, new SimpleGetCallback<NoDisturbingInfoBean>() {
            @Override
            public void onSuccess(@Nullable NoDisturbingInfoBean noDisturbingInfoBean) {
                if (noDisturbingInfoBean != null) {
                    NoDisturbPresenter.this.noDisturbingInfoBean = noDisturbingInfoBean;
                    view.onUpdateBreathLamp(noDisturbingInfoBean.isNotifyLightDnd());
                    view.onUpdateCall(noDisturbingInfoBean.isRingDownDnd());
                    view.onUpdateSwitch(noDisturbingInfoBean.isEnableDnd());
                    view.onUpdatePush(noDisturbingInfoBean.isMessageDnd());
                    view.onUpdateDeepSleep(noDisturbingInfoBean.isDeepSleepDnd());
                    view.onUpdateTime(noDisturbingInfoBean.getStartTime(),
                            noDisturbingInfoBean.getEndTime());
                }
                // Called after the view is filled, so loading ends only once the rows show the
                // device values.
                super.onSuccess(noDisturbingInfoBean);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String tips) {
                super.onFailed(msg, ex, tips);
            }
        });
    }

    @Override
    public void saveConfig(final String devId, final boolean isOpen,
                           final boolean isOpenBreathLamp, final boolean isOpenCall,
                           final boolean isOpenPush, final boolean isDeepSleep,
                           @Nullable final String startTime, @Nullable final String endTime) {
        view.showLoading(true, FunSDK.TS("Saving"));
        // IDR设备需要先唤醒再提交配置
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object t) {
                    realSaveConfig(devId, isOpen, isOpenBreathLamp, isOpenCall, isOpenPush, isDeepSleep, startTime, endTime);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String tips) {
                    // A failed wake-up reports its own message, and no save is attempted.
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId, isOpen, isOpenBreathLamp, isOpenCall, isOpenPush, isDeepSleep, startTime, endTime);
        }
    }

    /**
     * Overwrites the cached bean with the view's values, including empty time strings, and sends
     * it as the new config.
     */
    private void realSaveConfig(final String devId, boolean isOpen, boolean isOpenBreathLamp,
                                boolean isOpenCall, boolean isOpenPush, boolean isDeepSleep,
                                @Nullable String startTime, @Nullable String endTime) {
        // One write is counted, so its success brings countSet to 0 and triggers onSaveSuccess.
        countSet.set(0);
        setConfigError = false;
        countSet.incrementAndGet();

        // 提交配置
        if (noDisturbingInfoBean != null) {
            noDisturbingInfoBean.setEnableDnd(isOpen);
            noDisturbingInfoBean.setMessageDnd(isOpenPush);
            noDisturbingInfoBean.setRingDownDnd(isOpenCall);
            noDisturbingInfoBean.setNotifyLightDnd(isOpenBreathLamp);
            noDisturbingInfoBean.setDeepSleepDnd(isDeepSleep);
            noDisturbingInfoBean.setStartTime(startTime);
            noDisturbingInfoBean.setEndTime(endTime);
            repository.setNoDisturbingInfo(devId, noDisturbingInfoBean, new SimpleSetCallback<NoDisturbingInfoBean>() {
                @Override
                public void onSuccess(@Nullable NoDisturbingInfoBean noDisturbingInfoBean) {
                    super.onSuccess(noDisturbingInfoBean);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String tips) {
                    super.onFailed(msg, ex, tips);
                }
            });
        } else {
            // Without a loaded config there is nothing to send, so the save fails at once.
            view.dismissLoading();
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
        }
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    /**
     * Shared load-callback logic. Subclasses override and call super so that counting and error
     * reporting stay in one place.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T t) {
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String tips) {
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, tips);
            }
        }
    }

    /**
     * Save counterpart of SimpleGetCallback: it counts against countSet and ends in onSaveSuccess.
     */
    class SimpleSetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            if (countSet.decrementAndGet() == 0 && !setConfigError) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String tips) {
            if (!setConfigError) {
                setConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, tips);
            }
        }
    }
}
