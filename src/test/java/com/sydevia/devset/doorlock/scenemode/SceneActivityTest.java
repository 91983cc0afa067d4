package com.sydevia.devset.doorlock.scenemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lib.FunSDK;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J100: the lock's scenes: each scene row opens its page over the list; back returns to it; the scene is read and saved. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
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

    /** The bound lock's menu shows the scene row; a scene page shows the lock's stored times, and its save is kept. */
    @Test
    public void sceneRowShowsTheStoredSceneAndKeepsASave() {
        LockSetup.openLock();
        FunSDK.DevWakeUp(FunSDK.RegUser((m, e) -> 0), LockSetup.LOCK, 0);
        DevSettingActivity menu = IDRSetup.start(DevSettingActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.door_lock_scene).getVisibility());
        menu.findViewById(R.id.door_lock_scene).performClick();
        SceneActivity a = IDRSetup.start(SceneActivity.class, shadowOf(menu).getNextStartedActivity());
        a.findViewById(R.id.scene_no_disturb).performClick();
        IDRSetup.idle();
        View page = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        assertEquals("22:30", ((ListSelectItem) page.findViewById(R.id.valid_time)).getRightText());
        assertEquals("7:15", ((ListSelectItem) page.findViewById(R.id.invalid_time)).getRightText());
        page.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertEquals(SceneFragment.TYPE_NO_DISTURB, LockSetup.lock().getJSONObject("Scene").getIntValue("Mode"));
        assertEquals("2024-05-02 07:15:00", LockSetup.lock().getJSONObject("Scene").getString("InvalidTime"));
    }
}
