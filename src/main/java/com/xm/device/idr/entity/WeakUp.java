package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * One doorbell's wake-up: its state (10000 waking, 10001 woken, 10002 wake-up failed, 10003 not
 * woken, 10004 going to sleep), the wake-up request (FunSDK.DevWakeUp, answer 5142) and the
 * server's view of the device (FunSDK.SysGetDevState, answer 5009).
 */
public class WeakUp implements IFunSDKResult {
    private static final int STATE_WAKING = 10000;
    private static final int STATE_WOKEN = 10001;
    private static final int STATE_FAILED = 10002;
    private static final int STATE_NOT_WOKEN = 10003;

    private final String mSN;
    private int mState = STATE_NOT_WOKEN;
    private int mUserId;
    private CallBack mWeakUpCallBack;
    private CallBack mStateCallBack;

    public WeakUp(String sn) {
        mSN = sn;
        mUserId = FunSDK.RegUser(this);
    }

    public String getSN() {
        return mSN;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    /**
     * Wakes the device; false while a wake-up is already under way. The callback gets this
     * WeakUp on success, or the failed answer (msg.obj = this WeakUp).
     */
    public boolean weakUp(CallBack callBack) {
        if (mState == STATE_WAKING) {
            return false;
        }
        mWeakUpCallBack = callBack;
        mState = STATE_WAKING;
        FunSDK.DevWakeUp(mUserId, mSN, 0);
        return true;
    }

    /** Drops the wake-up under way: its answer is ignored, the device counts as not woken. */
    public void cancelWeakUp() {
        if (mState == STATE_WAKING) {
            mState = STATE_NOT_WOKEN;
        }
        mWeakUpCallBack = null;
    }

    /** Asks the server whether the device is online: the callback gets 1 (online) or 0. */
    public boolean getDevStateFromServer(CallBack callBack) {
        mStateCallBack = callBack;
        FunSDK.SysGetDevState(mUserId, mSN, 0);
        return true;
    }

    public void onDestroy() {
        mWeakUpCallBack = null;
        mStateCallBack = null;
        FunSDK.UnRegUser(mUserId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == 5142) {
            CallBack callBack = mWeakUpCallBack;
            if (callBack == null) {
                return 0;
            }
            mWeakUpCallBack = null;
            if (msg.arg1 < 0) {
                mState = STATE_FAILED;
                msg.obj = this;
                callBack.onError(msg, ex);
            } else {
                mState = STATE_WOKEN;
                callBack.onSuccess(this);
            }
        } else if (msg.what == 5009) {
            CallBack callBack = mStateCallBack;
            mStateCallBack = null;
            if (callBack == null) {
                return 0;
            }
            if (msg.arg1 < 0) {
                msg.obj = this;
                callBack.onError(msg, ex);
            } else {
                callBack.onSuccess(msg.arg1 > 0 ? 1 : 0);
            }
        }
        return 0;
    }
}
