package com.xm.device.idr.entity;

import com.lib.sdk.bean.StorageInfoBean;

/**
 * One storage (card) of a doorbell as its "StorageInfo" config describes it: its partitions with
 * their total and remaining space.
 */
public class StorageInfo extends StorageInfoBean {
}
