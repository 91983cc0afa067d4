package com.lib.standin;

import java.util.Calendar;

/** Stand-in SDK: the SDK's time numbers are seconds since 1970 in the phone's time zone's wall clock. */
public final class Times {
    private Times() {
    }

    /** {year, month 1-12, day, hour, minute, second} to the time number. */
    public static int toTimeType(int[] t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t[0], t[1] - 1, t[2], t.length > 3 ? t[3] : 0, t.length > 4 ? t[4] : 0, t.length > 5 ? t[5] : 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** The time number back to {year, month 1-12, day, hour, minute, second}. */
    public static int toTime(int time, int[] t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        System.arraycopy(v, 0, t, 0, Math.min(t.length, v.length));
        return 0;
    }
}
