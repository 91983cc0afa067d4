/*
 * Robolectric tests of live view for a door lock, and of a doorbell that reports an added lock.
 * After logging in as demo and selecting the device in DataCenter, each test opens the screen with
 * the four-slot devIds/devTypes extras the device list uses. It then inspects the video surface,
 * the lock bar fragment and the records in Store. The unlock tests drive the password dialog with
 * key events and read the toast and the unlock counter that Store keeps.
 */
package com.sydevia.activity.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;
import com.sydevia.widget.PasswordView;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Live view of a door lock with its lock bar, and remote unlock from the bar. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockMonitorActivityTest {
    /**
     * Serial of the door lock in Store, opened below with the device type 286326823.
     */
    private static final String LOCK = "c0ffee0000000004";
    /**
     * Serial of the doorbell that gets a lock added through its configs.
     */
    private static final String BELL = "c0ffee0000000003";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper, so SDK callbacks posted there have finished
     * before a test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as demo and opens live view of the device as the device list does. */
    private <T extends Activity> T open(Class<T> screen, String sn, int type) {
        // The device records read below come from the demo account's device list, so login has to
        // happen first.
        AccountLogin.login("demo", "demo1234");
        // Each test's stand-in device starts asleep; the app's record of woken devices outlives a test.
        IDRModel.addToSleepQueue(app, sn);
        // Selects the device in DataCenter the way the device list does before it opens live view.
        DataCenter.Instance().strOptDevID = sn;
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(sn));
        // Both extras are four-slot arrays, one slot per live-view window; only the first slot is
        // filled, with type 0 in the unused slots.
        Intent intent = new Intent(app, screen).putExtra("devIds", new String[]{sn, null, null, null})
                .putExtra("devTypes", new int[]{type, 0, 0, 0});
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Depth-first search for a GLSurfaceView20 that holds a frame. It stops at the first one found
     * and does not descend into a GLSurfaceView20's own children.
     */
    private static boolean showsPicture(View v) {
        if (v instanceof GLSurfaceView20) {
            return ((GLSurfaceView20) v).getFrame() != null;
        }
        // Views that are not a ViewGroup fail the loop condition at once, so leaves return false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsPicture(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bar fragment is tagged with DoorLockFragment's class name. When it is absent the result
     * is null, and callers that call findViewById on it then fail with a NullPointerException.
     */
    private static View lockBar(FragmentActivity a) {
        DoorLockFragment bar = (DoorLockFragment) a.getSupportFragmentManager().findFragmentByTag(DoorLockFragment.class.getName());
        return bar == null ? null : bar.getView();
    }

    /**
     * Sends each character straight to the view's onKeyDown without focus handling. KEYCODE_0 to
     * KEYCODE_9 are consecutive, so '5' becomes KEYCODE_0 + 5, which is KEYCODE_5; only digits map
     * to digit keys.
     */
    private static void type(View v, String digits) {
        for (char c : digits.toCharArray()) {
            v.onKeyDown(KeyEvent.KEYCODE_0 + c - '0', new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
    }

    @Test
    public void lockIsWokenAndShownWithTheLockBar() {
        DoorLockMonitorActivity a = open(DoorLockMonitorActivity.class, LOCK, 286326823);
        // Opening live view woke the device, because open() had put it back on the sleep queue.
        assertFalse(Store.device(LOCK).getBooleanValue("sleeping"));
        // A decoded frame reached the video surface inside the window container.
        assertTrue(showsPicture(a.findViewById(R.id.mywndviews)));
        assertTrue(lockBar(a).findViewById(R.id.dl_unlock).isShown());
        assertTrue(lockBar(a).findViewById(R.id.dl_temp_psd).isShown());
        // The lock's settings
        a.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(DoorLockMainSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveViewOfADeviceWithALockAddedShowsTheLockBarToo() {
        // The configs object is changed in place, so the doorbell reports lock support and one
        // added lock before live view opens.
        JSONObject configs = Store.device(BELL).getJSONObject("configs");
        configs.getJSONObject("SystemFunction").getJSONObject("OtherFunction").put("SupportDoorLock", true);
        configs.put("Consumer.IsDoorLockAdded", JSON.parseObject("{\"ADD\":true,\"DoorLockID\":[\"lock0002\"]}"));
        // Plain MonitorActivity with device type 21, not the door lock screen, still adds the lock
        // bar because of those configs.
        MonitorActivity a = open(MonitorActivity.class, BELL, 21);
        assertTrue(lockBar(a).findViewById(R.id.dl_unlock).isShown());
    }

    @Test
    public void starlightButtonOfTheLockKeepsTheLiveView() {
        DoorLockMonitorActivity a = open(DoorLockMonitorActivity.class, LOCK, 286326823);
        // The starlight button must not stop the stream; the frame is checked again after the
        // posted work has run.
        a.findViewById(R.id.low_lux).performClick();
        idle();
        assertTrue(showsPicture(a.findViewById(R.id.mywndviews)));
    }

    @Test
    public void remoteUnlockOpensTheLockWithItsPassword() {
        DoorLockMonitorActivity a = open(DoorLockMonitorActivity.class, LOCK, 286326823);
        a.findViewById(R.id.dl_unlock).performClick();
        idle();
        // The unlock dialog is a DialogFragment tagged "unlock".
        DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("unlock");
        PasswordView psd = dlg.getView().findViewById(R.id.psd_view);
        View ok = dlg.getView().findViewById(R.id.ok);
        // Five digits are not enough: the OK button stays disabled until a sixth is typed.
        type(psd, "12345");
        assertFalse(ok.isEnabled());
        // This makes 123459, which the lock refuses; the dialog stays open for another try.
        type(psd, "9");
        ok.performClick();
        idle();
        assertEquals(FunSDK.TS("Unlock_Failed"), ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isAdded());

        // Clears the field so the next six digits are not added to the old ones.
        psd.setPassword("");
        // 123456 is accepted: the success toast appears and the dialog is dismissed.
        type(psd, "123456");
        ok.performClick();
        idle();
        assertEquals(FunSDK.TS("Unlock_Succeed"), ShadowToast.getTextOfLatestToast());
        assertFalse(dlg.isAdded());
        // The counter is 1, not 2, so the refused attempt did not count as an unlock.
        assertEquals(1, Store.device(LOCK).getJSONArray("doorLocks").getJSONObject(0).getIntValue("unlocks"));
    }

    @Test
    public void onlyTheMasterAccountUsesTheLockActions() {
        DoorLockMonitorActivity a = open(DoorLockMonitorActivity.class, LOCK, 286326823);
        a.findViewById(R.id.dl_temp_psd).performClick();
        assertEquals(TempPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The device's master is changed after the screen is open, so the check happens when the
        // action is clicked.
        Store.device(LOCK).put("master", "guest");
        a.findViewById(R.id.dl_unlock).performClick();
        idle();
        assertEquals(FunSDK.TS("Is_Not_Master_Account_Can_Not_Execute"), ShadowToast.getTextOfLatestToast());
        // For a non-master account, unlock shows only a toast, with no dialog and no started
        // activity.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("unlock"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
