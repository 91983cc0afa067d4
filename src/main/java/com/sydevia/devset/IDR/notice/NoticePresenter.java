/*
 * Loads and saves a device's notification settings on behalf of NoticeContract.View. Loading is a
 * chain: system info, then the system function set, then a WeChat support check, then the WeChat
 * push state chosen by login type. The device ring control is fetched alongside that chain when
 * the function set reports support. countGet counts outstanding load requests so SimpleGetCallback
 * hides the loading indicator only when the last one ends, and getConfigError records any load
 * failure so saveConfig refuses to run. Saving sends the push, WeChat and ring control writes
 * together; countSet counts them, and SimpleSetCallback reports success only after every write has
 * succeeded.
 */
package com.sydevia.devset.IDR.notice;

import android.content.Context;
import android.os.Message;

import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.service.AlarmPushService;

import java.util.concurrent.atomic.AtomicInteger;

public class NoticePresenter implements NoticeContract.Presenter {

    private Context context;
    private NoticeContract.View view;
    private NoticeRepository repository;
    /**
     * Any load failure blocks saving. getConfig clears this flag when a load starts.
     */
    private boolean getConfigError = false;
    /**
     * Set by any failed write; once true, a later success that brings countSet to zero no longer
     * calls onSaveSuccess.
     */
    private boolean setConfigError = false;
    /**
     * Number of save requests still pending; reset and rebuilt by realSaveConfig on each save.
     */
    private AtomicInteger countSet;
    /**
     * Number of counted load requests still pending. Each request is counted before it is sent, so
     * its callback's decrement cannot reach zero early.
     */
    private AtomicInteger countGet;
    private SystemInfoBean systemInfoBean;
    private SystemFunctionBean systemFunctionBean;
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;
    /**
     * Kept from the load so that a save can change only its enable flag and send the whole bean
     * back; setDevRingControl does nothing while it is null.
     */
    private DevRingControlBean devRingControlBean;

    public NoticePresenter(Context context, NoticeContract.View view) {
        this.context = context;
        this.view = view;
        this.repository = new NoticeRepository();
        countSet = new AtomicInteger();
        countGet = new AtomicInteger();
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    @Override
    public void getConfig(String arg1, int arg2) {
        view.showLoading(true, null);
        // Resets the error flag and counter so a reload does not inherit a previous load's failure
        // or count.
        getConfigError = false;
        countGet.set(0);
        repository.getSystemInfo(arg1, -1, new IDRCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(@Nullable SystemInfoBean systemInfoBean) {
                NoticePresenter.this.systemInfoBean = systemInfoBean;
                getSystemFucConfig(arg1, arg2);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String error) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, error);
            }
        });
        // If the locally stored push flag is on (the default is true), device alarms are re-opened
        // by name; the null callback keeps this request out of both counters.
        if (SPUtil.getInstance(context).getSettingParam("device_push_" + arg1, true)) {
            String devname = G.ToString(DataCenter.Instance().GetDBDeviceInfo(arg1).st_1_Devname);
            repository.openAlarm(context, arg1, devname, null);
        }
    }

    private void getSystemFucConfig(String arg1, int arg2) {
        repository.getSystemFunction(arg1, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                NoticePresenter.this.systemFunctionBean = systemFunctionBean;
                // The WeChat support check starts first; the ring control request is counted
                // before it is sent, so both branches share countGet.
                getSysDevAbilityConfig(arg1, arg2);
                if (systemFunctionBean.OtherFunction.SupportDevRingControl) {
                    countGet.incrementAndGet();
                    getDevRingControl(arg1);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String error) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, error);
            }
        });
    }

    private void getSysDevAbilityConfig(String arg1, int arg2) {
        // Uses the systemInfoBean stored by getConfig's first callback, so it can only run after
        // that callback.
        sysDevAbilityInfoBean = new SysDevAbilityInfoBean(systemInfoBean, arg1, DataCenter.Instance().getDeviceType(arg1));
        repository.isWXAlarmNotifySupport(context, sysDevAbilityInfoBean, new IDRCallback<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean isWXAlarmSupport) {
                // When WeChat push is unsupported, the loading indicator is hidden and
                // onUpdateWXAlarm is never called, so the row keeps whatever visibility it already
                // has.
                if (isWXAlarmSupport) {
                    getMoreConfig(arg1, arg2);
                } else {
                    view.dismissLoading();
                }

            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String error) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, error);
            }
        });
    }

    private void getMoreConfig(String arg1, int arg2) {
        // getConfig resets the error flag and count, so a reload starts from zero with no earlier error.
        getWXAlramState(arg1);
    }

    /**
     * 根据登录方式获取微信推送状态
     */
    public void getWXAlramState(String arg1) {
        // Login type 1 and types 6/7 read different stored username and password pairs and check
        // the WeChat binding first. Type 5 queries the push state directly. Every other type
        // reports WeChat push as unsupported.
        int loginType = DataCenter.Instance().getLoginSType(context);
        String userName;
        String userPwd;
        switch (loginType) {
            //用户名方式登录
            case 1:
                userName = SPUtil.getInstance(context).getSettingParam("user_username", "");
                userPwd = SPUtil.getInstance(context).getSettingParam("user_password", "");
                countGet.incrementAndGet();
                getWXStateNeedCheck(arg1, userName, userPwd);
                break;
            case 5:
                countGet.incrementAndGet();
                getWXStateNoCheck(arg1);
                break;
            case 6:
            case 7:
                userName = SPUtil.getInstance(context).getSettingParam("user_username_wechat", "");
                userPwd = SPUtil.getInstance(context).getSettingParam("user_password_wechat", "");
                countGet.incrementAndGet();
                getWXStateNeedCheck(arg1, userName, userPwd);
                break;
            default:
                view.dismissLoading();
                view.onUpdateWXAlarm(false, false);
                break;
        }
    }

    private void getWXStateNeedCheck(String arg1, String userName, String userPwd) {
        repository.getUserInfo(userName, userPwd, new SimpleGetCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(@Nullable UserInfoEntity userInfoBean) {
                // If the account is bound, this callback does not decrement; getWXStateNoCheck's
                // callback does, so the one increment covers both requests. If it is unbound,
                // super.onSuccess decrements and the row is reported as unsupported.
                if (userInfoBean != null && userInfoBean.getAuthorizesEntity().isWxBind()) {
                    getWXStateNoCheck(arg1);
                } else {
                    super.onSuccess(userInfoBean);
                    view.onUpdateWXAlarm(false, false);
                }
            }
        });
    }

    private void getWXStateNoCheck(String arg1) {
        repository.getWXAlarmState(arg1, new SimpleGetCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                // The request succeeding is read as push being on; the returned object is not
                // inspected.
                super.onSuccess(o);
                view.onUpdateWXAlarm(true, true);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String error) {
                // This specific error code is treated as "supported but off" rather than as a
                // failure: it decrements the count, hides the loading indicator at zero and
                // reports the switch as off.
                if (msg != null && msg.arg1 == -604600) {
                    if (countGet.decrementAndGet() == 0) {
                        view.dismissLoading();
                    }
                    view.onUpdateWXAlarm(true, false);
                } else {
                    // Any other error takes the shared path, which reports only the first load
                    // failure.
                    super.onFailed(msg, msgContent, error);
                }
            }
        });
    }

    private void getDevRingControl(String arg1) {
        this.repository.getDevRingControl(arg1, new SimpleGetCallback<DevRingControlBean>() {
            @Override
            public void onSuccess(@Nullable DevRingControlBean devRingControlBean) {
                super.onSuccess(devRingControlBean);
                NoticePresenter.this.devRingControlBean = devRingControlBean;
                // The bean is stored before the view update so that a later save can reuse it.
                view.onUpdateDevRingCtrl(devRingControlBean.isEnable());
            }
        });
    }

    private void setDevRingControl(String arg1, boolean enable) {
        // Without a loaded bean, no ring write is sent and countSet is not incremented, so the
        // save can finish without it.
        if (devRingControlBean != null) {
            devRingControlBean.setEnable(enable);
            countSet.incrementAndGet();
            repository.setDevRingControl(arg1, devRingControlBean, new SimpleSetCallback<>());
        }
    }


    @Override
    public void saveConfig(String arg1, boolean alarmOn, boolean wxSupport, boolean wxOn, boolean devRingOn) {
        // A save is refused when a load failed or the function set never arrived, because the
        // writes depend on the loaded state.
        if (getConfigError || systemFunctionBean == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        realSaveConfig(arg1, alarmOn, wxSupport, wxOn, devRingOn);
    }

    private void realSaveConfig(String arg1, boolean alarmOn, boolean wxSupport, boolean wxOn, boolean devRingOn) {
        setConfigError = false;
        countSet.set(0);
        // This first increment covers the push open or close request, which is always sent. For
        // example, with WeChat supported and a ring bean loaded, the count reaches 3, and
        // onSaveSuccess fires only on the third success.
        countSet.incrementAndGet();
        // 设备推送
        if (alarmOn) {
            String devname = G.ToString(DataCenter.Instance().GetDBDeviceInfo(arg1).st_1_Devname);
            repository.openAlarm(context, arg1, devname, new SimpleSetCallback<>());
        } else {
            repository.closeAlarm(context, arg1, new SimpleSetCallback<>());
        }
        //微信推送
        if (wxSupport) {
            countSet.incrementAndGet();
            if (wxOn) {
                repository.openWXAlarm(arg1, new SimpleSetCallback<>());
            } else {
                repository.closeWXAlarm(arg1, new SimpleSetCallback<>());
            }
        }
        //设备铃声控制
        setDevRingControl(arg1, devRingOn);
    }

    /**
     * Load callback base: each success decrements countGet and hides the loading indicator at zero
     * unless a failure already did. A failure reports only the first error, because getConfigError
     * then blocks repeat reports.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            if (countGet.decrementAndGet() == 0) {
                if (!getConfigError) {
                    view.dismissLoading();
                }
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String error) {
            if (!getConfigError) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, error);
            }
        }
    }

    /**
     * Save callback: each success decrements countSet, and at zero with no error it hides the
     * loading indicator and calls onSaveSuccess. A failure marks the save as failed so that later
     * successes report nothing.
     */
    class SimpleSetCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T t) {
            if (countSet.decrementAndGet() == 0) {
                if (!setConfigError) {
                    view.dismissLoading();
                    view.onSaveSuccess();
                }
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String error) {
            setConfigError = true;
            view.dismissLoading();
            // For this what/arg1 pair, Google push is closed through AlarmPushService and the
            // view's error message is not shown.
            if (msg.what == 6000 && msg.arg1 == -221202) {
                AlarmPushService.closeGooglePush(context);
            } else {
                view.onFailed(msg, msgContent, error);
            }
        }
    }
}
