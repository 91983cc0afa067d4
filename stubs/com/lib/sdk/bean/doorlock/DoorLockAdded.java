/* Stand-in for the device SDK's bean DoorLockAdded: config Consumer.IsDoorLockAdded, whether a lock
 * is paired with the device and the ids of its locks. */
package com.lib.sdk.bean.doorlock;

import java.util.ArrayList;
import java.util.List;

public class DoorLockAdded {
    public boolean ADD;
    public List<String> DoorLockID = new ArrayList<>();
}
