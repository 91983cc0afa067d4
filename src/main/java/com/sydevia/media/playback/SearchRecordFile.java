/*
 * Derives a per-channel record-type indicator from a record type byte and stores the two type
 * flags in the shared DataCenter file map.
 */
package com.sydevia.media.playback;

import com.mobile.main.DataCenter;

public class SearchRecordFile extends SearchFile {

    public final static String TAG = "SearchFile";

    /**
     * 显示录像文件类型标示
     */
    public int showRecordType(int chnIndex, byte recType) {
        int newMask = 0;
        // Example: channel 1 with 0x10 stores false at key 2 and true at key 3 and returns 3; a
        // type of 0 returns -1.
        int chn = chnIndex * 2;
        byte tmp1 = (byte) (recType >> 4);// 定时
        byte tmp2 = (byte) (recType & 0x0F);// 手动

        boolean b1 = (tmp1 == 0 && tmp2 == 0);
        boolean bret = (b1 == false);
        boolean b2 = ((recType & 0x0F) != 0);
        if (b2 && bret) {
            newMask = chn;
        }
        DataCenter.Instance().mFileMap.put(chn, b2);
        DataCenter.Instance().mFileMap.put(chn + 1, tmp1 != 0);
        if ((tmp1 != 0) && bret && !b2) {
            newMask = chn + 1;
        }
        if (!bret) {
            newMask = -1;
        }
        return newMask;
    }

}
