package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Outcome of an asynchronous doorbell operation (wake-up, storage query, ...): onSuccess with
 * its result, onFail with an error number found before a request was sent, onError with the
 * SDK's failed reply (msg.arg1 is the error code).
 */
public interface CallBack<T> {
    void onSuccess(T result);

    void onFail(int errorNum);

    void onError(Message msg, MsgContent ex);
}
