/* Stand-in for the device SDK's bean DoorLockOpenCountBean: the "DoorLockOpenCount" message, how
 * often each user opened the lock, by way of opening:
 * {"FingerPrint":[{"UserNickName","OpenCount"}, ...],"Card":[...],"Passwd":[...]}. */
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoorLockOpenCountBean implements Serializable {
    public List<MsgUserInfo> FingerPrint;
    public List<MsgUserInfo> Card;
    public List<MsgUserInfo> Passwd;

    /** Every user, fingerprints first, then cards, then passwords, each marked with its way. */
    @JSONField(serialize = false)
    public List<MsgUserInfo> getAllMsgUserInfo() {
        List<MsgUserInfo> all = new ArrayList<>();
        addUsers(all, "FingerPrint", FingerPrint);
        addUsers(all, "Card", Card);
        addUsers(all, "Passwd", Passwd);
        return all;
    }

    private static void addUsers(List<MsgUserInfo> all, String openDoorType, List<MsgUserInfo> users) {
        if (users != null) {
            for (MsgUserInfo user : users) {
                user.openDoorType = openDoorType;
                all.add(user);
            }
        }
    }

    public static class MsgUserInfo implements Serializable {
        @JSONField(name = "UserNickName")
        private String userNickName;
        @JSONField(name = "OpenCount")
        private int openCount;
        private String openDoorType;

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public int getOpenCount() {
            return openCount;
        }

        public void setOpenCount(int openCount) {
            this.openCount = openCount;
        }

        @JSONField(serialize = false)
        public String getOpenDoorType() {
            return openDoorType;
        }
    }
}
