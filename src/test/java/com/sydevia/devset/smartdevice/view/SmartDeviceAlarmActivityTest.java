/*
 * Tests the sensor list of the demo account's door lock against the device data in Store. Each
 * test logs in, makes the lock the current device and wakes it, then builds the alarm screen and
 * lets the main looper deliver the answers. Rows are read after a forced 480 by 800 layout, and
 * the switch buttons in a row's right panel are reached by index. The sensor helper finds a sensor
 * by DevID in Store, so each action's effect on the device can be checked. Two tests change Store
 * and shared preferences before opening, which sets the mode and the states the list starts from.
 */
package com.sydevia.devset.smartdevice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.AccountLogin;
import com.sydevia.activity.AddAlarmDetectionActivity;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.devset.preset.view.PresetActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The sensors of the door lock: list, modes, switches, rename, delete, add, a sensor's alarms. */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceAlarmActivityTest {
    static final String LOCK = "c0ffee0000000004";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The demo account's door lock chosen and woken, as its settings leave it. */
    static void chooseLock() {
        AccountLogin.login("demo", "demo1234");
        // The screen takes the current device from DataCenter, so the lock's record is made
        // current before any screen is built.
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(LOCK));
        // The wake-up is sent under a user registered with a callback that returns 0 and ignores
        // its messages; idle() then runs the answer.
        FunSDK.DevWakeUp(FunSDK.RegUser((msg, ex) -> 0), LOCK, 0);
        idle();
    }

    private static ActivityController<SmartDeviceAlarmActivity> open() {
        chooseLock();
        ActivityController<SmartDeviceAlarmActivity> c = Robolectric.buildActivity(SmartDeviceAlarmActivity.class).setup();
        idle();
        return c;
    }

    private static View row(SmartDeviceAlarmActivity a, int pos) {
        // A ListView creates row children only during layout, so every lookup lays the list out
        // first; pos is the index among the rows on screen.
        return laidOut(a.findViewById(R.id.smart_device_list_view)).getChildAt(pos);
    }

    private static ListView laidOut(ListView list) {
        // EXACTLY specs fix the list at 480 by 800 pixels, which gives room for every row position
        // the tests read, up to 4.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static ImageView button(View row, int i) {
        // The right part of a row wraps one group whose children are the buttons; i is the child
        // index inside that inner group.
        return (ImageView) ((ViewGroup) ((ViewGroup) row.findViewById(R.id.item_right_iv)).getChildAt(0)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String title(SmartDeviceAlarmActivity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    private static JSONObject sensor(String id) {
        // Scans the lock's sensors array in Store for the entry with that DevID and returns it, or
        // returns null when no entry matches, as happens after a delete.
        JSONArray sensors = Store.device(LOCK).getJSONArray("sensors");
        for (int i = 0; i < sensors.size(); i++) {
            if (id.equals(sensors.getJSONObject(i).getString("DevID"))) {
                return sensors.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheSensorsWithTheirStateAndSwitchesThemInTheCurrentMode() {
        SmartDeviceAlarmActivity a = open().get();
        // The lock starts in its at-home mode, and the title shows that mode's translated name.
        assertEquals(FunSDK.TS("mode_at_home"), title(a));
        View window = row(a, 0);
        assertEquals("Window sensor", text(window, R.id.item_left_title));
        assertEquals(FunSDK.TS("sensor_tip_closed"), text(window, R.id.item_left_tips));
        assertEquals(R.drawable.dev_door_sensor_on, shadowOf(((ImageView) window.findViewById(R.id.item_left_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(FunSDK.TS("Normal"), text(row(a, 1), R.id.item_left_tips));

        // The first button of the window row switches the sensor in the current mode; a toast
        // confirms the save, and Store then holds 0 for mode 001 in modeStatus.
        button(window, 0).performClick();
        idle();
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sensor("sens0002").getJSONObject("modeStatus").getIntValue("001"));

        // The second button of the third row and the third button of the fourth row set
        // FunctionStatus on sens0005 to 3 and on sens0006 to 1.
        button(row(a, 2), 1).performClick();
        idle();
        assertEquals(3, sensor("sens0005").getIntValue("FunctionStatus"));
        button(row(a, 3), 2).performClick();
        idle();
        assertEquals(1, sensor("sens0006").getIntValue("FunctionStatus"));
    }

    @Test
    public void anotherModeShowsItsOwnStates() {
        // sens0002 gets state 0 in mode 002 before opening, so after the switch to mode 002 its
        // first button must show off.
        sensorStatusIn("002", 0);
        SmartDeviceAlarmActivity a = open().get();
        a.findViewById(R.id.title).performClick();
        // The title click opens the mode menu, which is laid out so its rows exist; it lists three
        // modes.
        ListView menu = laidOut(a.findViewById(R.id.mode_menu_lv));
        assertEquals(3, menu.getAdapter().getCount());
        // Menu row 1 is mode 002; choosing it writes CurMode to the device and changes the title
        // to that mode's name.
        menu.getChildAt(1).performClick();
        idle();
        assertEquals("002", Store.device(LOCK).getJSONObject("modes").getString("CurMode"));
        assertEquals(FunSDK.TS("mode_watch_home"), title(a));
        assertEquals(R.drawable.icon_off, shadowOf(button(row(a, 0), 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void twoSensorsJustAddedInAwayModeShowTheirOwnStates() {
        // Both sensors get their own state for mode 002, 1 for sens0002 and 0 for sens0003, and
        // the lock is put in mode 002 before the screen opens.
        sensorStatusIn("002", 1);
        JSONObject byMode = new JSONObject();
        byMode.put("002", 0);
        sensor("sens0003").put("modeStatus", byMode);
        Store.device(LOCK).getJSONObject("modes").put("CurMode", "002");
        // The first-add flags, keyed by mode 002 and each sensor's DevID, mark both sensors as
        // just added; the two rows must still show different icons.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("sensor_first_add002sens0002", true);
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("sensor_first_add002sens0003", true);
        SmartDeviceAlarmActivity a = open().get();
        assertEquals(R.drawable.icon_off, shadowOf(button(row(a, 0), 0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_open, shadowOf(button(row(a, 1), 0).getDrawable()).getCreatedFromResId());
    }

    private static void sensorStatusIn(String mode, int status) {
        // Logs in and chooses the lock first, because the sensor is looked up in the lock's Store
        // entry; then sens0002's modeStatus is replaced by a single mode entry.
        chooseLock();
        JSONObject byMode = new JSONObject();
        byMode.put(mode, status);
        sensor("sens0002").put("modeStatus", byMode);
    }

    @Test
    public void renamesAndDeletesASensor() {
        SmartDeviceAlarmActivity a = open().get();
        // A long press on a row's body opens the rename dialog; the new name is saved to Store and
        // shown in the same row.
        row(a, 1).findViewById(R.id.item_ll).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dev_name)).setText("Kitchen smoke");
        d.findViewById(R.id.modify_ok).performClick();
        idle();
        assertEquals(FunSDK.TS("Modify_Dev_Name_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals("Kitchen smoke", sensor("sens0003").getString("DevName"));
        assertEquals("Kitchen smoke", text(row(a, 1), R.id.item_left_title));

        // slide_delete on row 0 removes sens0002 from Store; the rows below move up, so the
        // renamed sensor is now in row 0.
        row(a, 0).findViewById(R.id.slide_delete).performClick();
        idle();
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());
        assertNull(sensor("sens0002"));
        assertEquals("Kitchen smoke", text(row(a, 0), R.id.item_left_title));
    }

    @Test
    public void addingASensorGoesThroughTheKindsAndTheListReloads() {
        ActivityController<SmartDeviceAlarmActivity> c = open();
        SmartDeviceAlarmActivity a = c.get();
        a.findViewById(R.id.list_add_smart_device).performClick();
        Intent select = shadowOf(a).getNextStartedActivity();
        assertEquals(SmartDeviceSelectActivity.class.getName(), select.getComponent().getClassName());

        // The add screen is built directly with type 0 instead of through the select screen, and
        // running the looper lets it add a sensor to the lock.
        Intent add = new Intent(a, AddAlarmDetectionActivity.class).putExtra("type", 0);
        Robolectric.buildActivity(AddAlarmDetectionActivity.class, add).setup();
        idle();
        // Pausing and resuming the alarm screen makes it reload its list, which now has five
        // sensors with the door sensor last.
        c.pause().resume();
        idle();
        ListView list = a.findViewById(R.id.smart_device_list_view);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Door sensor", text(row(a, 4), R.id.item_left_title));
    }

    @Test
    public void aSensorOpensItsAlarmsButASwitchDoesNot() {
        SmartDeviceAlarmActivity a = open().get();
        // A tap on row 2 starts nothing, while a tap on row 0 starts AlarmDetectionMsg with the
        // sensor's DevID as subSn.
        row(a, 2).findViewById(R.id.item_ll).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        row(a, 0).findViewById(R.id.item_ll).performClick();
        Intent msgs = shadowOf(a).getNextStartedActivity();
        assertEquals(AlarmDetectionMsg.class.getName(), msgs.getComponent().getClassName());
        assertEquals("sens0002", msgs.getStringExtra("subSn"));
    }

    /** The sensors of a PTZ camera lead to its presets, to be linked to them. */
    @Test
    public void aPtzCamerasSensorsLeadToItsPresets() {
        AccountLogin.login("demo", "demo1234");
        // This device is made current without chooseLock and without a wake-up; on its screen the
        // presets entry is visible.
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo("c0ffee0000000006"));
        SmartDeviceAlarmActivity a = Robolectric.buildActivity(SmartDeviceAlarmActivity.class).setup().get();
        idle();
        View presets = a.findViewById(R.id.list_preset);
        assertEquals(View.VISIBLE, presets.getVisibility());
        presets.performClick();
        PresetActivity p = Robolectric.buildActivity(PresetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Two seconds of looper time let the preset answer arrive before the pager's list is laid
        // out and read; this device's first preset is Gate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = ((ViewPager) p.findViewById(R.id.view_pager)).findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        assertEquals("Gate", ((TextView) list.getChildAt(0).findViewById(R.id.name_item)).getText().toString());
    }
}
