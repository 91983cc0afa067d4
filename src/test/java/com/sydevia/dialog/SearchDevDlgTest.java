/*
 * Drives the LAN search dialog from the add-device screen. Before each test a guest account is
 * logged in and the phone is joined to SetupFlow.ROUTER. show opens the dialog and finds its
 * result list, and showAndPick taps the row whose serial matches. The tests then check the records
 * in Store, the toasts and the next started screen for four cases: adding a device, its time zone
 * offset, a pull to refresh, and sending Wi-Fi settings to a camera named with the bullet_ prefix.
 */
package com.sydevia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.MainActivity;
import com.sydevia.activity.AddDeviceActivity;
import com.sydevia.activity.SetupFlow;
import com.sydevia.widget.MyListView;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Devices found on the phone's network (add device's fourth way), added with a tap; a "bullet_" camera is then put on the phone's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class SearchDevDlgTest {
    /**
     * Serial of the device the tests pick from the search results.
     */
    private static final String FISH_EYE = "c0ffee0000000002";
    private Activity host;
    /**
     * Set by show to the result list of whichever shown dialog holds search_dev_list.
     */
    private ListView list;

    @Before
    public void search() throws Exception {
        SetupFlow.logIn("guest", "guest1234");
        SetupFlow.phoneOn(SetupFlow.ROUTER);
    }

    private void show() {
        host = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        host.findViewById(R.id.add_device_by_lan).performClick();
        // Runs posted main-thread work, so the dialog and its results exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog without the list keeps the previous value, so the last dialog that has the
            // list wins.
            list = d.findViewById(R.id.search_dev_list) != null ? d.findViewById(R.id.search_dev_list) : list;
        }
    }

    private void showAndPick(String sn) {
        show();
        // Every row is scanned and the last index whose ip_sn_tv text equals sn is kept; it stays
        // -1 if none matches.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView serial = list.getAdapter().getView(i, null, list).findViewById(R.id.ip_sn_tv);
            row = sn.equals(serial.getText().toString()) ? i : row;
        }
        // Positions passed to the list count header views, so the row is shifted by the header
        // count, while the id argument is the bare row index.
        list.performItemClick(list, row + list.getHeaderViewsCount(), row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedDeviceJoinsTheAccountAndHomeOpens() {
        showAndPick(FISH_EYE);
        // Rows minus headers and footers gives the devices found: two.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(Store.account("guest").getJSONArray("devices").contains(FISH_EYE));
        assertEquals(FunSDK.TS("Add_dev_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aDeviceAddedInAHalfHourZoneGetsTheHalfHour() {
        FunSDK.DevSetLocalPwd(FISH_EYE, "admin", "fish123");
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30, which is 330 minutes; finally restores the default zone even
        // if the pick throws, so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            showAndPick(FISH_EYE);
        } finally {
            TimeZone.setDefault(zone);
        }
        // The stored timeMin is the offset negated: +5:30 is saved as -330.
        assertEquals(-330, Store.device(FISH_EYE).getJSONObject("configs").getJSONObject("System.TimeZone").getIntValue("timeMin"));
    }

    /** A pull on the list searches again; each device found keeps one row. */
    @Test
    public void aRefreshKeepsOneRowADevice() {
        show();
        long t = SystemClock.uptimeMillis();
        // A down, a 300-pixel drag downward and an up, all with the same time stamp, make the pull
        // that starts a new search.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 310, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 310, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling the refresh has ended and the count is still two, so a device found again
        // has not been listed twice.
        assertFalse(((MyListView) list).isRefresh());
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void bulletCameraOnAnotherWifiIsGivenThePhonesWifi() {
        // Naming the device with the bullet_ prefix is what sends the pick on to the Wi-Fi dialog.
        Store.device(FISH_EYE).put("name", "bullet_hall");
        FunSDK.DevSetLocalPwd(FISH_EYE, "admin", "fish123");
        showAndPick(FISH_EYE);
        Dialog wifi = ShadowDialog.getLatestDialog();
        // The Wi-Fi dialog comes filled with the network the phone is on.
        assertEquals(SetupFlow.ROUTER, ((TextView) wifi.findViewById(R.id.wifi)).getText().toString());
        ((EditText) wifi.findViewById(R.id.wifi_psd)).setText("secret99");
        wifi.findViewById(R.id.wifi_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The SSID and the typed password are saved as SSID and Keys under NetWork.Wifi in the
        // device's configs.
        assertEquals(SetupFlow.ROUTER, Store.device(FISH_EYE).getJSONObject("configs").getJSONObject("NetWork.Wifi").getString("SSID"));
        assertEquals("secret99", Store.device(FISH_EYE).getJSONObject("configs").getJSONObject("NetWork.Wifi").getString("Keys"));
        assertEquals(FunSDK.TS("search_config_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
