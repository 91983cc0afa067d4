/*
 * Drives the main tab host under Robolectric after an account login in the setup method, covering
 * tab switching, the double back press that leaves to the home screen, the app-update prompt in
 * its stored, cloud-reported and forced forms, the one-time notification-access prompt, and
 * logout. Every test builds the activity through start(), which runs the whole lifecycle and then
 * drains the main looper, so posted work such as dialogs and the device list is done before
 * anything is checked. The controller field is shared with close(), which tears the activity down
 * after each test and is also called mid-test so that a second start() creates a fresh activity
 * over the same stored settings. The update tests find the update service by skipping the other
 * services that were started.
 */
package com.sydevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.PermissionDialog;
import com.sydevia.fragment.DeviceFragment;
import com.sydevia.fragment.LocalSettingFragment;
import com.sydevia.service.APPUpdateService;
import com.xm.csee.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The main tab host: tabs, update prompt (stored or from the cloud), notification-access prompt, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used to reach the SPUtil settings; values written here before start() are what the activity
     * reads when it is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the running activity so close() can take it down; it is null whenever no activity is
     * running.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs before each test, so DataCenter already holds a logged-in user and its device list, as
     * it would after the login screen.
     */
    @Before
    public void login() {
        AccountLogin.login("demo", "demo1234");
    }

    @After
    public void close() {
        // close() is also called inside tests before a second start(); resetting the field to null
        // means the @After call that follows does nothing.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * setup() runs create, start, resume and makes the activity visible; the idle then runs
     * whatever the activity posted, so the first tab and any prompt are in place on return.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The notification PermissionDialog is itself a fragment and can be visible over a tab, so it
     * is skipped; returns null when no other fragment is visible.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !(f instanceof PermissionDialog)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchAndTwoBacksGoHome() {
        MainActivity main = start();
        // The device list is the tab shown first.
        assertTrue(shown(main) instanceof DeviceFragment);
        // a neutral build: the personal tab, not the other one; no video square outside zh-CN
        assertEquals(View.GONE, main.findViewById(R.id.other).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.videosquare).getVisibility());
        main.findViewById(R.id.personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof LocalSettingFragment);
        main.findViewById(R.id.devicelist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof DeviceFragment);

        // Advances the looper clock by 600 ms and runs what falls due in that time; the two back
        // presses below then follow each other with no clock advance between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.onBackPressed();
        // The first press only toasts and starts nothing.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        // The second press starts an intent with the home category, which sends the app to the
        // launcher.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void storedUpdatePromptStartsTheDownload() {
        SPUtil sp = SPUtil.getInstance(app);
        // These three settings tell the activity at creation that an update is waiting, with its
        // file URL and the text the prompt shows.
        sp.setSettingParam("get_app_update", true);
        sp.setSettingParam("app_update_url", "file:///update.apk");
        sp.setSettingParam("app_update_title", "Version 2 is out");
        MainActivity main = start();
        // Gives the prompt a second of clock to appear before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is out", ((TextView) prompt.findViewById(R.id.content_tv)).getText().toString());
        prompt.findViewById(R.id.right_btn).performClick();
        // Started services are handed out in order; the loop skips them until the update service
        // appears, and fails with a NullPointerException if it never started, because
        // getNextStartedService then returns null.
        Intent service = shadowOf(main).getNextStartedService();
        while (!APPUpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(main).getNextStartedService(); // the device list starts the push service
        }
        // The stored URL reaches the service as its install_url extra.
        assertEquals("file:///update.apk", service.getStringExtra("install_url"));
        // Reading with a default of true and getting false shows that accepting the prompt cleared
        // the stored flag, so the prompt is not offered again.
        assertFalse(sp.getSettingParam("get_app_update", true));
    }

    @Test
    public void theCloudsNewerAppIsOfferedAndItsFileFetched() throws Exception {
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On the first run no shown dialog has the prompt's content view.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.content_tv)); // the data's version is the app's: no prompt
        }
        close();
        // Store.cloud() is the data the cloud answers from; raising the app entry's version to
        // 1.2.0 before a fresh start makes the cloud report it, and the prompt that follows shows
        // that version is treated as newer than the app.
        Store.cloud().getJSONObject("app").put("version", "1.2.0");
        MainActivity main = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's text comes from the same cloud app entry, not from stored settings.
        assertEquals(Store.cloud().getJSONObject("app").getString("text"), ((TextView) prompt.findViewById(R.id.content_tv)).getText().toString());
        prompt.findViewById(R.id.right_btn).performClick();
        Intent service = shadowOf(main).getNextStartedService();
        while (!APPUpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(main).getNextStartedService();
        }
        // Runs the service by hand on the intent the activity started: create, then a start
        // command with flags 0 and start id 1.
        Robolectric.buildService(APPUpdateService.class, service).create().startCommand(0, 1);
        File apk = new File(MyApplication.PATH_UPGRADE_FILE, "app_update.apk");
        // The download runs on its own thread, so the loop sleeps 20 ms at a time, up to 100 times
        // (about 2 seconds), until the file has bytes; if it never does, the read below fails.
        for (int i = 0; i < 100 && apk.length() == 0; i++) {
            Thread.sleep(20); // the download thread
        }
        assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("Stand-in for the cloud's app update file"));
    }

    @Test
    public void aForcedUpdateOffersOnlyTheUpdate() {
        SPUtil sp = SPUtil.getInstance(app);
        sp.setSettingParam("get_app_update", true);
        // Update type 1 together with app_update_enable false is the forced form: the prompt hides
        // both the right button and the close control.
        sp.setSettingParam("app_update_type", 1);
        sp.setSettingParam("app_update_enable", false);
        MainActivity main = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.findViewById(R.id.right_btn).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.prompt_close).getVisibility());
        // In the forced form the left button is the one that starts the download.
        prompt.findViewById(R.id.left_btn).performClick();
        Intent service = shadowOf(main).getNextStartedService();
        while (!APPUpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(main).getNextStartedService();
        }
        // No URL was stored, so the service gets no install_url extra.
        assertNull(service.getStringExtra("install_url"));
        assertFalse(sp.getSettingParam("get_app_update", true));
    }

    @Test
    public void notificationAccessIsAskedOnceAndOpensTheSettings() {
        MainActivity main = start();
        // The prompt is added on start as a fragment tagged NotificationPermission, so it is found
        // by that tag.
        PermissionDialog ask = (PermissionDialog) main.getSupportFragmentManager().findFragmentByTag("NotificationPermission");
        ask.getView().findViewById(R.id.permission_confirm).performClick();
        // Confirming opens the system page where notification-listener access is granted.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        close();
        // After a restart over the same stored settings no prompt is added: it is asked once.
        assertNull(start().getSupportFragmentManager().findFragmentByTag("NotificationPermission"));
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws InterruptedException {
        // Set before start so the test can see that logout clears it.
        SPUtil.getInstance(app).setSettingParam("user_is_auto_login", true);
        MainActivity main = start();
        // Logout reaches the activity as an EventBus event, the same event the account deletion
        // screen posts.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.LOGOUT_RESULT));
        Intent login = null;
        // Real time must pass as well as looper work before the login screen is started, so the
        // loop sleeps 20 ms and drains the looper up to 100 times (about 2 seconds) until a
        // started activity shows up.
        for (int i = 0; i < 100 && login == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(login);
        assertEquals(LoginPageActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK drops the main activity from the task, so back from the login screen cannot
        // return to the tabs.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A false read against a default of true shows the auto-login flag was written off.
        assertFalse(SPUtil.getInstance(app).getSettingParam("user_is_auto_login", true));
        // Logout also empties the device list that the login in setup filled.
        assertTrue(DataCenter.Instance().GetDevList().isEmpty());
        assertTrue(main.isFinishing());
    }
}
