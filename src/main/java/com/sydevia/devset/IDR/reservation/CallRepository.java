/*
 * Sends call-reservation commands (list, add, delete, change) to a device and routes the replies
 * back to the caller's callback. Each public method registers its callback under the action name,
 * then calls send, which wraps the action and an optional item in a ReserveWakeUp request for the
 * "Consumer.ReserveWakeUp" config. OnFunSDKResult picks the reply by msg.what and the action name
 * in ex.str. For a fetch it parses the list; add, delete and change results go through
 * simpleResultHandle.
 */
package com.sydevia.devset.IDR.reservation;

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
 * descript：来电预约仓库
 */
public class CallRepository extends BaseRepository {
    /**
     * The list fetch uses getListeners, while the three writes use setListeners. The callback is
     * stored before send so the reply handler can find it by the same action name.
     */
    public void getCallList(String devId, IDRCallback<List<ReserveWakeUp.Parameter>> callback) {
        getListeners.put(GET_ALL_RESERVE_ITEM, callback);
        send(devId, GET_ALL_RESERVE_ITEM, null);
    }

    public <T> void deleteCall(String devId, ReserveWakeUp.Parameter parameter, IDRCallback<T> callback) {
        setListeners.put(DeleteReserveItem, callback);
        send(devId, DeleteReserveItem, parameter);
    }

    public <T> void modifyCall(String devId, ReserveWakeUp.Parameter parameter, IDRCallback<T> callback) {
        setListeners.put(ChangeReserveItem, callback);
        send(devId, ChangeReserveItem, parameter);
    }

    public <T> void addCall(String devId, ReserveWakeUp.Parameter parameter, IDRCallback<T> callback) {
        setListeners.put(AddReserveItem, callback);
        send(devId, AddReserveItem, parameter);
    }

    /**
     * The action string goes both into the JSON body and into the command's string argument, and
     * value is null only for the list fetch. The request is serialized a second time just for the
     * debug log line.
     */
    private void send(String devId, String action, @Nullable ReserveWakeUp.Parameter value) {
        ReserveWakeUp param = new ReserveWakeUp();
        param.Action = action;
        param.Parameter = value;
        FunSDK.DevCmdGeneral(userId, devId, 3018, action, 0, 5000,
                HandleConfigData.getSendData("Consumer.ReserveWakeUp", "0x01", param).getBytes(), -1, 0);

        Log.d("ccy", "来电预约，send = " + HandleConfigData.getSendData("Consumer.ReserveWakeUp", "0x01", param));
    }

    /**
     * These names are the keys shared by the listener maps, the request body and the reply switch
     * in OnFunSDKResult, so they have to stay identical in all three places.
     */
    private static final String GET_ALL_RESERVE_ITEM = "GetAllReserveItem";
    private static final String AddReserveItem = "AddReserveItem";
    private static final String DeleteReserveItem = "DeleteReserveItem";
    private static final String ChangeReserveItem = "ChangeReserveItem";

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        LogUtil.d("ccy", "来电预约，msg.what = " + msg.what
                + ";ex.str = " + ex.str
                + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));
        // Only replies with what 5131 are handled here; every other message goes straight to the
        // superclass.
        switch (msg.what) {
            case 5131: {
                switch (ex.str) {
                    case GET_ALL_RESERVE_ITEM: {
                        IDRCallback<List<ReserveWakeUp.Parameter>> callback = (IDRCallback<List<ReserveWakeUp.Parameter>>) getListeners.get(ex.str);
                        List<ReserveWakeUp.Parameter> list;
                        // A negative arg1 is reported with the raw message and content, and a
                        // reply with no payload gets the localized get_config_f text. Both
                        // branches return 0 without reaching the superclass handler.
                        if (msg.arg1 < 0) {
                            defFailed(callback, msg, ex, null);
                            return 0;
                        } else if (ex.pData == null) {
                            defFailed(callback, null, null, FunSDK.TS("get_config_f"));
                            return 0;
                        } else {
                            String json = G.ToString(ex.pData);
                            // If the JSON doesn't parse as a list of Parameter, success is still
                            // reported but with a null list, so callers must accept null.
                            if (handleConfigData.getDataObj(json, ReserveWakeUp.Parameter.class))
                                list = (List<ReserveWakeUp.Parameter>) handleConfigData.getObj();
                            else
                                list = null;

                            defSuccess(callback, list);
                        }
                        break;
                    }

                    case AddReserveItem:
                    case DeleteReserveItem:
                    case ChangeReserveItem: {
                        // All three write actions share one handler, and ex.str chooses which
                        // stored callback it gets.
                        simpleResultHandle(setListeners.get(ex.str), msg, ex);
                        break;
                    }
                }
                break;
            }
        }
        return super.OnFunSDKResult(msg, ex);
    }
}
