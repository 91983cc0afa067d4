/* Stand-in for the device SDK's bean CapturePriorityBean: config WorkMode.CapturePriority. */
package com.lib.sdk.bean;

public class CapturePriorityBean {
    public int Type;
}
