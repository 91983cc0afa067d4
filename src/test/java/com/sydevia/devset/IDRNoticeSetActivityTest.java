/*
 * Checks IDRNoticeSetActivity, where each checkbox saves on its own tap with no save button. The
 * first test toggles push, WeChat alarm and call vibration, then checks the account's push and
 * wxAlarm records in Store, the local device_push_ flag and Define.getCallShock. The other two
 * remove the demo account from Store after the screen has loaded, so the request behind a tap
 * fails, and check that the box shows the state kept, not the one tapped.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRSetup;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older doorbell's notices: alarm push, WeChat alarm and the call's vibration, each saved on its tap. */
@RunWith(RobolectricTestRunner.class)
public class IDRNoticeSetActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void eachSwitchIsSavedAtOnce() {
        // The credentials and the WeChat prompt flag are written before the screen starts.
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setSettingParam("user_username", "demo");
        sp.setSettingParam("user_password", "demo1234");
        sp.setSettingParam("WECHAT_ALARM_NO_AGAIN", true);
        IDRSetup.openDoorbell();
        IDRNoticeSetActivity a = IDRSetup.start(IDRNoticeSetActivity.class);
        CheckBox push = a.findViewById(R.id.Open_alarm_switch);
        CheckBox weChat = a.findViewById(R.id.cbWeChatAlarm);
        // Initial states: push is on, and the WeChat row is shown and off.
        assertTrue(push.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.relaWeChatAlarm).getVisibility());
        assertFalse(weChat.isChecked());

        // One tap drops the doorbell from the account's push and stores false locally; a default
        // of true makes a missing key fail too.
        push.performClick();
        IDRSetup.idle();
        JSONObject demo = Store.account("demo");
        assertFalse(demo.getJSONObject("push").containsKey(IDRSetup.DOORBELL));
        assertFalse(sp.getSettingParam("device_push_" + IDRSetup.DOORBELL, true));

        weChat.performClick();
        IDRSetup.idle();
        assertTrue(weChat.isChecked());
        assertTrue(demo.getJSONObject("wxAlarm").getBooleanValue(IDRSetup.DOORBELL));

        CheckBox shock = a.findViewById(R.id.checkBoxShock);
        shock.performClick();
        // Compares against whatever state the tap left, so the check holds from either starting
        // value.
        assertEquals(shock.isChecked(), Define.getCallShock(a, IDRSetup.DOORBELL));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushSwitchWhoseRequestFailedShowsTheStateKept() {
        IDRSetup.openDoorbell();
        // The local push flag is off before start, so the box opens unchecked and the first tap
        // asks to turn push on.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("device_push_" + IDRSetup.DOORBELL, false);
        IDRNoticeSetActivity a = IDRSetup.start(IDRNoticeSetActivity.class);
        Store.accounts().remove(Store.account("demo")); // the cloud no longer knows the account
        CheckBox push = a.findViewById(R.id.Open_alarm_switch);
        push.performClick();
        IDRSetup.idle();
        // The failed request leaves the box unchecked.
        assertFalse(push.isChecked());
        push.setChecked(true); // as if push were on: turning it off fails too
        push.performClick();
        IDRSetup.idle();
        // The failed turn-off leaves the box checked.
        assertTrue(push.isChecked());
    }

    @Test
    public void aWeChatCallThatCouldNotBeClosedShowsOn() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setSettingParam("user_username", "demo");
        sp.setSettingParam("user_password", "demo1234");
        // WeChat alarm is marked on for the doorbell before the screen opens, so the box starts
        // checked.
        Store.obj(Store.account("demo"), "wxAlarm").put(IDRSetup.DOORBELL, true);
        IDRSetup.openDoorbell();
        IDRNoticeSetActivity a = IDRSetup.start(IDRNoticeSetActivity.class);
        CheckBox weChat = a.findViewById(R.id.cbWeChatAlarm);
        assertTrue(weChat.isChecked());
        Store.accounts().remove(Store.account("demo"));
        weChat.performClick();
        IDRSetup.idle();
        assertTrue(weChat.isChecked());
    }
}
