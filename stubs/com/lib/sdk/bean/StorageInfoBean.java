/* Stand-in for the device SDK's bean StorageInfoBean: one disk of config StorageInfo; spaces are
 * hex strings (MB). */
package com.lib.sdk.bean;

import java.util.List;

public class StorageInfoBean {
    public int PartNumber;
    public List<Partition> Partition;

    public static class Partition {
        public int DirverType;
        public String TotalSpace;
        public String RemainSpace;
    }
}
