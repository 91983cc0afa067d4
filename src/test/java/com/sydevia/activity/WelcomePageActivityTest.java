package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.sdk.bean.PushMsgBean;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.AccountLogin;
import com.sydevia.MainActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.dialog.PermissionDialog;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.widget.MyListView;
import com.xm.csee.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start (welcome, countdown, login, main tabs) and opening from a push or a link. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {
    private static final String LISTED = "c0ffee0000000002";
    private final Application app = RuntimeEnvironment.getApplication();
    private PushMsgBean posted;

    @Before
    public void setUp() {
        SPUtil.getInstance(app).setSettingParam("is_agree_app_privacy", true);
        SPUtil.getInstance(app).setSettingParam("user_is_auto_login", false);
        DataCenter.Instance().mToBeTreatedPushMsg = null;
        DataCenter.Instance().mTurnToAddDevSN = null;
    }

    /** Starts the activity the manifest gives the intent to, as the phone would (permissions granted), for 2 s. */
    private WelcomePageActivity open(Intent intent) {
        assertEquals(WelcomePageActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WelcomePageActivity w = Robolectric.buildActivity(WelcomePageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return w;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void mainIsOpen() {
        AccountLogin.login("demo", "demo1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    /** Types the demo account into the login screen login opens and presses its button: the main tabs it opens. */
    private MainActivity logIn(Intent login) {
        LoginPageActivity l = Robolectric.buildActivity(LoginPageActivity.class, login).setup().get();
        ((EditText) l.findViewById(R.id.login_page_username)).setText("demo");
        ((EditText) l.findViewById(R.id.password)).setText("demo1234");
        l.findViewById(R.id.login_page_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Subscribe
    public void onPush(PushMsgBean msg) {
        posted = msg;
    }

    /** The start: countdown to login, the demo account, the main tabs listing its devices. */
    @Test
    public void startLeadsThroughLoginToTheAccountsDevices() {
        WelcomePageActivity w = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent login = started();
        assertEquals(LoginPageActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(w.isFinishing());
        MainActivity main = logIn(login);
        MyListView list = main.findViewById(R.id.main_lv);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Living room", ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
    }

    /** Without the storage permission the app does not start. */
    @Test
    public void refusedStorageQuits() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomePageActivity w = Robolectric.buildActivity(WelcomePageActivity.class, launch).setup().get();
        shadowOf(app).clearNextStartedActivities(); // the system's permission request
        w.onRequestPermissionsResult(shadowOf(w).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        PermissionDialog ask = (PermissionDialog) w.getSupportFragmentManager().findFragmentByTag("mPermissionDialog");
        ask.getView().findViewById(R.id.permission_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(w.isFinishing());
        assertNull(started());
    }

    /** A push tapped while the app is closed is kept for the device list, and the app starts. */
    @Test
    public void pushOnAClosedAppIsKeptForTheDeviceList() {
        open(new Intent("xm.intent.action.Push").setPackage(app.getPackageName())
                .putExtra("alarmSn", LISTED).putExtra("alarmId", "7").putExtra("alarmEvent", "VideoMotion"));
        PushMsgBean kept = DataCenter.Instance().mToBeTreatedPushMsg;
        assertEquals(LISTED, kept.getSn());
        assertEquals("VideoMotion", kept.getAlarmEvent());
        assertEquals(LoginPageActivity.class.getName(), started().getComponent().getClassName());
    }

    /** A push kept before login opens its alarm once logged in, as its notice would: a motion its picture. */
    @Test
    public void pushBeforeLoginOpensItsAlarmAfterLogin() {
        open(new Intent("xm.intent.action.Push").setPackage(app.getPackageName())
                .putExtra("alarmSn", LISTED).putExtra("alarmId", "2024050107150002").putExtra("alarmEvent", "VideoMotion"));
        logIn(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent alarm = started();
        assertEquals(AlarmPicViewActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(LISTED, alarm.getStringExtra("devId"));
        assertEquals("2024-05-01 07:15:00", ((AlarmInfo) alarm.getSerializableExtra("alarm")).getStartTime());
    }

    /** A push link while the main tabs are open is posted to them, and no new start. */
    @Test
    public void pushLinkOnARunningAppIsPosted() {
        mainIsOpen();
        EventBus.getDefault().register(this);
        WelcomePageActivity w = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.xm.csee://open?action=xm.intent.action.Push&alarmSn=" + LISTED + "&alarmId=9")));
        EventBus.getDefault().unregister(this);
        assertEquals(LISTED, posted.getSn());
        assertEquals("9", posted.getAlarmID());
        assertTrue(w.isFinishing());
        assertNull(started());
    }

    /** A link naming a serial opens the add-by-serial screen when the app runs, else after login. */
    @Test
    public void serialLinkOpensAddingTheDevice() {
        Uri link = Uri.parse("com.xm.csee://add?sn=c0ffee00000000aa");
        open(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("c0ffee00000000aa", DataCenter.Instance().mTurnToAddDevSN);
        assertEquals(LoginPageActivity.class.getName(), started().getComponent().getClassName());

        mainIsOpen();
        WelcomePageActivity w = open(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(SnAddDevActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(w.isFinishing());
    }
}
