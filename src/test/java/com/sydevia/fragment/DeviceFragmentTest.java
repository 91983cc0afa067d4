/*
 * Tests MainActivity's device tab on the demo account, whose six devices are named by the serial
 * constants. start resets the share helper, logs in, builds the activity and finds the list; close
 * tears it down. A test that calls close and then start sees a new activity that reads back
 * whatever was saved or set in between. Helpers scroll a row into view, click it and read the next
 * started activity. The checks go through Store, DataCenter, toasts, broadcasts and started
 * intents.
 */
package com.sydevia.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;
import com.sydevia.MainActivity;
import com.sydevia.activity.AddDeviceActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.DragListView;
import com.sydevia.widget.MyListView;
import com.xm.csee.R;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The device tab: list and refresh, reorder, live view, share, row shortcuts, delete. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    /**
     * Serials in the list's starting order, CAMERA at row 0 through BULB; the serial ending in 5
     * is kept for the device the refresh test adds.
     */
    private static final String CAMERA = "c0ffee0000000001";
    private static final String FISHEYE = "c0ffee0000000002";
    private static final String DOORBELL = "c0ffee0000000003";
    private static final String LOCK = "c0ffee0000000004";
    private static final String PTZ = "c0ffee0000000006";
    private static final String BULB = "c0ffee0000000007";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MyListView list;

    @Before
    public void start() throws Exception {
        // the share helper keeps the first screen it was given
        Field share = ShareToPlatform.class.getDeclaredField("mInstance");
        // Setting the static field to null makes the helper get created again for this test's
        // MainActivity.
        share.setAccessible(true);
        share.set(null, null);
        AccountLogin.login("demo", "demo1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Main-thread work posted during setup runs before the list is read.
        idle();
        main = controller.get();
        list = main.findViewById(R.id.main_lv);
    }

    @After
    public void close() {
        // Runs after each test, and also in the middle of tests that rebuild the activity with
        // close and start.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // getChildAt counts only laid-out rows from the first visible one, so position 3 with
        // first visible 2 is child 1; callers scroll with setSelection first, because a row that
        // is not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Scrolls the row into view, lets layout run, then clicks it as the list would, passing the
     * row index as both position and id.
     */
    private void tap(int position) {
        list.setSelection(position);
        idle();
        list.performItemClick(row(position), position, position);
        idle();
    }

    private String started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Each call takes one started intent off the queue; null means nothing was started since
        // the last read.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void listsTheAccountsDevicesAndRefreshesOnAPull() {
        // The demo account starts with six devices, with Living room in the first row.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Living room", ((TextView) row(0).findViewById(R.id.name_tv)).getText().toString());
        // another phone adds a device to the account; pulling the list down shows it
        SDBDeviceInfo added = new SDBDeviceInfo();
        // A device record with only its serial set is added through the SDK, using a callback user
        // that ignores every result.
        G.SetValue(added.st_0_Devmac, "c0ffee0000000005");
        FunSDK.SysAddDevice(FunSDK.RegUser((msg, ex) -> 0), G.ObjToBytes(added), "", "", 0);
        idle();
        long t = SystemClock.uptimeMillis();
        // The same pull gesture as a user's drag: down, a 300-pixel drag down, then up.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 310, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 310, 0));
        idle();
        assertEquals(7, list.getAdapter().getCount());
        // isRefresh being false after idling shows that the refresh has finished and now lists
        // seven devices.
        assertFalse(list.isRefresh());
        // "+" opens the ways to add a device
        main.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(AddDeviceActivity.class.getName(), started());
    }

    /** A screen that changed a device tells the list, which reads that device's state again. */
    @Test
    public void anUpdatedDeviceIsReadAgain() {
        Store.device(CAMERA).put("online", false);
        // Flag 2 with the serial makes the list read that device again, so the online=false stored
        // just before shows up as the offline toast on tap.
        app.sendBroadcast(new Intent("com.sydevia.update_device").putExtra("device_update_flag", 2).putExtra("device_sn", CAMERA));
        idle();
        tap(0);
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void theSimpleListsNewOrderIsKept() throws Exception {
        main.findViewById(R.id.xtb_left_btn).performClick();
        // Two seconds of looper time let delayed work from the list switch run before the simple
        // list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DragListView simple = main.findViewById(R.id.main_lv_simple);
        assertEquals(View.VISIBLE, simple.getVisibility());
        main.findViewById(R.id.xtb_second_right_iv).performClick(); // edit
        // moveItem(0, 2) moves the first device to index 2, so CAMERA, FISHEYE, DOORBELL becomes
        // FISHEYE, DOORBELL, CAMERA.
        simple.moveItem(0, 2);
        main.findViewById(R.id.xtb_second_right_iv).performClick(); // done
        // When editing ends, the new order is saved to the sort cache file and read back as a list
        // of serials.
        List<?> order = (List<?>) CacheUtil.getObjectFromFile(app, CacheConfigUtil.getSortCacheFileName(app));
        assertEquals(Arrays.asList(FISHEYE, DOORBELL, CAMERA, LOCK, PTZ, BULB), order);
        // the next start shows the simple list in that order
        close();
        // The new activity reads back both the saved order and the choice of the simple list.
        start();
        DragListView again = main.findViewById(R.id.main_lv_simple);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertEquals(FISHEYE, ((SDBDeviceInfo) again.getAdapter().getItem(0)).getSN());
        assertEquals(CAMERA, ((SDBDeviceInfo) again.getAdapter().getItem(2)).getSN());
    }

    @Test
    public void theSimpleListsMenuOffersTheDevicesActions() {
        main.findViewById(R.id.xtb_left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DragListView simple = main.findViewById(R.id.main_lv_simple);
        // The long-click listener is called directly with the view of row 0.
        simple.getOnItemLongClickListener().onItemLongClick(simple, simple.getChildAt(0), 0, 0);
        idle();
        // The action menu is found by the tag it was shown with.
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog");
        menu.getView().findViewById(R.id.dev_set).performClick();
        assertEquals(DevSettingActivity.class.getName(), started());
        idle();
        simple.getOnItemLongClickListener().onItemLongClick(simple, simple.getChildAt(1), 1, 1);
        idle();
        // The second long press reuses the menu found for the first; deleting row 1 and confirming
        // in the alert removes FISHEYE from the list and from the account.
        menu.getView().findViewById(R.id.dev_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        idle();
        assertEquals(5, simple.getAdapter().getCount());
        assertFalse(Store.account("demo").getJSONArray("devices").contains(FISHEYE));
    }

    @Test
    public void aTapOpensTheLiveViewOfTheOnlineCameras() {
        // Index 1 of the data center's list is FISHEYE; while it is marked offline, its tap only
        // shows a toast and starts nothing.
        DataCenter.Instance().GetDevList().get(1).isOnline = false;
        tap(1);
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // Set back to online so that FISHEYE is among the cameras that tapping row 0 opens in live
        // view.
        DataCenter.Instance().GetDevList().get(1).isOnline = true;
        tap(0);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), live.getComponent().getClassName());
        // the doorbell and the lock are not played together with the cameras
        assertArrayEquals(new String[]{CAMERA, FISHEYE, PTZ, BULB}, live.getStringArrayExtra("devIds"));
        // devTypes lines up with devIds, one type for each serial, in the same order.
        assertArrayEquals(new int[]{22, 17, 7, 10}, live.getIntArrayExtra("devTypes"));
    }

    @Test
    public void aLinkedSerialOfTheListOpensItsLiveView() throws Exception {
        close();
        // A serial left in mTurnToAddDevSN before start is opened in live view once the list
        // loads, and the field is then cleared.
        DataCenter.Instance().mTurnToAddDevSN = FISHEYE;
        start();
        Intent live = shadowOf(main).getNextStartedActivity();
        // Started intents are taken in order until the live view one is reached.
        while (!MonitorActivity.class.getName().equals(live.getComponent().getClassName())) {
            live = shadowOf(main).getNextStartedActivity(); // the main tabs also offer to add it
        }
        assertEquals(FISHEYE, live.getStringArrayExtra("devIds")[0]);
        assertNull(DataCenter.Instance().mTurnToAddDevSN);
    }

    /** A camera that live view found able to make a panorama gets the shortcut to it in its row. */
    @Test
    public void aPanoramaCameraOffersThePanoramaFromItsRow() throws Exception {
        close();
        // The per-serial flag is written before start, so the first layout of the list already
        // shows the shortcut.
        com.mobile.utils.SPUtil.getInstance(app).setSettingParam("is_support_panoramicPTZ" + CAMERA, true);
        start();
        list.setSelection(0);
        idle();
        View shortcut = row(0).findViewById(R.id.panoramic_func_iv);
        assertEquals(View.VISIBLE, shortcut.getVisibility());
        shortcut.performClick();
        assertEquals(com.sydevia.devset.panoramic.view.PanoramicPTZActivity.class.getName(), started());
    }

    /** A doorbell whose password changed asks for it and is woken with the one typed. */
    @Test
    public void aWrongPasswordIsAskedThenTheDoorbellIsWoken() {
        // The device now holds a password the app does not have, so the tap leaves the doorbell
        // asleep and asks for the password.
        Store.device(DOORBELL).put("password", "ring42");
        tap(2);
        assertTrue(Store.device(DOORBELL).getBooleanValue("sleeping"));
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(R.id.pwd_error_input)).setText("ring42");
        ask.findViewById(R.id.pwd_error_ok).performClick();
        idle();
        assertFalse(Store.device(DOORBELL).getBooleanValue("sleeping"));
        // The typed password is saved as the device's local password.
        assertEquals("ring42", FunSDK.DevGetLocalPwd(DOORBELL));
    }

    @Test
    public void aSleepingDoorbellIsWokenBeforeItIsOpened() {
        tap(2);
        // The first tap only wakes the doorbell; after two seconds a second tap opens live view
        // with review handles.
        assertNull(started());
        assertFalse(Store.device(DOORBELL).getBooleanValue("sleeping"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(2);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), live.getComponent().getClassName());
        assertNotNull(live.getIntArrayExtra("reviewHandles"));
    }

    @Test
    public void shareSendsTheDevicesLink() {
        list.setSelection(0);
        idle();
        row(0).findViewById(R.id.dev_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.startsWith("http://mi.vendor.example/pshare/index.html?"));
        // Takes the key query parameter out of the shared link. Its decoded text varies, so only
        // the prefix is compared: the serial, admin, the local password and type 22.
        String key = link.replaceAll(".*[?&]key=([^&]*).*", "$1"); // the key holds the second it was made
        assertTrue(FunSDK.DecDevInfo(key).startsWith(CAMERA + ",admin," + FunSDK.DevGetLocalPwd(CAMERA) + ",22,"));
        assertTrue(link.contains("url=https://share.vendor.example/device"));
    }

    @Test
    public void rowShortcutsOpenTheDevicesScreens() {
        list.setSelection(0);
        idle();
        row(0).findViewById(R.id.dev_set).performClick();
        assertEquals(DevSettingActivity.class.getName(), started());
        row(0).findViewById(R.id.dev_mode_rl).performClick();
        assertEquals(DevDyncAlarmActivity.class.getName(), started());
        row(0).findViewById(R.id.dev_mess).performClick();
        assertEquals(AlarmMessActivity.class.getName(), started());
        // Opening messages also records row 0's serial as the device being worked on.
        assertEquals(CAMERA, DataCenter.Instance().strOptDevID);
        // in a LAN login there is no alarm service
        DataCenter.Instance().setLoginSType(2);
        row(0).findViewById(R.id.dev_mode_rl).performClick();
        assertEquals("Not available in local login", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void aLongPressDeletesTheDeviceFromTheAccount() {
        list.setSelection(1);
        idle();
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
        // The long press opens a choice dialog; dazzling_text2 picks delete, and the alert that
        // follows confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dazzling_text2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        idle();
        assertEquals(5, list.getAdapter().getCount());
        assertFalse(Store.account("demo").getJSONArray("devices").contains(FISHEYE));
        // The last broadcast sent reports the deletion with flag 1 and the serial, unlike flag 2,
        // which asks for a device to be read again.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(1, update.getIntExtra("device_update_flag", -1));
        assertEquals(FISHEYE, update.getStringExtra("device_sn"));
    }

    /** The lock and the doorbell open their own live view, messages and settings. */
    @Test
    public void theLockAndTheDoorbellOpenTheirOwnScreens() {
        list.setSelection(3);
        idle();
        row(3).findViewById(R.id.dev_mess).performClick();
        assertEquals(DoorLockMsgPreActivity.class.getName(), started());
        row(3).findViewById(R.id.dev_set).performClick();
        assertEquals(DoorLockMainSetActivity.class.getName(), started());
        list.setSelection(2);
        idle();
        row(2).findViewById(R.id.dev_set).performClick();
        assertEquals(IDRMainSetActivity.class.getName(), started());
        // The first tap only wakes the lock; after two seconds the next tap opens the lock's own
        // live view.
        tap(3); // wakes the lock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(3);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorLockMonitorActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(LOCK, live.getStringArrayExtra("devIds")[0]);
    }

    /** Cloud and panorama shortcuts; a shared device's cloud is the owner's to manage. */
    @Test
    public void cloudAndPanoramaShortcuts() {
        list.setSelection(0);
        idle();
        // The camera is owned by the demo account, so its cloud shortcut is shown and opens the
        // cloud page.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cloud_state_ll).getVisibility());
        row(0).findViewById(R.id.cloud_state_ll).performClick();
        assertEquals(CloudWebActivity.class.getName(), started());
        // the panorama button shows once the live view found the camera can do it
        assertEquals(View.GONE, row(0).findViewById(R.id.panoramic_func_iv).getVisibility());
        SPUtil.getInstance(app).setSettingParam("is_support_panoramicPTZ" + CAMERA, true);
        // invalidateViews rebinds the visible rows, so the flag written just above is read without
        // restarting.
        list.invalidateViews();
        idle();
        row(0).findViewById(R.id.panoramic_func_iv).performClick();
        assertEquals(PanoramicPTZActivity.class.getName(), started());

        // With another account as master the device counts as shared, so the cloud shortcut only
        // shows a toast.
        Store.device(CAMERA).put("master", "guest");
        row(0).findViewById(R.id.cloud_state_ll).performClick();
        assertEquals("Only the owner account can manage cloud storage", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    /** A sleeping doorbell's settings open once the server tells it is online. */
    @Test
    public void aSleepingDoorbellsSettingsOpenWhenTheServerSeesItOnline() {
        list.setSelection(2);
        idle();
        row(2).findViewById(R.id.dev_set).performClick();
        // Idling after the click lets the reply showing the doorbell online be handled before the
        // started screen is read.
        idle();
        assertEquals(IDRMainSetActivity.class.getName(), started());
    }
}
