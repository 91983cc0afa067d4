/* Stand-in for the device SDK's bean GeneralInfoBean: config General.General ("OverWrite" or
 * "StopRecord"). */
package com.lib.sdk.bean;

public class GeneralInfoBean {
    public String OverWrite;
}
