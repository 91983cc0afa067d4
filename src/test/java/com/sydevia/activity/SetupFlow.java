package com.sydevia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;


import com.lib.FunSDK;
import com.mobile.main.DataCenter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

/** What the set-up tests share: the account logged in, and the phone's Wi-Fi as the system shows it. */
public final class SetupFlow {
    public static final String ROUTER = "HomeNet";
    public static final String HOTSPOT = "camera_c0ffee0000000005";
    public static final String NEW_SN = "c0ffee0000000005";

    private SetupFlow() {
    }

    /** The user "demo" logged in to the stand-in cloud with its device list, the rest of the app's state fresh. */
    public static void logIn() {
        logIn("demo", "demo1234");
    }

    public static void logIn(String user, String password) {
        DataCenter dc = DataCenter.Instance();
        dc.setDevList(new ArrayList<>());
        dc.setLoginSType(1);
        dc.strOptDevID = null;
        dc.common = null;
        dc.setTryLinkWifiSSID("");
        FunSDK.SysGetDevList(FunSDK.RegUser((msg, ex) -> {
            dc.UpdateData(ex.pData);
            return 0;
        }), user, password, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Location on, the router and the device hotspot (both 2.4 GHz) in the scan, the phone on ssid. */
    public static void phoneOn(String ssid) throws UnknownHostException {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(wifi()).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance(ROUTER, "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance(HOTSPOT, "aa:bb:cc:dd:ee:ff", "[ESS]", -40, 2412))));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(ROUTER.equals(ssid) ? "11:22:33:44:55:66" : "aa:bb:cc:dd:ee:ff");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(ROUTER.equals(ssid)
                ? new byte[]{(byte) 192, (byte) 168, 0, 21} : new byte[]{(byte) 192, (byte) 168, 10, 10}));
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = info.getIpAddress();
        dhcp.gateway = ROUTER.equals(ssid) ? 0x0100A8C0 : 0x010AA8C0;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    /** The system's report that the phone is now on Wi-Fi (a sticky one is what a new listener gets first). */
    public static void reportConnected(boolean sticky) {
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
        Context c = RuntimeEnvironment.getApplication();
        if (sticky) {
            c.sendStickyBroadcast(i);
        } else {
            c.sendBroadcast(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds, giving background threads (scans) up to 8 s. */
    public static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 160 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
