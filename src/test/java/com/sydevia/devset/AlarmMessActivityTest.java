/*
 * Covers the camera's alarm day list: how many day rows there are, their dates compared with the
 * current calendar, opening one day, a re-search after that day's screen reports every message
 * deleted, and deleting everything from the title bar. day() gives the expected date text and
 * row() gives a row's text. The test edits the camera's record in Store to change what a re-search
 * returns.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A device's alarm messages of the last seven days, by day; a day opens its pictures; delete all. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessActivityTest {
    /**
     * back 0 is today and back 6 is the oldest day the list covers, formatted as yyyy-MM-dd.
     */
    private static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Builds a new row view from the adapter rather than reading on-screen children, so rows
     * outside the visible area can be read too.
     */
    private static String row(ListView list, int position, int id) {
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void sevenDaysOpenADayAndClearAll() {
        StandinDevice.open(StandinDevice.CAMERA);
        AlarmMessActivity a = Robolectric.buildActivity(AlarmMessActivity.class).setup().get();
        StandinDevice.idle();
        ListView list = a.findViewById(R.id.alarm_mess);
        int n = list.getCount(); // today's alarms (12:30:05, 18:45) show once their time has come
        // Index n - 7 + k works in both cases. With n = 7, row 0 is today and row 1 is day(1).
        // With n = 6, row 0 is day(1). Row n - 1 is day(6) either way.
        assertTrue(n == 6 || n == 7);
        for (int k = 1; k <= 6; k++) {
            assertEquals(day(k), row(list, n - 7 + k, R.id.tv_alarm_mess_time));
        }
        // The oldest day, six days back, holds two alarm messages.
        assertEquals("2" + FunSDK.TS("msg_tip"), row(list, n - 1, R.id.tv_alarm_mess_num));

        // Row n - 2 is day(5). The started AlarmPicActivity receives it as the time extra, and
        // DataCenter then holds that day's two alarms.
        list.performItemClick(null, n - 2, n - 2);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AlarmPicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(day(5), i.getStringExtra("time"));
        assertEquals(2, DataCenter.Instance().getAlarmInfos().size());

        // the day's page deleted all of its messages: the days are searched again
        Store.device(StandinDevice.CAMERA).put("since", day(3));
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("isDeleteAllMsg", true));
        StandinDevice.idle();
        assertEquals(n - 3, list.getCount());

        // The title bar's right action asks for confirmation. After confirming, the list is empty
        // and the camera's alarms array has no entries.
        a.findViewById(R.id.xtb_right_tv).performClick();
        StandinDevice.confirm();
        assertEquals(0, list.getCount());
        assertEquals(0, Store.device(StandinDevice.CAMERA).getJSONArray("alarms").size());
    }
}
