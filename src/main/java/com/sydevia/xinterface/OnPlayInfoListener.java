package com.sydevia.xinterface;

/**
 * The play position a player reports (about once a second): the date split at "-" (year, month,
 * day) and the time of day split at ":" (hour, minute, second; the second may carry more after
 * its first two characters).
 */
public interface OnPlayInfoListener {
    void onPlayInfo(String[] date, String[] time);
}
