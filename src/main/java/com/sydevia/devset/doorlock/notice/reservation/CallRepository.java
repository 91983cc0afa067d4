/*
 * Sends the four call-reservation actions (list, add, change, delete) to the device as one general
 * command and routes the replies back to the stored callbacks. Each action name serves three
 * roles: the Action field of the payload, the string sent with the command, and the key of its
 * listener. The reply's ex.str carries the name back so that case 5131 can pick the right
 * listener. The list call uses getListeners and the three edits use setListeners.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.ReserveWakeUp;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.utils.LogUtil;

import java.util.List;

/**
 * 功能：智能锁-来电预约 相关接口处理
 */
public class CallRepository extends BaseRepository {
    /**
     * 获取来电预约所有列表
     */
    public void getCallList(String devId, IDRCallback<List<ReserveWakeUp.Parameter>> listener) {
        getListeners.put("GetAllReserveItem", listener);

        send(devId, "GetAllReserveItem", null);
    }

    /**
     * 删除指定来电预约
     */
    public <T> void deleteCall(String devId, ReserveWakeUp.Parameter item, IDRCallback<T> listener) {
        setListeners.put("DeleteReserveItem", listener);

        send(devId, "DeleteReserveItem", item);
    }

    /**
     * 修改指定来电预约
     */
    public <T> void modifyCall(String devId, ReserveWakeUp.Parameter item, IDRCallback<T> listener) {
        setListeners.put("ChangeReserveItem", listener);

        send(devId, "ChangeReserveItem", item);
    }

    /**
     * 添加来电预约
     */
    public <T> void addCall(String devId, ReserveWakeUp.Parameter item, IDRCallback<T> listener) {
        setListeners.put("AddReserveItem", listener);

        send(devId, "AddReserveItem", item);
    }

    /**
     * Wraps method and item in a ReserveWakeUp, serialises it under "Consumer.ReserveWakeUp" and
     * sends its bytes with command id 3018; item is null for the list request.
     */
    private void send(String devId, String method, @Nullable ReserveWakeUp.Parameter item) {
        ReserveWakeUp wakeUp = new ReserveWakeUp();
        wakeUp.Action = method;
        wakeUp.Parameter = item;

        FunSDK.DevCmdGeneral(userId, devId, 3018, method,
                0, 5000,
                HandleConfigData.getSendData("Consumer.ReserveWakeUp", "0x01", wakeUp).getBytes(),
                -1,
                0);
        Log.d("ccy", "来电预约，send = " + HandleConfigData.getSendData("Consumer.ReserveWakeUp", "0x01", wakeUp));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        LogUtil.d("ccy", "来电预约，msg.what = " + msg.what
                + ";ex.str = " + ex.str
                + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));

        switch (msg.what) {
            // 设备通用命令返回
            case 5131: {
                switch (ex.str) {
                    case "GetAllReserveItem": {
                        IDRCallback<List<ReserveWakeUp.Parameter>> listener = getListeners.get(ex.str);
                        // A negative arg1 is a failed command; returning 0 skips the base-class
                        // handling.
                        if (msg.arg1 < 0) {
                            defFailed(listener, msg, ex, null);
                            return 0;
                        }

                        // With no payload, the listener fails with only a translated text and no
                        // msg or ex, which CallListActivity shows as a toast.
                        if (null == ex.pData) {
                            defFailed(listener, null, null, FunSDK.TS("get_config_f"));
                            return 0;
                        }

                        // When the payload cannot be turned into Parameter objects, the listener
                        // still gets success, but with null, which the activity shows as an empty
                        // list.
                        if (handleConfigData.getDataObj(G.ToString(ex.pData), ReserveWakeUp.Parameter.class)) {
                            defSuccess(listener, (List<ReserveWakeUp.Parameter>) handleConfigData.getObj());
                        } else {
                            defSuccess(listener, null);
                        }
                    }
                    break;
                    // Add, delete and change share one simple result path, each through its own
                    // setListeners key.
                    case "AddReserveItem":
                    case "DeleteReserveItem":
                    case "ChangeReserveItem":
                        simpleResultHandle(setListeners.get(ex.str), msg, ex);
                        break;
                }
                break;
            }
        }

        return super.OnFunSDKResult(msg, ex);
    }
}
