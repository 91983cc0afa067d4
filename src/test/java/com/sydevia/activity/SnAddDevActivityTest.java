/*
 * Drives SnAddDevActivity, which adds a device to the logged-in account from a typed serial, a
 * scanned QR result or a pasted code. The tests check the account and device records in Store,
 * FunSDK's local password and the screen that follows. Before each test the demo account is logged
 * in and real spinner selection is switched on; the property is cleared afterwards so other test
 * classes keep the default. The last test checks the spoken prompt with and without an available
 * locale.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
import com.sydevia.widget.SnEditText;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/** Adding a device by its serial number, by a scanned QR code or by a pasted device code. */
@RunWith(RobolectricTestRunner.class)
public class SnAddDevActivityTest {
    private static final String SN = "c0ffee0000000009";

    @Before
    public void logIn() {
        // The spinner reports its selection once laid out, with the row's view, as on a phone.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        SetupFlow.logIn();
    }

    @After
    public void spinnerAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private SnAddDevActivity start() {
        return Robolectric.buildActivity(SnAddDevActivity.class).setup().get();
    }

    /**
     * Reads the demo account's device list straight from Store rather than through the screen.
     */
    private static boolean accountHas(String sn) {
        return Store.account("demo").getJSONArray("devices").contains(sn);
    }

    @Test
    public void serialAddsTheDeviceToTheAccountAndGoesHome() {
        SnAddDevActivity a = start();
        ((EditText) a.findViewById(R.id.edit_serial)).setText(SN);
        a.findViewById(R.id.add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accountHas(SN));
        // The device just added is expected last in DataCenter's list, its serial held as bytes in
        // st_0_Devmac.
        assertEquals(SN, G.ToString(DataCenter.Instance().GetDevList().get(DataCenter.Instance().GetDevList().size() - 1).st_0_Devmac));
        assertEquals(FunSDK.TS("Add_dev_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A reset device (bind flag cleared) is marked bound and leaves its former accounts. */
    @Test
    public void aResetDeviceLeavesItsFormerOwner() {
        String fish = "c0ffee0000000002";
        // Logged in as guest, the add must move the device: guest becomes its master and demo
        // loses it.
        SetupFlow.logIn("guest", "guest1234");
        // Clearing BeBinded in the device's stored config makes it look reset; after the add it
        // must be true again.
        Store.device(fish).getJSONObject("configs").getJSONObject("General.AppBindFlag").put("BeBinded", false);
        // Stores a local admin password for the device before the add.
        FunSDK.DevSetLocalPwd(fish, "admin", "fish123");
        SnAddDevActivity a = start();
        ((EditText) a.findViewById(R.id.edit_serial)).setText(fish);
        a.findViewById(R.id.add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Store.account("guest").getJSONArray("devices").contains(fish));
        assertFalse(Store.account("demo").getJSONArray("devices").contains(fish));
        assertEquals("guest", Store.device(fish).getString("master"));
        assertTrue(Store.device(fish).getJSONObject("configs").getJSONObject("General.AppBindFlag").getBooleanValue("BeBinded"));
    }

    @Test
    public void scannedCodeFillsSerialTypeAndPasswordAndNamesTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted up front; the scan button must then start
        // CaptureActivity for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SnAddDevActivity a = start();
        a.findViewById(R.id.scan_btn).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Returns the scan with a code for the serial, user admin, password pw1 and type 21, in
        // the result extra.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", FunSDK.EncDevInfo(SN, "admin", "pw1", 21)));
        shadowOf(Looper.getMainLooper()).idle();
        // Decoding the code opens a naming dialog showing the serial; the name entered there ends
        // up on the device record.
        android.app.Dialog named = ShadowDialog.getLatestDialog();
        assertEquals(SN, ((TextView) named.findViewById(R.id.show_sn)).getText().toString());
        ((EditText) named.findViewById(R.id.device_name)).setText("Porch");
        named.findViewById(R.id.ok).performClick();
        Spinner type = a.findViewById(R.id.dev_type_sp);
        // A type taken from the code locks the spinner on the matching entry; type 21 selects
        // DEV_IDR.
        assertFalse(type.isEnabled());
        assertEquals(FunSDK.TS("DEV_IDR"), type.getSelectedItem());
        a.findViewById(R.id.add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accountHas(SN));
        assertEquals("Porch", Store.device(SN).getString("name"));
        assertEquals(21, Store.device(SN).getIntValue("type"));
        assertEquals("pw1", FunSDK.DevGetLocalPwd(SN));
    }

    @Test
    public void pastedCodeShowsItsSerialAndAnExpiredOneIsRefused() {
        SnAddDevActivity a = start();
        SnEditText field = a.findViewById(R.id.edit_serial);
        // Builds a code whose time field is one hour in the past, which the screen must reject as
        // expired.
        String old = "STANDIN:" + Base64.getEncoder().encodeToString(("{\"sn\":\"" + SN
                + "\",\"user\":\"admin\",\"pwd\":\"x\",\"type\":0,\"time\":"
                + (System.currentTimeMillis() / 1000 - 3600) + "}").getBytes(StandardCharsets.UTF_8));
        field.setText(old);
        shadowOf(Looper.getMainLooper()).idle();
        // The expired code is refused on entry and leaves no usable serial, so the add then
        // reports sn_invalid.
        assertEquals(FunSDK.TS("Msg_Code_Invalid"), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.add_device).performClick();
        assertEquals(FunSDK.TS("sn_invalid"), ShadowToast.getTextOfLatestToast());

        // A valid code is replaced in the field by its serial, and its type 7 selects DEV_ROBOT.
        field.setText(FunSDK.EncDevInfo(SN, "admin", "pw2", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SN, field.getText().toString());
        assertEquals(FunSDK.TS("DEV_ROBOT"), ((Spinner) a.findViewById(R.id.dev_type_sp)).getSelectedItem());
        a.findViewById(R.id.add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accountHas(SN));
        assertEquals("pw2", FunSDK.DevGetLocalPwd(SN));
    }

    /** The screen's voice prompt, in the phone's language when the engine has it, else the English default. */
    @Test
    public void promptIsSpoken() {
        // Two rounds: the first with no language registered, the second after Locale.US has been
        // made available.
        String[] said = new String[2];
        for (int i = 0; i < 2; i++) {
            start();
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Reports a successful engine start by hand, after which the last spoken text is read.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            said[i] = shadowOf(tts).getLastSpokenText();
            // Registered after the round's read, so only the second start sees the language
            // available.
            ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        }
        assertEquals("Please input device serial number or paste device information code", said[0]);
        assertEquals(FunSDK.TS("input_en"), said[1]);
    }
}
