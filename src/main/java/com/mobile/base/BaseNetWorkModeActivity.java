package com.mobile.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: it watches the phone's network and tells the screen when the network
 * mode changes. A Wi-Fi connection without internet is a device's own hotspot, where the app works
 * with the device directly (login type 3) and account features are not at hand.
 */
public abstract class BaseNetWorkModeActivity extends AppCompatActivity {
    private final BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast handed over at registration tells the state before this screen
            // existed; only later changes count.
            if (!isInitialStickyBroadcast()) {
                initLoginMode(isDeviceHotspot());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mNetWorkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNetWorkReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNetWorkReceiver);
        super.onDestroy();
    }

    /** True when the phone is on Wi-Fi that gives no internet: a device's hotspot. */
    protected boolean isDeviceHotspot() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * The network mode changed; deviceHotspot tells whether the phone is now on a device's
     * hotspot. Returns whether the screen changed its mode.
     */
    protected abstract boolean initLoginMode(boolean deviceHotspot);
}
