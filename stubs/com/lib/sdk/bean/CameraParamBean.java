/* Stand-in for the device SDK's bean CameraParamBean: config Camera.Param; hex strings such as
 * "0x00000001" where the device sends them. */
package com.lib.sdk.bean;

public class CameraParamBean {
    public String DayNightColor;
    public int DncThr;
    public String PictureFlip;
    public String PictureMirror;
}
