/*
 * Runs the quick Wi-Fi set-up of a new device end to end under Robolectric, against the Store
 * records and the SetupFlow helpers. setUp logs in, puts the phone on the router network and
 * grants fine location. routeSet() walks the reminder and router-password screens and returns the
 * intent they start, which each test hands to QuickConfigResultActivity. Flags on the device's
 * Store record decide whether it answers, has a password or joins later. Idling the looper drives
 * the search and its countdown.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.G;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Quick Wi-Fi set-up of a new device, from the intro screen to the password screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickConfigResultActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts logged in and on ROUTER.
        SetupFlow.logIn();
        SetupFlow.phoneOn(SetupFlow.ROUTER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The intent RouteSettingActivity hands on once the user confirmed the router's password. */
    static Intent routeSet(String password) throws InterruptedException {
        RouteRemindActivity remind = Robolectric.buildActivity(RouteRemindActivity.class).setup().get();
        // The reminder's next step must start RouteSettingActivity, and its intent is replayed to
        // build that screen.
        remind.findViewById(R.id.remind_btn_nextstep).performClick();
        Intent next = shadowOf(remind).getNextStartedActivity();
        assertEquals(RouteSettingActivity.class.getName(), next.getComponent().getClassName());
        RouteSettingActivity set = Robolectric.buildActivity(RouteSettingActivity.class, next).setup().get();
        ((EditText) set.findViewById(R.id.wifi_psd)).setText(password);
        set.findViewById(R.id.btn_route_set).performClick();
        // SetupFlow.await blocks until the screen has queued a started activity; only then is that
        // intent taken.
        SetupFlow.await(() -> shadowOf(set).peekNextStartedActivity() != null);
        return shadowOf(set).getNextStartedActivity();
    }

    @Test
    public void newDeviceJoinsTheRouterAndIsAddedThenItsPasswordIsAsked() throws Exception {
        Intent config = routeSet("secret99");
        assertEquals(QuickConfigResultActivity.class.getName(), config.getComponent().getClassName());
        // The confirmed password is saved under the key wifi_pwd_ followed by the router name.
        assertEquals("secret99", SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSettingParam("wifi_pwd_" + SetupFlow.ROUTER, ""));

        QuickConfigResultActivity a = Robolectric.buildActivity(QuickConfigResultActivity.class, config).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the search, the device record must hold the router name and password in its
        // NetWork.Wifi config and belong to the demo account. DataCenter must also hold its
        // serial.
        assertEquals(SetupFlow.ROUTER, Store.device(SetupFlow.NEW_SN).getJSONObject("configs").getJSONObject("NetWork.Wifi").getString("SSID"));
        assertEquals("secret99", Store.device(SetupFlow.NEW_SN).getJSONObject("configs").getJSONObject("NetWork.Wifi").getString("Keys"));
        assertTrue(Store.account("demo").getJSONArray("devices").contains(SetupFlow.NEW_SN));
        assertEquals(SetupFlow.NEW_SN, G.ToString(DataCenter.Instance().common.st_14_sSn));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SetDevPsdActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void silentDeviceEndsInRetryQrCodeAndHotspotSetUp() throws Exception {
        // With awaitingSetup false the device does not answer the search, so the countdown has to
        // run out.
        Store.device(SetupFlow.NEW_SN).put("awaitingSetup", false);
        QuickConfigResultActivity a = Robolectric.buildActivity(QuickConfigResultActivity.class, routeSet("secret99")).setup().get();
        // 185 seconds passes the countdown. It must end at 0', with retry, the QR button and the
        // trouble dialog shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        assertEquals("0'", ((TextView) a.findViewById(R.id.tvSecond)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.retry).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.square_code_button).getVisibility());
        assertEquals(FunSDK.TS("remind_trouble_title"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.trouble_title)).getText().toString());
        // Choosing hotspot set-up must open APConfigNetWorkTip and finish this screen.
        a.findViewById(R.id.ap_config).performClick();
        assertEquals(APConfigNetWorkTip.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** QR branch: the phone shows the router as a QR code and sends it again; the device joins. */
    @Test
    public void qrCodeCarriesTheRouterToTheDevice() throws Exception {
        Store.device(SetupFlow.NEW_SN).put("awaitingSetup", false);
        QuickConfigResultActivity a = Robolectric.buildActivity(QuickConfigResultActivity.class, routeSet("secret99")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        a.findViewById(R.id.square_code_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.square_code_content).getVisibility());
        Bitmap code = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.square_code)).getDrawable()).getBitmap();
        // Copies the bitmap into one row-major array for the zxing luminance source.
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        for (int i = 0; i < px.length; i++) {
            // A value of 0 is a transparent black pixel, which would read as dark, so it is made
            // opaque white.
            px[i] = px[i] == 0 ? 0xffffffff : px[i]; // light modules are transparent
        }
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
        // The code text starts with "S:" and the router name, then "P:" and the password, each
        // followed by a newline.
        assertTrue(text.startsWith("S:" + SetupFlow.ROUTER + "\nP:secret99\n"));
        Store.device(SetupFlow.NEW_SN).put("awaitingSetup", true); // the device camera reads the code
        // Confirming the QR dialog searches again; this time the device answers and is added to
        // the account.
        ShadowDialog.getLatestDialog().findViewById(R.id.square_code_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Store.account("demo").getJSONArray("devices").contains(SetupFlow.NEW_SN));
        assertEquals(SetDevPsdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceThatHasAPasswordAsksForIt() throws Exception {
        // A stored device password sends the flow to InputDevicePsdActivity instead of
        // SetDevPsdActivity.
        Store.device(SetupFlow.NEW_SN).put("password", "old-one");
        QuickConfigResultActivity a = Robolectric.buildActivity(QuickConfigResultActivity.class, routeSet("secret99")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputDevicePsdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back from the password page: the added device is not searched for again. */
    @Test
    public void comingBackAfterTheAddStartsNoNewSearch() throws Exception {
        ActivityController<QuickConfigResultActivity> c = Robolectric.buildActivity(QuickConfigResultActivity.class, routeSet("secret99")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetDevPsdActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // After the add, the activity is paused and resumed, then the clock runs past the
        // countdown; retry staying hidden shows no second search ran.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        assertEquals(View.GONE, c.get().findViewById(R.id.retry).getVisibility());
    }

    /** Hotspot set-up: cancelled in the two seconds after the device joined the router, nothing is added. */
    @Test
    public void cancelRightAfterTheRouterAnswerAddsNoDevice() throws Exception {
        // The phone is put on the device hotspot. The intent marks hotspot mode and carries the
        // router name and password, as RouteSettingActivity would.
        SetupFlow.phoneOn(SetupFlow.HOTSPOT);
        Intent i = new Intent().putExtra("AP_CONFIG_NETWORK_MODE", true).putExtra("WifiName", SetupFlow.ROUTER)
                .putExtra("password", "secret99").putExtra("fromActivity", RouteSettingActivity.class.getSimpleName());
        ActivityController<QuickConfigResultActivity> c = Robolectric.buildActivity(QuickConfigResultActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.quick_config_result_cancel).performClick();
        // The activity is torn down right after the cancel. Three seconds are then idled to pass
        // the two-second window in which the add would have run.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Store.account("demo").getJSONArray("devices").contains(SetupFlow.NEW_SN));
    }
}
