package com.sydevia.xinterface;

/**
 * What the playback parts (the time bar, the file list) ask of the screen that plays device or
 * cloud records.
 */
public interface OnNetPlayBackListener {
    /**
     * Plays from a second of the day; from is the class of the part that asks, so the screen moves
     * the other parts along.
     */
    void onSeekToTime(Class<?> from, int second);

    /** Whether the player runs faster or slower than normal. */
    boolean isUnNormalPlay();

    /** Whether a new file list is shown in time order and playing starts from it. */
    boolean isSortFileShow();

    /** Whether playing starts from the first file of a new list. */
    boolean isSeekToFirstPlay();

    /** Whether playing starts from the last file of a new list (asked before isSeekToFirstPlay). */
    boolean isSeekToLastPlay();

    /** The user picked the live item (true) or a recorded file (false). */
    void onLive(boolean live);
}
