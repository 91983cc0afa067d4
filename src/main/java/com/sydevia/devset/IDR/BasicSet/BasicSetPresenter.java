/*
 * Loads and saves a device's basic settings for the view, with BasicSetRepository issuing the SDK
 * requests. getConfig sends three reads at once and caches each result; countGet counts the reads
 * still pending, and loading is dismissed when it reaches zero with no error. saveConfig needs all
 * three caches and wakes IDR devices first; realSaveConfig then sends only the changed writes,
 * plus the title dot and a device-info update, counting them in countSet. SimpleSetCallback
 * reports success once countSet reaches zero with no failure, and any failure sets an error flag
 * and shows the error.
 */
package com.sydevia.devset.IDR.BasicSet;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemManageShutDown;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicSetPresenter implements BasicSetContract.Presenter{

    private BasicSetContract.View view;
    private BasicSetRepository repository;

    private VideoWidgetBean mVideoWidgetBean;
    private List<String> mChannelTitleInfo;
    private SystemManageShutDown mSystemManageShutDown;

    /**
     * Pending-request counters, shared by every callback of one load or one save.
     */
    private AtomicInteger countGet;
    private AtomicInteger countSet;

    /**
     * getConfigError keeps loading from being dismissed as successful; setConfigError blocks the
     * success report and makes the next save resend every optional write.
     */
    private boolean getConfigError = false;
    private boolean setConfigError = false;



    public BasicSetPresenter(BasicSetContract.View view) {
        this.view = view;
        repository = new BasicSetRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void getConfig(String devId, int chn) {
        view.showLoading(true, null);
        getConfigError = false;
        // Three matches the three reads below; each successful SimpleGetCallback subtracts one.
        countGet.set(3);
        repository.getVideoWidget(devId, chn, new SimpleGetCallback<VideoWidgetBean>() {
            @Override
            public void onSuccess(@Nullable VideoWidgetBean bean) {
                super.onSuccess(bean);
                Log.d("ccy", "获取VideoWidgetBean成功，title = " + bean.getChannelTitle().getName());
                mVideoWidgetBean = bean;
            }
        });

        // 获取设备名，title为空时从DB中取
        repository.getChannelTitle(devId, new SimpleGetCallback<List<String>>() {
            @Override
            public void onSuccess(@Nullable List<String> bean) {
                super.onSuccess(bean);
                Log.d("ccy", "获取ChannelTitle成功，size = " + bean.size() + ";str = " + bean.get(chn));
                mChannelTitleInfo = bean;
                // An empty channel title falls back to the device name in the local DB; with no DB
                // record the name row stays disabled.
                if (TextUtils.isEmpty(bean.get(chn))) {
                    // title为空时从数据库读取设备名
                    SDBDeviceInfo deviceInfo = DataCenter.Instance().GetDBDeviceInfo(devId);
                    if (deviceInfo != null) {
                        view.onUpdateName(G.ToString(deviceInfo.st_1_Devname));
                    }
                } else {
                    view.onUpdateName(bean.get(chn));
                }
            }
        });

        // 获取SystemManageShutDown
        repository.getManageShutDown(devId, -1, new SimpleGetCallback<SystemManageShutDown>() {
            @Override
            public void onSuccess(@Nullable SystemManageShutDown bean) {
                super.onSuccess(bean);
                Log.d("ccy", "获取SystemManageShutDown成功，time = " + bean.ShutDownMode);
                mSystemManageShutDown = bean;
                view.onUpdateSleepTime(mSystemManageShutDown.ShutDownMode);
            }
        });
    }

    @Override
    public void saveConfig(String devId, int chn, String title, int sleepTime, SDK_TitleDot titleDot) {
        // 判空，mVideoWidgetBean等对象未拿到时无法进行操作
        if (mVideoWidgetBean == null || mChannelTitleInfo == null || mSystemManageShutDown == null) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        int devType = DataCenter.Instance().getDeviceType(devId);
        // IDR devices are woken first and writes go out only after wake-up succeeds; a failed
        // wake-up ends the save with a prompt.
        if (Define.isIDR(devType)) {
            // 执行唤醒操作
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object bean) {
                    // 成功进行保存
                    realSaveConfig(devId, chn, title, sleepTime, titleDot);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String tip) {
                    // 失败告诉用户
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId, chn, title, sleepTime, titleDot);
        }
    }

    private void realSaveConfig(String devId, int chn, String title, int sleepTime, SDK_TitleDot titleDot) {
        // Captures the previous save's failure before the flag is reset for this save.
        boolean resend = setConfigError;
        setConfigError = false;
        // Each write adds one to countSet before it is sent, and each SimpleSetCallback success
        // subtracts one.
        countSet.set(0);
        // The two title writes are sent only when the name changed or the last save had a
        // failed write. The TitleDot is always sent.
        if (resend || !mChannelTitleInfo.get(chn).equals(title)) {
            countSet.incrementAndGet();
            // The cache is updated before the request, so if the write fails the next comparison
            // sees no change; resend is what makes that write go out again.
            mChannelTitleInfo.set(chn, title);
            repository.setChannelTitle(devId, mChannelTitleInfo, new SimpleSetCallback<>());
        }

        if (resend || !mVideoWidgetBean.getChannelTitle().getName().equals(title)) {
            countSet.incrementAndGet();
            mVideoWidgetBean.getChannelTitle().setName(title);
            repository.setVideoWidget(devId, chn, mVideoWidgetBean, new SimpleSetCallback<>());
        }

        countSet.incrementAndGet();
        repository.setTitleDot(devId, titleDot, new SimpleSetCallback<>());

        if (resend || mSystemManageShutDown.ShutDownMode != sleepTime) {
            countSet.incrementAndGet();
            mSystemManageShutDown.ShutDownMode = sleepTime;
            repository.setManageShutDown(devId, -1, mSystemManageShutDown, new SimpleSetCallback<>());
        }

        // 从数据库读取设备信息，修改设备名后重新提交
        countSet.incrementAndGet();
        // The device-info step holds one count; with a DB record and a non-empty title,
        // changeDevInfo's callback releases it.
        SDBDeviceInfo dbInfo = DataCenter.Instance().GetDBDeviceInfo(devId);
        if (dbInfo != null && !TextUtils.isEmpty(title)) {
            G.SetValue(dbInfo.st_1_Devname, title);
            repository.changeDevInfo(dbInfo, new SimpleSetCallback<>());
            if (countSet.get() == 0) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
            return;
        }

        // Otherwise the count is released here. Example: with only the title dot sent, countSet
        // goes 1, then 2, then back to 1, and success waits for the title dot reply.
        if (countSet.decrementAndGet() == 0 && !setConfigError) {
            view.dismissLoading();
            view.onSaveSuccess();
        }
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    /**
     * Used for every write. Each success decrements countSet, and any failure sets setConfigError,
     * so later successes in the same save report nothing.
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
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMsg) {
            setConfigError = true;
            view.dismissLoading();
            view.onFailed(msg, ex, errorMsg);
        }
    }

    /**
     * Abstract so each read can override onSuccess to cache its result after calling super, which
     * does the counting.
     */
    abstract class SimpleGetCallback<T> implements IDRCallback<T> {
        @Override
        public void onSuccess(@Nullable T t) {
            countGet.decrementAndGet();
            if (countGet.get() == 0 && !getConfigError) {
                view.dismissLoading();
            }
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMsg) {
            getConfigError = true;
            view.dismissLoading();
            view.onFailed(msg, ex, errorMsg);
        }
    }
}
