/*
 * Opens CallSetActivity in modify mode on the first of two stored calls and moves its date onto
 * the second's, expecting the save to be refused. KEY_DATA carries both entries and KEY_POS 0
 * marks the one being edited, so the clash is with the other. The refusal shows in three ways: the
 * Already_Has_The_Same_Call_Time toast, the stored DateTime unchanged, and the screen left open.
 */
package com.sydevia.devset.IDR.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.ReserveWakeUp;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRPick;
import com.sydevia.devset.IDR.IDRSetup;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A scheduled call moved onto the time of another is refused and not written. */
@RunWith(RobolectricTestRunner.class)
public class CallSetActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    /**
     * Appends the Parameter to the device's array through fastjson's JSONObject.toJSON and returns
     * it, so the intent's list and the stored array hold the same ID, Name and DateTime.
     */
    private static ReserveWakeUp.Parameter call(String id, String dateTime) {
        ReserveWakeUp.Parameter p = new ReserveWakeUp.Parameter();
        p.ID = id;
        p.Name = "call" + id;
        p.DateTime = dateTime;
        Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONArray("Consumer.ReserveWakeUp").add(JSONObject.toJSON(p));
        return p;
    }

    @Test
    public void twoCallsAtOneTimeAreRefused() {
        ArrayList<ReserveWakeUp.Parameter> calls = new ArrayList<>();
        // Both calls are at 08:00 on consecutive days; moving call 1 to day 02 lands exactly on
        // call 2.
        calls.add(call("1", "2031-01-01 08:00:00"));
        calls.add(call("2", "2031-01-02 08:00:00"));
        IDRSetup.openDoorbell();
        CallSetActivity set = IDRSetup.start(CallSetActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallSetActivity.class)
                .putExtra("devId", IDRSetup.DOORBELL).putExtra(CallSetActivity.KEY_TYPE, CallSetActivity.TYPE_MODIFY)
                .putParcelableArrayListExtra(CallSetActivity.KEY_DATA, calls).putExtra(CallSetActivity.KEY_POS, 0));
        set.findViewById(R.id.call_time).performClick();
        IDRSetup.idle();
        Fragment time = set.getSupportFragmentManager().findFragmentByTag("CallTimeFragment");
        time.requireView().findViewById(R.id.call_set_date).performClick();
        // Only the date is changed; the time stays 08:00 from the edited entry.
        IDRPick.pick(time.getChildFragmentManager(), "date", 2031, 1, 2);
        set.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();

        assertEquals(FunSDK.TS("Already_Has_The_Same_Call_Time"), ShadowToast.getTextOfLatestToast());
        assertEquals("2031-01-01 08:00:00", Store.device(IDRSetup.DOORBELL).getJSONObject("configs")
                .getJSONArray("Consumer.ReserveWakeUp").getJSONObject(0).getString("DateTime"));
        assertFalse(set.isFinishing());
    }
}
