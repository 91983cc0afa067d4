package com.xm.device.idr.entity;

import com.basic.G;
import com.lib.sdk.bean.StorageInfoBean;
import com.sydevia.utils.FileUtils;

import java.util.List;

/**
 * The card space of a device as shown: remaining / total over all its storages and partitions.
 */
public class SDStorage {
    private SDStorage() {
    }

    /** "remaining/total" (sizes in MB as the device gives them), e.g. "20.95GB/29.10GB". */
    public static String getSize(List<StorageInfo> storages) {
        long total = 0;
        long remain = 0;
        if (storages != null) {
            for (StorageInfo storage : storages) {
                if (storage == null || storage.Partition == null) {
                    continue;
                }
                for (StorageInfoBean.Partition partition : storage.Partition) {
                    if (partition != null) {
                        total += G.getLongFromHex(partition.TotalSpace);
                        remain += G.getLongFromHex(partition.RemainSpace);
                    }
                }
            }
        }
        return FileUtils.FormetFileSize(remain, 2) + "/" + FileUtils.FormetFileSize(total, 2);
    }
}
