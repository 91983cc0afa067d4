/*
 * Covers the personal settings screen through the preferences store and the login state held in
 * DataCenter. start() sets a login type and user before each build, and toggle() clicks a row's
 * inner switch. The tests then read stored values, toasts, the latest dialog and started intents.
 * Cache clearing reports back after real time has passed, so that test interleaves sleeps with
 * looper idling until a toast shows.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** App preferences and account deletion, from the personal tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {
    private final SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());

    private PersonalSettingActivity start() {
        DataCenter.Instance().setLoginSType(1);
        DataCenter.Instance().setCurrentLoginUser("guest");
        return Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
    }

    private void toggle(PersonalSettingActivity a, int id) {
        // The clickable switch is the row's inner lsi_right_iv view, so the click goes to it and
        // not to the row.
        a.findViewById(id).findViewById(R.id.lsi_right_iv).performClick();
    }

    @Test
    public void switchesAreStoredAndShownNextTime() {
        // Each switch starts at 0, so one toggle must give 1. The pop-up switch is toggled twice
        // and must read 0 again; it is read with default 1, so a missing value fails.
        sp.setSettingParam("gsensor_switch", 0);
        sp.setSettingParam("is_auto_pop_app", 0);
        sp.setSettingParam("device_decoding_type", 0);
        PersonalSettingActivity a = start();
        toggle(a, R.id.personal_gsensor_switch);
        toggle(a, R.id.auto_pop_app_switch);
        toggle(a, R.id.auto_pop_app_switch);
        toggle(a, R.id.personal_open_hard_decoding);
        assertEquals(1, sp.getSettingParam("device_decoding_type", 0));
        assertTrue(com.lib.standin.Media.isHardwareDecoding());
        assertEquals(1, sp.getSettingParam("gsensor_switch", 0));
        assertEquals(0, sp.getSettingParam("is_auto_pop_app", 1));
        // A second activity built after the toggles must load the stored gsensor value back into
        // its row.
        PersonalSettingActivity again = start();
        assertEquals(1, ((ListSelectItem) again.findViewById(R.id.personal_gsensor_switch)).getRightValue());
    }

    @Test
    public void clearingTheCacheTellsWhenDone() throws Exception {
        PersonalSettingActivity a = start();
        a.findViewById(R.id.personal_clear_cache).performClick();
        // Waits at most 50 rounds of 20 ms, about one second, for a toast, idling the looper each
        // round so work posted back to the main thread runs.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(FunSDK.TS("clear_tip"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheAccountAsksForTheCodeSentToItsMail() {
        FunSDK.SysGetDevList(FunSDK.RegUser((m, c) -> 0), "guest", "guest1234", 0);
        PersonalSettingActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancel_account_btn).getVisibility());
        a.findViewById(R.id.cancel_account_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CancellationAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest@example.com", next.getStringExtra("code_info"));
    }
}
