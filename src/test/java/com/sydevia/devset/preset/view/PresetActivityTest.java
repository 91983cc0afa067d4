/*
 * Drives the preset screen against the device data kept in Store. The screen is opened for the
 * device id placed in DataCenter, and two seconds of main-looper time pass so the device can
 * answer. The tests then read rows of the recycler view inside the pager after forcing a layout.
 * Adding a preset writes Uart.PTZPreset and a picture file, and a tap on a preset turns the camera
 * to it. A long press opens the edit screen, and that screen's result is handed back by hand so
 * the renamed preset can be checked in both the list and Store.
 */
package com.sydevia.devset.preset.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;
import com.sydevia.devset.preset.model.LocalDataSouce;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** Presets of the PTZ camera: listed from Uart.PTZPreset, added with a picture, turned to, renamed. */
@RunWith(RobolectricTestRunner.class)
public class PresetActivityTest {
    private static final String CAM = "c0ffee0000000001";

    private static TextView name(RecyclerView list, int slot) {
        // Measures and lays the list out at 600 by 800 before reading, because rows exist as
        // children only after a layout; slot is a child index, so it reaches only rows that fit on
        // screen.
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        return list.getChildAt(slot).findViewById(R.id.name_item);
    }

    /** The preset screen opened for device sn, once the device has answered. */
    private static PresetActivity open(String sn) {
        // The screen's device comes through DataCenter's strOptDevID, which is set before the
        // build so that setup sees it; the intent carries only smart type 1.
        DataCenter.Instance().strOptDevID = sn;
        PresetActivity a = Robolectric.buildActivity(PresetActivity.class,
                new Intent().putExtra(PresetActivity.SMART_TYPE, 1)).setup().get();
        // Two seconds of looper time let the device's preset answer arrive and fill the list,
        // whereas idle() runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    private static RecyclerView list(PresetActivity a) {
        // The recycler view lives inside the view pager's page, so it is looked up through the
        // pager.
        return ((ViewPager) a.findViewById(R.id.view_pager)).findViewById(R.id.recycler_view);
    }

    @Test
    public void aPresetIsAddedWithItsPictureTurnedToAndRenamed() {
        AccountLogin.login("demo", "demo1234");
        PresetActivity a = open(CAM);
        RecyclerView list = list(a);
        assertEquals("Door", name(list, 0).getText().toString());
        // While Door is the only preset, the second slot keeps its name text hidden.
        assertEquals(View.GONE, name(list, 1).getVisibility());

        a.findViewById(R.id.add_preset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new preset takes the next id, 2, and its name is the translated word preset followed
        // by that id; it is appended after Door in the first element of Uart.PTZPreset.
        assertEquals("[{\"Id\":1,\"PresetName\":\"Door\"},{\"Id\":2,\"PresetName\":\"" + FunSDK.TS("preset") + "2\"}]",
                Store.device(CAM).getJSONObject("configs").getJSONArray("Uart.PTZPreset").getString(0));
        // The picture taken for preset 2 is stored for this device with channel 0, and the file it
        // names must not be empty.
        assertTrue(new File(new LocalDataSouce(a, CAM, 0).getPresetImg(2)).length() > 0);
        assertEquals(FunSDK.TS("preset") + "2", name(list, 1).getText().toString());

        // The picture view is a sibling of the name, so it is reached through the name's parent
        // row.
        View second = ((View) name(list, 1).getParent()).findViewById(R.id.img_item);
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the picture turns the camera to preset 2, which Store records as ptz.preset.
        assertEquals(2, Store.device(CAM).getJSONObject("ptz").getIntValue("preset"));
        second.performLongClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PresetEditActivity.class.getName(), edit.getComponent().getClassName());

        // renamed on the edit screen, the preset comes back under its new name
        PresetEditActivity e = Robolectric.buildActivity(PresetEditActivity.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.tour_preset_edit_name)).setText("Gate");
        e.findViewById(R.id.xtb_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(e.isFinishing());
        // The edit screen's result code and intent are passed to the preset screen by hand, as
        // onActivityResult would receive them; the list and the device config must then both carry
        // Gate.
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("Gate", name(list, 1).getText().toString());
        assertTrue(Store.device(CAM).getJSONObject("configs").getJSONArray("Uart.PTZPreset").getString(0).contains("\"Gate\""));
    }

    /** A device without presets answers an empty list; the next device's screen still lists its own presets. */
    @Test
    public void presetsListAfterADeviceWithNone() {
        AccountLogin.login("demo", "demo1234");
        // The device with no presets is opened first; the camera's screen opened next must still
        // list Door and not the earlier empty answer.
        open("c0ffee0000000007");
        assertEquals("Door", name(list(open(CAM)), 0).getText().toString());
    }
}
