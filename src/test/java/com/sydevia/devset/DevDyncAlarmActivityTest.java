/*
 * Exercises the alarm settings screen for three kinds of device: the standin camera, the standin
 * lock and, reached through the main device list, a bulb. Every test signs in as the demo account,
 * either through stored preferences or through AccountLogin. It then opens the device, builds the
 * activity and drives its dialogs, switches and lists, with StandinDevice.idle between each step
 * and the checks on it. Results are read from the device or account store, SPUtil preferences,
 * DataCenter, toasts, or the intents the screen started. Nested screens are built by hand from
 * those intents.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.AccountLogin;
import com.sydevia.MainActivity;
import com.sydevia.activity.AddAlarmDetectionActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.preset.view.PresetPreActivity;
import com.sydevia.widget.CheckBoxSelectItem;
import com.sydevia.widget.MyListView;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.ListSelectItem;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarm settings of a camera and of a door lock with its linked locks. */
@RunWith(RobolectricTestRunner.class)
public class DevDyncAlarmActivityTest {
    private static final String CAMERA = StandinDevice.CAMERA;
    /**
     * BULB is used only in the device-list test, to read the doorLocks entry the bulb keeps in its
     * store.
     */
    private static final String BULB = "c0ffee0000000007";

    /**
     * Writes the login type and the demo credentials to the settings store before the activity
     * exists, then opens the device and builds the screen. The account store records checked
     * later, push and wxAlarm, are kept under this same user name.
     */
    private static DevDyncAlarmActivity open(String sn) {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setSettingParam("last_login_type", 1);
        sp.setSettingParam("user_username", "demo");
        sp.setSettingParam("user_password", "demo1234");
        StandinDevice.open(sn);
        DevDyncAlarmActivity a = Robolectric.buildActivity(DevDyncAlarmActivity.class).setup().get();
        StandinDevice.idle();
        return a;
    }

    /**
     * A config may be stored as an object or as an array of per-channel objects. For an array the
     * first entry is returned, so callers need not know which form a config takes.
     */
    private static JSONObject stored(String name) {
        Object v = Store.device(CAMERA).getJSONObject("configs").get(name);
        return v instanceof JSONObject ? (JSONObject) v : ((com.alibaba.fastjson.JSONArray) v).getJSONObject(0);
    }

    /** A tap on a check box of a CheckBoxSelectItem: only a touched change counts as the user's. */
    private static void tap(View row) {
        CheckBox box = row.findViewById(R.id.checkbox);
        box.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The click after the touch is what flips the box. The idle call that follows lets callers
        // check the store straight after tap returns.
        box.performClick();
        StandinDevice.idle();
    }

    @Test
    public void motionAlarmAndWhatItSetsOffAreStored() {
        DevDyncAlarmActivity a = open(CAMERA);
        CheckBox on = a.findViewById(R.id.alarm_open);
        ListSelectItem type = a.findViewById(R.id.alarm_type);
        assertTrue(on.isChecked());
        // The screen starts with the motion alarm on, types Picture,Video and middle sensitivity.
        assertEquals("Picture,Video", type.getRightText());
        assertEquals(FunSDK.TS("level_middle"), ((SpinnerSelectItem) a.findViewById(R.id.alarm_sensitivity)).getSpinner().getSelectedItem());

        type.performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((CheckBox) types.findViewById(R.id.type_snap)).setChecked(false);
        types.findViewById(R.id.xtb_right_iv).performClick();
        StandinDevice.idle();
        assertFalse(stored("Detect.MotionDetect").getJSONObject("EventHandler").getBooleanValue("SnapEnable"));
        assertEquals("Video", type.getRightText());

        // Switching the alarm off stores Enable false and hides the block of settings below the
        // switch.
        on.performClick();
        StandinDevice.idle();
        assertFalse(stored("Detect.MotionDetect").getBooleanValue("Enable"));
        assertEquals(View.GONE, a.findViewById(R.id.alarm_open_interface_gone).getVisibility());
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushIntervalIsKeptWhenSavedUnmovedAndStoredFromThirtySecondsUp() {
        DevDyncAlarmActivity a = open(CAMERA);
        ListSelectItem interval = a.findViewById(R.id.alarm_interval);
        // The dialog is first saved without moving its seek bar, and the row then shows 00:00:30.
        // The second click reuses d from the first opening rather than fetching the latest dialog,
        // so that dialog's seek bar is set directly.
        interval.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        StandinDevice.idle();
        d.findViewById(R.id.xtb_right_iv).performClick();
        StandinDevice.idle();
        assertEquals("00:00:30", interval.getRightText());
        interval.performClick();
        StandinDevice.idle();
        ((SeekBar) d.findViewById(R.id.interval)).setProgress(60);
        d.findViewById(R.id.xtb_right_iv).performClick();
        StandinDevice.idle();
        assertEquals(90, stored("NetWork.PMS").getIntValue("PushInterval"));
        assertEquals("00:01:30", interval.getRightText());
    }

    @Test
    public void alarmPeriodEditedOnItsScreenIsStored() {
        DevDyncAlarmActivity a = open(CAMERA);
        a.findViewById(R.id.alarm_time).performClick();
        Dialog periods = ShadowDialog.getLatestDialog();
        ListView list = periods.findViewById(R.id.alarm_period_list);
        // One period is listed. Clicking it starts the period editor for a result, and that
        // started intent is used to build the editor.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;

        // Hours 8 to 18 are set and day 0 is unchecked before the editor's save sets its result.
        AlarmPeriodSetActivity e = Robolectric.buildActivity(AlarmPeriodSetActivity.class, edit).setup().get();
        ((NumberPicker) e.findViewById(R.id.period_start_hour)).setValue(8);
        ((NumberPicker) e.findViewById(R.id.period_end_hour)).setValue(18);
        ((CheckBox) e.findViewById(R.id.period_day_0)).setChecked(false);
        e.findViewById(R.id.xtb_right_iv).performClick();

        // The editor's result is passed back by hand because activities built separately by
        // Robolectric are not linked. The period dialog's own save then writes the week to the
        // device.
        a.onActivityResult(5, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        periods.findViewById(R.id.xtb_right_iv).performClick();
        StandinDevice.idle();
        com.alibaba.fastjson.JSONArray week = stored("Detect.MotionDetect").getJSONObject("EventHandler").getJSONArray("TimeSection");
        // Each entry starts with a flag, then the time range. Unchecked day 0 reads 0
        // 08:00:00-18:00:00, while day 1, and day 6 in DataCenter's copy, read 1 with the same
        // hours.
        assertEquals("0 08:00:00-18:00:00", week.getJSONArray(0).getString(0));
        assertEquals("1 08:00:00-18:00:00", week.getJSONArray(1).getString(0));
        assertEquals("1 08:00:00-18:00:00", DataCenter.Instance().mAlarmInfoBean.EventHandler.TimeSection[6][0]);
    }

    @Test
    public void phoneNoticeAndWeChatAlarmFollowTheSwitches() {
        DevDyncAlarmActivity a = open(CAMERA);
        // The account's push record lists the camera until the phone notice switch is tapped. The
        // tap removes the entry and turns off the device_push preference for this serial.
        JSONObject push = Store.account("demo").getJSONObject("push");
        assertTrue(push.containsKey(CAMERA));
        tap(a.findViewById(R.id.not_message));
        assertFalse(push.containsKey(CAMERA));
        assertFalse(SPUtil.getInstance(a).getSettingParam("device_push_" + CAMERA, true));

        CheckBoxSelectItem weChat = a.findViewById(R.id.weChat_alarm_switch);
        assertEquals(View.VISIBLE, weChat.getVisibility());
        assertFalse(weChat.isChecked());
        // Turning on the WeChat alarm shows a guide dialog fragment. Pending transactions are run
        // so the fragment can be found by its tag. Once its not_reminded button is pressed, the
        // switch reads checked and the account's wxAlarm entry for the camera is true.
        tap(weChat);
        a.getFragmentManager().executePendingTransactions();
        View guide = a.getFragmentManager().findFragmentByTag("guideDialog").getView();
        guide.findViewById(R.id.not_reminded).performClick();
        StandinDevice.idle();
        assertTrue(weChat.isChecked());
        assertTrue(Store.account("demo").getJSONObject("wxAlarm").getBooleanValue(CAMERA));
    }

    @Test
    public void ringtoneChoiceIsKeptForAlarms() {
        // Push type 1 is set in DataCenter before the screen is built. The ring row then shows the
        // system default.
        DataCenter.Instance().setPushType(1);
        DevDyncAlarmActivity a = open(CAMERA);
        ListSelectItem ring = a.findViewById(R.id.alarm_mess_ring);
        assertEquals(FunSDK.TS("ring_sys_default"), ring.getRightText());
        ring.performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.ring_buzz)).performClick();
        assertEquals(2, SPUtil.getInstance(a).getSettingParam("ring_selcet_flag", 0));
        assertEquals("android.resource://" + a.getPackageName() + "/" + R.raw.ring_buzz,
                SPUtil.getInstance(a).getSettingParam("RingTongUri", ""));
        assertEquals(FunSDK.TS("ring_buzz"), ring.getRightText());
    }

    @Test
    public void suspiciousDetectionIsStoredWithItsTime() {
        DevDyncAlarmActivity a = open(CAMERA);
        // Turning suspicious detection on stores Enable true and shows its time spinner. Spinner
        // position 3, picked after a touch, stores SuspiciousTime 60.
        tap(a.findViewById(R.id.suspicious_detection_switch));
        assertTrue(stored("NetWork.PMS").getJSONObject("SuspiciousDetection").getBooleanValue("Enable"));
        SpinnerSelectItem time = a.findViewById(R.id.suspicious_detection_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        time.getSpinner().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        time.getSpinner().setSelection(3);
        StandinDevice.idle();
        assertEquals(60, stored("NetWork.PMS").getJSONObject("SuspiciousDetection").getIntValue("SuspiciousTime"));
    }

    @Test
    public void doorLockListsItsLocksAndReloadsThemAfterAnAdd() {
        // The lock is woken with a fresh user handle, whose callback returns 0, before it is
        // opened. Each lock test starts with this same call.
        FunSDK.DevWakeUp(FunSDK.RegUser((m, e) -> 0), StandinDevice.LOCK, 0);
        DevDyncAlarmActivity a = open(StandinDevice.LOCK);
        ListView locks = a.findViewById(R.id.detection_dev_ll);
        // Two rows are listed, the second being Front door lock. The add row then refuses with the
        // Only_Add_One_DoorLock toast.
        assertEquals(2, locks.getAdapter().getCount());
        assertEquals("Front door lock", ((DoorLockBean) locks.getAdapter().getItem(1)).DoorLockName);
        a.findViewById(R.id.alarm_detection_dev).performClick();
        assertEquals(FunSDK.TS("Only_Add_One_DoorLock"), ShadowToast.getTextOfLatestToast());

        // The pairing screen is built directly with the door-lock type, and its result is handed
        // back under ADD_DEV_RESULT_CODE. After idle the list reloads to three rows, with Back
        // door lock last, and the first-add preference for the new lock is set.
        Intent add = new Intent(a, AddAlarmDetectionActivity.class).putExtra("type", AddAlarmDetectionActivity.TYPE_DOOR_LOCK);
        AddAlarmDetectionActivity paired = Robolectric.buildActivity(AddAlarmDetectionActivity.class, add).setup().get();
        StandinDevice.idle();
        a.onActivityResult(DevDyncAlarmActivity.ADD_DEV_RESULT_CODE, Activity.RESULT_OK, shadowOf(paired).getResultIntent());
        StandinDevice.idle();
        assertEquals(3, locks.getAdapter().getCount());
        assertEquals("Back door lock", ((DoorLockBean) locks.getAdapter().getItem(2)).DoorLockName);
        assertTrue(SPUtil.getInstance(a).getSettingParam("sensor_first_add002lock0002", false));
    }

    /**
     * From the device list, the porch bulb's settings, then its alarm settings: the title
     * shows its mode, the list its bound lock, whose row opens its messages and keeps a new name and
     * its switch; a mode picked changes the title and the lock rows stay.
     */
    @Test
    public void aBulbsBoundLockIsListedOnItsAlarmScreenFromTheDeviceList() {
        // Starts from the main list instead of open(): login, main screen, the bulb's settings
        // button, the settings menu, then the alarm row. Each screen is built from the intent the
        // one before it started.
        AccountLogin.login("demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandinDevice.idle();
        MyListView devices = main.findViewById(R.id.main_lv);
        // Position 5 is scrolled into view, and its child is found relative to the first visible
        // row. For example, with row 3 first visible, child 2 is used.
        devices.setSelection(5);
        StandinDevice.idle();
        devices.getChildAt(5 - devices.getFirstVisiblePosition()).findViewById(R.id.dev_set).performClick();
        DevSettingActivity menu = Robolectric.buildActivity(DevSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StandinDevice.idle();
        menu.findViewById(R.id.dync_alarm).performClick();
        DevDyncAlarmActivity a = Robolectric.buildActivity(DevDyncAlarmActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        StandinDevice.idle();
        TextView title = a.findViewById(R.id.title);
        assertEquals(FunSDK.TS("mode_at_home"), title.getText().toString());
        ListView rows = a.findViewById(R.id.detection_dev_ll);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(FunSDK.TS("Video_Motion"), ((DoorLockBean) rows.getAdapter().getItem(0)).DoorLockName);
        // Row 1 is inflated directly from the adapter. Its item_ll click starts the lock's message
        // screen with subSn lock0003, and a long click opens the rename dialog.
        View lock = rows.getAdapter().getView(1, null, rows);
        assertEquals("Porch door lock", ((TextView) lock.findViewById(R.id.item_left_title)).getText().toString());

        lock.findViewById(R.id.item_ll).performClick();
        Intent msgs = shadowOf(a).getNextStartedActivity();
        assertEquals(DoorLockMsgPreActivity.class.getName(), msgs.getComponent().getClassName());
        assertEquals("lock0003", msgs.getStringExtra("subSn"));
        lock.findViewById(R.id.item_ll).performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.dev_name)).setText("Side door lock");
        rename.findViewById(R.id.modify_ok).performClick();
        StandinDevice.idle();
        // The right icon then turns the lock off. Both the new name and Enable false land in the
        // first doorLocks entry of the bulb.
        lock.findViewById(R.id.item_right_iv).performClick();
        StandinDevice.idle();
        JSONObject stored = Store.device(BULB).getJSONArray("doorLocks").getJSONObject(0);
        assertEquals("Side door lock", stored.getString("DoorLockName"));
        assertFalse(stored.getBooleanValue("Enable"));

        ListView modes = a.findViewById(R.id.mode_menu_lv);
        // Picking mode 1 changes the title to mode_watch_home, and the renamed lock is still row 1
        // of the list.
        modes.getAdapter().getView(1, null, modes).performClick();
        StandinDevice.idle();
        assertEquals(FunSDK.TS("mode_watch_home"), title.getText().toString());
        assertEquals("Side door lock", ((DoorLockBean) rows.getAdapter().getItem(1)).DoorLockName);
    }

    /** A lock's modes load into the title's menu and one is chosen; its preset row opens the presets. */
    @Test
    public void lockModesLoadAndItsPresetRowOpensPresets() {
        FunSDK.DevWakeUp(FunSDK.RegUser((m, e) -> 0), StandinDevice.LOCK, 0);
        DevDyncAlarmActivity a = open(StandinDevice.LOCK);
        ListView menu = a.findViewById(R.id.mode_menu_lv);
        // Tapping the title loads three modes into the menu. Choosing item 1 stores CurMode 002 on
        // the lock.
        a.findViewById(R.id.title).performClick();
        StandinDevice.idle();
        assertEquals(3, menu.getAdapter().getCount());
        menu.getAdapter().getView(1, null, menu).performClick();
        StandinDevice.idle();
        assertEquals("002", Store.device(StandinDevice.LOCK).getJSONObject("modes").getString("CurMode"));

        // For the lock, the preset row is visible and opens PresetPreActivity.
        ListSelectItem preset = a.findViewById(R.id.alarm_preset);
        assertEquals(View.VISIBLE, preset.getVisibility());
        preset.performClick();
        assertEquals(PresetPreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The title shows the lock's current mode, then the mode picked, then the custom mode's new name. */
    @Test
    public void lockModeTitleFollowsTheModeAndItsNewName() {
        FunSDK.DevWakeUp(FunSDK.RegUser((m, e) -> 0), StandinDevice.LOCK, 0);
        DevDyncAlarmActivity a = open(StandinDevice.LOCK);
        TextView title = a.findViewById(R.id.title);
        assertEquals(FunSDK.TS("mode_at_home"), title.getText().toString());
        ListView menu = a.findViewById(R.id.mode_menu_lv);
        menu.getAdapter().getView(1, null, menu).performClick();
        StandinDevice.idle();
        assertEquals(FunSDK.TS("mode_watch_home"), title.getText().toString());
        // Item 2 holds an editable custom name. Done on its editor puts Night in the title and
        // leaves no loading dialog showing.
        TextView custom = menu.getAdapter().getView(2, null, menu).findViewById(R.id.left_ed);
        custom.setText("Night");
        custom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandinDevice.idle();
        assertEquals("Night", title.getText().toString());
        assertFalse(LoadingDialog.getInstance(a).isShowing());
    }
}
