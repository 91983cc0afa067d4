/*
 * Follows the bullet camera's Wi-Fi setting from the advanced settings to the home screen.
 * Location permission, a saved password and a phone network named Office are set up first. The
 * settings entry then starts WifiConfigActivity, whose send button saves the new password,
 * finishes the screen and starts the result screen. Once the looper runs, the result screen has
 * written the network name into the camera's NetWork.Wifi in Store, and after one more second it
 * starts MainActivity.
 */
package com.sydevia.devset.wificonnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.AccountLogin;
import com.sydevia.MainActivity;
import com.sydevia.activity.SetupFlow;
import com.sydevia.devset.DevAdvancedSettingActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The bullet camera's Wi-Fi set from its advanced settings: name and password sent, then home. */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigActivityTest {
    private static final String CAMERA = "c0ffee0000000001";

    @Test
    public void deviceJoinsTheWifiAndTheAppGoesHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The password is saved under wifi_pwd_ plus the network name, the same key the Wi-Fi
        // screen prefills from and later overwrites.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("wifi_pwd_Office", "saved-pass");
        SetupFlow.phoneOn("Office");
        AccountLogin.login("demo", "demo1234");
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(CAMERA));
        DevAdvancedSettingActivity from = Robolectric.buildActivity(DevAdvancedSettingActivity.class).setup().get();
        // The Wi-Fi entry must be visible on the advanced settings for this camera before it is
        // clicked.
        View wifi = from.findViewById(R.id.wifi_connection);
        assertEquals(View.VISIBLE, wifi.getVisibility());
        wifi.performClick();
        WifiConfigActivity a = Robolectric.buildActivity(WifiConfigActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        EditText psd = a.findViewById(R.id.wifi_psd);
        assertEquals("saved-pass", psd.getText().toString());
        psd.setText("office-pass");
        // Sending stores the typed password under the same key, replacing the saved one, and
        // finishes the screen.
        a.findViewById(R.id.btn_route_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals("office-pass", SPUtil.getInstance(a).getSettingParam("wifi_pwd_Office", ""));

        Intent result = shadowOf(a).getNextStartedActivity();
        WifiConfigResultActivity r = Robolectric.buildActivity(WifiConfigResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Office", Store.device(CAMERA).getJSONObject("configs").getJSONObject("NetWork.Wifi").getString("SSID"));
        // DataCenter's common record then holds the camera's serial, which is read out through
        // G.ToString.
        assertEquals(CAMERA, com.basic.G.ToString(DataCenter.Instance().common.st_14_sSn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }
}
