/*
 * Wraps FunSDK calls that fetch a device's users, change its master account, and link or unlink
 * alarm push. Each request stores its callback under a fixed key in getListeners or setListeners
 * and then makes an SDK call. OnFunSDKResult later matches the reply's message code to that key
 * and completes the stored callback.
 */
package com.sydevia.devset.IDR.Contacts;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.manager.XMPushManager;

import java.util.List;

/**
 * 联系人管理
 */
public class ContactsRepository extends BaseRepository {
    XMPushManager xmPushManager = new XMPushManager(this);
    private static final String GET_USER_INFO = "SysGetDevUserInfo";
    private static final String SET_MASTER_ACCOUNT = "SysSetDevMasterAccount";
    // 添加报警推送
    private static final String LINK_DEV_KEY = "LinkDev";
    // 删除报警推送
    private static final String UNLINK_DEV_KEY = "UnlinkDev";

    // 是否为主用户
    public static boolean isMasterAccount(String sn) {
        // The SDK returns 1 for a master account, and any other value counts as not master.
        return FunSDK.SysDevIsMasterAccount(sn) == 1;
    }

    // 获取设备备注
    public String getDevComment(String sn) {
        return FunSDK.SysGetDevComment(sn);
    }

    // 获取联系人
    public void getDevUserInfo(String sn, IDRCallback<List<UserInfo>> callback) {
        getListeners.put(GET_USER_INFO, callback);
        // userId is not declared here and comes from the base class.
        FunSDK.SysGetDevUserInfo(userId, sn, 0);
    }

    // 设置主用户
    public <T> void setMasterAccount(String sn, UserInfo userInfo, IDRCallback<T> callback) {
        setListeners.put(SET_MASTER_ACCOUNT, callback);
        FunSDK.SysSetDevMasterAccount(userId, sn, userInfo.userId, 0);
    }

    // 关闭报警推送
    public <T> void closeAlarm(Context context, String sn, IDRCallback<T> callback) {
        setListeners.put(UNLINK_DEV_KEY, callback);
        // The local push flag is cleared before the unlink reply arrives, so it stays off even if
        // unlinking later fails.
        SPUtil.getInstance(context).setSettingParam("device_push_" + sn, false);
        xmPushManager.unLinkAlarm(sn, 0);
    }

    // 打开报警推送
    public <T> void openAlarm(Context context, String sn, IDRCallback callback) {
        setListeners.put(LINK_DEV_KEY, callback);
        // The device's name from the local device database is sent along when linking the alarm.
        xmPushManager.linkAlarm(context, sn, G.ToString(DataCenter.Instance().GetDBDeviceInfo(sn).st_1_Devname), 0);
    }

    public void modifyPushFlag(Context context, String sn, boolean isOpen) {
        SPUtil.getInstance(context).setSettingParam("device_push_" + sn, isOpen);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.d("ccy", "更改联系人，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 +
                ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));
        switch (msg.what) {
            // 获取联系人
            case 5068:
                // A negative arg1 is an error and goes to the failure callback together with the
                // SDK message.
                if (msg.arg1 < 0) {
                    defFailed(getListeners.get(GET_USER_INFO), msg, ex, null);
                    return 0;
                } else {
                    try {
                        // The reply must be JSON with a data array. A missing array gives a null
                        // success, and any parse error becomes a generic get-config failure.
                        JSONObject jsonObject = JSON.parseObject(ex.str);
                        JSONArray dataObj = jsonObject.getJSONArray("data");
                        if (dataObj == null || TextUtils.isEmpty(dataObj.toJSONString())) {
                            defSuccess(getListeners.get(GET_USER_INFO), null);
                        } else {
                            // Each element of data is mapped onto UserInfo by field name.
                            List<UserInfo> result = JSON.parseArray(dataObj.toJSONString(), UserInfo.class);
                            defSuccess(getListeners.get(GET_USER_INFO), result);
                        }
                    } catch (Exception e) {
                        defFailed(getListeners.get(GET_USER_INFO), null, null, FunSDK.TS("get_config_f"));
                    }
                }
                break;
            // 设置主用户
            case 5069:
                // The master change, link and unlink replies all go through simpleResultHandle,
                // each with its own stored callback.
                simpleResultHandle(setListeners.get(SET_MASTER_ACCOUNT), msg, ex);
                break;
            case 6000:
                simpleResultHandle(setListeners.get(LINK_DEV_KEY), msg, ex);
                break;
            case 6001:
                simpleResultHandle(setListeners.get(UNLINK_DEV_KEY), msg, ex);
                break;
        }
        // Every reply, whether handled above or not, is then passed on to the base class.
        return super.OnFunSDKResult(msg, ex);
    }
}
