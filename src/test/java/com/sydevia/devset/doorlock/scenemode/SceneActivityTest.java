package com.sydevia.devset.doorlock.scenemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock's scenes: each scene row opens its page over the list; back returns to it; the scene is read and saved. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
    private static final String PORCH = "c0ffee0000000007";

    @After
    public void close() {
        IDRSetup.close();
    }

    private static String shownTitle(SceneActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return f == null ? null : ((TextView) f.getView().findViewById(R.id.xtb_title_tv)).getText().toString();
    }

    @Test
    public void sceneRowsOpenTheirPagesAndBackReturns() {
        LockSetup.openLock();
        SceneActivity a = IDRSetup.start(SceneActivity.class);
        a.findViewById(R.id.scene_pass).performClick();
        IDRSetup.idle();
        assertEquals(FunSDK.TS("Channel_Mode"), shownTitle(a));
        a.onBackPressed();
        IDRSetup.idle();
        assertNull(shownTitle(a));
        a.findViewById(R.id.scene_no_disturb).performClick();
        IDRSetup.idle();
        assertEquals(FunSDK.TS("Scene_Ignore_Mode"), shownTitle(a));
    }

    /** The porch camera's settings, opened as its row in the device list opens them, then its scene row's screen. */
    private static SceneActivity openPorchScenes() {
        AccountLogin.login("demo", "demo1234");
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(PORCH));
        DevSettingActivity menu = IDRSetup.start(DevSettingActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.door_lock_scene).getVisibility());
        menu.findViewById(R.id.door_lock_scene).performClick();
        return IDRSetup.start(SceneActivity.class, shadowOf(menu).getNextStartedActivity());
    }

    private static JSONObject storedScene() {
        return Store.device(PORCH).getJSONArray("doorLocks").getJSONObject(0).getJSONObject("Scene");
    }

    /** The camera's bound lock: its menu shows the scene row; a scene page shows the lock's stored times, and its save is kept. */
    @Test
    public void sceneRowShowsTheStoredSceneAndKeepsASave() {
        SceneActivity a = openPorchScenes();
        a.findViewById(R.id.scene_no_disturb).performClick();
        IDRSetup.idle();
        View page = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        assertEquals("22:45", ((ListSelectItem) page.findViewById(R.id.valid_time)).getRightText());
        assertEquals("6:30", ((ListSelectItem) page.findViewById(R.id.invalid_time)).getRightText());
        page.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertEquals(SceneFragment.TYPE_NO_DISTURB, storedScene().getIntValue("Mode"));
        assertEquals("2024-05-02 06:30:00", storedScene().getString("InvalidTime"));
    }

    /** A time row opens the time picker; the time picked is shown, Back asks first, and the save keeps it. */
    @Test
    public void aPickedTimeIsShownAndSaved() {
        SceneActivity a = openPorchScenes();
        a.findViewById(R.id.scene_pass).performClick();
        IDRSetup.idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        f.getView().findViewById(R.id.valid_time).performClick();
        IDRSetup.idle();
        View pick = f.getChildFragmentManager().findFragmentByTag("time").getView();
        ((NumberPicker) pick.findViewById(R.id.doorbell_pick_first)).setValue(8);
        ((NumberPicker) pick.findViewById(R.id.doorbell_pick_second)).setValue(20);
        pick.findViewById(R.id.doorbell_pick_ok).performClick();
        IDRSetup.idle();
        assertEquals("8:20", ((ListSelectItem) f.getView().findViewById(R.id.valid_time)).getRightText());
        a.onBackPressed();
        assertEquals(FunSDK.TS("Channel_Mode"), shownTitle(a));
        f.getView().findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertEquals("2024-05-01 08:20:00", storedScene().getString("ValidTime"));
    }

    /** The "none" row saves the lock's scene as none. */
    @Test
    public void noneRowSavesNoScene() {
        openPorchScenes().findViewById(R.id.scene_none).performClick();
        IDRSetup.idle();
        assertEquals(SceneFragment.TYPE_NONE, storedScene().getIntValue("Mode"));
    }
}
