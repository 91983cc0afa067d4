/*
 * Loads and saves the device's timed wake-up config through asynchronous repository callbacks.
 * getConfig first reads the system function set. Only when the device supports interval wake-up
 * does it read the wake-up config, cache the bean and push each field to the view. Counters and
 * error flags track outstanding requests, so loading is dismissed once and only the first failure
 * is reported. saveConfig refuses unless that load completed without error; it wakes IDR devices
 * first, then copies the Bundle fields into the cached bean and writes it back.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.IntervalWakeUpInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class IntervalManagerPresenter implements IntervalManagerContract.Presenter {
    private Context context;
    private IntervalManagerContract.View view;
    private IntervalManagerRepository repository;
    private boolean getConfigError = false;
    private boolean setConfigError = false;
    /**
     * Number of get requests still outstanding; the callback that brings it to zero is the last
     * one.
     */
    private AtomicInteger countGet;
    /**
     * Number of set requests still outstanding, used the same way for writes.
     */
    private AtomicInteger countSet;
    /**
     * True only once the wake-up config read finishes without error. saveConfig checks it, so a
     * device without interval wake-up support, or a failed load, cannot be saved.
     */
    private boolean getConfigComplete = false;

    public IntervalManagerPresenter(Context context, IntervalManagerContract.View view) {
        this.context = context;
        this.view = view;
        this.repository = new IntervalManagerRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void getConfig(String devSn, int channel) {
        view.showLoading(true, null);
        getConfigError = false;
        getConfigComplete = false;
        // One request is in flight, so the first success brings the count to zero.
        countGet.set(1);
        repository.getSystemFunction(devSn, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    // When the device lacks interval wake-up, only the loading indicator is closed
                    // and the load stays incomplete.
                    if (systemFunctionBean.OtherFunction.SupportIntervalWakeUp) {
                        // The counter and error flag are reset before the second request so its
                        // SimpleGetCallback counts down from one.
                        countGet.set(0);
                        getConfigError = false;
                        view.onShowIntervalFunction();
                        countGet.incrementAndGet();
                        repository.getIntervalWakeUpInfo(devSn, new SimpleGetCallback<IntervalWakeUpInfoBean>() {
                            @Override
                            public void onSuccess(@Nullable IntervalWakeUpInfoBean intervalWakeUpInfoBean) {
                                if (intervalWakeUpInfoBean != null) {
                                    // The bean is cached so realSaveConfig can edit the fields the
                                    // device returned and send the whole object back.
                                    IntervalManagerPresenter.this.intervalWakeUpInfoBean = intervalWakeUpInfoBean;
                                    view.onUpdateIntervalWakeUpEnable(intervalWakeUpInfoBean.isEnable());
                                    view.onUpdateIntervalSetTime(intervalWakeUpInfoBean.getSetTime());
                                    view.onUpdateTimeInterval(intervalWakeUpInfoBean.getTimeInterval());
                                    view.onUpdateWakeUpMode(intervalWakeUpInfoBean.isPushMsg(),
                                            intervalWakeUpInfoBean.isRecordEnable(),
                                            intervalWakeUpInfoBean.isSnapEnable(),
                                            intervalWakeUpInfoBean.isDoorBellEnable());
                                }
                                // The base onSuccess runs even for a null bean, because it
                                // decrements the counter, marks the load complete and dismisses
                                // loading.
                                super.onSuccess(intervalWakeUpInfoBean);
                            }
                        });
                    } else {
                        view.dismissLoading();
                    }
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String defaultMessage) {
                // A failed function read marks the load as failed, which blocks saving until
                // getConfig runs again.
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, defaultMessage);
            }
        });
    }

    private IntervalWakeUpInfoBean intervalWakeUpInfoBean;

    @Override
    public void saveConfig(String devId, int channel, @NonNull Bundle saveBundle) {
        // Saving is allowed only after a full successful load; otherwise the view gets a generic
        // save failure.
        if (!getConfigError && getConfigComplete) {
            view.showLoading(true, FunSDK.TS("Saving"));
            int deviceType = DataCenter.Instance().getDeviceType(devId);
            // IDR device types are woken with idrWakeUp before the write; if that fails, the write
            // is never sent.
            if (Define.isIDR(deviceType)) {
                repository.idrWakeUp(devId, new IDRCallback<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object o) {
                        realSaveConfig(devId, channel, saveBundle);
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String defaultMessage) {
                        view.dismissLoading();
                        view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                    }
                });
            } else {
                realSaveConfig(devId, channel, saveBundle);
            }

        } else {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
        }
    }

    private void realSaveConfig(String devId, int channel, Bundle saveBundle) {
        setConfigError = false;
        // countSet starts at zero and rises for each write sent. With no cached bean nothing is
        // sent, and success is reported straight away.
        countSet.set(0);
        if (intervalWakeUpInfoBean != null) {
            // Bundle getters return false or 0 for absent keys, so any mode missing from the
            // Bundle is saved as disabled and a missing interval as 0.
            intervalWakeUpInfoBean.setEnable(saveBundle.getBoolean("intervalFunctionEnable"));
            intervalWakeUpInfoBean.setDoorBellEnable(saveBundle.getBoolean("intervalDoorBellEnable"));
            intervalWakeUpInfoBean.setPushMsg(saveBundle.getBoolean("intervalPushMsgEnable"));
            intervalWakeUpInfoBean.setRecordEnable(saveBundle.getBoolean("intervalRecordEnable"));
            intervalWakeUpInfoBean.setSnapEnable(saveBundle.getBoolean("intervalSnapEnable"));
            intervalWakeUpInfoBean.setSetTime(saveBundle.getString("intervalSetTime"));
            intervalWakeUpInfoBean.setTimeInterval(saveBundle.getInt("timeInterval"));
            countSet.incrementAndGet();
            repository.setIntervalWakeUpInfo(devId, intervalWakeUpInfoBean, new SimpleSetCallback<>());
        }
        if (countSet.get() == 0) {
            view.dismissLoading();
            view.onSaveSuccess();
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Shared completion for get requests: the success that brings countGet to zero with no earlier
     * error completes the load, and only the first failure reaches the view.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                getConfigComplete = true;
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String defaultMessage) {
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, defaultMessage);
            }
        }
    }

    /**
     * Same pattern for writes: the last success with no error reports the save, which finishes the
     * activity, and only the first failure reaches the view.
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
        public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String defaultMessage) {
            if (!setConfigError) {
                setConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, defaultMessage);
            }
        }
    }
}
