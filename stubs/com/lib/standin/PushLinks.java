package com.lib.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;

/**
 * Stand-in alarm push service: which devices of the logged-in account push their alarms to this
 * phone (the account's "push" list in the data file). MpsClient.LinkDev answers 6000,
 * UnlinkDev 6001; a device outside the account is refused.
 */
public final class PushLinks {
    private PushLinks() {
    }

    public static int link(int hUser, String sn, boolean link, int seq) {
        int what = link ? 6000 : 6001;
        JSONObject a = Store.account(Session.user);
        if (a == null || sn == null || !Store.arr(a, "devices").contains(sn)) {
            return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str(sn).send();
        }
        JSONArray push = Store.arr(a, "push");
        push.remove(sn);
        if (link) {
            push.add(sn);
        }
        Store.save();
        return Bus.to(hUser, what, seq).result(0).str(sn).send();
    }
}
