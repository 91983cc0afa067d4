/*
 * Checks NoticeActivity, which gathers alarm push, WeChat alarm, the device's chime and the ring
 * for calls, against records in Store, SPUtil and Define. login() writes the saved credentials and
 * the WECHAT_ALARM_NO_AGAIN flag before each test. The first test flips three switches, saves
 * once, and checks each place they land: the account's push and wxAlarm entries, the device's
 * Consumer.DevRingControl config and the local device_push_ flag. The second adds a ringtone to
 * the phone's media store, picks it from a list and reads the choice back.
 */
package com.sydevia.devset.IDR.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The doorbell's notices: alarm push, WeChat alarm, the device's chime and the call's ring. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    @Before
    public void login() {
        // as the login screen leaves them for an account login
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_username", "demo");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_password", "demo1234");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("WECHAT_ALARM_NO_AGAIN", true);
    }

    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void pushWeChatAndChimeAreSaved() {
        IDRSetup.openDoorbell();
        NoticeActivity a = IDRSetup.start(NoticeActivity.class);
        ListSelectItem wx = a.findViewById(R.id.notice_wx_alarm);
        ListSelectItem chime = a.findViewById(R.id.notice_dev_ring_ctrl);
        assertEquals(View.VISIBLE, wx.getVisibility());
        assertEquals(0, wx.getRightValue());
        assertEquals(1, chime.getRightValue());
        // Push starts subscribed on the account, so its one tap below turns it off.
        assertTrue(Store.account("demo").getJSONObject("push").containsKey(IDRSetup.DOORBELL));

        // Push goes off, WeChat alarm goes from 0 to on, and the chime goes from 1 to off; one
        // save writes all three.
        a.findViewById(R.id.notice_alarm).findViewById(R.id.lsi_right_iv).performClick();
        wx.findViewById(R.id.lsi_right_iv).performClick();
        chime.findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();

        JSONObject demo = Store.account("demo");
        assertFalse(demo.getJSONObject("push").containsKey(IDRSetup.DOORBELL));
        assertTrue(demo.getJSONObject("wxAlarm").getBooleanValue(IDRSetup.DOORBELL));
        assertFalse(Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONObject("Consumer.DevRingControl").getBooleanValue("Enable"));
        // With a default of true, a missing key would fail this too, so the flag must be stored as
        // false.
        assertFalse(SPUtil.getInstance(a).getSettingParam("device_push_" + IDRSetup.DOORBELL, true));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRingOfThePhoneIsChosenForTheCalls() {
        // A single internal ringtone titled Bells; picking list row 1 below yields it, and the
        // system default is shown before any pick.
        ContentValues ring = new ContentValues();
        ring.put(MediaStore.Audio.Media.TITLE, "Bells");
        ring.put("title_key", "bells");
        ring.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ring);
        IDRSetup.openDoorbell();
        NoticeActivity a = IDRSetup.start(NoticeActivity.class);
        ListSelectItem row = a.findViewById(R.id.notice_ring);
        assertEquals(FunSDK.TS("ring_sys_default"), row.getRightText());

        row.performClick();
        IDRSetup.idle();
        // The ring list is a ListFragment placed in android.R.id.content; row 1's view is taken
        // from the adapter and tapped, then back closes the list.
        ListView rings = ((ListFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        rings.getAdapter().getView(1, null, rings).performClick();
        a.onBackPressed();
        IDRSetup.idle();
        // Picking a phone ring stores 0 through Define and shows the ring's title on the row.
        assertEquals(0, Define.getRing(a, IDRSetup.DOORBELL));
        assertEquals("Bells", row.getRightText());
    }
}
