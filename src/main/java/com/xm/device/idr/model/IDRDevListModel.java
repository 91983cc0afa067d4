/*
 * Keeps one WeakUp object per device serial in a map and forwards wake-up, cancel, server-state
 * check and state-refresh requests to the matching entry. The constructor seeds the map from an
 * array of serials, and addDevice and delDevice change it afterwards. destroy calls onDestroy on
 * every entry and then empties the map. An empty or unknown serial makes the boolean methods
 * return false and the state getter return Integer.MIN_VALUE, so callers can tell an untracked
 * device apart from a real state.
 */
package com.xm.device.idr.model;

import android.text.TextUtils;

import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.WeakUp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Describe：【业务MODEL】门铃管理业务模块;
 */

public class IDRDevListModel {

    private HashMap<String, WeakUp> mWeakUpHashMap = new HashMap<String, WeakUp>();

    public int getIDRWeakState(String mDevSN) {

        if (TextUtils.isEmpty(mDevSN)) {
            // Integer.MIN_VALUE is the "no state" result and is returned in all three lookup
            // failures below.
            return Integer.MIN_VALUE;
        }
        if (mWeakUpHashMap == null || !mWeakUpHashMap.containsKey(mDevSN)) {
            return Integer.MIN_VALUE;
        }
        WeakUp weakUp = mWeakUpHashMap.get(mDevSN);
        if (weakUp == null) {
            return Integer.MIN_VALUE;
        } else {
            return weakUp.getState();
        }
    }

    /**
     * A serial that appears twice in the array keeps only its last WeakUp. A null or empty serial
     * is stored as it is, because no empty check is made here.
     */
    public IDRDevListModel(String[] mDevSNList) {

        if (mDevSNList == null || mDevSNList.length <= 0) {
            return;
        }

        for (int i = 0; i < mDevSNList.length; i++) {
            mWeakUpHashMap.put(mDevSNList[i], new WeakUp(mDevSNList[i]));
        }
    }

    /**
     * 取消唤醒
     */
    public boolean cancelWeakUp(String mDevSN) {

        if (TextUtils.isEmpty(mDevSN)) {
            return false;
        }
        WeakUp weakUp = mWeakUpHashMap.get(mDevSN);
        if (weakUp == null) {
            return false;
        }
        weakUp.cancelWeakUp();
        return true;
    }

    /**
     * 唤醒处理
     */
    public boolean weakUp(String mDevSN, CallBack mCallBack) {

        if (TextUtils.isEmpty(mDevSN)) {
            return false;
        }
        WeakUp weakUp = mWeakUpHashMap.get(mDevSN);
        if (weakUp == null) {
            return false;
        }
        // A true result from this method means the device was found and that WeakUp.weakUp itself
        // returned true.
        return weakUp.weakUp(mCallBack);
    }

    /**
     * 从服务器检测门铃状态
     */
    public boolean getDevStateFromServer(String mDevSN, CallBack mCallBack) {

        if (TextUtils.isEmpty(mDevSN)) {
            return false;
        }
        WeakUp weakUp = mWeakUpHashMap.get(mDevSN);
        if (weakUp == null) {
            return false;
        }
        // The outcome comes back through mCallBack, and the boolean only reports that the request
        // was handed to a tracked device.
        return weakUp.getDevStateFromServer(mCallBack);
    }

    /**
     * 添加门铃信息*
     */
    public boolean addDevice(String mDevSN) {

        if (TextUtils.isEmpty(mDevSN)) {
            return false;
        }
        if (mWeakUpHashMap == null) {
            mWeakUpHashMap = new HashMap<String, WeakUp>();
        }
        // Adding a serial that is already present replaces its WeakUp, and the replaced object is
        // not passed to onDestroy.
        mWeakUpHashMap.put(mDevSN, new WeakUp(mDevSN));
        return true;
    }

    /**
     * 删除门铃信息*
     */
    public boolean delDevice(String mDevSN) {

        if (TextUtils.isEmpty(mDevSN)) {
            return false;
        }
        if (mWeakUpHashMap == null || !mWeakUpHashMap.containsKey(mDevSN)) {
            return false;
        }
        // Drops the map entry and calls onDestroy on the removed WeakUp.
        WeakUp removed = mWeakUpHashMap.remove(mDevSN);
        if (removed != null) {
            removed.onDestroy();
        }
        return true;
    }

    public boolean refreshState(String mDevSN, int state){

        if (TextUtils.isEmpty(mDevSN)){
            return false;
        }
        if (mWeakUpHashMap == null || !mWeakUpHashMap.containsKey(mDevSN)) {
            return false;
        }
        WeakUp weakUp = mWeakUpHashMap.get(mDevSN);
        // Only the stored state changes; no wake-up or server request is started.
        weakUp.setState(state);
        return true;
    }

    public void destroy() {

        if (mWeakUpHashMap == null) {
            return;
        }
        // Each WeakUp is destroyed before the map is cleared, so no entry is dropped without its
        // onDestroy call.
        Iterator<Map.Entry<String, WeakUp>> mapIterator =
                mWeakUpHashMap.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<String, WeakUp> entry = mapIterator.next();
            if (entry.getValue() != null) {
                entry.getValue().onDestroy();
            }
        }
        // The model stays usable after destroy: it is empty, and addDevice can fill it again.
        mWeakUpHashMap.clear();
    }
}
