package com.lib;

/**
 * Stand-in for the device SDK's payload of an answer: str (a name or text), pData (bytes: a JSON
 * string or structs), seq (the seq of the call), arg3 (a count or kind) and sender (the handle the
 * answer is about, e.g. a play handle).
 */
public class MsgContent {
    public int sender;
    public int seq;
    public int arg3;
    public String str;
    public byte[] pData;

    @Override
    public String toString() {
        return "MsgContent[sender=" + sender + ", seq=" + seq + ", arg3=" + arg3 + ", str=" + str
                + ", pData=" + (pData == null ? "null" : pData.length + " bytes") + "]";
    }
}
