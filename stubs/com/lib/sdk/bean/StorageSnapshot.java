/* Stand-in for the device SDK's bean StorageSnapshot: config Storage.Snapshot ("ManualSnap" or
 * "ClosedSnap"). */
package com.lib.sdk.bean;

public class StorageSnapshot {
    public String SnapMode;
}
