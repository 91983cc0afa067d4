/*
 * Keeps one shared static stack of records, each pairing a device serial with an activity's simple
 * class name, so callers can check whether a device's screen is the most recent entry. A record
 * can be pushed from an Activity or from a name string. Only the string overload skips the push
 * when the same pair is already on top. The isTop checks look only at the top record and discard a
 * null top entry. pop removes the top record.
 */
package com.xm.device.idr.model;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Describe：门铃CallActivity 任务栈记录工具类;
 */

public class ActivityStack {

    private static final java.util.Stack<ActivityRecord> mActivityStack =
            new java.util.Stack<ActivityRecord>();

    /**
     * push; 记录activity入栈;
     **/
    public static void push(String devSN, Activity activity) {

        if (TextUtils.isEmpty(devSN) || activity == null) {
            return;
        }
        ActivityRecord activityRecord =
                new ActivityRecord(devSN, activity.getClass().getSimpleName());
        mActivityStack.push(activityRecord);
    }

    /**
     * push; 记录activity入栈;
     **/
    public static void push(String devSN, String activityName) {

        if (TextUtils.isEmpty(devSN) || TextUtils.isEmpty(activityName)) {
            return;
        }
        // Pushing the same pair twice in a row, such as ("A", "Call") and then ("A", "Call"),
        // leaves a single record on top.
        if(isTop(devSN,activityName)) {
            return;
        }
        ActivityRecord activityRecord =
                new ActivityRecord(devSN, activityName);
        mActivityStack.push(activityRecord);
    }

    //出栈;
    public static void pop() {

        // java.util.Stack throws EmptyStackException when nothing is left to pop, so each pop
        // needs an earlier push that was not skipped.
        mActivityStack.pop();
    }

    //栈顶是否存在某个activity记录;
    public static boolean isTop(String devSN, String activityName) {

        if (mActivityStack.isEmpty()) {
            return false;
        }
        ActivityRecord topRecord = mActivityStack.peek();
        // The null entry is dropped so the next check sees the record beneath it, but this call
        // still reports false.
        if (topRecord == null) {
            mActivityStack.pop();
            return false;
        }

        // A null or different devSN makes the check false, because the equals call is made on the
        // stored, non-empty serial.
        if (topRecord.getDevSN().equals(devSN) && topRecord
                        .getActivityName().equals(activityName)) {
            return true;
        }
        return false;
    }

    //栈顶是否存在某个activity记录;
    public static boolean isTop(String devSN, Activity activity) {

        if (mActivityStack.isEmpty()) {
            return false;
        }
        ActivityRecord topRecord = mActivityStack.peek();
        if (topRecord == null) {
            mActivityStack.pop();
            return false;
        }

        if (topRecord.getDevSN().equals(devSN) && topRecord
                .getActivityName().equals(activity.getClass().getSimpleName())) {
            return true;
        }
        return false;
    }

    /**
     * Records are matched by value (serial and name), not by activity instance, and their fields
     * stay mutable through the setters.
     */
    public static final class ActivityRecord {

        /**
         * 客户端唯一标识，用于区分多门铃，比如设备ID，设备IP+PORT，设备序列号等*
         */
        private String mDevSN;

        /**
         * activity name; **/
        private String mActivityName;

        public ActivityRecord(String devSN, String activityName) {

            mDevSN = devSN;
            mActivityName = activityName;
        }

        public String getDevSN() {

            return mDevSN;
        }

        public void setDevSN(String devSN) {

            this.mDevSN = devSN;
        }

        public String getActivityName() {

            return mActivityName;
        }

        public void setActivityName(String activityName) {

            this.mActivityName = activityName;
        }
    }
}
