package com.lib.standin;

import com.alibaba.fastjson.JSONArray;

/**
 * Stand-in SDK: what the phone side of the SDK holds while the app runs: the login mode
 * (net = cloud account, local = the phone's own device list, ap = the phone on the hotspot of the
 * device awaiting setup), the account logged in, the devices an ap login listed, and a
 * third-party login waiting to be bound to an account.
 */
final class Session {
    static String mode = "net";
    static String user;
    static String pendingType;
    static String pendingOpenId;
    static JSONArray apDevices = new JSONArray();

    private Session() {
    }

    static void reset() {
        mode = "net";
        user = null;
        pendingType = null;
        pendingOpenId = null;
        apDevices = new JSONArray();
    }
}
