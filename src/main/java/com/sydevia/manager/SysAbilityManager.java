package com.sydevia.manager;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.main.DataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud service abilities of each device, asked from the server (SysGetDevAbilitySetFromServer,
 * answered by 5073) and kept until resetAllData or release.
 */
public class SysAbilityManager implements IFunSDKResult {
    /** The abilities asked for a device. */
    public static final List<String> ABILITIES = Arrays.asList("xmc.service.support", "xmc.service.enable",
            "xmc.service.normal", "xmc.css.pic.support", "xmc.css.vid.support");

    public interface OnSysAbilityResultLisener<T> {
        void onSupportResult(T result);
    }

    private static SysAbilityManager mInstance;
    private int mUserId;
    private int mSeq;
    private final Map<String, Map<String, Boolean>> mAbilities = new HashMap<>();
    /** Requests waiting for their answer, by seq. */
    private final Map<Integer, Request> mRequests = new HashMap<>();

    private static class Request {
        String devId;
        SysDevAbilityInfoBean bean;
        final List<OnSysAbilityResultLisener<Map<String, Boolean>>> listeners = new ArrayList<>();
    }

    public static synchronized SysAbilityManager getInstance() {
        if (mInstance == null) {
            mInstance = new SysAbilityManager();
        }
        return mInstance;
    }

    /**
     * Whether the device has the ability, as last known (false before it is known). With a
     * listener, the answer is also handed to it: the known one, or, when refresh is true or
     * nothing is known yet, the server's.
     */
    public boolean isSupport(Context context, String devId, final String ability, boolean refresh,
                             final OnSysAbilityResultLisener<Boolean> listener) {
        Map<String, Boolean> known = mAbilities.get(devId);
        if (listener != null) {
            isSupports(context, devId, refresh, new OnSysAbilityResultLisener<Map<String, Boolean>>() {
                @Override
                public void onSupportResult(Map<String, Boolean> result) {
                    listener.onSupportResult(Boolean.TRUE.equals(result.get(ability)));
                }
            });
        }
        return known != null && Boolean.TRUE.equals(known.get(ability));
    }

    /**
     * Hands the device's abilities to the listener (see isSupport): those whose names start with
     * one of the prefixes given, or all of them.
     */
    public void isSupports(Context context, String devId, boolean refresh,
                           OnSysAbilityResultLisener<Map<String, Boolean>> listener, final String... prefixes) {
        if (listener != null && prefixes.length > 0) {
            final OnSysAbilityResultLisener<Map<String, Boolean>> all = listener;
            listener = new OnSysAbilityResultLisener<Map<String, Boolean>>() {
                @Override
                public void onSupportResult(Map<String, Boolean> result) {
                    Map<String, Boolean> some = new HashMap<>();
                    for (Map.Entry<String, Boolean> e : result.entrySet()) {
                        for (String prefix : prefixes) {
                            if (e.getKey().startsWith(prefix)) {
                                some.put(e.getKey(), e.getValue());
                            }
                        }
                    }
                    all.onSupportResult(some);
                }
            };
        }
        Map<String, Boolean> known = mAbilities.get(devId);
        if (known != null && !refresh) {
            if (listener != null) {
                listener.onSupportResult(known);
            }
            return;
        }
        for (Request r : mRequests.values()) {
            if (r.devId.equals(devId)) {
                if (listener != null) {
                    r.listeners.add(listener);
                }
                return;
            }
        }
        mUserId = FunSDK.GetId(mUserId, this);
        Request request = new Request();
        request.devId = devId;
        SystemInfoBean info = DataCenter.Instance().getSystemInfoBeanMap().get(devId);
        request.bean = new SysDevAbilityInfoBean(info, devId, DataCenter.Instance().getDeviceType(devId));
        if (listener != null) {
            request.listeners.add(listener);
        }
        int seq = ++mSeq;
        mRequests.put(seq, request);
        JSONObject json = JSON.parseObject(request.bean.getSendJson(context, ABILITIES.get(0)));
        json.put("caps", ABILITIES);
        FunSDK.SysGetDevAbilitySetFromServer(mUserId, json.toJSONString(), seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != 5073) {
            return 0;
        }
        Request request = mRequests.remove(ex.seq);
        if (request == null) {
            return 0;
        }
        Map<String, Boolean> result = new HashMap<>();
        boolean ok = msg.arg1 >= 0 && request.bean.parseJson(ex.str);
        for (String ability : ABILITIES) {
            result.put(ability, ok && request.bean.isConfigSupport(ability));
        }
        if (ok) {
            mAbilities.put(request.devId, result);
        }
        for (OnSysAbilityResultLisener<Map<String, Boolean>> l : request.listeners) {
            l.onSupportResult(result);
        }
        return 0;
    }

    /** Forgets what is known, so the next question goes to the server. */
    public void resetAllData() {
        mAbilities.clear();
    }

    /** Forgets everything and drops the waiting questions (on logout). */
    public void release() {
        mAbilities.clear();
        mRequests.clear();
        if (mUserId != 0) {
            FunSDK.UnRegUser(mUserId);
            mUserId = 0;
        }
    }
}
