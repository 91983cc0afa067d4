/* Stand-in for the device SDK's bean CameraParamExBean: config Camera.ParamEx (LowLuxMode 1 = on). */
package com.lib.sdk.bean;

public class CameraParamExBean {
    public int LowLuxMode;
}
