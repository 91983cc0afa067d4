/*
 * Each method hands its arguments unchanged to a Cloud method and returns that method's int
 * result.
 */
package com.lib.cloud;

import com.lib.standin.Cloud;

/** Stand-in for the cloud storage directory: the cloud media of the stand-in devices (com.lib.standin.Cloud). */
public class CloudDirectory {
    public static int SearchMediaByMoth(int hUser, String devId, int channel, String stream, int time, int seq) {
        return Cloud.searchByMonth(hUser, devId, channel, stream, time, seq);
    }

    public static int SearchMediaByTime(int hUser, String devId, int channel, String stream, int begin, int end, int seq) {
        return Cloud.searchByTime(hUser, devId, channel, stream, begin, end, seq);
    }

    public static int DownloadThumbnail(int hUser, String devId, String json, String path, int width, int height, int seq) {
        return Cloud.downloadThumbnail(hUser, devId, json, path, width, height, seq);
    }

    public static int SetDownloadThumbnailMaxQueue(int size) {
        return Cloud.setThumbnailQueue(size);
    }

    public static int StopDownloadThumbnail() {
        return Cloud.stopThumbnails();
    }
}
