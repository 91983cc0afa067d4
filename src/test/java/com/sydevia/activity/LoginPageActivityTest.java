/*
 * Drives LoginPageActivity through each way in: account and password, auto login from the welcome
 * screen, local login, login on a device's hotspot, WeChat and Facebook sign-in. It also covers
 * the privacy consent dialog and the links to registering and to a forgotten password. setUp
 * resets the saved settings that steer the screen, so each test begins with privacy agreed, no
 * auto login and no remembered user. Helpers build the screen with a fromActivity extra, type and
 * click login, and read the next started activity. Tests then check the next screen, the saved
 * settings, and DataCenter's login type or device list.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.service.AlarmPushService;
import com.xm.csee.R;
import com.xm.csee.wxapi.WXAuthorizationCode;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** The login screen, on the start path (welcome, login, main tabs). */
@RunWith(RobolectricTestRunner.class)
public class LoginPageActivityTest {
    /**
     * Application context; the screen's settings are read and written through SPUtil over it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SPUtil sp = SPUtil.getInstance(app);

    @Before
    public void setUp() {
        // Privacy agreed so no consent dialog covers the screen; no auto login, login type 0 and
        // an empty user, so nothing signs in by itself.
        sp.setSettingParam("is_agree_app_privacy", true);
        sp.setSettingParam("user_is_auto_login", false);
        sp.setSettingParam("last_login_type", 0);
        sp.setSettingParam("user_username", "");
        // Login type 0 in DataCenter too, so a type set by an earlier test does not carry over.
        DataCenter.Instance().setLoginSType(0);
    }

    /**
     * Builds the screen with the given fromActivity, empty for a direct start, and drains the
     * looper so any login the screen starts on its own finishes.
     */
    private LoginPageActivity start(String from) {
        Intent intent = new Intent(app, LoginPageActivity.class).putExtra("fromActivity", from);
        LoginPageActivity a = Robolectric.buildActivity(LoginPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Types user and password, clicks login and drains the looper so the server's reply is
     * handled.
     */
    private void login(LoginPageActivity a, String user, String pwd) {
        ((EditText) a.findViewById(R.id.login_page_username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(pwd);
        a.findViewById(R.id.login_page_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Class name of the next started activity, or null when none, so tests can assert that nothing
     * opened.
     */
    private String started(LoginPageActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void accountLoginOpensTheMainTabsAndKeepsTheUser() {
        LoginPageActivity a = start("");
        login(a, "demo", "demo1234");
        // A correct login opens MainActivity and closes the login screen.
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        // The user name is kept in the settings and the password in the Users preferences under
        // that name; last login type 1 marks an account login.
        assertEquals("demo", sp.getSettingParam("user_username", ""));
        assertEquals("demo1234", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("demo", ""));
        assertEquals(1, sp.getSettingParam("last_login_type", 0));
        // demo's account lists 6 devices.
        assertEquals(6, DataCenter.Instance().GetDevList().size());
        // Runs the service the login started, with start id 1, to check that its start completes.
        Robolectric.buildService(AlarmPushService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Started on a phone set to Chinese (China), the texts are Chinese and face login is offered. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void aStartInChineseShowsTheChineseTexts() {
        LoginPageActivity a = start("");
        // Under zh-rCN the login button shows the Chinese text, and face_detect is visible.
        assertEquals("登录", ((TextView) a.findViewById(R.id.login_page_btn_login)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.face_detect).getVisibility());
    }

    @Test
    public void wrongPasswordStaysWithTheAuthenticationError() {
        LoginPageActivity a = start("");
        login(a, "demo", "wrong");
        // A wrong password shows the authentication failure text, opens nothing and saves no user
        // name.
        assertEquals(FunSDK.TS("EE_CLOUD_AUTHENTICATION_FAILURE"), ShadowToast.getTextOfLatestToast());
        assertNull(started(a));
        assertEquals("", sp.getSettingParam("user_username", ""));
    }

    @Test
    public void autoLoginFromTheWelcomeScreen() {
        // Auto login with a remembered password for guest and last type 1; started from the
        // welcome screen, the screen logs in without a click.
        sp.setSettingParam("user_is_auto_login", true);
        sp.setSettingParam("user_is_remember_pwd", true);
        sp.setSettingParam("last_login_type", 1);
        sp.setSettingParam("user_username", "guest");
        sp.setSettingParam("user_password", "guest1234");
        LoginPageActivity a = start(WelcomePageActivity.class.getSimpleName());
        assertEquals(MainActivity.class.getName(), started(a));
        // guest's account lists 1 device.
        assertEquals(1, DataCenter.Instance().GetDevList().size());
    }

    @Test
    public void localLoginOnTheHomeNetworkUsesThePhonesList() {
        LoginPageActivity a = start("");
        // The visit button starts a local login: a tip toast, then MainActivity, with login type
        // 2.
        a.findViewById(R.id.login_page_btn_visit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FunSDK.TS("Local_Login_Alarm_Msg_Tip"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals(2, DataCenter.Instance().getLoginSType(a));
    }

    /** On a device's hotspot the login lists that device, and a tap opens its live view. */
    @Test
    public void onADeviceHotspotTheLoginIsInApMode() {
        // Joining the hotspot named by SetupFlow.HOTSPOT makes the visit button log in as type 3.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SetupFlow.HOTSPOT);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        LoginPageActivity a = start("");
        a.findViewById(R.id.login_page_btn_visit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals(3, DataCenter.Instance().getLoginSType(a));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.main_lv);
        // Row 0 of the main list is the hotspot's device; tapping it opens MonitorActivity with
        // that serial first in devIds.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(SetupFlow.NEW_SN, live.getStringArrayExtra("devIds")[0]);
        Robolectric.buildActivity(MonitorActivity.class, live).setup();
        // Three seconds of looper time let the live view start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FunSDK.TS("Video_Hint"), ShadowToast.getTextOfLatestToast()); // the live picture plays
    }

    /** With two devices awaiting setup, the login on one's hotspot lists that one only. */
    @Test
    public void onAHotspotTheLoginListsItsDeviceOnly() {
        // Adds a second device awaiting setup, a copy of the new device's record with another
        // name; the SSID then names this second serial.
        Store.devices().put("c0ffee0000000008", ((JSONObject) Store.device(SetupFlow.NEW_SN).clone()).fluentPut("name", "Shed camera"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("camera_c0ffee0000000008");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        start("").findViewById(R.id.login_page_btn_visit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_lv);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the device matching the hotspot is listed: one row, Shed camera.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shed camera", ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void weChatSignInOfABoundAccount() {
        LoginPageActivity a = start("");
        a.findViewById(R.id.wechat_login).performClick();
        // Posting the authorization code on EventBus delivers WeChat's reply; this code signs in
        // as demo and saves type 5.
        EventBus.getDefault().post(new WXAuthorizationCode("wx-openid-demo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals("demo", sp.getSettingParam("user_username_wechat", ""));
        assertEquals(5, sp.getSettingParam("last_login_type", 0));
    }

    @Test
    public void weChatSignInOfAnUnboundUserAsksToBind() {
        LoginPageActivity a = start("");
        a.findViewById(R.id.wechat_login).performClick();
        EventBus.getDefault().post(new WXAuthorizationCode("wx-openid-new"));
        shadowOf(Looper.getMainLooper()).idle();
        // An openid with no account leads to BindOtherAccount, carrying login type 5.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BindOtherAccount.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("Login_type", 0));
        // Linked to guest, the login screen signs in through WeChat again and gets in
        BindOtherAccount bind = Robolectric.buildActivity(BindOtherAccount.class, next).setup().get();
        // The bind_account option, then user and matching passwords, then confirm, links the
        // WeChat user to guest.
        bind.findViewById(R.id.bind_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) bind.findViewById(R.id.username)).setText("guest");
        ((EditText) bind.findViewById(R.id.password)).setText("guest1234");
        ((EditText) bind.findViewById(R.id.repassword)).setText("guest1234");
        bind.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bind result goes back to the login screen, which shows bind_account_success; the
        // same code posted again now signs in.
        shadowOf(a).receiveResult(next, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(ShadowToast.showedToast(FunSDK.TS("bind_account_success")));
        EventBus.getDefault().post(new WXAuthorizationCode("wx-openid-new"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(a));
    }

    /** With the Facebook app on the phone, sign-in goes to Facebook's login; cancelled there, nothing is logged in. */
    @Test
    public void facebookSignInIsHandedToFacebook() {
        android.content.pm.PackageInfo fb = new android.content.pm.PackageInfo();
        fb.packageName = "com.facebook.katana";
        // With a package of the Facebook app's name installed, the button hands sign-in to
        // FacebookActivity for a result and sets login type 7.
        shadowOf(app.getPackageManager()).installPackage(fb);
        LoginPageActivity a = start("");
        a.findViewById(R.id.facebook_login).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult fbLogin = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.facebook.FacebookActivity.class.getName(), fbLogin.intent.getComponent().getClassName());
        assertEquals(7, DataCenter.Instance().getLoginSType(a));
        // A cancelled result shows Cancel Login and keeps the screen open.
        shadowOf(a).receiveResult(fbLogin.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Cancel Login", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void privacyConsentIsAskedUntilAgreed() {
        // Without consent the screen shows the AppPrivacy dialog fragment; tv_sure saves the
        // agreement.
        sp.setSettingParam("is_agree_app_privacy", false);
        LoginPageActivity a = start("");
        androidx.fragment.app.DialogFragment dlg = (androidx.fragment.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("AppPrivacy");
        dlg.getDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sp.getSettingParam("is_agree_app_privacy", false));
    }

    @Test
    public void privacyDismissedWithBackIsNotAgreed() {
        sp.setSettingParam("is_agree_app_privacy", false);
        LoginPageActivity a = start("");
        ((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AppPrivacy")).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sp.getSettingParam("is_agree_app_privacy", false));
    }

    /** The links to registering and to a forgotten password. */
    @Test
    public void registeredAccountIsFilledInAndForgottenPasswordLinked() {
        LoginPageActivity a = start("");
        // Register is started for a result; its OK result with username and password fills both
        // fields.
        a.findViewById(R.id.login_page_tv_register).performClick();
        Intent reg = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RegisterAccountActivity.class.getName(), reg.getComponent().getClassName());
        shadowOf(a).receiveResult(reg, android.app.Activity.RESULT_OK,
                new Intent().putExtra("username", "anna").putExtra("password", "anna12345"));
        assertEquals("anna", ((EditText) a.findViewById(R.id.login_page_username)).getText().toString());
        assertEquals("anna12345", ((EditText) a.findViewById(R.id.password)).getText().toString());
        // Forget password opens ForgetPwdActivity as a plain start, not for a result.
        a.findViewById(R.id.login_page_tv_forget).performClick();
        assertEquals(ForgetPwdActivity.class.getName(), started(a));
    }
}
