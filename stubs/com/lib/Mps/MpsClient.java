/*
 * Each method passes its arguments unchanged to a com.lib.standin class and returns that call's
 * int; both alarm searches call Alarms.search, so here they give the same answer.
 */
package com.lib.Mps;

import com.lib.standin.Accounts;
import com.lib.standin.Alarms;

/**
 * Stand-in for the alarm message service: alarm search, alarm pictures, deletion and push links
 * route to com.lib.standin.Alarms (the devices' stored alarms), unlinking a device from every
 * account to Accounts.
 */
public class MpsClient {
    public static int SearchAlarmInfo(int hUser, byte[] req, int seq) {
        return Alarms.search(hUser, req, seq);
    }

    public static int SearchAlarmInfoByTime(int hUser, byte[] req, int seq) {
        return Alarms.search(hUser, req, seq);
    }

    public static int SearchAlarmByMoth(int hUser, String devId, int channel, String stream, int time, int seq) {
        return Alarms.searchByMonth(hUser, devId, channel, stream, time, seq);
    }

    public static int DownloadAlarmImage(int hUser, String devId, String path, String alarmJson, int width, int height, int seq) {
        return Alarms.downloadImage(hUser, devId, path, alarmJson, width, height, seq);
    }

    public static int DeleteMediaFile(int hUser, String devId, String type, String ids, int seq) {
        return Alarms.delete(hUser, devId, type, ids, seq);
    }

    public static int OnRecvAlarmJsonData(int hUser, String json, int seq) {
        return Alarms.onPush(hUser, json, seq);
    }

    public static int LinkDev(int hUser, String devId, String devName, int seq) {
        return Alarms.link(hUser, devId, devName, seq);
    }

    public static int UnlinkDev(int hUser, String devId, int seq) {
        return Alarms.unlink(hUser, devId, seq);
    }

    public static int UnlinkAllAccountsOfDev(int hUser, String devId, int seq) {
        return Accounts.unlinkAllAccounts(hUser, devId, seq);
    }
}
