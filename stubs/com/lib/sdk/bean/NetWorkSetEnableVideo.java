/* Stand-in for the device SDK's bean NetWorkSetEnableVideo: config NetWork.SetEnableVideo
 * (recording to the card). */
package com.lib.sdk.bean;

public class NetWorkSetEnableVideo {
    public boolean Enable;
}
