/*
 * Drives IDRBasicSettingActivity for the doorbell: a rename through its dialog, written both to
 * the ChannelTitle config and to the device's listed name, and the sleep-time spinner, saved from
 * the title bar into System.ManageShutDown. The rename saves on its own with a Save_Success toast
 * before the sleep time is changed.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older doorbell's basic settings: a rename written through to the device list, the sleep time saved. */
@RunWith(RobolectricTestRunner.class)
public class IDRBasicSettingActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void renameAndSleepTimeAreStored() {
        IDRSetup.openDoorbell();
        IDRBasicSettingActivity a = IDRSetup.start(IDRBasicSettingActivity.class);
        ListSelectItem name = a.findViewById(R.id.itemModifyDevName);
        Spinner sleep = a.findViewById(R.id.sleep_time);
        assertEquals("Front doorbell", name.getRightText());
        assertEquals(1, sleep.getSelectedItemPosition()); // 30 s

        // The dialog is the latest one shown; its field is set before OK is tapped.
        name.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Porch");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        IDRSetup.idle();
        JSONObject device = Store.device(IDRSetup.DOORBELL);
        // Channel 0's title and the device record's name both take the new text.
        assertEquals("Porch", device.getJSONObject("configs").getJSONArray("ChannelTitle").getString(0));
        assertEquals("Porch", device.getString("name"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());

        // Position 0 is stored as ShutDownMode 15.
        sleep.setSelection(0);
        IDRSetup.idle();
        // The sleep time is written by the title bar's text button, after which the screen
        // finishes.
        a.findViewById(R.id.xtb_right_tv).performClick();
        IDRSetup.idle();
        assertEquals(15, device.getJSONObject("configs").getJSONObject("System.ManageShutDown").getIntValue("ShutDownMode"));
        assertTrue(a.isFinishing());
    }
}
