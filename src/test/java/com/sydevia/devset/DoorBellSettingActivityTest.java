/*
 * Covers the older doorbell menu in two tests. One opens it with saved login credentials and
 * checks that the motion switch writes to the device as soon as it is clicked, with no separate
 * save, and that two rows start the basic and developer screens. The other checks that a push
 * switch whose turn-on request fails goes back to off.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRSetup;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older doorbell menu: its motion switch written at once, its basic and developer screens, the WeChat alarm row for a WeChat-bound account. */
@RunWith(RobolectricTestRunner.class)
public class DoorBellSettingActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void theMotionSwitchIsWrittenAtOnceAndTheRowsOpenTheirScreens() {
        // Credentials are saved in settings before the doorbell is opened; with them present, the
        // WeChat alarm row is expected to be visible and unchecked.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_username", "demo");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_password", "demo1234");
        IDRSetup.openDoorbell();
        DoorBellSettingActivity a = IDRSetup.start(DoorBellSettingActivity.class);
        CheckBox motion = a.findViewById(R.id.body_trigger_switch);
        assertTrue(motion.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.relaWeChatAlarm).getVisibility());
        assertFalse(((CheckBox) a.findViewById(R.id.cbWeChatAlarm)).isChecked());

        // No save button is pressed: the click alone must write entry 0 of Alarm.PIR with Enable
        // false and show the success toast.
        motion.performClick();
        IDRSetup.idle();
        assertFalse(Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONArray("Alarm.PIR").getJSONObject(0).getBooleanValue("Enable"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.basic_set).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second check sees only the
        // intent from the developer row.
        assertEquals(IDRBasicSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.developer_setting).performClick();
        assertEquals(DeveloperActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushThatCouldNotBeTurnedOnShowsOff() {
        IDRSetup.openDoorbell();
        // Push is recorded as off for this doorbell before the screen starts, so the switch opens
        // unchecked.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("device_push_" + IDRSetup.DOORBELL, false);
        DoorBellSettingActivity a = IDRSetup.start(DoorBellSettingActivity.class);
        // The account is removed only after the screen has started, so the screen is already set
        // up but the turn-on request fails and the switch must fall back to off after idling.
        Store.accounts().remove(Store.account("demo")); // the cloud no longer knows the account
        CheckBox push = a.findViewById(R.id.Open_alarm_switch);
        push.performClick();
        IDRSetup.idle();
        assertFalse(push.isChecked());
    }
}
