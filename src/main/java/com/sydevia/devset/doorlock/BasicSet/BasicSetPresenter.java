/*
 * Reads and writes four groups of device settings through BasicSetRepository and reports the
 * results to the view. getConfig issues four reads at once and caches each reply as a bean.
 * saveConfig will not run until all four are cached; it wakes IDR devices first, then sends only
 * the groups that differ from the cache, plus the name overlay every time. countGet and countSet
 * count outstanding replies, so loading ends and success is reported only after the last reply,
 * and the error flags block success once any reply fails.
 */
package com.sydevia.devset.doorlock.BasicSet;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemManageShutDown;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicSetPresenter implements BasicSetContract.Presenter {

    private BasicSetContract.View view;

    private BasicSetRepository repository;

    private VideoWidgetBean mVideoWidgetBean;
    private SystemManageShutDown mSystemManageShutDown;
    private List<String> mChannelTitleInfo;
    private CameraParamBean mCameraParamInfo;

    /**
     * Pending replies for the current read (countGet) and the current save (countSet); the shared
     * callbacks decrement them.
     */
    private AtomicInteger countGet;
    private AtomicInteger countSet;

    private boolean getConfigError = false;
    /**
     * Set by a failed write reply; the next realSaveConfig then resends every group.
     */
    private boolean setConfigError = false;

    public BasicSetPresenter(BasicSetContract.View v) {
        view = v;
        repository = new BasicSetRepository();
        countGet = new AtomicInteger();
        countSet = new AtomicInteger();
    }

    @Override
    public void getConfig(String sn, int channel) {
        view.showLoading(true, null);
        getConfigError = false;
        // Four reads follow. Each successful SimpleGetCallback subtracts one, and loading ends at
        // zero if none has failed.
        countGet.set(4);
        repository.getVideoWidget(sn, channel, new SimpleGetCallback<VideoWidgetBean>() {
            @Override
            public void onSuccess(@Nullable VideoWidgetBean widgetBean) {
                super.onSuccess(widgetBean);
                Log.d("ccy", "获取VideoWidgetBean成功，title = " + widgetBean.getChannelTitle().getName());
                mVideoWidgetBean = widgetBean;
            }
        });
        repository.getChannelTitle(sn, new SimpleGetCallback<List<String>>() {
            @Override
            public void onSuccess(@Nullable List<String> list) {
                super.onSuccess(list);
                Log.d("ccy", "获取ChannelTitle成功，size = " + list.size() + ";str = " + list.get(channel));
                mChannelTitleInfo = list;
                // An empty title for this channel falls back to the device name kept in
                // DataCenter; if no device is stored, the name item stays disabled.
                if (TextUtils.isEmpty(list.get(channel))) {
                    SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(sn);
                    if (devInfo != null)
                        view.onUpdateName(G.ToString(devInfo.st_1_Devname));
                } else
                    view.onUpdateName(list.get(channel));
            }
        });
        // Shutdown settings are read with channel -1, not the given channel.
        repository.getManageShutDown(sn, -1, new SimpleGetCallback<SystemManageShutDown>() {

            @Override
            public void onSuccess(@Nullable SystemManageShutDown t) {
                super.onSuccess(t);
                Log.d("ccy", "获取SystemManageShutDown成功，time = " + t.ShutDownMode);
                mSystemManageShutDown = t;
                view.onUpdateSleepTime(t.ShutDownMode);
            }
        });

        repository.getCameraParam(sn, 0, new SimpleGetCallback<CameraParamBean>() {

            @Override
            public void onSuccess(@Nullable CameraParamBean t) {
                super.onSuccess(t);
                if (t != null) {
                    mCameraParamInfo = t;
                    // Mirror and flip are stored as hex strings and converted to ints for the
                    // view.
                    int mirror = G.getIntFromHex(t.PictureMirror);
                    int flip = G.getIntFromHex(t.PictureFlip);
                    view.onUpdateFlip(mirror, flip);
                }
            }
        });

    }

    @Override
    public void saveConfig(final String sn, final int channel, String name, int sleepTime,
                           SDK_TitleDot titleDot, int mirror, int flip) {
        // Saving edits the cached beans, so every read must have succeeded first.
        if (mVideoWidgetBean == null || mChannelTitleInfo == null ||
                mSystemManageShutDown == null || mCameraParamInfo == null) {
            //全部获取成功后再保存
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));

        // IDR devices must be woken before the writes; if the wake fails, loading ends and the
        // failure is reported without sending anything.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(sn))) {
            //唤醒后再进行保存
            repository.idrWakeUp(sn, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    realSaveConfig(sn, channel, name, sleepTime, titleDot, mirror, flip);
                }

                @Override
                public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else
            realSaveConfig(sn, channel, name, sleepTime, titleDot, mirror, flip);

    }

    private void realSaveConfig(String sn, int channel, String name,
                                int sleepTime, SDK_TitleDot titleDot, int mirror, int flip) {
        // The flag is cleared before any request, so a failure during this save can set it again.
        boolean resend = setConfigError;
        setConfigError = false;
        countSet.set(0);
        // Each group adds one to countSet before its request, so success needs one reply for each
        // request sent.
        if (resend || !mChannelTitleInfo.get(channel).equals(name)) {
            countSet.incrementAndGet();
            // The cache is updated before the reply arrives. After a failed save, the next save
            // sends every value again.
            mChannelTitleInfo.set(channel, name);
            repository.setChannelTitle(sn, mChannelTitleInfo, new SimpleSetCallback<>());
        }

        if (resend || !mVideoWidgetBean.getChannelTitle().getName().equals(name)) {
            countSet.incrementAndGet();
            mVideoWidgetBean.getChannelTitle().setName(name);
            repository.setVideoWidget(sn, channel, mVideoWidgetBean, new SimpleSetCallback<>());
        }
        // The name overlay has no cached value to compare against, so it is sent every time.
        countSet.incrementAndGet();
        repository.setTitleDot(sn, titleDot, new SimpleSetCallback<>());

        if (resend || mSystemManageShutDown.ShutDownMode != sleepTime) {
            countSet.incrementAndGet();
            mSystemManageShutDown.ShutDownMode = sleepTime;
            repository.setManageShutDown(sn, -1, mSystemManageShutDown, new SimpleSetCallback<>());
        }

        // Reserves one more count, which is released either by the changeDevInfo reply or by the
        // decrement in the else branch. For example, with only the sleep time changed and no
        // stored device, the count goes overlay 1, shutdown 2, reserve 3; the else branch leaves
        // 2, and the two replies bring it to 0.
        countSet.incrementAndGet();

        // Mirror and flip are written whenever they differ from the cached values.
        String pictureMirror = G.getHexFromInt(mirror);
        String pictureFlip = G.getHexFromInt(flip);
        if (resend || !StringUtils.contrast(mCameraParamInfo.PictureMirror, pictureMirror) ||
                !StringUtils.contrast(mCameraParamInfo.PictureFlip, pictureFlip)) {
            mCameraParamInfo.PictureMirror = pictureMirror;
            mCameraParamInfo.PictureFlip = pictureFlip;
            countSet.incrementAndGet();
            repository.setCameraParam(sn, 0, mCameraParamInfo, new SimpleSetCallback<>());
        }

        // When a device record is stored and the name is not empty, the local device record is
        // also renamed through SysChangeDevInfo.
        SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(sn);
        if (devInfo != null && !TextUtils.isEmpty(name)) {
            G.SetValue(devInfo.st_1_Devname, name);
            repository.changeDevInfo(devInfo, new SimpleSetCallback<>());

            if (countSet.get() == 0) {
                view.dismissLoading();
                view.onSaveSuccess();
            }
        } else {
            //未执行更改SDK设备名SysChangeDevInfo
            if (countSet.decrementAndGet() == 0 && !setConfigError) {

                view.dismissLoading();
                view.onSaveSuccess();
            }
        }
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    /**
     * Shared read callback. Subclasses call super.onSuccess first, so the last reply can end
     * loading before its own value reaches the view. One failure marks the whole read as failed,
     * and later successes then no longer end loading.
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
        public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String errorMsg) {
            getConfigError = true;
            view.dismissLoading();
            view.onFailed(message, msgContent, errorMsg);
        }
    }

    /**
     * Used for every write. It reports success once the last pending write replies with no
     * failure, and on failure it shows the error and leaves the screen open.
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
            setConfigError = true;
            view.dismissLoading();
            view.onFailed(message, msgContent, errorMsg);
        }
    }

}
