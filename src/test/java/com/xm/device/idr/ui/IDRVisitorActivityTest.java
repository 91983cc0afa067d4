/*
 * Runs a doorbell call end to end. A local-alarm message handled by IDRMsgPushModel starts
 * IDRVisitorActivity. Answering changes the state text and hides the answer button, and hanging up
 * finishes the screen. The answered call is saved on another thread, so the test polls the call
 * records before hanging up. It then opens the alarm days for the doorbell and expects the
 * received-call event in the list.
 */
package com.xm.device.idr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;
import com.sydevia.devset.AlarmDays;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRCallRecordModel;
import com.xm.device.idr.model.IDRMsgPushModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A doorbell's call (pushed) opens the call screen; answered, the day's list shows it as a received call. */
@RunWith(RobolectricTestRunner.class)
public class IDRVisitorActivityTest {
    private static final String BELL = "c0ffee0000000003";

    @Test
    public void anAnsweredCallIsListedAsReceived() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AccountLogin.login("demo", "demo1234");
        Calendar c = Calendar.getInstance();
        // The call is dated six days before today.
        c.add(Calendar.DATE, -6);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
        // The id is the eight date digits followed by 18450001, a sixteen-digit number that fits
        // in a long.
        long id = Long.parseLong(day.replace("-", "") + "18450001"); // the doorbell's call (LocalAlarm) at 18:45
        // The handler gets the serial, the local-alarm type, a picture name built from the id, the
        // id itself and the full time string.
        IDRMsgPushModel.msgHandle(app, BELL, 21, IDRMsgPushModel.TYPE_LOCAL_ALARM, id + ".jpg", id, day + " 18:45:00");
        Intent call = shadowOf(app).getNextStartedActivity();
        // setup() creates, starts and resumes the screen with the intent the handler started.
        IDRVisitorActivity a = Robolectric.buildActivity(IDRVisitorActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView state = a.findViewById(R.id.tv_visitor_state);
        // Before answering, the state text shows the caller string.
        assertEquals(FunSDK.TS("Caller"), state.getText().toString());

        a.findViewById(R.id.btn_visitor_answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FunSDK.TS("IDR_MSG_RECEIVED_CALL"), state.getText().toString());
        // Once answered, the answer button is removed from the layout.
        assertEquals(View.GONE, a.findViewById(R.id.btn_visitor_answer).getVisibility());
        // Polls at most 100 times at 20 ms, so the record exists before the list is read below.
        for (int i = 0; i < 100 && IDRCallRecordModel.getReceivedCalls(app, BELL, "").isEmpty(); i++) {
            Thread.sleep(20); // the record is written on its own thread
        }
        // Hanging up finishes the screen.
        a.findViewById(R.id.btn_visitor_hang_up).performClick();
        assertTrue(a.isFinishing());

        AlarmDays.open(BELL, 21);
        // Index 1 of the alarm list holds the received-call event.
        assertEquals(IDRMsgPushModel.TYPE_RECEIVED_CALL, DataCenter.Instance().getAlarmInfos().get(1).getEvent());
    }
}
