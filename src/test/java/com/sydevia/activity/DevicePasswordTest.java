/*
 * Drives the two password screens that follow adding a device: SetDevPsdActivity, where a new
 * password is typed twice, and InputDevicePsdActivity, where the device's existing password is
 * entered. Each test first calls added to log in and record the serial in DataCenter. It then
 * builds the screen, types and clicks, and runs the main looper so the device's reply is handled.
 * Finally it checks what was stored for the serial and which activity started next.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The password of a device just added, set anew or the one it already has. */
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordTest {

    /**
     * Logs in through SetupFlow, gives DataCenter a fresh common config holding the serial, and
     * makes the same serial the operated device id; it must run before either screen is built,
     * since both tests check their results under that serial.
     */
    private void added(String sn) {
        SetupFlow.logIn();
        DataCenter.Instance().common = new SDK_CONFIG_NET_COMMON_V2();
        G.SetValue(DataCenter.Instance().common.st_14_sSn, sn);
        DataCenter.Instance().strOptDevID = sn;
    }

    /**
     * Class name of the next activity the given one started; if none was started this throws a
     * NullPointerException, so call it only where a start is expected.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newPasswordIsSetOnTheDeviceThenTheNamingScreenOpens() {
        added("c0ffee0000000001");
        SetDevPsdActivity a = Robolectric.buildActivity(SetDevPsdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.dev_psd)).setText("garden77");
        ((EditText) a.findViewById(R.id.confirm_psd)).setText("garden78");
        a.findViewById(R.id.confirm_psd_btn).performClick();
        // Mismatched entries, garden77 against garden78, show the pass_notsame toast and start
        // nothing.
        assertEquals(FunSDK.TS("pass_notsame"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.confirm_psd)).setText("garden77");
        a.findViewById(R.id.confirm_psd_btn).performClick();
        // Drains the main looper so the device's answer to the password change is handled before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The device's record keeps the MD5 form, while the phone's local store keeps the plain
        // text.
        assertEquals(FunSDK.DevMD5Encrypt("garden77"), Store.device("c0ffee0000000001").getString("passwordMD5"));
        assertEquals("garden77", FunSDK.DevGetLocalPwd("c0ffee0000000001"));
        assertEquals(SetDevNameActivity.class.getName(), next(a));
    }

    @Test
    public void knownPasswordIsCheckedOnTheDeviceBeforeTheNamingScreen() {
        added("c0ffee0000000002");
        InputDevicePsdActivity a = Robolectric.buildActivity(InputDevicePsdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_dev_psd)).setText("fish12");
        a.findViewById(R.id.input_devive_psd_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // fish12 is refused: a dialog is left showing and no screen opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.input_dev_psd)).setText("fish123");
        a.findViewById(R.id.input_devive_psd_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same device accepts fish123, which is then saved locally and leads on to naming.
        assertEquals("fish123", FunSDK.DevGetLocalPwd("c0ffee0000000002"));
        assertEquals(SetDevNameActivity.class.getName(), next(a));
    }
}
