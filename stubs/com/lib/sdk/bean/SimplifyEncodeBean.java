/* Stand-in for the device SDK's bean SimplifyEncodeBean: one channel of config Simplify.Encode. */
package com.lib.sdk.bean;

public class SimplifyEncodeBean {
    public FormatBean MainFormat;
    public FormatBean ExtraFormat;
    public FormatBean SnapFormat;

    public static class FormatBean {
        public boolean AudioEnable;
        public VideoBean Video;
    }

    public static class VideoBean {
        public String Compression;
        public String Resolution;
        public int BitRate;
        public int FPS;
        public int GOP;
        public int Quality;
    }
}
