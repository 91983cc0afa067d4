/* Stand-in for the device SDK's bean EncodeCapabilityBean: config EncodeCapability; masks and
 * powers are hex strings. */
package com.lib.sdk.bean;

import java.util.List;

public class EncodeCapabilityBean {
    public String[] ImageSizePerChannel;
    public String[][] ExImageSizePerChannelEx;
    public String[] MaxEncodePowerPerChannel;
    public List<EncodeInfoBean> EncodeInfo;
    public List<EncodeInfoBean> CombEncodeInfo;

    public static class EncodeInfoBean {
        public String ResolutionMask;
    }
}
