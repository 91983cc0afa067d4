/* Stand-in for the device SDK's bean DoorLockAuthManageBean: the users of a lock (answer to
 * OPDoorLockProCmd "GetUsrInfo"), by way of opening (password, fingerprint, card) and by role. */
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DoorLockAuthManageBean {
    public String DoorLockID;
    public UserListBean PassWdManger;
    public UserListBean FingerManger;
    public UserListBean CardManger;

    /**
     * Every user, passwords first, then fingerprints, then cards; each one marked with its way of
     * opening (the manager's name) and role, and the first of each way marked to show that way.
     */
    @JSONField(serialize = false)
    public List<UserListBean.UserBean> getAllUserInfo() {
        List<UserListBean.UserBean> all = new ArrayList<>();
        addUsers(all, "PassWdManger", PassWdManger);
        addUsers(all, "FingerManger", FingerManger);
        addUsers(all, "CardManger", CardManger);
        return all;
    }

    private static void addUsers(List<UserListBean.UserBean> all, String openDoorType, UserListBean list) {
        if (list == null) {
            return;
        }
        int first = all.size();
        addUsers(all, openDoorType, "Admin", list.Admin);
        addUsers(all, openDoorType, "General", list.General);
        addUsers(all, openDoorType, "Guest", list.Guest);
        addUsers(all, openDoorType, "Temporary", list.Temporary);
        addUsers(all, openDoorType, "Force", list.Force);
        if (all.size() > first) {
            all.get(first).doorTypeShow = true;
        }
    }

    private static void addUsers(List<UserListBean.UserBean> all, String openDoorType, String userType,
                                 List<UserListBean.UserBean> users) {
        if (users == null) {
            return;
        }
        for (UserListBean.UserBean user : users) {
            user.openDoorType = openDoorType;
            user.doorLockUserType = userType;
            user.doorTypeShow = false;
            all.add(user);
        }
    }

    public static class UserListBean {
        public List<UserBean> Admin;
        public List<UserBean> General;
        public List<UserBean> Guest;
        public List<UserBean> Temporary;
        public List<UserBean> Force;

        /** One user; two users are the same when serial, way of opening and role are. */
        public static class UserBean implements Serializable, Cloneable {
            public String Serial;
            public String NickName;
            public boolean MessagePushEnable;
            private String openDoorType;
            private String doorLockUserType;
            private boolean doorTypeShow;

            @JSONField(serialize = false)
            public String getOpenDoorType() {
                return openDoorType;
            }

            @JSONField(serialize = false)
            public String getDoorLockUserType() {
                return doorLockUserType;
            }

            @JSONField(serialize = false)
            public boolean isDoorTpyeShow() {
                return doorTypeShow;
            }

            @Override
            public UserBean clone() {
                try {
                    return (UserBean) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof UserBean)) {
                    return false;
                }
                UserBean u = (UserBean) o;
                return Objects.equals(Serial, u.Serial) && Objects.equals(openDoorType, u.openDoorType)
                        && Objects.equals(doorLockUserType, u.doorLockUserType);
            }

            @Override
            public int hashCode() {
                return Objects.hash(Serial, openDoorType, doorLockUserType);
            }
        }
    }
}
