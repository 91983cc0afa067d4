/*
 * Checks the storage screen of the standin camera against the first partition of its first
 * StorageInfo entry. It covers the remaining share and total size shown, the overwrite or
 * stop-recording choice, formatting, and the no-card state. Sizes are kept as hex strings and are
 * reached through partition().
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The card's space, what to do when it is full, and formatting it. */
@RunWith(RobolectricTestRunner.class)
public class DevStorageSettingActivityTest {
    private static JSONObject partition() {
        return Store.device(StandinDevice.CAMERA).getJSONObject("configs").getJSONArray("StorageInfo")
                .getJSONObject(0).getJSONArray("Partition").getJSONObject(0);
    }

    private DevStorageSettingActivity open() {
        StandinDevice.open(StandinDevice.CAMERA);
        DevStorageSettingActivity a = Robolectric.buildActivity(DevStorageSettingActivity.class).setup().get();
        StandinDevice.idle();
        return a;
    }

    private static String text(DevStorageSettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void spaceShownOverwriteSetAndCardFormatted() {
        DevStorageSettingActivity a = open();
        // Loaded values show 72.0% remaining of 29.10GB, with overwrite selected.
        assertEquals(FunSDK.TS("remain") + "72.0%", text(a, R.id.remain));
        assertEquals("29.10GB", text(a, R.id.total_size));
        assertTrue(((RadioButton) a.findViewById(R.id.over_write_rb)).isChecked());

        // Choosing stop write stores OverWrite StopRecord in General.General.
        a.findViewById(R.id.stop_write_rb).performClick();
        StandinDevice.idle();
        assertEquals("StopRecord", Store.device(StandinDevice.CAMERA).getJSONObject("configs")
                .getJSONObject("General.General").getString("OverWrite"));

        // Formatting waits for a confirm. Afterwards RemainSpace equals TotalSpace, the format_s
        // toast shows and the remaining share reads 100.0%.
        a.findViewById(R.id.sto_fat).performClick();
        StandinDevice.confirm();
        assertEquals(partition().getString("TotalSpace"), partition().getString("RemainSpace"));
        assertEquals(FunSDK.TS("format_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(FunSDK.TS("remain") + "100.0%", text(a, R.id.remain));
    }

    @Test
    public void withoutCardTheTipShowsAndFormatIsOff() {
        // The device is opened first so partition() can reach its entry. Both sizes are then set
        // to zero, and only after that does open() build the screen.
        StandinDevice.open(StandinDevice.CAMERA);
        partition().put("TotalSpace", "0x00000000");
        partition().put("RemainSpace", "0x00000000");
        DevStorageSettingActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_sd_card).getVisibility());
        assertFalse(a.findViewById(R.id.sto_fat).isEnabled());
    }
}
