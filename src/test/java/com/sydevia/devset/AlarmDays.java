package com.sydevia.devset;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.xm.csee.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test setup: a device's alarm days opened and the oldest (six days ago, whole whatever the hour) tapped; the screen it starts. */
public final class AlarmDays {
    private AlarmDays() {
    }

    public static Intent open(String sn, int devType) {
        StandinDevice.open(sn);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AlarmMessActivity.class).putExtra("devType", devType);
        AlarmMessActivity a = Robolectric.buildActivity(AlarmMessActivity.class, i).setup().get();
        StandinDevice.idle();
        ListView days = a.findViewById(R.id.alarm_mess);
        days.performItemClick(null, days.getCount() - 1, days.getCount() - 1);
        return shadowOf(a).getNextStartedActivity();
    }
}
