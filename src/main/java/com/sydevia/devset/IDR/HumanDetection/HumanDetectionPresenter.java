/*
 * Presenter for the human-detection screen: loads the device's PIR alarm config through the
 * repository, caches it, and sends each part to the view. The cached AlarmInfoBean is shared
 * state: the time-section setters edit it in place, and realSaveConfig adds the enable flag and
 * duration before sending the whole object back. A save therefore needs a prior successful
 * getConfig, and the section setters must run before saveConfig. Doorbell-type devices are woken
 * through the repository before the save is sent.
 */
package com.sydevia.devset.IDR.HumanDetection;

import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

public class HumanDetectionPresenter implements HumanDetectionContract.Presenter {

    private HumanDetectionContract.View view;

    private HumanDetectionRepository repository;

    /**
     * Device config from the last successful getConfig. It stays null until then, which makes
     * saveConfig fail early.
     */
    private AlarmInfoBean alarmInfoBean;

    public HumanDetectionPresenter(HumanDetectionContract.View view) {
        this.view = view;
        repository = new HumanDetectionRepository();
    }

    @Override
    public void getConfig(String devId, int chn) {
        view.showLoading(true, null);
        repository.getAlarmPIR(devId, chn, new IDRCallback<AlarmInfoBean>() {
            @Override
            public void onSuccess(@Nullable AlarmInfoBean alarmInfoBean) {
                // Cached before updating the view so that later setter and save calls edit this
                // same object.
                HumanDetectionPresenter.this.alarmInfoBean = alarmInfoBean;
                view.dismissLoading();
                view.onUpdateEnable(alarmInfoBean.Enable);
                view.onUpdateDuration(alarmInfoBean.PIRCheckTime);
                // Time sections are sent to the view only when the device's function list reports
                // support. If this query fails, nothing is reported, and the section rows stay as
                // the layout left them.
                repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
                    @Override
                    public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                        if (systemFunctionBean.OtherFunction.SupportPirTimeSection) {
                            view.onUpdatePirTimeSection(alarmInfoBean.PirTimeSection);
                        }
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent msg1, @Nullable String errorInfo) {

                    }
                });
            }

            @Override
            public void onFailed(Message msg, MsgContent msg1, String errorInfo) {
                view.dismissLoading();
                view.onFailed(msg, msg1, errorInfo);
            }
        });
    }

    @Override
    public void saveConfig(final String devId, final int chn, final boolean enable, final float duration) {
        // Without a loaded config there is no object to send, so the view gets a generic failure
        // and no request is made.
        if (alarmInfoBean == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        // 检测是否是门铃
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            // 门铃-唤醒-保存门铃配置
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object obj) {
                    realSaveConfig(devId, chn, enable, duration);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent msg1, @Nullable String errorInfo) {
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId, chn, enable, duration);
        }
    }

    @Override
    public void setPirTimeSectionOne(boolean enable, String startEndTime, int weekMask) {
        // Each null level means the device has no such section, so the call does nothing at all.
        if (alarmInfoBean != null) {
            if (alarmInfoBean.PirTimeSection != null) {
                if (alarmInfoBean.PirTimeSection.PirTimeSectionOne != null) {
                    // An empty time string keeps the stored times, while the enable flag and mask
                    // below are still updated.
                    if (!StringUtils.isStringNULL(startEndTime)) {
                        // For "08:00-18:00", StartTime becomes "08:00" and EndTime becomes
                        // "18:00".
                        String[] str_time = startEndTime.split("-");
                        if (str_time != null) {
                            alarmInfoBean.PirTimeSection.PirTimeSectionOne.StartTime = str_time[0];
                            alarmInfoBean.PirTimeSection.PirTimeSectionOne.EndTime = str_time[1];
                        }
                    }
                    alarmInfoBean.PirTimeSection.PirTimeSectionOne.Enable = enable;
                    alarmInfoBean.PirTimeSection.PirTimeSectionOne.WeekMask = weekMask;
                }
            }
        }
    }

    @Override
    public void setPirTimeSectionTwo(boolean enable, String startEndTime, int weekMask) {
        if (alarmInfoBean != null) {
            if (alarmInfoBean.PirTimeSection != null) {
                if (alarmInfoBean.PirTimeSection.PirTimeSectionTwo != null) {
                    if (!StringUtils.isStringNULL(startEndTime)) {
                        String[] str_time = startEndTime.split("-");
                        if (str_time != null) {
                            alarmInfoBean.PirTimeSection.PirTimeSectionTwo.StartTime = str_time[0];
                            alarmInfoBean.PirTimeSection.PirTimeSectionTwo.EndTime = str_time[1];
                        }
                    }
                    alarmInfoBean.PirTimeSection.PirTimeSectionTwo.Enable = enable;
                    alarmInfoBean.PirTimeSection.PirTimeSectionTwo.WeekMask = weekMask;
                }
            }
        }
    }

    private void realSaveConfig(final String devId, final int chn, final boolean enable, final float duration) {
        // Writes into the cached bean rather than a copy, so section edits made by the setters go
        // out in the same request.
        alarmInfoBean.Enable = enable;
        alarmInfoBean.PIRCheckTime = duration;
        repository.saveAlarmPIR(devId, chn, alarmInfoBean, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object obj) {
                view.dismissLoading();
                view.onSaveSuccess(FunSDK.TS("Save_Success"));
            }

            @Override
            public void onFailed(Message msg, MsgContent msg1, String errorInfo) {
                view.dismissLoading();
                view.onFailed(msg, msg1, errorInfo);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Passes teardown to the repository.
        repository.onDestroy();
    }

}
