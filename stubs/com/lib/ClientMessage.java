package com.lib;

import com.lib.standin.Cloud;

/**
 * Stand-in for the device SDK's advertisement client: the advertisement (picture and link) comes
 * from the stand-in cloud's data (see com.lib.standin.Cloud).
 */
public class ClientMessage {
    public static int Init(byte[] info) {
        return Cloud.adInit(info);
    }

    public static int UpdateMessage() {
        return Cloud.adUpdate();
    }

    /** The advertisement picture fetched by UpdateMessage, or "" when there is none. */
    public static String GetPicPath() {
        return Cloud.adPicPath();
    }

    public static String GetADUrl() {
        return Cloud.adUrl();
    }
}
