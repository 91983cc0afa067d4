/*
 * Loads a device's advanced settings into a settings screen and writes the user's changes back.
 * getConfig reads the capability flags and system info in parallel. When both arrive without
 * error, getMoreConfig issues a second batch of reads, several chosen by capability flags, and
 * each result is stored in a field and pushed to the view. The countGet and countSet counters and
 * the two error flags are shared with the callback classes, which use them to detect the last
 * reply of a batch and to report a failure. saveConfig works only after a complete load, because
 * realSaveConfig edits those stored beans in place and sends back only what changed.
 */
package com.sydevia.devset.IDR.advanced;

import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AVEncSmartH264;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.bean.StorageSnapshot;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.WifiWakeupBean;
import com.lib.sdk.bean.idr.ForceShutDownModeBean;
import com.lib.sdk.bean.idr.NotifyLightBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.FishEyePlatformBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdvancedPresenter implements AdvancedContract.Presenter {

    private Context context;
    private AdvancedContract.View view;
    private AdvancedRepository repository;
    /**
     * Number of reads still outstanding in the current stage; the callback that brings it to zero
     * ends that stage.
     */
    private AtomicInteger countGet;
    /**
     * Number of writes still outstanding in the current save; reaching zero with no failure
     * reports success.
     */
    private AtomicInteger countSet;
    /**
     * Set by any read failure except the tolerated code; it stops the second stage from starting,
     * stops completion and blocks saving.
     */
    private boolean getConfigError;
    /**
     * Set by the first failed write; it silences later failures of that save and makes the next
     * save resend every setting.
     */
    private boolean setConfigError;
    /**
     * True only after every second-stage read succeeded or failed with the tolerated code;
     * saveConfig depends on it.
     */
    private boolean getConfigComplete;

    /**
     * Capability flags that decide which optional reads getMoreConfig issues and whether snapshot
     * quality is read and written.
     */
    private SystemFunctionBean systemFunctionBean;
    private SystemInfoBean systemInfoBean;
    // 是否有SD卡
    private boolean hasSDCard;
    private List<SimplifyEncodeBean> simplifyEncodeBean;
    private List<StorageInfoBean> storageInfoBeans;
    private NetworkPmsBean networkPmsBean;
    // 网络休眠模式
    private ForceShutDownModeBean forceShutDownModeBean;
    // 提示灯
    private NotifyLightBean notifyLightBean;
    // PIR 录像时长
    private AlarmInfoBean PIRalarmInfoBean;
    private NetWorkSetEnableVideo netWorkSetEnableVideo;
    private List<StorageSnapshot> storageSnapshot;
    private EncodeCapabilityBean encodeCapabilityBean;
    @Nullable
    private CameraFishEyeBean cameraFishEyeBean;
    @Nullable
    private AVEncSmartH264 avEncSmartH264;
    @Nullable
    private FishEyePlatformBean fishEyePlatformBean;
    /**
     * This bean and the next two are filled only when their capability flag is set; while null,
     * realSaveConfig skips that setting.
     */
    @Nullable
    private CapturePriorityBean capturePriorityBean;
    @Nullable
    private WifiWakeupBean wifiWakeupBean;
    @Nullable
    private NetWorkPushMsg netWorkPushMsg;
    @Nullable
    private List<RecordParamBean> recordParamBean;

    /**
     * Each presenter owns its repository, and onDestroy releases it.
     */
    public AdvancedPresenter(Context context, AdvancedContract.View view) {
        this.getConfigError = false;
        this.setConfigError = false;
        this.getConfigComplete = false;
        this.context = context;
        this.view = view;
        this.repository = new AdvancedRepository();
        this.countGet = new AtomicInteger();
        this.countSet = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    @Override
    public void getConfig(final String devId, final int chn) {
        view.showLoading(true, null);
        getConfigError = false;
        getConfigComplete = false;
        // Two first-stage reads are outstanding; whichever of them succeeds last with no error
        // starts getMoreConfig.
        countGet.set(2);

        repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean param) {
                systemFunctionBean = param;

                // Example: system info replies first and drops the count from 2 to 1; this reply
                // then drops it to 0 and starts the second stage.
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    getMoreConfig(devId, chn);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                // The error flag keeps the other first-stage reply from starting the second stage,
                // even if that reply succeeds.
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        });

        repository.getSystemInfo(devId, chn, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean param) {
                systemInfoBean = param;
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    getMoreConfig(devId, chn);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        });
    }

    /**
     * Must run only after systemFunctionBean is set, because its OtherFunction flags choose which
     * reads are sent.
     */
    private void getMoreConfig(final String devId, final int chn) {
        // Restarts the count for the second stage. Each request below increments countGet before
        // it is issued, and every SimpleGetCallback success or tolerated failure decrements it.
        // The callback that reaches zero with no error marks the load complete.
        countGet.set(0);
        // Clears the error flag so that this stage's failures alone decide whether the load
        // completes.
        getConfigError = false;
        // With no optional flag set, six reads are counted (encode, capability, storage, push
        // interval, local video, snapshot); with every flag set there are twelve.
        countGet.incrementAndGet();
        repository.getSimplifyEncode(devId, new SimpleGetCallback<List<SimplifyEncodeBean>>() {
            @Override
            public void onSuccess(@Nullable List<SimplifyEncodeBean> param) {
                super.onSuccess(param);
                simplifyEncodeBean = param;
                // The device's quality is one higher than the view's option index; device quality
                // 3 shows as option 2, and realSaveConfig adds the 1 back.
                int quality = simplifyEncodeBean.get(chn).MainFormat.Video.Quality;
                view.onUpdateRecordQuality(quality - 1);
                if (systemFunctionBean.OtherFunction.SupportSetSnapFormat) {
                    quality = simplifyEncodeBean.get(chn).SnapFormat.Video.Quality;
                    view.onUpdateCaptureQuality(quality - 1);
                }
            }
        });

        countGet.incrementAndGet();
        repository.getEncodeCapability(devId, new SimpleGetCallback<EncodeCapabilityBean>() {
            @Override
            public void onSuccess(@Nullable EncodeCapabilityBean param) {
                super.onSuccess(param);
                encodeCapabilityBean = param;
            }
        });

        countGet.incrementAndGet();
        repository.getStorageInfo(devId, new SimpleGetCallback<List<StorageInfoBean>>() {
            @Override
            public void onSuccess(@Nullable List<StorageInfoBean> param) {
                // super.onSuccess is not called here, so the request's count is released once,
                // either by the record read or by the else branch below.
                storageInfoBeans = param;
                int totalSpace = 0;
                StorageInfoBean item = storageInfoBeans.get(chn);
                if (item != null) {
                    // Adds up the sizes of the partitions reported for this channel, stopping at
                    // PartNumber or at the list's end, whichever comes first; each size is parsed
                    // with G.getIntFromHex.
                    for (int i = 0; i < item.PartNumber && i < item.Partition.size(); i++) {
                        totalSpace += G.getIntFromHex(item.Partition.get(i).TotalSpace);
                    }
                }

                // A total of zero counts as no card, so the record mode is not read and the record
                // type on the view is not updated.
                hasSDCard = totalSpace > 0;
                view.onUpdateStorage(totalSpace);

                if (hasSDCard) {
                    // 录像配置的回调代替本次回调完成计数
                    repository.getRecord(devId, new SimpleGetCallback<List<RecordParamBean>>() {
                        @Override
                        public void onSuccess(@Nullable List<RecordParamBean> param) {
                            super.onSuccess(param);
                            recordParamBean = param;
                            // RecordMode maps to a record-type index: ManualRecord gives 0,
                            // ConfigRecord gives 0 or 1 according to its mask, and any other mode
                            // gives 1.
                            boolean isManualRecord = recordParamBean.get(chn).RecordMode.equals("ManualRecord");
                            boolean isConfigRecord = recordParamBean.get(chn).RecordMode.equals("ConfigRecord");
                            if (isConfigRecord) {
                                // ConfigRecord counts as full-time recording only when the first
                                // mask entry parses to 7; for example a mask of 7 gives type 0,
                                // and any other value gives type 1.
                                boolean isFullRecord = G.getIntFromHex(recordParamBean.get(chn).Mask[0][0]) == 7;
                                view.onUpdateRecordType(isFullRecord ? 0 : 1);
                            } else {
                                view.onUpdateRecordType(isManualRecord ? 0 : 1);
                            }

                        }
                    });
                } else {
                    super.onSuccess(param);
                }
            }
        });

        countGet.incrementAndGet();
        repository.getMessagePush(devId, new SimpleGetCallback<NetworkPmsBean>() {
            @Override
            public void onSuccess(@Nullable NetworkPmsBean param) {
                super.onSuccess(param);
                networkPmsBean = param;

                view.onUpdatePushIntervals(networkPmsBean.PushInterval);
            }
        });

        // The optional reads below are counted only when their flag is set, so an unsupported
        // feature adds nothing to countGet.
        if (systemFunctionBean.OtherFunction.SupportCapturePriority) {
            countGet.incrementAndGet();
            repository.getCapturePriority(devId, new SimpleGetCallback<CapturePriorityBean>() {
                @Override
                public void onSuccess(@Nullable CapturePriorityBean param) {
                    super.onSuccess(param);
                    capturePriorityBean = param;

                    view.onUpdateCapturePriority(capturePriorityBean.Type);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportWifiSmartWakeup) {
            countGet.incrementAndGet();
            repository.getWifiWake(devId, new SimpleGetCallback<WifiWakeupBean>() {
                @Override
                public void onSuccess(@Nullable WifiWakeupBean param) {
                    super.onSuccess(param);
                    wifiWakeupBean = param;

                    view.onUpdateWifiWake(wifiWakeupBean.Type);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportPushLowBatteryMsg) {
            countGet.incrementAndGet();
            repository.getLowBatteryPush(devId, new SimpleGetCallback<NetWorkPushMsg>() {
                @Override
                public void onSuccess(@Nullable NetWorkPushMsg param) {
                    super.onSuccess(param);
                    netWorkPushMsg = param;

                    view.onUpdateBatteryPush(netWorkPushMsg.BatteryLow.Enable);
                }
            });
        }
        if (systemFunctionBean.OtherFunction.SupportForceShutDownControl) {
            countGet.incrementAndGet();
            repository.getForceShutDownMode(devId, new SimpleGetCallback<ForceShutDownModeBean>() {
                @Override
                public void onSuccess(@Nullable ForceShutDownModeBean param) {
                    super.onSuccess(param);

                    // A null result still releases the count through super but leaves the stored
                    // bean and the view unchanged.
                    if (param != null) {
                        forceShutDownModeBean = param;
                        view.onUpdateShutDownMode(forceShutDownModeBean.getShutDownMode());
                    }
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportNotifyLight) {
            countGet.incrementAndGet();
            repository.getNotifyLight(devId, new SimpleGetCallback<NotifyLightBean>() {
                @Override
                public void onSuccess(@Nullable NotifyLightBean param) {
                    super.onSuccess(param);
                    if (param != null) {
                        notifyLightBean = param;
                        view.onUpdateNotifyLight(notifyLightBean.isEnable());
                    }
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportPirAlarm) {
            countGet.incrementAndGet();
            // PIR settings are read on channel 0 whatever chn is, and saveAlarmPIR writes back to
            // the same channel 0.
            repository.getAlarmPIR(devId, 0, new SimpleGetCallback<AlarmInfoBean>() {
                @Override
                public void onSuccess(@Nullable AlarmInfoBean param) {
                    super.onSuccess(param);
                    PIRalarmInfoBean = param;
                    view.onUpdatePIRRecordLength(PIRalarmInfoBean.EventHandler.RecordLatch);
                }
            });
        }
        countGet.incrementAndGet();
        repository.getSetEnableVideo(devId, new SimpleGetCallback<NetWorkSetEnableVideo>() {
            @Override
            public void onSuccess(@Nullable NetWorkSetEnableVideo param) {
                super.onSuccess(param);
                netWorkSetEnableVideo = param;
                view.onUpdateRecordLocalSave(netWorkSetEnableVideo.Enable);
            }
        });

        countGet.incrementAndGet();
        repository.getStorageSnapshot(devId, new SimpleGetCallback<List<StorageSnapshot>>() {
            @Override
            public void onSuccess(@Nullable List<StorageSnapshot> param) {
                super.onSuccess(param);
                storageSnapshot = param;
                // Only ManualSnap shows local capture saving as on; any other mode shows it as
                // off.
                view.onUpdateCaptureLocalSave(storageSnapshot.get(chn).SnapMode.equals("ManualSnap"));
            }
        });
    }

    @Override
    public void saveConfig(final String devId, final int chn, @NonNull final SaveBean saveBean) {
        // realSaveConfig dereferences beans filled only by a full load, such as
        // simplifyEncodeBean, netWorkSetEnableVideo, storageSnapshot and networkPmsBean. Saving is
        // therefore refused unless every read succeeded and those beans were filled.
        if (getConfigError || !getConfigComplete || simplifyEncodeBean == null || netWorkSetEnableVideo == null
                || storageSnapshot == null || networkPmsBean == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        // Loading stays visible until SimpleSetCallback reports, or until realSaveConfig finds
        // nothing to send.
        view.showLoading(true, FunSDK.TS("Saving"));

        // IDR-type devices are woken first; the settings are written only if the wake-up succeeds,
        // and otherwise loading is dismissed and a wake failure is shown.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            // 唤醒设备 IDR 使用
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object param) {
                    realSaveConfig(devId, chn, saveBean);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId, chn, saveBean);
        }
    }

    /**
     * Each setting is sent only when the user's value differs from the loaded one, or always when
     * the previous save failed. Nullable beans are skipped when the device did not report that
     * feature. countSet is incremented once per request sent, so success is shown only after all
     * of them succeed.
     */
    private void realSaveConfig(String devId, int chn, SaveBean saveBean) {
        // Reads and then clears the last failure. The beans were already changed in place before
        // those writes, so they no longer show what the device holds, and comparing against them
        // would skip the failed settings.
        boolean resend = setConfigError;
        setConfigError = false;
        // The count starts at zero and rises once for each request actually sent.
        countSet.set(0);
        boolean hasRecord = false;
        // Recording quality and snapshot quality live in the same encode list, so at most one
        // setSimplifyEncode request carries both; view option 2 is stored as device quality 3.
        if (resend || simplifyEncodeBean.get(chn).MainFormat.Video.Quality != saveBean.record.quality + 1) {
            simplifyEncodeBean.get(chn).MainFormat.Video.Quality = saveBean.record.quality + 1;
            hasRecord = true;
        }
        if (systemFunctionBean.OtherFunction.SupportSetSnapFormat) {
            if (resend || simplifyEncodeBean.get(chn).SnapFormat.Video.Quality != saveBean.capture.quality + 1) {
                simplifyEncodeBean.get(chn).SnapFormat.Video.Quality = saveBean.capture.quality + 1;
                hasRecord = true;
            }
        }
        if (hasRecord) {
            countSet.incrementAndGet();
            repository.setSimplifyEncode(devId, simplifyEncodeBean, new SimpleSetCallback<>());
        }

        // PIRalarmInfoBean stays null when the PIR capability is absent, so the record length is
        // then never sent.
        if (PIRalarmInfoBean != null && (resend || PIRalarmInfoBean.EventHandler.RecordLatch != saveBean.record.PIRRecordLength)) {
            PIRalarmInfoBean.EventHandler.RecordLatch = saveBean.record.PIRRecordLength;
            countSet.incrementAndGet();
            repository.saveAlarmPIR(devId, 0, PIRalarmInfoBean, new SimpleSetCallback<>());
        }

        // saveConfig has already checked that this bean is non-null, so unlike the optional beans
        // it needs no null check.
        if (resend || netWorkSetEnableVideo.Enable != saveBean.record.recordLocalSave) {
            netWorkSetEnableVideo.Enable = saveBean.record.recordLocalSave;
            countSet.incrementAndGet();
            repository.setSetEnableVideo(devId, netWorkSetEnableVideo, new SimpleSetCallback<>());
        }

        if (capturePriorityBean != null && (resend || capturePriorityBean.Type != saveBean.capture.priority)) {
            capturePriorityBean.Type = saveBean.capture.priority;
            countSet.incrementAndGet();
            repository.setCapturePriority(devId, capturePriorityBean, new SimpleSetCallback<>());
        }

        // A true captureLoaclSave maps to ManualSnap and false to ClosedSnap; only chn's entry
        // changes, but the whole list is sent.
        if (resend || !storageSnapshot.get(chn).SnapMode.equals(saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap")) {
            storageSnapshot.get(chn).SnapMode = saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap";
            countSet.incrementAndGet();
            repository.setStorageSnapshot(devId, storageSnapshot, new SimpleSetCallback<>());
        }

        if (resend || networkPmsBean.PushInterval != saveBean.other.pushIntervals) {
            networkPmsBean.PushInterval = saveBean.other.pushIntervals;
            countSet.incrementAndGet();
            repository.setMessagePush(devId, networkPmsBean, new SimpleSetCallback<>());
        }

        if (wifiWakeupBean != null && (resend || wifiWakeupBean.Type != saveBean.other.wifiWake)) {
            wifiWakeupBean.Type = saveBean.other.wifiWake;
            countSet.incrementAndGet();
            repository.setWifiWake(devId, wifiWakeupBean, new SimpleSetCallback<>());
        }

        if (netWorkPushMsg != null && (resend || netWorkPushMsg.BatteryLow.Enable != saveBean.other.enableLowBatteryPush)) {
            netWorkPushMsg.BatteryLow.Enable = saveBean.other.enableLowBatteryPush;
            // The choice is also stored locally through Define.putLowBatteryPush before the
            // request is sent, and it stays stored whatever the request returns.
            Define.putLowBatteryPush(context, devId, saveBean.other.enableLowBatteryPush);
            countSet.incrementAndGet();
            repository.setLowBatteryPush(devId, netWorkPushMsg, new SimpleSetCallback<>());
        }

        // Shut-down mode and the notify light have no change check, so once loaded they are
        // written on every save.
        if (forceShutDownModeBean != null) {
            forceShutDownModeBean.setShutDownMode(saveBean.other.shutDownMode);
            countSet.incrementAndGet();
            repository.setForceShutDownMode(devId, forceShutDownModeBean, new SimpleSetCallback<>());
        }

        if (notifyLightBean != null) {
            notifyLightBean.setEnable(saveBean.other.enableNotifyLight);
            countSet.incrementAndGet();
            repository.setNotifyLight(devId, notifyLightBean, new SimpleSetCallback<>());
        }

        // When no request was sent, no callback will ever report, so success is reported here
        // instead.
        if (countSet.get() == 0) {
            // 无修改
            view.dismissLoading();
            view.onSaveSuccess();
        }
    }

    // 统一回调的没有specData的
    class SimpleGetCallback<T> implements IDRCallback<T> {
        /**
         * Each successful read releases one count; the reply that reaches zero while no error is
         * set marks the load complete and dismisses loading.
         */
        @Override
        public void onSuccess(@Nullable T param) {
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                getConfigComplete = true;
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
            // 错误码 -400009 不视为获取失败
            if (msg != null && msg.arg1 == -400009) {
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    getConfigComplete = true;
                    view.dismissLoading();
                }
            } else if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        }
    }

    // 统一回调的没有specData的 Set
    class SimpleSetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T param) {
            // Success is reported only when the last outstanding write succeeds and no earlier
            // write in this save has failed.
            if (countSet.decrementAndGet() == 0 && !setConfigError) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
            // The first failure shows the error and sets setConfigError, which silences later
            // failures of this save and makes the next save resend everything.
            if (!setConfigError) {
                setConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        }
    }
}
