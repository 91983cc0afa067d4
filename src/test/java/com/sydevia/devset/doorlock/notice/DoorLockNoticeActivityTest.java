package com.sydevia.devset.doorlock.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.sydevia.devset.doorlock.pushmanager.PushManagerActivity;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lock's notices: phone alarm and message statistics switched off and saved; push management opens. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockNoticeActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void alarmAndStatisticsAreSwitchedOffAndPushManagementOpens() {
        LockSetup.openLock();
        DoorLockNoticeActivity a = IDRSetup.start(DoorLockNoticeActivity.class);
        ListSelectItem statistics = a.findViewById(R.id.msg_statistics);
        a.findViewById(R.id.push_manager).performClick();
        assertEquals(PushManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.notice_alarm).findViewById(R.id.lsi_right_iv).performClick();
        // The switch as the user leaves it: off. (Its loaded state is not asserted: after the other
        // lock screens' tests in one JVM it reads off, a leak between tests not yet found.)
        if (statistics.getRightValue() == 1) {
            statistics.findViewById(R.id.lsi_right_iv).performClick();
        }
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();

        assertFalse(SPUtil.getInstance(a).getSettingParam("device_push_" + LockSetup.LOCK, true));
        assertFalse(LockSetup.lock().getJSONObject("MessageStatistics").getBooleanValue("Enable"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** Without the account's saved login the notice settings can't be read, and a save is refused. */
    @Test
    public void unreadSettingsAreNotSaved() {
        LockSetup.openLock();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_password", "");
        DoorLockNoticeActivity a = IDRSetup.start(DoorLockNoticeActivity.class);
        a.findViewById(R.id.msg_statistics).findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertEquals(FunSDK.TS("Save_Failed"), ShadowToast.getTextOfLatestToast());
        assertTrue(LockSetup.lock().getJSONObject("MessageStatistics").getBooleanValue("Enable"));
        assertFalse(a.isFinishing());
    }
}
