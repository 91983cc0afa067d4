/*
 * Drives the lock's basic settings screen under Robolectric. LockSetup.openLock prepares the
 * account and the chosen lock, and IDRSetup.start launches the activity. Each test then clicks
 * views and dialog buttons as a user would. IDRSetup.idle lets the queued saves run before the
 * stored configs and the toast are asserted.
 */
package com.sydevia.devset.doorlock.BasicSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock's name, sleep time, mirror and flip, read from the lock, edited and saved to it. */
@RunWith(RobolectricTestRunner.class)
public class BasicSetActivityTest {
    @After
    public void close() {
        // Runs after every test, whether it passes or fails, so setup state from openLock or start
        // does not reach the next test.
        IDRSetup.close();
    }

    @Test
    public void nameSleepMirrorAndFlipAreStoredOnTheLock() {
        LockSetup.openLock();
        BasicSetActivity a = IDRSetup.start(BasicSetActivity.class);
        ListSelectItem name = a.findViewById(R.id.basic_set_name);
        // The row shows the lock's stored title before any edit, and the rename below is checked
        // against it.
        assertEquals("Door lock", name.getRightText());

        name.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Gate");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        a.findViewById(R.id.set_flip_lr).findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        // The save click only queues the writes. Idling runs them, so configs() reads the new
        // values and not the old ones.
        IDRSetup.idle();

        JSONObject configs = LockSetup.configs();
        assertEquals("Gate", configs.getJSONArray("ChannelTitle").getString(0));
        assertEquals("0x00000001", configs.getJSONArray("Camera.Param").getJSONObject(0).getString("PictureMirror"));
        assertEquals("0x00000000", configs.getJSONArray("Camera.Param").getJSONObject(0).getString("PictureFlip"));
        assertEquals(30, configs.getJSONObject("System.ManageShutDown").getIntValue("ShutDownMode"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** Back with unsaved edits asks first; leaving then writes nothing. */
    @Test
    public void leavingWithUnsavedEditsAsksAndWritesNothing() {
        LockSetup.openLock();
        BasicSetActivity a = IDRSetup.start(BasicSetActivity.class);
        a.findViewById(R.id.basic_set_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Gate");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        // The name was edited but not saved, so back must raise the save-tip dialog instead of
        // leaving at once.
        a.onBackPressed();
        assertEquals(FunSDK.TS("save_tip"), ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip)).getText().toString());
        IDRSetup.confirm();
        assertTrue(a.isFinishing());
        // The stored title is unchanged, which proves the confirmed exit wrote nothing.
        assertEquals("Door lock", LockSetup.configs().getJSONArray("ChannelTitle").getString(0));
    }
}
