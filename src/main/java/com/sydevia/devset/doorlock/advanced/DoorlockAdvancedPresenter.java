/*
 * Loads a door lock's advanced settings from the device in two phases and writes back the ones the
 * user changed. getConfig reads the system function and system info in parallel; when both
 * succeed, getMoreConfig issues the reads allowed by the device's capability flags and pushes each
 * value to the view. The callbacks share countGet and countSet to count pending requests, and the
 * error and completion flags to report only the first failure. saveConfig runs only after a load
 * that completed without error. realSaveConfig edits the cached beans below in place and sends
 * only the ones that differ from the user's choices.
 */
package com.sydevia.devset.doorlock.advanced;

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
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.FishEyePlatformBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DoorlockAdvancedPresenter implements DoorlockAdvancedContract.Presenter {
    private Context context;
    private DoorlockAdvancedContract.View view;
    private DoorlockAdvancedRepository repository;
    /**
     * Set by the read callbacks and checked by saveConfig, so a save is refused until a full load
     * has finished without error.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;
    private boolean getConfigComplete = false;
    /**
     * True only when the partitions of the storage entry at the channel index add up to more than
     * zero; it decides whether record parameters are fetched.
     */
    private boolean hasSDCard;
    /**
     * Number of reads still pending in the current load phase; the callback that takes it to zero
     * ends the phase.
     */
    private AtomicInteger countGet;
    /**
     * Number of write requests still pending in the current save; reset at the start of each
     * realSaveConfig.
     */
    private AtomicInteger countSet;

    public DoorlockAdvancedPresenter(Context context, DoorlockAdvancedContract.View view) {
        this.context = context;
        this.view = view;
        repository = new DoorlockAdvancedRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    @Override
    public void getConfig(String DevID, int chn) {
        // The loading indicator is dismissed either by the first failure or by the last successful
        // read of the second phase.
        view.showLoading(true, null);
        getConfigError = false;
        getConfigComplete = false;
        // Both first-phase callbacks can arrive in either order, so the count starts at 2 and
        // whichever one brings it to zero starts the second phase.
        countGet.set(2);
        repository.getSystemFunction(DevID, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean result) {
                // The flags in this bean decide which reads getMoreConfig issues and which fields
                // realSaveConfig writes, so it must be stored before the second phase begins.
                systemFunctionBean = result;
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    getMoreConfig(DevID, chn);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                // Setting the flag stops the other request's success callback from starting the
                // second phase.
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        });
        repository.getSystemInfo(DevID, chn, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean result) {
                systemInfoBean = result;
                if (countGet.decrementAndGet() == 0 && !getConfigError) {
                    getMoreConfig(DevID, chn);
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

    private void getMoreConfig(String DevID, int chn) {
        // The count is cleared and then raised once just before each request below, and each
        // SimpleGetCallback lowers it again in onSuccess.
        countGet.set(0);
        getConfigError = false;
        //record quality
        countGet.incrementAndGet();
        repository.getSimplifyEncode(DevID, new SimpleGetCallback<List<SimplifyEncodeBean>>() {
            @Override
            public void onSuccess(@Nullable List<SimplifyEncodeBean> result) {
                // super.onSuccess does the countdown; the lines after it only cache the result and
                // update the view.
                super.onSuccess(result);
                simplifyEncodeBean = result;
                int recordQuality = result.get(chn).MainFormat.Video.Quality;
                // The device stores quality 1-based while the view uses a 0-based index, so a
                // device value of 3 is shown as index 2.
                view.onUpdateRecordQuality(recordQuality - 1);

                // Snapshot quality is read only when the device reports support for setting the
                // snap format; it uses the same offset of one.
                if (systemFunctionBean.OtherFunction.SupportSetSnapFormat) {
                    int captureQuality = result.get(chn).SnapFormat.Video.Quality;
                    view.onUpdateCaptureQuality(captureQuality - 1);
                }

            }
        });
        //encode capability
        countGet.incrementAndGet();
        repository.getEncodeCapability(DevID, new SimpleGetCallback<EncodeCapabilityBean>() {
            @Override
            public void onSuccess(@Nullable EncodeCapabilityBean result) {
                super.onSuccess(result);
                encodeCapabilityBean = result;
            }
        });
        //Storage
        countGet.incrementAndGet();
        repository.getStorageInfo(DevID, new SimpleGetCallback<List<StorageInfoBean>>() {
            @Override
            public void onSuccess(@Nullable List<StorageInfoBean> result) {
                // super.onSuccess is not called here, so this request's count is held until the
                // record parameters arrive, whose SimpleGetCallback lowers it, or until the else
                // branch lowers it when there is no storage.
                storageInfoBeans = result;
                StorageInfoBean info = result.get(chn);
                int totalSpace = 0;
                if (info != null) {
                    // The loop is bounded by both PartNumber and the list size. With a null entry
                    // or no partitions the total stays 0, which shows as no storage.
                    for (int i = 0; i < info.PartNumber; i++) {
                        if (i < info.Partition.size()) {
                            totalSpace += G.getIntFromHex(info.Partition.get(i).TotalSpace);
                        }
                    }
                }
                hasSDCard = (totalSpace > 0);
                view.onUpdateStorage(totalSpace);
                if (hasSDCard) {
                    repository.getRecord(DevID, new SimpleGetCallback<List<RecordParamBean>>() {
                        @Override
                        public void onSuccess(@Nullable List<RecordParamBean> result) {
                            super.onSuccess(result);
                            recordParamBean = result;
                            // For ConfigRecord, a first mask entry that parses to 7 gives type 1,
                            // and the XOR turns it into 0; any other mask value gives 1.
                            // ManualRecord gives 0, and every other mode gives 1.
                            if (recordParamBean.get(chn).RecordMode.equals("ConfigRecord")) {
                                int type = G.getIntFromHex(recordParamBean.get(chn).Mask[0][0]) == 7 ? 1 : 0;
                                view.onUpdateRecordType(type ^ 1);
                            } else if (recordParamBean.get(chn).RecordMode.equals("ManualRecord")) {
                                view.onUpdateRecordType(0);
                            } else {
                                view.onUpdateRecordType(1);
                            }
                        }
                    });
                } else {
                    super.onSuccess(result);
                }
            }
        });
        //NetworkPMS
        countGet.incrementAndGet();
        repository.getMessagePush(DevID, new SimpleGetCallback<NetworkPmsBean>() {
            @Override
            public void onSuccess(@Nullable NetworkPmsBean result) {
                super.onSuccess(result);
                networkPmsBean = result;
                // The push interval is passed to the view unchanged, and realSaveConfig compares
                // it the same way.
                view.onUpdatePushIntervals(result.PushInterval);
            }
        });
        // Each optional read below runs only when its capability flag is set. Otherwise its bean
        // stays null, and realSaveConfig uses that null to skip the matching write.
        if (systemFunctionBean.OtherFunction.SupportCapturePriority) {
            //get CapturePriority
            countGet.incrementAndGet();
            repository.getCapturePriority(DevID, new SimpleGetCallback<CapturePriorityBean>() {
                @Override
                public void onSuccess(@Nullable CapturePriorityBean result) {
                    super.onSuccess(result);
                    capturePriorityBean = result;
                    view.onUpdateCapturePriority(result.Type);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportWifiSmartWakeup) {
            //get wifiWake
            countGet.incrementAndGet();
            repository.getWifiWake(DevID, new SimpleGetCallback<WifiWakeupBean>() {
                @Override
                public void onSuccess(@Nullable WifiWakeupBean result) {
                    super.onSuccess(result);
                    wifiWakeupBean = result;
                    view.onUpdateWifiWake(result.Type);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportPushLowBatteryMsg) {
            //get low battery push
            countGet.incrementAndGet();
            repository.getLowBatteryPush(DevID, new SimpleGetCallback<NetWorkPushMsg>() {
                @Override
                public void onSuccess(@Nullable NetWorkPushMsg result) {
                    super.onSuccess(result);
                    netWorkPushMsg = result;
                    view.onUpdateBatteryPush(result.BatteryLow.Enable);
                }
            });
        }

        if (systemFunctionBean.OtherFunction.SupportPirAlarm) {
            //get PIR record length
            countGet.incrementAndGet();
            // Channel 0 is used here no matter which chn was given, and saveAlarmPIR uses the same
            // channel.
            repository.getAlarmPIR(DevID, 0, new SimpleGetCallback<AlarmInfoBean>() {
                @Override
                public void onSuccess(@Nullable AlarmInfoBean result) {
                    super.onSuccess(result);
                    PIRalarmInfoBean = result;
                    view.onUpdatePIRRecordLength(result.EventHandler.RecordLatch);
                }
            });
        }
        //get local record and save local
        countGet.incrementAndGet();
        repository.getSetEnableVideo(DevID, new SimpleGetCallback<NetWorkSetEnableVideo>() {
            @Override
            public void onSuccess(@Nullable NetWorkSetEnableVideo result) {
                super.onSuccess(result);
                netWorkSetEnableVideo = result;
                view.onUpdateRecordLocalSave(result.Enable);
            }
        });

        //get Capture save local
        countGet.incrementAndGet();
        repository.getStorageSnapshot(DevID, new SimpleGetCallback<List<StorageSnapshot>>() {
            @Override
            public void onSuccess(@Nullable List<StorageSnapshot> result) {
                super.onSuccess(result);
                storageSnapshot = result;
                // Local capture saving is shown as on only when SnapMode is exactly "ManualSnap".
                // realSaveConfig writes back "ManualSnap" or "ClosedSnap".
                view.onUpdateCaptureLocalSave(result.get(chn).SnapMode.equals("ManualSnap"));
            }
        });
    }

    @Override
    public void saveConfig(String DevID, int chn, @NonNull DoorlockSaveBean saveBean) {
        // Saving depends on the cached beans from a completed load; without one, the user gets a
        // failure message and nothing is sent.
        if(getConfigError || !getConfigComplete) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }

        view.showLoading(true, FunSDK.TS("Saving"));
        // For IDR device types, the wake-up request must succeed before any setting is written. If
        // it fails, loading ends with a wake-failure message.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(DevID))){
            //先唤醒
            repository.idrWakeUp(DevID, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object result) {
                    realSaveConfig(DevID, chn, saveBean);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                    view.dismissLoading();
                    view.onFailed(null,null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            //非IDR设备直接保存
            realSaveConfig(DevID, chn, saveBean);
        }
    }

    private void realSaveConfig(String DevID, int chn, DoorlockSaveBean saveBean) {
        // The previous save's error flag is captured before it is reset. When it was set, every
        // comparison below is skipped and each available setting is sent again.
        boolean resend = setConfigError;
        setConfigError = false;
        countSet.set(0);
        // Record and snapshot quality live in the same list, so either change, or both, sends a
        // single setSimplifyEncode request.
        boolean changeSimpleEncode = false;

        // The view index is converted back to the device's 1-based value. For example, index 2 is
        // stored as 3. The cached bean is edited in place, so a later save compares against the
        // value just sent, unless the previous save failed, in which case every value is sent again.
        if (resend || simplifyEncodeBean.get(chn).MainFormat.Video.Quality != (saveBean.record.quality + 1)) {
            // The view index is turned back into the device's 1-based value. For example, index 2
            // is stored as 3. The cached bean is edited in place, so a later save compares against
            // the value just sent, unless the previous save failed, in which case every value is
            // sent again.
            simplifyEncodeBean.get(chn).MainFormat.Video.Quality = saveBean.record.quality + 1;
            changeSimpleEncode = true;
        }
        if (systemFunctionBean.OtherFunction.SupportSetSnapFormat) {
            if (resend || simplifyEncodeBean.get(chn).SnapFormat.Video.Quality != (saveBean.capture.quality + 1)) {
                simplifyEncodeBean.get(chn).SnapFormat.Video.Quality = saveBean.capture.quality + 1;
                changeSimpleEncode = true;
            }
        }
        if (changeSimpleEncode) {
            countSet.incrementAndGet();
            repository.setSimplifyEncode(DevID, simplifyEncodeBean, new SimpleSetCallback<>());
        }

        // PIRalarmInfoBean is null when the device lacks PIR alarm support, so the record length
        // is then neither compared nor written.
        if (PIRalarmInfoBean != null && (resend || PIRalarmInfoBean.EventHandler.RecordLatch != saveBean.record.PIRRecordLength)) {
            PIRalarmInfoBean.EventHandler.RecordLatch = saveBean.record.PIRRecordLength;
            countSet.incrementAndGet();
            repository.saveAlarmPIR(DevID, 0, PIRalarmInfoBean, new SimpleSetCallback<>());
        }
        //保存录像本地保存
        if (resend || netWorkSetEnableVideo.Enable != saveBean.record.recordLocalSave) {
            netWorkSetEnableVideo.Enable = saveBean.record.recordLocalSave;
            countSet.incrementAndGet();
            repository.setSetEnableVideo(DevID, netWorkSetEnableVideo, new SimpleSetCallback<>());
        }
        //保存抓图优先级
        if (capturePriorityBean != null) {
            if (resend || capturePriorityBean.Type != saveBean.capture.priority) {
                capturePriorityBean.Type = saveBean.capture.priority;
                countSet.incrementAndGet();
                repository.setCapturePriority(DevID, capturePriorityBean, new SimpleSetCallback<>());
            }
        }
        //保存抓图本地保存
        if (resend || !storageSnapshot.get(chn).SnapMode.equals(saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap")) {
            storageSnapshot.get(chn).SnapMode = saveBean.capture.captureLoaclSave ? "ManualSnap" : "ClosedSnap";
            countSet.incrementAndGet();
            repository.setStorageSnapshot(DevID, storageSnapshot, new SimpleSetCallback<>());
        }
        //保存推送间隔
        if (resend || networkPmsBean.PushInterval != saveBean.other.pushIntervals) {
            networkPmsBean.PushInterval = saveBean.other.pushIntervals;
            countSet.incrementAndGet();
            repository.setMessagePush(DevID, networkPmsBean, new SimpleSetCallback<>());
        }
        //保存wifi唤醒
        if (wifiWakeupBean != null) {
            if (resend || wifiWakeupBean.Type != saveBean.other.wifiWake) {
                wifiWakeupBean.Type = saveBean.other.wifiWake;
                countSet.incrementAndGet();
                repository.setWifiWake(DevID, wifiWakeupBean, new SimpleSetCallback<>());
            }
        }
        //保存低电量推送
        if (netWorkPushMsg != null) {
            if (resend || netWorkPushMsg.BatteryLow.Enable != saveBean.other.enableLowBatteryPush) {
                netWorkPushMsg.BatteryLow.Enable = saveBean.other.enableLowBatteryPush;
                // The local low-battery setting is stored before the device request is sent, so it
                // does not wait for that request's result.
                Define.putLowBatteryPush(context, DevID, saveBean.other.enableLowBatteryPush);
                countSet.incrementAndGet();
                repository.setLowBatteryPush(DevID, netWorkPushMsg, new SimpleSetCallback<>());
            }
        }

        // When no setting differs, no request was sent and no SimpleSetCallback will fire, so
        // success is reported here instead.
        if (countSet.get() == 0) {
            view.dismissLoading();
            view.onSaveSuccess();
        }
    }

    /**
     * Subclasses override onSuccess and must call super to lower countGet. Only the first failure
     * of a load is shown, because later ones find getConfigError already set.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T result) {
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                // Reached only by the last pending read of a load with no error; this is what lets
                // saveConfig proceed.
                getConfigComplete = true;
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        }
    }

    /**
     * Shared by every write in a save. Success is reported once, when the last pending write
     * finishes and none has failed. Only the first failure is shown, and its flag makes the next
     * save resend all values.
     */
    class SimpleSetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T result) {
            if (countSet.decrementAndGet() == 0 && !setConfigError) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
            if (!setConfigError) {
                setConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        }
    }

    // 当前生效的系统能力集
    private SystemFunctionBean systemFunctionBean;
    private SystemInfoBean systemInfoBean;
    private EncodeCapabilityBean encodeCapabilityBean;
    private List<StorageInfoBean> storageInfoBeans;
    /**
     * Fetched only when the storage check finds space, so it stays null on devices without
     * storage.
     */
    @Nullable
    private List<RecordParamBean> recordParamBean;
    private List<SimplifyEncodeBean> simplifyEncodeBean;
    private NetworkPmsBean networkPmsBean;
    private NetWorkSetEnableVideo netWorkSetEnableVideo;
    private List<StorageSnapshot> storageSnapshot;
    private AlarmInfoBean PIRalarmInfoBean;
    /**
     * Like the other nullable beans, this is read only when the matching capability flag is set,
     * and stays null otherwise.
     */
    @Nullable
    private CapturePriorityBean capturePriorityBean;
    @Nullable
    private WifiWakeupBean wifiWakeupBean;
    @Nullable
    private NetWorkPushMsg netWorkPushMsg;
    @Nullable
    private CameraFishEyeBean cameraFishEyeBean;
    @Nullable
    private FishEyePlatformBean fishEyePlatformBean;
    @Nullable
    private AVEncSmartH264 avEncSmartH264;
}
