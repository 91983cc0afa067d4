/*
 * Connects the key-manager screen to KeyManagerRepository. getConfig fetches the device's
 * key-switch bean, keeps it and pushes the short- and long-press values to the view. saveConfig
 * refuses to run until that fetch has succeeded and wakes IDR-type devices first. realSaveConfig
 * then copies the screen's values into the kept bean and sends it back. Three flags, shared across
 * the asynchronous callbacks, record a completed fetch, a failed fetch or save, and a missing bean
 * at save time.
 */
package com.sydevia.devset.IDR.keyManager;

import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.KeySwitchManagerBean;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;

public class KeyManagerPersenter implements KeyManagerContract.Presenter {
    private KeyManagerContract.View view;
    private KeyManagerRepository repository;
    /**
     * Bean from the last successful fetch. Saves change this object in place, so any fields the
     * screen does not edit keep their fetched values.
     */
    private KeySwitchManagerBean keySwitchManagerBean;
    private boolean getConfigError = false;
    private boolean setConfigError = false;
    private boolean getConfigComplete = false;

    public KeyManagerPersenter(KeyManagerContract.View view) {
        this.view = view;
        repository = new KeyManagerRepository();
    }

    @Override
    public void getConfig(String devId, int chn) {
        // Both flags are reset before the request, so an earlier result cannot allow a save while
        // this fetch is pending.
        view.showLoading(true, null);
        getConfigError = false;
        getConfigComplete = false;
        repository.getLongPressState(devId, new IDRCallback<KeySwitchManagerBean>() {
            @Override
            public void onSuccess(@Nullable KeySwitchManagerBean bean) {
                // A null bean leaves getConfigComplete false, and dismissLoading is not called on
                // this path.
                if (bean != null) {
                    keySwitchManagerBean = bean;
                    getConfigError = false;
                    getConfigComplete = true;
                    // Index 3 carries message push for a short press but AP for a long press; the
                    // activity's rows use the same order.
                    view.onUpdatePressState(bean.getShortPress().isEnable(),
                            new boolean[]{
                                    bean.getShortPress().isHintTone(),
                                    bean.getShortPress().isRecordEnable(),
                                    bean.getShortPress().isSnapEnable(),
                                    bean.getShortPress().isMessagePushEnable()
                            },
                            bean.getLongPress().isEnable(),
                            new boolean[]{
                                    bean.getLongPress().isHintTone(),
                                    bean.getLongPress().isRecordEnable(),
                                    bean.getLongPress().isSnapEnable(),
                                    bean.getLongPress().isApEnable()
                            });
                    view.dismissLoading();
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String result) {
                getConfigError = true;
                view.dismissLoading();
                view.onFailed(msg, msgContent, result);
            }
        });

    }

    @Override
    public void saveConfig(String devId, int chn, boolean shortpress, boolean[] shortPressType, boolean longPress, boolean[] longPressType) {
        // Saving needs a successful fetch with no error since then. A failed save also sets
        // getConfigError, so later saves are refused until getConfig succeeds again.
        if (getConfigError || !getConfigComplete) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        this.view.showLoading(true, FunSDK.TS("Saving"));
        // The device type comes from DataCenter; for IDR devices realSaveConfig runs only inside
        // the wake-up success callback.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {//Idr设备
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object object) {
                    // 唤醒成功后再设置
                    realSaveConfig(devId, chn, shortpress, shortPressType, longPress, longPressType);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String result) {
                    // 唤醒失败停掉加载视图
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSaveConfig(devId, chn, shortpress, shortPressType, longPress, longPressType);
        }
    }

    private void realSaveConfig(String devId, int chn, boolean shortpress, boolean[] shortPressType, boolean longPress, boolean[] longPressType) {
        // When no bean has been fetched, this sets setConfigError and returns before any request
        // is sent.
        if (keySwitchManagerBean == null) {
            setConfigError = true;
            return;
        }
        setConfigError = false;
        keySwitchManagerBean.getShortPress().setEnable(shortpress);
        keySwitchManagerBean.getShortPress().setHintTone(shortPressType[0]);
        keySwitchManagerBean.getShortPress().setRecordEnable(shortPressType[1]);
        keySwitchManagerBean.getShortPress().setSnapEnable(shortPressType[2]);
        keySwitchManagerBean.getShortPress().setMessagePushEnable(shortPressType[3]);

        keySwitchManagerBean.getLongPress().setEnable(longPress);
        keySwitchManagerBean.getLongPress().setHintTone(longPressType[0]);
        keySwitchManagerBean.getLongPress().setRecordEnable(longPressType[1]);
        keySwitchManagerBean.getLongPress().setSnapEnable(longPressType[2]);
        keySwitchManagerBean.getLongPress().setApEnable(longPressType[3]);
        // On success getConfigComplete stays true, so the user can save again; on failure
        // getConfigError is set, which blocks further saves.
        repository.setLongPressState(devId, chn, keySwitchManagerBean, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object object) {
                if (!setConfigError) {
                    getConfigComplete = true;
                    view.dismissLoading();
                    view.onSaveSuccess();
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String result) {
                if (!setConfigError) {
                    getConfigError = true;
                    view.dismissLoading();
                    view.onFailed(msg, msgContent, result);
                }
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
