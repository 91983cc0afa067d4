package com.lib.standin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.SDBDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in cloud: accounts (FunSDK.Sys* calls). Login checks the password, the device list comes
 * from the account (or, logged in locally, from the phone's own list; in AP mode the device
 * awaiting setup whose hotspot the phone's Wi-Fi is on), and each change is stored. Verification
 * codes: the stand-in gateway "sends" cloud.verifyCode from the data file.
 */
public final class Accounts {
    private Accounts() {
    }

    static JSONObject current() {
        return Store.account(Session.user);
    }

    // ---- login modes ----

    public static int initNet(String servers, int port) {
        Store.root();
        Session.mode = "net";
        return 0;
    }

    public static int initLocal(String path) {
        Store.root();
        Session.mode = "local";
        Session.user = null;
        return 0;
    }

    public static int initAp(String path) {
        Store.root();
        Session.mode = "ap";
        Session.user = null;
        return 0;
    }

    // ---- device list (5000) ----

    /** Login with user name and password; answers 5000 with the device list. */
    public static int getDevList(int hUser, String user, String pwd, int seq) {
        if ("ap".equals(Session.mode)) {
            Session.apDevices = new JSONArray(new ArrayList<Object>(onPhonesHotspot()));
        }
        if ("local".equals(Session.mode) || "ap".equals(Session.mode)) {
            List<String> sns = strings(list());
            return Bus.to(hUser, 5000, seq).result(sns.size()).data(listBytes(sns)).str("").send();
        }
        JSONObject a = Store.account(user);
        if (a == null) {
            return Bus.to(hUser, 5000, seq).result(EFUN_ERROR.EE_USER_NOT_EXIST).str("").send();
        }
        if (!a.getString("password").equals(pwd)) {
            return Bus.to(hUser, 5000, seq).result(EFUN_ERROR.EE_PASSWORD_NOT_VALID).str("").send();
        }
        return answerLogin(hUser, a, seq);
    }

    private static int answerLogin(int hUser, JSONObject a, int seq) {
        Session.mode = "net";
        Session.user = a.getString("user");
        List<String> sns = strings(Store.arr(a, "devices"));
        String info = "name=" + nick(a) + ";uaes=" + a.getString("user") + ";paes=" + a.getString("password")
                + ";sysUserName=" + a.getString("user");
        return Bus.to(hUser, 5000, seq).result(sns.size()).data(listBytes(sns)).str(info).send();
    }

    /** Third-party login ("wx", "gg_...", "fb_..."): the account bound to openId, else the code that asks for binding. */
    public static int getDevListEx(int hUser, String openId, String type, int kind, int seq) {
        String t = type == null ? "" : type.contains("_") ? type.substring(0, type.indexOf('_')) : type;
        for (int i = 0; i < Store.accounts().size(); i++) {
            JSONObject a = Store.accounts().getJSONObject(i);
            JSONObject b = a.getJSONObject("bindings");
            if (b != null && openId != null && openId.equals(b.getString(t))) {
                return answerLogin(hUser, a, seq);
            }
        }
        Session.pendingType = t;
        Session.pendingOpenId = openId;
        int err = "gg".equals(t) ? EFUN_ERROR.EE_GG_NOT_BOUND : "fb".equals(t) ? EFUN_ERROR.EE_FB_NOT_BOUND : EFUN_ERROR.EE_WX_NOT_BOUND;
        return Bus.to(hUser, 5000, seq).result(err).str("").send();
    }

    /** Binds the waiting third-party login to the account user/pwd (empty: to a new account of its own, named "<type>_Android_<openId>" as made on an Android phone); 8504. */
    public static int bindAccount(int hUser, String user, String pwd, int seq) {
        if (Session.pendingOpenId == null) {
            return Bus.to(hUser, 8504, seq).result(EFUN_ERROR.EE_PARAM_ERROR).send();
        }
        JSONObject a;
        if (user == null || user.isEmpty()) {
            a = new JSONObject();
            a.put("user", Session.pendingType + "_Android_" + Session.pendingOpenId);
            a.put("password", Session.pendingOpenId);
            a.put("devices", new JSONArray());
            Store.accounts().add(a);
        } else {
            a = Store.account(user);
            if (a == null) {
                return Bus.to(hUser, 8504, seq).result(EFUN_ERROR.EE_USER_NOT_EXIST).send();
            }
            if (!a.getString("password").equals(pwd)) {
                return Bus.to(hUser, 8504, seq).result(EFUN_ERROR.EE_PASSWORD_NOT_VALID).send();
            }
        }
        Store.obj(a, "bindings").put(Session.pendingType, Session.pendingOpenId);
        Session.pendingOpenId = null;
        Store.save();
        return Bus.to(hUser, 8504, seq).result(0).send();
    }

    public static int logout(int hUser, int seq) {
        Session.user = null;
        return Bus.to(hUser, 5001, seq).result(0).send();
    }

    /** The video-square login of the same account. */
    public static int videoLogin(int hUser, String user, String pwd, int seq) {
        JSONObject a = Store.account(user);
        int r = a == null ? EFUN_ERROR.EE_USER_NOT_EXIST : a.getString("password").equals(pwd) ? 0 : EFUN_ERROR.EE_PASSWORD_NOT_VALID;
        return Bus.to(hUser, 5060, seq).result(r).send();
    }

    public static int videoLogout(int hUser, int seq) {
        return Bus.to(hUser, 5061, seq).result(0).send();
    }

    // ---- account data ----

    private static String nick(JSONObject a) {
        String n = a.getString("nick");
        return n == null ? a.getString("user") : n;
    }

    /** 5049: {"data": {"username", "mail", "phone", "userId", "authorizesEntity": {"wxBind", "wxPms"}}} */
    public static int getUserInfo(int hUser, String user, String pwd, int seq) {
        JSONObject a = Store.account(user);
        if (a == null) {
            return Bus.to(hUser, 5049, seq).result(EFUN_ERROR.EE_USER_NOT_EXIST).str("").send();
        }
        if (!a.getString("password").equals(pwd)) {
            return Bus.to(hUser, 5049, seq).result(EFUN_ERROR.EE_PASSWORD_NOT_VALID).str("").send();
        }
        JSONObject d = new JSONObject(true);
        d.put("username", a.getString("user"));
        d.put("userId", a.getString("user"));
        d.put("nickName", nick(a));
        d.put("mail", a.getString("email") == null ? "" : a.getString("email"));
        d.put("phone", a.getString("phone") == null ? "" : a.getString("phone"));
        JSONObject b = a.getJSONObject("bindings");
        JSONObject auth = new JSONObject(true);
        auth.put("wxBind", b != null && b.getString("wx") != null);
        auth.put("wxPms", !Store.obj(a, "wxAlarm").isEmpty());
        d.put("authorizesEntity", auth);
        JSONObject r = new JSONObject(true);
        r.put("data", d);
        return Bus.to(hUser, 5049, seq).result(0).str(r.toJSONString()).send();
    }

    /** 5046: free (>= 0) or taken. */
    public static int checkUserRegistered(int hUser, String name, int seq) {
        return Bus.to(hUser, 5046, seq).result(Store.account(name) != null ? EFUN_ERROR.EE_USER_EXIST : 0).str(name).send();
    }

    /** 5070: renames the account logged in. */
    public static int modifyUserName(int hUser, String name, int seq) {
        JSONObject a = current();
        if (a == null) {
            return Bus.to(hUser, 5070, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).send();
        }
        if (Store.account(name) != null) {
            return Bus.to(hUser, 5070, seq).result(EFUN_ERROR.EE_USER_EXIST).send();
        }
        String old = a.getString("user");
        a.put("user", name);
        for (Object o : Store.devices().values()) {
            JSONObject d = (JSONObject) o;
            if (old.equals(d.getString("master"))) {
                d.put("master", name);
            }
        }
        Session.user = name;
        Store.save();
        return Bus.to(hUser, 5070, seq).result(0).str(name).send();
    }

    /** 5013 */
    public static int editPassword(int hUser, String user, String oldPwd, String newPwd, int seq) {
        JSONObject a = Store.account(user);
        if (a == null) {
            return Bus.to(hUser, 5013, seq).result(EFUN_ERROR.EE_USER_NOT_EXIST).send();
        }
        if (!a.getString("password").equals(oldPwd)) {
            return Bus.to(hUser, 5013, seq).result(EFUN_ERROR.EE_PASSWORD_NOT_VALID).send();
        }
        a.put("password", newPwd);
        Store.save();
        return Bus.to(hUser, 5013, seq).result(0).send();
    }

    /** 5010: a new account user/pwd with no devices; str = the user name. */
    public static int register(int hUser, String user, String pwd, int seq) {
        if (Store.account(user) != null) {
            return Bus.to(hUser, 5010, seq).result(EFUN_ERROR.EE_USER_EXIST).str(user).send();
        }
        JSONObject a = new JSONObject(true);
        a.put("user", user);
        a.put("password", pwd);
        a.put("devices", new JSONArray());
        Store.accounts().add(a);
        Store.save();
        return Bus.to(hUser, 5010, seq).result(0).str(user).send();
    }

    /** Sets a new password once a reset code was sent (5016 phone, 5045 e-mail); str = the user name. */
    public static int resetPassword(int hUser, String phoneOrMail, String newPwd, int what, int seq) {
        JSONObject a = Store.account(phoneOrMail);
        if (a == null) {
            return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_USER_NOT_EXIST).str("").send();
        }
        if (a.getString("sentCode") == null) {
            return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_VERIFY_CODE_ERROR).str("").send();
        }
        a.put("password", newPwd);
        a.remove("sentCode");
        Store.save();
        return Bus.to(hUser, what, seq).result(0).str(a.getString("user")).send();
    }

    /** Sends the reset code to the phone (5014) or e-mail (5043) of an account; str = its user name. */
    public static int sendResetCode(int hUser, String phoneOrMail, int what, int seq) {
        JSONObject a = Store.account(phoneOrMail);
        if (a == null) {
            return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_USER_NOT_EXIST).str("").send();
        }
        a.put("sentCode", Store.cloud().getString("verifyCode"));
        Store.save();
        return Bus.to(hUser, what, seq).result(0).str(a.getString("user")).send();
    }

    /** Checks the reset code (5015 phone, 5044 e-mail); str = the user name. */
    public static int checkResetCode(int hUser, String phoneOrMail, String code, int what, int seq) {
        JSONObject a = Store.account(phoneOrMail);
        if (a == null) {
            return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_USER_NOT_EXIST).str("").send();
        }
        if (code == null || !code.equals(a.getString("sentCode"))) {
            return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_VERIFY_CODE_ERROR).str("").send();
        }
        return Bus.to(hUser, what, seq).result(0).str(a.getString("user")).send();
    }

    /** Sends a binding code for a phone (5050) or e-mail (5054) to the account user/pwd. */
    public static int sendBindCode(int hUser, String target, String user, String pwd, int what, int seq) {
        JSONObject a = Store.account(user);
        int r = a == null ? EFUN_ERROR.EE_USER_NOT_EXIST : !a.getString("password").equals(pwd) ? EFUN_ERROR.EE_PASSWORD_NOT_VALID : 0;
        if (r == 0) {
            a.put("sentCode", Store.cloud().getString("verifyCode"));
            a.put("sentTo", target);
            Store.save();
        }
        return Bus.to(hUser, what, seq).result(r).send();
    }

    /** Binds a phone (5051, key "phone") or e-mail (5055, key "email") to the account with the code sent. */
    public static int bind(int hUser, String user, String pwd, String target, String code, String key, int what, int seq) {
        JSONObject a = Store.account(user);
        int r = a == null ? EFUN_ERROR.EE_USER_NOT_EXIST : !a.getString("password").equals(pwd) ? EFUN_ERROR.EE_PASSWORD_NOT_VALID
                : code == null || !code.equals(a.getString("sentCode")) || !target.equals(a.getString("sentTo")) ? EFUN_ERROR.EE_VERIFY_CODE_ERROR : 0;
        if (r == 0) {
            a.put(key, target);
            a.remove("sentCode");
            Store.save();
        }
        return Bus.to(hUser, what, seq).result(r).send();
    }

    /**
     * 5075: without a code, sends one to the account's phone or e-mail and answers
     * EE_NEED_VERIFY_CODE with that address in str; with the code sent, deletes the account.
     */
    public static int cancelAccount(int hUser, String code, int seq) {
        JSONObject a = current();
        if (a == null) {
            return Bus.to(hUser, 5075, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str("").send();
        }
        if (code == null || code.isEmpty()) {
            String to = a.getString("phone") != null ? a.getString("phone") : a.getString("email");
            a.put("sentCode", Store.cloud().getString("verifyCode"));
            Store.save();
            return Bus.to(hUser, 5075, seq).result(EFUN_ERROR.EE_NEED_VERIFY_CODE).str(to == null ? "" : to).send();
        }
        if (!code.equals(a.getString("sentCode"))) {
            return Bus.to(hUser, 5075, seq).result(EFUN_ERROR.EE_VERIFY_CODE_ERROR).str("").send();
        }
        Store.accounts().remove(a);
        Session.user = null;
        Store.save();
        return Bus.to(hUser, 5075, seq).result(0).str("").send();
    }

    // ---- the account's devices ----

    /** The serials of the list in use (account, the devices the login on a device's hotspot listed, or the phone's own list when logged in locally). */
    static JSONArray list() {
        if ("net".equals(Session.mode)) {
            JSONObject a = current();
            return a == null ? null : Store.arr(a, "devices");
        }
        if ("ap".equals(Session.mode)) {
            return Session.apDevices;
        }
        return Store.arr(Store.local(), "devices");
    }

    /** 5004: adds the device to the list; the stand-in cloud learns a serial it didn't know as an offline device. */
    public static int addDevice(int hUser, byte[] info, String options, String reserved, int seq) {
        SDBDeviceInfo d = new SDBDeviceInfo();
        G.BytesToObj(d, info);
        String sn = G.ToString(d.st_0_Devmac);
        JSONArray list = list();
        if (list == null) {
            return Bus.to(hUser, 5004, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str(sn).send();
        }
        if (sn.isEmpty()) {
            return Bus.to(hUser, 5004, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str(sn).send();
        }
        if (list.contains(sn)) {
            return Bus.to(hUser, 5004, seq).result(EFUN_ERROR.EE_DEVICE_EXIST).str(sn).send();
        }
        JSONObject dev = Store.device(sn);
        if (dev == null) {
            dev = new JSONObject(true);
            dev.put("type", d.st_7_nType);
            dev.put("password", G.ToString(d.st_5_loginPsw));
            dev.put("online", false);
            dev.put("channels", 1);
            Store.devices().put(sn, dev);
        }
        dev.put("name", G.ToString(d.st_1_Devname));
        boolean delOthers = options != null && options.contains("delOth=true");
        String user = Session.user;
        if ("net".equals(Session.mode)) {
            if (delOthers) {
                unlinkOthers(sn);
            }
            if (dev.getString("master") == null || delOthers || !isInAnyAccount(sn)) {
                dev.put("master", user);
            }
        }
        list.add(sn);
        Store.save();
        return Bus.to(hUser, 5004, seq).result(0).str(sn).send();
    }

    private static boolean isInAnyAccount(String sn) {
        for (int i = 0; i < Store.accounts().size(); i++) {
            if (Store.arr(Store.accounts().getJSONObject(i), "devices").contains(sn)) {
                return true;
            }
        }
        return false;
    }

    private static void unlinkOthers(String sn) {
        for (int i = 0; i < Store.accounts().size(); i++) {
            JSONObject a = Store.accounts().getJSONObject(i);
            if (!a.getString("user").equals(Session.user)) {
                Store.arr(a, "devices").remove(sn);
            }
        }
    }

    /** MpsClient.UnlinkAllAccountsOfDev, 6001: the device leaves every other account. */
    public static int unlinkAllAccounts(int hUser, String sn, int seq) {
        unlinkOthers(sn);
        JSONObject dev = Store.device(sn);
        if (dev != null) {
            dev.remove("master");
        }
        Store.save();
        return Bus.to(hUser, 6001, seq).result(0).str(sn).send();
    }

    /** 5006 (str the serial): the device leaves the list; its master account lets it go. */
    public static int deleteDevice(int hUser, String sn, int seq) {
        JSONArray list = list();
        if (list == null) {
            return Bus.to(hUser, 5006, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str(sn).send();
        }
        if (!list.remove(sn)) {
            return Bus.to(hUser, 5006, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str(sn).send();
        }
        JSONObject dev = Store.device(sn);
        if (dev != null && Session.user != null && Session.user.equals(dev.getString("master"))) {
            dev.remove("master");
        }
        Store.save();
        return Bus.to(hUser, 5006, seq).result(0).str(sn).send();
    }

    /** 5005: stores the device's new name (and type). */
    public static int changeDevInfo(int hUser, byte[] info, String a, String b, int seq) {
        SDBDeviceInfo d = new SDBDeviceInfo();
        G.BytesToObj(d, info);
        String sn = G.ToString(d.st_0_Devmac);
        JSONObject dev = Store.device(sn);
        JSONArray list = list();
        if (dev == null || list == null || !list.contains(sn)) {
            return Bus.to(hUser, 5005, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str(sn).send();
        }
        dev.put("name", G.ToString(d.st_1_Devname));
        if (d.st_7_nType != 0) {
            dev.put("type", d.st_7_nType);
        }
        Store.save();
        return Bus.to(hUser, 5005, seq).result(0).str(sn).send();
    }

    /** 5009: arg1 1 online (or awaiting setup, the phone on its hotspot in ap mode), 0 offline. */
    public static int getDevState(int hUser, String sn, int seq) {
        JSONObject dev = Store.device(sn);
        boolean apReach = dev != null && "ap".equals(Session.mode) && dev.getBooleanValue("awaitingSetup");
        return Bus.to(hUser, 5009, seq).result(dev != null && dev.getBooleanValue("online") || apReach ? 1 : 0).str(sn).send();
    }

    /** 1 when the account logged in is the device's master account, else 0. */
    public static int isMaster(String sn) {
        JSONObject dev = Store.device(sn);
        return dev != null && Session.user != null && Session.user.equals(dev.getString("master")) ? 1 : 0;
    }

    /** 5072: EE_NOT_MASTER_ACCOUNT when the device has left this account, else 1 master / 0 not. */
    public static int isMasterFromServer(int hUser, String sn, int seq) {
        JSONArray list = list();
        if (list == null || !list.contains(sn)) {
            return Bus.to(hUser, 5072, seq).result(EFUN_ERROR.EE_NOT_MASTER_ACCOUNT).str(sn).send();
        }
        return Bus.to(hUser, 5072, seq).result(isMaster(sn)).str(sn).send();
    }

    /** 5069: makes the account named masterUser the device's master. */
    public static int setMaster(int hUser, String sn, String masterUser, int seq) {
        JSONObject dev = Store.device(sn);
        JSONObject a = Store.account(masterUser);
        if (dev == null || a == null) {
            return Bus.to(hUser, 5069, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str(sn).send();
        }
        dev.put("master", a.getString("user"));
        Store.save();
        return Bus.to(hUser, 5069, seq).result(0).str(sn).send();
    }

    /** 5068: {"data": [{"userId", "username", "nickName", "phone", "mail", "maccount"}]} of the accounts holding the device (maccount: the master). */
    public static int getDevUsers(int hUser, String sn, int seq) {
        JSONObject dev = Store.device(sn);
        JSONArray data = new JSONArray();
        for (int i = 0; i < Store.accounts().size(); i++) {
            JSONObject a = Store.accounts().getJSONObject(i);
            if (Store.arr(a, "devices").contains(sn)) {
                JSONObject u = new JSONObject(true);
                u.put("userId", a.getString("user"));
                u.put("username", a.getString("user"));
                u.put("nickName", nick(a));
                u.put("phone", a.getString("phone"));
                u.put("mail", a.getString("email"));
                u.put("maccount", dev != null && a.getString("user").equals(dev.getString("master")));
                data.add(u);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("data", data);
        return Bus.to(hUser, 5068, seq).result(0).str(r.toJSONString()).send();
    }

    /** The device's comment (its "comment" in the data), or "". */
    public static String getDevComment(String sn) {
        JSONObject dev = Store.device(sn);
        String c = dev == null ? null : dev.getString("comment");
        return c == null ? "" : c;
    }

    /** The phone's device password for sn (DevGetLocalPwd), "" when none was given. */
    public static String localPwd(String sn) {
        String p = sn == null ? null : Store.obj(Store.local(), "passwords").getString(sn);
        return p == null ? "" : p;
    }

    public static int setLocalPwd(String sn, String user, String pwd) {
        if (sn == null) {
            return -1;
        }
        Store.obj(Store.local(), "passwords").put(sn, pwd == null ? "" : pwd);
        Store.save();
        return 0;
    }

    /** GetFunStrAttr: 12 = the user name logged in. */
    public static String strAttr(int id) {
        if (id == 12) {
            return Session.user == null ? "" : Session.user;
        }
        return "";
    }

    // ---- WeChat alarm listening (per account and device) ----

    /** 5064 open / 5065 close the WeChat alarm of a device for the account. */
    public static int setWxAlarm(int hUser, String sn, boolean open, int seq) {
        int what = open ? 5064 : 5065;
        JSONObject a = current();
        if (a == null) {
            return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str(sn).send();
        }
        if (open) {
            Store.obj(a, "wxAlarm").put(sn, true);
        } else {
            Store.obj(a, "wxAlarm").remove(sn);
        }
        Store.save();
        return Bus.to(hUser, what, seq).result(0).str(sn).send();
    }

    /** 5066: 0 open, EE_WX_ALARM_CLOSED closed. */
    public static int wxAlarmState(int hUser, String sn, int seq) {
        JSONObject a = current();
        if (a == null) {
            return Bus.to(hUser, 5066, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str(sn).send();
        }
        boolean open = Store.obj(a, "wxAlarm").getBooleanValue(sn);
        return Bus.to(hUser, 5066, seq).result(open ? 0 : EFUN_ERROR.EE_WX_ALARM_CLOSED).str(sn).send();
    }

    // ---- helpers ----

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                l.add(a.getString(i));
            }
        }
        return l;
    }

    /** Serials of the devices with flag true: on the stand-in LAN ("lan"), or with their hotspot open ("awaitingSetup"). */
    static List<String> devicesWith(String flag) {
        List<String> l = new ArrayList<>();
        for (String sn : Store.devices().keySet()) {
            if (Store.device(sn).getBooleanValue(flag)) {
                l.add(sn);
            }
        }
        return l;
    }

    /** The device awaiting setup whose hotspot ("<kind>_<serial>", e.g. camera_<serial>) the phone's Wi-Fi is on. */
    private static List<String> onPhonesHotspot() {
        WifiInfo wifi = ((WifiManager) Store.context().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = wifi.getSSID().replace("\"", "");
        List<String> l = devicesWith("awaitingSetup");
        l.removeIf(sn -> !ssid.endsWith("_" + sn));
        return l;
    }

    /** The devices as SDBDeviceInfo structs one after another (G layout). */
    static byte[] listBytes(List<String> sns) {
        SDBDeviceInfo[] infos = new SDBDeviceInfo[sns.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = devInfo(sns.get(i));
        }
        return G.ObjToBytes(infos);
    }

    static SDBDeviceInfo devInfo(String sn) {
        SDBDeviceInfo d = new SDBDeviceInfo();
        JSONObject dev = Store.device(sn);
        G.SetValue(d.st_0_Devmac, sn);
        G.SetValue(d.st_1_Devname, dev == null || dev.getString("name") == null ? sn : dev.getString("name"));
        G.SetValue(d.st_4_loginName, "admin");
        G.SetValue(d.st_5_loginPsw, localPwd(sn));
        d.st_6_nDMZTcpPort = 34567;
        d.st_7_nType = dev == null ? 0 : dev.getIntValue("type");
        return d;
    }
}
