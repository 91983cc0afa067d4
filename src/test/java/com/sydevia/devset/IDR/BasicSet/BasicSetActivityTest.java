/*
 * Edits the name through its dialog, the sleep-time spinner and the talk-mode switch, then saves
 * and reads the device store back. One name change must reach two configs entries and the device
 * record. The second test takes the doorbell offline after the screen has read it, so the save
 * fails at the wake step and the stored sleep time stays as it was.
 */
package com.sydevia.devset.IDR.BasicSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doorbell's name (and the OSD drawn from it), sleep time and talk mode, read, edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class BasicSetActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    /**
     * Same serial as IDRSetup.DOORBELL; the store is read through this copy.
     */
    private static final String DOORBELL = "c0ffee0000000003";

    @Test
    public void editedSettingsAreStoredOnTheDoorbell() {
        IDRSetup.openDoorbell();
        BasicSetActivity a = IDRSetup.start(BasicSetActivity.class);
        ListSelectItem name = a.findViewById(R.id.basic_set_name);
        SpinnerSelectItem sleep = a.findViewById(R.id.basic_sleep_time);
        assertEquals("Front doorbell", name.getRightText());
        assertEquals(1, sleep.getSpinner().getSelectedItemPosition()); // 30 s

        name.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Porch");
        // The dialog is looked up again for the OK click; it is still the last one shown, the one
        // the name row opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        // Position 0 is written as ShutDownMode 15; the doorbell starts at position 1, which is
        // stored as 30.
        sleep.getSpinner().setSelection(0);
        a.findViewById(R.id.basic_talk_mode).findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        // Does the same as IDRSetup.idle(), so the save's posted replies run before the store is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject configs = Store.device(DOORBELL).getJSONObject("configs");
        assertEquals(15, configs.getJSONObject("System.ManageShutDown").getIntValue("ShutDownMode"));
        assertEquals("Porch", configs.getJSONArray("ChannelTitle").getString(0));
        // The title text in the video widget follows the name too, not only the channel title
        // list.
        assertEquals("Porch", configs.getJSONArray("AVEnc.VideoWidget").getJSONObject(0).getJSONObject("ChannelTitle").getString("Name"));
        assertEquals("Porch", Store.device(DOORBELL).getString("name"));
        // Talk mode is checked through Define with the doorbell serial rather than in configs.
        assertTrue(Define.getTalkMode(a, DOORBELL));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDoorbellThatCannotBeWokenIsNotWritten() {
        IDRSetup.openDoorbell();
        BasicSetActivity a = IDRSetup.start(BasicSetActivity.class);
        // Going offline after start means the settings were already read; only the save has to
        // wake the doorbell.
        Store.device(DOORBELL).put("online", false);
        ((SpinnerSelectItem) a.findViewById(R.id.basic_sleep_time)).getSpinner().setSelection(0);
        a.findViewById(R.id.xtb_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FunSDK.TS("Wake_DoorBell_Failed"), ShadowToast.getTextOfLatestToast());
        // 30 is the value read at start; the chosen position 0 (15) was never written.
        assertEquals(30, Store.device(DOORBELL).getJSONObject("configs").getJSONObject("System.ManageShutDown").getIntValue("ShutDownMode"));
    }
}
