/*
 * Checks the router-confirm step of device set-up: the router must appear in the phone's Wi-Fi
 * scan and be on 2.4 GHz before the next screen opens. Each test shapes the phone's Wi-Fi with
 * SetupFlow.phoneOn, sometimes overriding the scan, then opens RouteSettingActivity and clicks
 * confirm. The check runs off the main thread, so tests poll with SetupFlow.await until a toast or
 * started activity appears. The last test checks that a scan ending after the activity is
 * destroyed leaves the list dialog hidden.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.sydevia.thread.BaseThreadPool;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The router the device is given must be a 2.4 GHz network the phone can see. */
@RunWith(RobolectricTestRunner.class)
public class RouteSettingActivityTest {

    /**
     * Opens the screen, checks it prefilled the SSID the phone is connected to, confirms, and
     * waits for the toast that ends the check.
     */
    private static RouteSettingActivity confirm() throws InterruptedException {
        RouteSettingActivity a = Robolectric.buildActivity(RouteSettingActivity.class).setup().get();
        assertEquals(SetupFlow.ROUTER, ((TextView) a.findViewById(R.id.wifi)).getText().toString());
        a.findViewById(R.id.btn_route_set).performClick();
        // The toast signals that the background lookup finished; await polls the main looper every
        // 50 ms, for up to 8 seconds.
        SetupFlow.await(() -> ShadowToast.getLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void fiveGigahertzRouterIsRefused() throws Exception {
        SetupFlow.phoneOn(SetupFlow.ROUTER);
        // Replaces the scan so its only entry is the router at 5180 MHz, in the 5 GHz band,
        // overriding the 2.4 GHz entry phoneOn put there.
        shadowOf(SetupFlow.wifi()).setScanResults(new ArrayList<>(Collections.singletonList(
                ShadowScanResult.newInstance(SetupFlow.ROUTER, "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", -50, 5180))));
        RouteSettingActivity a = confirm();
        assertEquals(FunSDK.TS("Frequency_support"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void routerMissingFromTheScanIsRefused() throws Exception {
        SetupFlow.phoneOn(SetupFlow.ROUTER);
        // With an empty scan the connected SSID matches no scan result.
        shadowOf(SetupFlow.wifi()).setScanResults(new ArrayList<>());
        RouteSettingActivity a = confirm();
        assertEquals(FunSDK.TS("Network_Error"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void hotspotSetUpLooksUpTheSavedRouterNotThePhonesNetwork() throws Exception {
        SetupFlow.phoneOn(SetupFlow.HOTSPOT);
        // The phone is on the device hotspot, so the router SSID must come from the setting saved
        // under Available_Network_SSID; the started activity carries that router's ScanResult.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("Available_Network_SSID", SetupFlow.ROUTER);
        RouteSettingActivity a = Robolectric.buildActivity(RouteSettingActivity.class,
                new Intent().putExtra("AP_CONFIG_NETWORK_MODE", true)).setup().get();
        a.findViewById(R.id.btn_route_set).performClick();
        SetupFlow.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SetupFlow.ROUTER, ((ScanResult) shadowOf(a).getNextStartedActivity().getParcelableExtra("wifiResult")).SSID);
    }

    @Test
    public void scanEndingAfterTheScreenIsLeftShowsNoList() throws Exception {
        SetupFlow.phoneOn(SetupFlow.ROUTER);
        ActivityController<RouteSettingActivity> c = Robolectric.buildActivity(RouteSettingActivity.class).setup();
        c.get().findViewById(R.id.wifi_drop).performClick();
        c.get().finish();
        c.pause().stop().destroy();
        // Queued on the same pool behind the scan the wifi_drop click started, this countdown runs
        // only after that scan ends; the wait is capped at 8 seconds.
        CountDownLatch scanned = new CountDownLatch(1); // the pool runs one task at a time
        BaseThreadPool.getInstance().doTaskBySinglePool(scanned::countDown);
        scanned.await(8, TimeUnit.SECONDS);
        // Delivers whatever the finished scan posted back, after the activity was destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
