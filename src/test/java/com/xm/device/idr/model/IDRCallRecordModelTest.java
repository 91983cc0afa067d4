package com.xm.device.idr.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.xm.device.idr.entity.CallRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The doorbell calls answered are kept per device; those before the day asked for are dropped. */
@RunWith(RobolectricTestRunner.class)
public class IDRCallRecordModelTest {
    private static final String DOORBELL = "c0ffee0000000003";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The records kept from time on, once the saving threads have stored count of them. */
    private List<CallRecord> calls(String time, int count) throws InterruptedException {
        for (int i = 0; i < 250 && IDRCallRecordModel.getReceivedCalls(app, DOORBELL, "").size() < count; i++) {
            Thread.sleep(20);
        }
        return IDRCallRecordModel.getReceivedCalls(app, DOORBELL, time);
    }

    @Test
    public void answeredCallsAreKeptAndOlderOnesDropped() throws InterruptedException {
        IDRCallRecordModel model = new IDRCallRecordModel(DOORBELL);
        model.saveReceivedCalls(app, 101, "2024-05-01 08:00:00");
        model.saveReceivedCalls(app, 102, "2024-05-03 09:30:00");
        new IDRCallRecordModel("c0ffee0000000004").saveReceivedCalls(app, 103, "2024-05-03 10:00:00");
        assertEquals(2, calls("", 2).size());

        List<CallRecord> kept = calls("2024-05-02 00:00:00", 2);
        assertEquals(1, kept.size());
        assertEquals(102, kept.get(0).getAlarmID());
        assertEquals(1, calls("", 1).size()); // the older call is gone from the database
    }
}
