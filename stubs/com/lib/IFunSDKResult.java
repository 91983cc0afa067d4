package com.lib;

import android.os.Message;

/**
 * Stand-in for the device SDK's result callback: a caller registers one with FunSDK.RegUser and
 * gets every answer on the main looper (msg.what = message id, msg.arg1 = result, >= 0 success).
 */
public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent ex);
}
