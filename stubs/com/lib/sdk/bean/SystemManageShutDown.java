/* Stand-in for the device SDK's bean SystemManageShutDown: config System.ManageShutDown (sleep
 * time). */
package com.lib.sdk.bean;

public class SystemManageShutDown {
    public int ShutDownMode;
}
