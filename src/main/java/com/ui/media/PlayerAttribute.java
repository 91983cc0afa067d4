package com.ui.media;

/**
 * What a player window plays and how: the SDK handle of its user (_userId) and of the stream
 * (lPlayHandle, 0 when none), the device, channel and stream type (0 main, 1 sub), and its
 * state: paused, sound, recording.
 */
public class PlayerAttribute {
    /** The player's view of the same data. */
    public interface IPlayerAttribute {
        int getPlayHandle();

        String getDevId();

        int getDevType();

        int getChannelId();

        int getStreamType();
    }

    public int _userId;
    public int lPlayHandle;
    public String devId;
    public int devType;
    public int nChnnel;
    public int nStreamType = 1;
    /** 1 while paused (or not started). */
    public int nPause;
    public boolean bSound;
    public boolean bRecord;
    public String recordFileName;
    public boolean bFishSW360;
    public boolean bFishSW180;
    /** Width / height of the video, once known. */
    public float videoScale;
}
