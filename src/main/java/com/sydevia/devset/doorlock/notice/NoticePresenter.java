/*
 * Loads and saves a door lock's notification settings for NoticeContract.View. Loading runs two
 * branches at once: a chain of system info, then system functions, then device abilities, then
 * WeChat support and WeChat alarm state; and a door lock info request that reports the message
 * statistics switch. countGet counts the outstanding counted requests, and loading is dismissed
 * when it drops to zero with no error. Saving sends the alarm request, an optional WeChat request
 * and the message statistics request, counted by countSet; onSaveSuccess fires only when every one
 * succeeds. A failed load, or a load that never got system functions, blocks saving.
 */
package com.sydevia.devset.doorlock.notice;

import android.content.Context;
import android.os.Message;

import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NoticePresenter implements NoticeContract.Presenter {

    private Context context;
    private NoticeContract.View view;
    private NoticeRepository repository;
    private DoorLockRepository doorLockRepository;

    private SystemInfoBean systemInfoBean;
    private SystemFunctionBean systemFunctionBean;
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;

    /**
     * Outstanding save requests; each SimpleSetCallback decrements it once on success.
     */
    private AtomicInteger countSet;
    /**
     * Outstanding counted load requests. The system info chain itself is not counted; only the
     * door lock request and the WeChat state request are.
     */
    private AtomicInteger countGet;

    /**
     * The first failed load sets this; it stops later successes from dismissing loading and stops
     * saveConfig.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;

    public NoticePresenter(Context context, NoticeContract.View view) {
        this.context = context;
        this.view = view;
        this.repository = new NoticeRepository();
        this.doorLockRepository = DoorLockRepository.getInstance();
        countSet = new AtomicInteger();
        countGet = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    @Override
    public void getConfig(String devId, int chn) {
        view.showLoading(true, null);
        getConfigError = false;
        // Reset at the start of every load so counts from an earlier call do not carry over.
        countGet.set(0);
        // Each step of this chain starts the next from its success callback; a failure at any step
        // reports the error and ends the chain.
        repository.getSystemInfo(devId, -1, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean systemInfoBean) {
                NoticePresenter.this.systemInfoBean = systemInfoBean;
                getSystemFucConfig(devId, chn);
            }

            @Override
            public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(message, msgContent, errorMsg);
            }
        });

        // Counted before the request is sent, so a fast reply cannot push the count below zero.
        // For example, with login type 1 and a WeChat-bound account the count reaches 2; the door
        // lock reply brings it to 1 and the WeChat state reply to 0, which dismisses loading.
        countGet.incrementAndGet();
        doorLockRepository.getDoorLockInfo(devId, new SimpleGetCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockBean> doorLockBeans) {
                super.onSuccess(doorLockBeans);
                if (doorLockBeans != null && !doorLockBeans.isEmpty()) {
                    DoorLockBean doorLockBean = doorLockBeans.get(0);
                    // Only the first DoorLockBean is read, and the switch is updated only when it
                    // carries MessageStatistics.
                    if (doorLockBean != null && doorLockBean.MessageStatistics != null) {
                        view.onUpdateMsgStatistics(doorLockBean.MessageStatistics.isEnable());
                    }
                }
            }
        });
    }

    private void getSystemFucConfig(String devId, int chn) {
        repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                NoticePresenter.this.systemFunctionBean = systemFunctionBean;
                getSysDevAbilityConfig(devId, chn);
            }

            @Override
            public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(message, msgContent, errorMsg);
            }
        });
    }

    private void getSysDevAbilityConfig(String devId, int chn) {
        // Built from the system info fetched at the start of the chain, plus the device type held
        // by DataCenter.
        sysDevAbilityInfoBean = new SysDevAbilityInfoBean(systemInfoBean, devId, DataCenter.Instance().getDeviceType(devId));

        repository.isWXAlarmNotifySupport(context, sysDevAbilityInfoBean, new IDRCallback<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean supportWXAlarm) {
                // Without WeChat support nothing more is fetched, and the WeChat row keeps its
                // initial state.
                if (supportWXAlarm) {
                    getMoreConfig(devId, chn);
                } else {
                    view.dismissLoading();
                }
            }

            @Override
            public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(message, msgContent, errorMsg);
            }
        });

    }

    private void getMoreConfig(String devId, int chn) {
        getWXAlramState(devId);

    }

    public void getWXAlramState(String devId) {
        // Login system type decides how the WeChat binding is checked
        switch (DataCenter.Instance().getLoginSType(context)) {
            // Which saved credentials are used depends on the login type. Type 1 uses the normal
            // account, types 6 and 7 use the WeChat account keys, and type 5 skips the account
            // check.
            case 1: {
                String account = SPUtil.getInstance(context).getSettingParam("user_username", "");
                String password = SPUtil.getInstance(context).getSettingParam("user_password", "");

                // One increment covers the whole user-check and state-fetch sequence; see
                // getWXStateNeedCheck.
                countGet.incrementAndGet();
                getWXStateNeedCheck(devId, account, password);
            }
                break;
            case 6:
            case 7: {
                String account = SPUtil.getInstance(context).getSettingParam("user_username_wechat", "");
                String password = SPUtil.getInstance(context).getSettingParam("user_password_wechat", "");

                countGet.incrementAndGet();
                getWXStateNeedCheck(devId, account, password);
            }
                break;
            case 5: {
                countGet.incrementAndGet();
                getWXStateNoCheck(devId);
            }
                break;
            default:
                // Any other login type hides the WeChat row and ends loading without touching
                // countGet.
                view.dismissLoading();
                view.onUpdateWXAlarm(false, false);
                break;
        }
    }

    /**
     * When the account is WeChat-bound, no decrement happens here; the follow-up state request's
     * callback decrements instead. When it is not bound, super.onSuccess decrements, and the row
     * is hidden.
     */
    private void getWXStateNeedCheck(String devId, String account, String password) {

        repository.getUserInfo(account, password, new SimpleGetCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(@Nullable UserInfoEntity userInfoEntity) {
                if (userInfoEntity != null && userInfoEntity.getAuthorizesEntity().isWxBind()) {
                    getWXStateNoCheck(devId);
                } else {
                    super.onSuccess(userInfoEntity);

                    view.onUpdateWXAlarm(false, false);
                }
            }
        });
    }

    private void getWXStateNoCheck(String devId) {
        repository.getWXAlarmState(devId, new SimpleGetCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                super.onSuccess(o);

                // A successful state query means WeChat alarms are supported and currently on.
                view.onUpdateWXAlarm(true, true);
            }

            @Override
            public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
                // A failure with arg1 of -604600 is not an error: the row is shown as supported
                // but off, and the count is decremented here because the base failure handler is
                // bypassed.
                if (message != null && message.arg1 == -604600) {
                    if (countGet.decrementAndGet() == 0) {
                        view.dismissLoading();
                    }
                    view.onUpdateWXAlarm(true, false);
                } else {
                    super.onFailed(message, msgContent, errorMsg);
                }
            }
        });
    }


    @Override
    public void saveConfig(String devId, boolean alarmEnable, boolean supportWXAlarm, boolean wxAlarmEnable) {
        // Saving without a good load could overwrite device settings with values that were never
        // read, so it is refused with a failure message.
        if (getConfigError || systemFunctionBean == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
        } else {
            view.showLoading(true, FunSDK.TS("Saving"));
            realSaveConfig(devId, alarmEnable, supportWXAlarm, wxAlarmEnable);
        }
    }

    private void realSaveConfig(String devId, boolean alarmEnable, boolean supportWXAlarm, boolean wxAlarmEnable) {
        setConfigError = false;
        // Both reset on every save so an earlier failure does not block this one.
        countSet.set(0);

        // The alarm request is always sent, so countSet is at least 2, or 3 with WeChat support.
        countSet.incrementAndGet();
        if (alarmEnable) {
            // The device name comes from DataCenter's stored device info; G.ToString converts that
            // field to a String.
            String name = G.ToString(DataCenter.Instance().GetDBDeviceInfo(devId).st_1_Devname);
            repository.openAlarm(context, devId, name, new SimpleSetCallback<>());
        } else {
            repository.closeAlarm(context, devId, new SimpleSetCallback<>());
        }

        if (supportWXAlarm) {
            countSet.incrementAndGet();
            if (wxAlarmEnable) {
                repository.openWXAlarm(devId, new SimpleSetCallback<>());
            } else {
                repository.closeWXAlarm(devId, new SimpleSetCallback<>());
            }
        }
        countSet.incrementAndGet();
        // Sends the current switch value. On failure the row is flipped back before the shared
        // failure handling runs.
        doorLockRepository.setMsgStatisticsEnable(devId, view.isMsgStatisticsEnable(), new SimpleSetCallback<Object>() {
            @Override
            public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
                view.onUpdateMsgStatistics(!view.isMsgStatisticsEnable());
                super.onFailed(message, msgContent, errorMsg);
            }
        });
    }

    /**
     * Shared by every save request. Only the reply that brings countSet to zero can report
     * success, and only if no request failed. For example, with three requests where the second
     * fails, the third's reply reaches zero but setConfigError blocks onSaveSuccess.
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
        public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
            // Every failure hides loading and marks the save failed, even if other requests are
            // still pending.
            setConfigError = true;
            view.dismissLoading();
            // A failure with what 6000 and arg1 -221202 closes the app's push registration instead
            // of showing an error; this branch reads message fields directly.
            if (message.what == 6000 && message.arg1 == -221202) {
                AlarmPushService.closeGooglePush(context);
            } else {
                view.onFailed(message, msgContent, errorMsg);
            }
        }
    }

    /**
     * Base for load callbacks; subclasses override onSuccess and call super to decrement countGet.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T t) {
            if (countGet.decrementAndGet() == 0 && !getConfigError) {
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
            // Only the first load failure is shown; later failures in the same load are dropped.
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(message, msgContent, errorMsg);
            }
        }
    }
}
