package com.lib.standin;

import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.SDK_FishEyeFrame;

/**
 * Stand-in devices' files: record files and pictures by day, downloads, record thumbnails and the
 * headers of the pictures the stand-in writes. (Not filled yet: each answers EE_NOT_SUPPORTED.)
 */
public final class Files {
    private Files() {
    }

    private static int no(int hUser, int what, int seq, String str) {
        return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_NOT_SUPPORTED).str(str).send();
    }

    public static int option(int hUser, String devId, int option, byte[] in, int inLen, int outLen, int timeout, int channel, String path, int seq) {
        return no(hUser, 5122, seq, path);
    }

    public static int findFile(int hUser, String devId, byte[] findInfo, int maxCount, int timeout, int seq) {
        return no(hUser, 5101, seq, devId);
    }

    public static int findFileByTime(int hUser, String devId, byte[] searchByTime, int timeout, int seq) {
        return no(hUser, 5102, seq, devId);
    }

    public static int stopSearchPic(int hUser, String devId, int seq) {
        return 0;
    }

    public static int searchPicture(int hUser, String devId, int cmdId, int bufSize, int timeout, byte[] data, int count, int channel, String path, int seq) {
        return no(hUser, 5534, seq, path);
    }

    public static int downloadByFile(int hUser, String devId, byte[] fileData, String path, int seq) {
        int h = Bus.newHandle();
        no(hUser, 5116, seq, path);
        return h;
    }

    public static int downloadByTime(int hUser, String devId, byte[] findInfo, String path, int seq) {
        return downloadByFile(hUser, devId, findInfo, path, seq);
    }

    public static int cloudDownload(int hUser, String devId, int channel, String stream, int begin, int end, String path, int seq) {
        return downloadByFile(hUser, devId, null, path, seq);
    }

    public static int stopDownload(int handle) {
        return 0;
    }

    public static int downloadRecordImage(int hUser, String devId, int channel, int time, String path, int type, int seq) {
        int h = Bus.newHandle();
        no(hUser, 5535, seq, path);
        return h;
    }

    public static int cancelRecordImage(String devId, int id) {
        return 0;
    }

    public static int setRecordImageQueue(String devId, int size) {
        return 0;
    }

    public static SDK_FishEyeFrame readFishEyeHeader(String path) {
        return null;
    }

    public static int mediaThumbnail(String path, String out) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static byte[] decParam(String path) {
        return null;
    }

    public static int codecType(String path) {
        return 0;
    }
}
