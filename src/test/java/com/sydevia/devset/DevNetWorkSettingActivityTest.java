/*
 * Checks the network settings screen of the standin camera in both modes. With the AP box chosen,
 * the router fields are hidden, and saving writes NetMode AP and closes the screen. With the
 * router box, checked on load, saving hands the Wi-Fi name and new password to
 * QuickConfigResultActivity and the screen stays open. StandinDevice.confirm follows each save
 * before anything is read.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.activity.QuickConfigResultActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera switched to its own hotspot, or to a router's Wi-Fi through the set-up screen. */
@RunWith(RobolectricTestRunner.class)
public class DevNetWorkSettingActivityTest {
    private static DevNetWorkSettingActivity open() {
        StandinDevice.open(StandinDevice.CAMERA);
        DevNetWorkSettingActivity a = Robolectric.buildActivity(DevNetWorkSettingActivity.class).setup().get();
        StandinDevice.idle();
        return a;
    }

    @Test
    public void apModeIsSetOnTheDeviceAfterConfirming() {
        DevNetWorkSettingActivity a = open();
        // The name StandinHome shown on load is the one later passed on as WifiName.
        assertEquals("StandinHome", ((TextView) a.findViewById(R.id.wifi)).getText().toString());
        // Choosing AP hides the router layout, so only the mode is saved.
        a.findViewById(R.id.ap_setting).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.router_layout).getVisibility());
        a.findViewById(R.id.save).performClick();
        StandinDevice.confirm();
        assertEquals("AP", Store.device(StandinDevice.CAMERA).getJSONObject("configs").getJSONObject("System.NetWorkMode").getString("NetMode"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void routerModeHandsTheWifiToTheSetUpScreen() {
        DevNetWorkSettingActivity a = open();
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.router_setting)).isChecked());
        ((TextView) a.findViewById(R.id.wifi_psd)).setText("new-pass");
        a.findViewById(R.id.save).performClick();
        StandinDevice.confirm();
        // The set-up screen is started for a result. Alongside the name and the typed password, it
        // carries AP_CONFIG_NETWORK_MODE true.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QuickConfigResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("StandinHome", next.getStringExtra("WifiName"));
        assertEquals("new-pass", next.getStringExtra("password"));
        assertTrue(next.getBooleanExtra("AP_CONFIG_NETWORK_MODE", false));
        assertFalse(a.isFinishing());
    }
}
