/*
 * Checks WeakUp, which wakes a device by serial and reports through a CallBack, by recording every
 * callback into a shared list and reading getState before and after the main looper runs. A new
 * doorbell reads 10003, reads 10000 right after weakUp, and 10001 once the looper has delivered a
 * successful result; an unknown serial ends at 10002. Results only arrive after idling, so each
 * test reads the list after that step.
 */
package com.xm.device.idr.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.lib.MsgContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A doorbell's wake-up from the device list: its states and what the caller hears. */
@RunWith(RobolectricTestRunner.class)
public class WeakUpTest {
    /** What a callback was told: the result, or "error" with the WeakUp the answer carried. */
    private final List<Object> heard = new ArrayList<>();
    private final CallBack<Object> callBack = new CallBack<Object>() {
        @Override
        public void onSuccess(Object result) {
            heard.add(result);
        }

        @Override
        public void onFail(int errorNum) {
            // Adds the code as an Integer, so the list can hold mixed types.
            heard.add(errorNum);
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            heard.add("error");
            // Records the message object so a test can check it is the WeakUp itself.
            heard.add(msg.obj);
        }
    };

    @Test
    public void aSleepingDoorbellIsWokenOnce() {
        WeakUp doorbell = new WeakUp("c0ffee0000000003");
        assertEquals(10003, doorbell.getState());
        doorbell.weakUp(callBack);
        assertEquals(10000, doorbell.getState());
        // A second call while the first is pending returns false and leads to no second report.
        assertFalse(doorbell.weakUp(callBack)); // already waking
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10001, doorbell.getState());
        // One report in total, even though weakUp was called twice.
        assertEquals(1, heard.size());
        assertSame(doorbell, heard.get(0));
    }

    @Test
    public void anUnknownDeviceFailsAndTheErrorCarriesIt() {
        WeakUp missing = new WeakUp("c0ffee00000000ff");
        missing.weakUp(callBack);
        shadowOf(Looper.getMainLooper()).idle();
        // The unknown serial is reported through onError rather than onSuccess or onFail.
        assertEquals(10002, missing.getState());
        assertEquals("error", heard.get(0));
        assertSame(missing, heard.get(1));
    }

    @Test
    public void aCancelledWakeUpIsNotReported() {
        WeakUp doorbell = new WeakUp("c0ffee0000000003");
        doorbell.weakUp(callBack);
        doorbell.cancelWeakUp();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling before the looper runs returns the state to 10003 and suppresses the report
        // entirely.
        assertEquals(10003, doorbell.getState());
        assertEquals(0, heard.size());
    }

    @Test
    public void theServerTellsWhetherTheDeviceIsOnline() {
        new WeakUp("c0ffee0000000003").getDevStateFromServer(callBack);
        new WeakUp("c0ffee0000000005").getDevStateFromServer(callBack);
        shadowOf(Looper.getMainLooper()).idle();
        // Integers arrive in call order: 1 for the doorbell, then 0 for the second serial.
        assertEquals(1, heard.get(0));
        assertEquals(0, heard.get(1));
    }
}
