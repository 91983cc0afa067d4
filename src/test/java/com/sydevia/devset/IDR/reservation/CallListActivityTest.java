/*
 * Covers the scheduled-call list and its add flow: CallListActivity lists the device's
 * Consumer.ReserveWakeUp array, its title-bar button starts CallSetActivity, and a save there
 * appends an entry that the list then shows and deletes. The add test drives CallTimeFragment's
 * date and time pickers and CallModeFragment's bell switch; the refusal test seeds five calls
 * before the list opens. Started intents are taken from Robolectric's shadow and launched by hand.
 */
package com.sydevia.devset.IDR.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRPick;
import com.sydevia.devset.IDR.IDRSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The doorbell's scheduled calls: listed, added (at most five), deleted. */
@RunWith(RobolectricTestRunner.class)
public class CallListActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    /**
     * Read anew on each call, so assertions after a save or delete see the current array.
     */
    private static JSONArray calls() {
        return Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONArray("Consumer.ReserveWakeUp");
    }

    /**
     * Idles first because a fragment commit is posted to the main looper; requireView() throws if
     * the fragment has no view yet.
     */
    private static View page(CallSetActivity a, String tag) {
        IDRSetup.idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f.requireView();
    }

    @Test
    public void aCallIsAddedListedAndDeleted() {
        IDRSetup.openDoorbell();
        CallListActivity list = IDRSetup.start(CallListActivity.class);
        // An empty list shows the empty_iv placeholder.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_iv).getVisibility());

        list.findViewById(R.id.xtb_right_iv).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        CallSetActivity set = IDRSetup.start(CallSetActivity.class, add);
        set.findViewById(R.id.call_time).performClick();
        page(set, "CallTimeFragment").findViewById(R.id.call_set_date).performClick();
        Fragment time = set.getSupportFragmentManager().findFragmentByTag("CallTimeFragment");
        // The month is passed as 5 and read back as 05 on the row, so it is 1-based here.
        IDRPick.pick(time.getChildFragmentManager(), "date", 2031, 5, 17);
        page(set, "CallTimeFragment").findViewById(R.id.call_set_time).performClick();
        // The time picker answers under the same "date" tag; hour 9 and minute 45 give 09:45.
        IDRPick.pick(time.getChildFragmentManager(), "date", 9, 45);
        // Back leaves the time page; the mode page's bell switch is then turned on and saved on
        // that page.
        set.onBackPressed();
        set.findViewById(R.id.call_mode).performClick();
        page(set, "CallModeFragment").findViewById(R.id.call_mode_bell).findViewById(R.id.lsi_right_iv).performClick();
        page(set, "CallModeFragment").findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        // The row shows minutes; the stored DateTime below adds ":00" seconds.
        assertEquals("2031-05-17 09:45", ((ListSelectItem) set.findViewById(R.id.call_time)).getRightText());
        set.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        JSONObject call = calls().getJSONObject(0);
        // The name is the translated Call_Reservation followed by 1 when the list was empty.
        assertEquals(FunSDK.TS("Call_Reservation") + "1", call.getString("Name"));
        assertEquals("2031-05-17 09:45:00", call.getString("DateTime"));
        assertTrue(call.getBooleanValue("DoorBellEnable"));
        // DoorBellEnable follows the bell switch; PushMsg is on without being touched.
        assertTrue(call.getBooleanValue("PushMsg"));

        // A new list screen loads the saved call from the Store.
        list = IDRSetup.start(CallListActivity.class);
        RecyclerView rows = list.findViewById(R.id.call_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.empty_iv).getVisibility());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        IDRSetup.idle();
        assertEquals(0, calls().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_iv).getVisibility());
    }

    @Test
    public void aSixthCallIsRefused() {
        // IDs 1 to 5 with DateTime on days 01 to 05 are written before the screen opens, so it
        // loads a full list.
        for (int i = 1; i <= 5; i++) {
            JSONObject call = new JSONObject();
            call.put("ID", String.valueOf(i));
            call.put("Name", "call" + i);
            call.put("DateTime", "2031-01-0" + i + " 08:00:00");
            calls().add(call);
        }
        IDRSetup.openDoorbell();
        CallListActivity list = IDRSetup.start(CallListActivity.class);
        list.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(FunSDK.TS("Call_Time_List_Can_Not_Exceed_Five"), ShadowToast.getTextOfLatestToast());
        // At five entries the add button only shows a toast; no activity is started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
