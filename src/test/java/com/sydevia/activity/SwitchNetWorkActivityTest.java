/*
 * Walks the hotspot set-up flows across several activities, each built from the intent the
 * previous one started, as the system would. Before each test demo is logged in, the phone is on
 * the router with a sticky connected broadcast already sent, and fine location is granted.
 * pickHotspot waits for the background scan to list both networks and taps the hotspot;
 * joinHotspot then waits for the hotspot to be configured, moves the phone onto it and sends a
 * non-sticky connected report. The tests cover joining the device to the router, setting up after
 * logging in on the hotspot, opening live view at the hotspot, and landing on the wrong network.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The phone joins a new device's hotspot, to set the device up or to use it there. */
@RunWith(RobolectricTestRunner.class)
public class SwitchNetWorkActivityTest {

    @Before
    public void setUp() throws Exception {
        SetupFlow.logIn();
        SetupFlow.phoneOn(SetupFlow.ROUTER);
        // Sticky, so a receiver the activity registers later gets "connected" as soon as it
        // registers; the report in joinHotspot is not sticky.
        SetupFlow.reportConnected(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Picks the device hotspot in the scanned list (the router is the other row). */
    private static void pickHotspot(SwitchNetWorkActivity a) throws Exception {
        ListView list = a.findViewById(R.id.wifi_list);
        // The list fills from a scan on another thread; await polls for up to 8 seconds until both
        // scanned networks are listed.
        SetupFlow.await(() -> list.getAdapter().getCount() == 2);
        // The hotspot row is found by SSID rather than assumed to be first.
        int i = SetupFlow.HOTSPOT.equals(((android.net.wifi.ScanResult) list.getAdapter().getItem(0)).SSID) ? 0 : 1;
        list.performItemClick(list, i, i);
    }

    /** Picks the device hotspot in the scanned list; the system then reports the phone on it. */
    private static void joinHotspot(SwitchNetWorkActivity a) throws Exception {
        pickHotspot(a);
        // Picking the hotspot must add it as the one configured network, its SSID stored in double
        // quotes as WifiManager expects.
        SetupFlow.await(() -> SetupFlow.wifi().getConfiguredNetworks().size() == 1);
        assertEquals("\"" + SetupFlow.HOTSPOT + "\"", SetupFlow.wifi().getConfiguredNetworks().get(0).SSID);
        // The phone must report the hotspot's SSID, BSSID and address before the connected report
        // arrives.
        SetupFlow.phoneOn(SetupFlow.HOTSPOT);
        SetupFlow.reportConnected(false);
    }

    @Test
    public void hotspotSetUpJoinsTheDeviceToTheRouterAndAddsIt() throws Exception {
        // The router and its password as the quick set-up tried them before.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("Available_Network_SSID", SetupFlow.ROUTER);
        // Saved under wifi_pwd_ followed by the SSID; the device's NetWork.Wifi Keys must later
        // hold this value.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("wifi_pwd_" + SetupFlow.ROUTER, "secret99");
        APConfigNetWorkTip tip = Robolectric.buildActivity(APConfigNetWorkTip.class).setup().get();
        tip.findViewById(R.id.ap_tip_next).performClick();
        Intent toSwitch = shadowOf(tip).getNextStartedActivity();
        SwitchNetWorkActivity a = Robolectric.buildActivity(SwitchNetWorkActivity.class, toSwitch).setup().get();
        joinHotspot(a);

        // With the phone on the hotspot, the next screen is the router page in hotspot mode.
        Intent toRoute = shadowOf(a).getNextStartedActivity();
        assertEquals(RouteSettingActivity.class.getName(), toRoute.getComponent().getClassName());
        // The flag makes RouteSettingActivity use the saved router instead of the phone's current
        // network.
        assertTrue(toRoute.getBooleanExtra("AP_CONFIG_NETWORK_MODE", false));
        RouteSettingActivity set = Robolectric.buildActivity(RouteSettingActivity.class, toRoute).setup().get();
        set.findViewById(R.id.btn_route_set).performClick();
        SetupFlow.await(() -> shadowOf(set).peekNextStartedActivity() != null);
        Intent toConfig = shadowOf(set).getNextStartedActivity();
        assertEquals(SetupFlow.ROUTER, toConfig.getStringExtra("WifiName"));

        QuickConfigResultActivity config = Robolectric.buildActivity(QuickConfigResultActivity.class, toConfig).setup().get();
        // Advances the main looper's clock by 3 seconds so delayed configuration steps run;
        // afterwards the device holds the router password and belongs to demo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("secret99", Store.device(SetupFlow.NEW_SN).getJSONObject("configs").getJSONObject("NetWork.Wifi").getString("Keys"));
        assertTrue(Store.account("demo").getJSONArray("devices").contains(SetupFlow.NEW_SN));
        assertEquals(SetDevPsdActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged in on the device's hotspot, the device set up and named from there is listed once. */
    @Test
    public void aDeviceSetUpFromAHotspotLoginIsListedOnce() throws Exception {
        SetupFlow.phoneOn(SetupFlow.HOTSPOT);
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        // Logs in from the login page while the phone is already on the hotspot; MainActivity is
        // built from the intent it started.
        login.findViewById(R.id.login_page_btn_visit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.xtb_right_iv).performClick();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.add_device_by_ap).performClick();
        APConfigNetWorkTip tip = Robolectric.buildActivity(APConfigNetWorkTip.class, shadowOf(add).getNextStartedActivity()).setup().get();
        tip.findViewById(R.id.ap_tip_next).performClick();
        SwitchNetWorkActivity a = Robolectric.buildActivity(SwitchNetWorkActivity.class, shadowOf(tip).getNextStartedActivity()).setup().get();
        pickHotspot(a); // the phone is on it already: the router page follows
        SetupFlow.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        RouteSettingActivity set = Robolectric.buildActivity(RouteSettingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        set.setWifi(SetupFlow.ROUTER); // picked in its router list
        ((EditText) set.findViewById(R.id.wifi_psd)).setText("secret99");
        set.findViewById(R.id.btn_route_set).performClick();
        SetupFlow.await(() -> shadowOf(set).peekNextStartedActivity() != null);
        QuickConfigResultActivity config = Robolectric.buildActivity(QuickConfigResultActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SetDevPsdActivity psd = Robolectric.buildActivity(SetDevPsdActivity.class, shadowOf(config).getNextStartedActivity()).setup().get();
        ((EditText) psd.findViewById(R.id.dev_psd)).setText("garden77");
        ((EditText) psd.findViewById(R.id.confirm_psd)).setText("garden77");
        // Password and confirmation match, so the flow moves on to naming.
        psd.findViewById(R.id.confirm_psd_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SetDevNameActivity name = Robolectric.buildActivity(SetDevNameActivity.class, shadowOf(psd).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) name.findViewById(R.id.dev_name)).setText("Hotspot cam");
        name.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FunSDK.TS("Add_dev_s"), ShadowToast.getTextOfLatestToast());
        ListView list = main.findViewById(R.id.main_lv);
        // The device added this way must appear once in the main list, under the typed name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hotspot cam", G.ToString(((SDBDeviceInfo) list.getAdapter().getItem(0)).st_1_Devname));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void directUseLogsIntoTheDeviceAtItsHotspotAndOpensLiveView() throws Exception {
        // Built without extras, so joining the hotspot leads to live view instead of router
        // set-up.
        SwitchNetWorkActivity a = Robolectric.buildActivity(SwitchNetWorkActivity.class).setup().get();
        joinHotspot(a);

        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), live.getComponent().getClassName());
        assertArrayEquals(new String[]{SetupFlow.NEW_SN}, live.getStringArrayExtra("devIds"));
        // The login type must change from the 1 set by SetupFlow.logIn to 3.
        assertEquals(3, DataCenter.Instance().getLoginSType(a));
        // The device list is also written to a temporary cache file, with the hotspot device
        // first.
        List<SDBDeviceInfo> kept = (List<SDBDeviceInfo>) CacheUtil.getObjectFromFile(a, CacheConfigUtil.getTempDeviceListCacheName(a));
        assertEquals(SetupFlow.NEW_SN, G.ToString(kept.get(0).st_0_Devmac));
        assertNotNull(DataCenter.Instance().GetDBDeviceInfo(SetupFlow.NEW_SN));
    }

    @Test
    public void phoneLandingOnAnotherNetworkIsReported() throws Exception {
        SwitchNetWorkActivity a = Robolectric.buildActivity(SwitchNetWorkActivity.class).setup().get();
        pickHotspot(a);
        SetupFlow.await(() -> SetupFlow.wifi().getConfiguredNetworks().size() == 1);
        // phoneOn is not switched to the hotspot, so the phone still reports the router when the
        // connected report arrives and the switch counts as failed.
        SetupFlow.reportConnected(false);
        assertEquals(FunSDK.TS("Switch_wifi_failed"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip)).getText().toString());
        // No next screen may be started after the failure.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
