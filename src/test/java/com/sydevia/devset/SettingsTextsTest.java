/*
 * Checks that five labels across the doorbell's and lock's settings resolve to text, not language
 * keys, in English and in Simplified Chinese. texts() gathers them in a fixed order that both
 * tests compare against their own arrays; the Chinese run differs only by the zh-rCN qualifier set
 * through Robolectric's @Config.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.widget.TextView;

import com.sydevia.activity.RouteSettingActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.LockSetup;
import com.sydevia.devset.doorlock.scenemode.SceneActivity;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The doorbell's and the lock's settings menus and the lock's scenes show their texts, not language keys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTextsTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    /**
     * Reads a ListSelectItem row's title through its inner lsi_title_tv view.
     */
    private static String title(Activity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.lsi_title_tv)).getText().toString();
    }

    /** A row of the doorbell's menu, of the lock's menu, of the scene list, of a scene's page; the router screen's help (its sound plays in zh-CN). */
    private static String[] texts() {
        IDRSetup.openDoorbell();
        String doorbell = title(IDRSetup.start(IDRMainSetActivity.class), R.id.basic_set);
        // The doorbell's setup is closed before LockSetup opens the lock for the lock menu.
        IDRSetup.close();
        LockSetup.openLock();
        String lock = title(IDRSetup.start(DoorLockMainSetActivity.class), R.id.door_lock_power);
        SceneActivity scenes = IDRSetup.start(SceneActivity.class);
        String none = title(scenes, R.id.scene_none);
        scenes.findViewById(R.id.scene_pass).performClick();
        // Idling lets the pass scene's page show before valid_time is read on the same activity.
        IDRSetup.idle();
        String page = title(scenes, R.id.valid_time);
        // Built directly with Robolectric; the connect_que tap opens the help dialog whose
        // cancel_que text is read.
        Activity route = Robolectric.buildActivity(RouteSettingActivity.class).setup().get();
        route.findViewById(R.id.connect_que).performClick();
        // The order here must match both expected arrays.
        return new String[]{doorbell, lock, none, page, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cancel_que)).getText().toString()};
    }

    @Test
    public void inEnglish() {
        assertArrayEquals(new String[]{"Basic settings", "Door lock permissions", "None", "Valid from", "Got it"}, texts());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinese() {
        assertArrayEquals(new String[]{"基本设置", "门锁权限", "无", "有效期自", "知道了"}, texts());
    }
}
