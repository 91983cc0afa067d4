package com.lib.standin;

/**
 * Stand-in SDK: what the phone side of the SDK holds while the app runs: the login mode
 * (net = cloud account, local = the phone's own device list, ap = the phone on the hotspot of the
 * device awaiting setup), the account logged in, and a third-party login waiting to be bound to
 * an account.
 */
final class Session {
    static String mode = "net";
    static String user;
    static String pendingType;
    static String pendingOpenId;

    private Session() {
    }

    static void reset() {
        mode = "net";
        user = null;
        pendingType = null;
        pendingOpenId = null;
    }
}
