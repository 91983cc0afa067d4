/*
 * Reads and writes the device config named "Consumer.KeySwitchManager" through FunSDK and routes
 * the asynchronous replies back to callbacks. Each request stores its callback under that name in
 * the inherited getListeners or setListeners map, so a newer request replaces one still pending.
 * OnFunSDKResult matches a reply by message code and config name, then hands it to the base
 * helpers to parse or report.
 */
package com.sydevia.devset.IDR.keyManager;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.KeySwitchManagerBean;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class KeyManagerRepository extends BaseRepository {
    private static final String LONG_PRESS_STATE = "Consumer.KeySwitchManager";

    public <T> void getLongPressState(String devSn, IDRCallback<T> callback) {
        getListeners.put(LONG_PRESS_STATE, callback);
        FunSDK.DevGetConfigByJson(this.userId, devSn, LONG_PRESS_STATE, 1024, -1, 5000, 0);
    }

    public <T> void setLongPressState(String devSn, int chn, KeySwitchManagerBean keySwitchManagerBean, IDRCallback<T> callback) {
        setListeners.put(LONG_PRESS_STATE, callback);
        // The callback is registered even when the bean is null; in that case no request is sent,
        // so this class never fires it.
        if (keySwitchManagerBean != null) {
            FunSDK.DevSetConfigByJson(this.userId, devSn, LONG_PRESS_STATE, HandleConfigData.getSendData(LONG_PRESS_STATE, "0x00000008", keySwitchManagerBean), chn, 5000, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // get config result
            case 5128:
                // Replies for other config names are ignored here.
                if (StringUtils.contrast(ex.str, LONG_PRESS_STATE)) {
                    IDRCallback<KeySwitchManagerBean> idrCallback = (IDRCallback<KeySwitchManagerBean>) getListeners.get(LONG_PRESS_STATE);
                    commonResultHandle(idrCallback, msg, ex, KeySwitchManagerBean.class);
                }
                break;
            // set config result
            case 5129:
                if (StringUtils.contrast(ex.str, LONG_PRESS_STATE)) {
                    IDRCallback<Object> idrCallback = (IDRCallback<Object>) setListeners.get(LONG_PRESS_STATE);
                    simpleResultHandle(idrCallback, msg, ex);
                }
                break;
            default:
                break;
        }
        // Every message, matched or not, is also passed to the base class, and its return value is
        // used.
        return super.OnFunSDKResult(msg, ex);
    }
}
