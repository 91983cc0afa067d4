/* Stand-in for the device SDK's bean OPCompressPicBean: command OPCompressPic: a thumbnail of a
 * picture on the device. */
package com.lib.sdk.bean;

public class OPCompressPicBean {
    public int Width;
    public int Height;
    public String PicName;
}
