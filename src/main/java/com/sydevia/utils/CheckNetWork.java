/*
 * Reads the active network from ConnectivityManager and maps it to one of four codes. A missing
 * service and an unconnected network both give NET_NONE.
 */
package com.sydevia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone has a network connection.
 */
public class CheckNetWork {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_OTHER = 3;

    /** NET_NONE without a connection, else the kind of connection. */
    @SuppressWarnings("deprecation")
    public static int NetWorkUseful(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NET_MOBILE;
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, falls here.
        return NET_OTHER;
    }
}
