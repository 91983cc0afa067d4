/*
 * Reads and writes per-device call records through the database's CallRecordDao. The static read
 * loads every row for a serial, deletes the rows older than a cutoff and returns the rest. The
 * save method runs on a new thread. It updates the row with that serial and id if one exists, and
 * inserts it otherwise.
 */
package com.xm.device.idr.model;

import android.content.Context;

import com.xm.device.idr.db.IDRDataBase;
import com.xm.device.idr.entity.CallRecord;
import com.xm.device.idr.entity.CallRecordDao;

import java.util.List;

/**
 * Describe：【业务MODEL】最近通话记录数据业务模块;
 */

public class IDRCallRecordModel {

    /**
     * 客户端唯一标识，用于区分多门铃，比如设备ID，设备IP+PORT，设备序列号等*
     */
    private String mDevSN;

    public IDRCallRecordModel(String devSN) {

        mDevSN = devSN;
    }


    public static List<CallRecord> getReceivedCalls(Context context, String devSN, String time) {

        CallRecordDao callRecordDao =
                IDRDataBase.getDaoSession(context).getCallRecordDao();
        List<CallRecord> callRecordList =
                callRecordDao.queryRaw("where DEV_SN=?", devSN);

        // The loop walks backward so that remove(i) never shifts an entry that has not been
        // checked yet.
        for (int i = callRecordList.size() - 1; i >= 0; i--) {

            CallRecord record = callRecordList.get(i);
            // Times are compared as strings, so only a format whose text order follows time order
            // gives a correct cutoff.
            if (record.getTime().compareTo(time) < 0) {
                //删除早于指定时间的记录;
                callRecordDao.delete(record);
                callRecordList.remove(i);
            }
        }
        return callRecordList;
    }

    public void saveReceivedCalls(final Context context, final long id, final String time) {

        // The write is not awaited, so the caller returns before the row is stored and gets no
        // result or error.
        new Thread(new Runnable() {
            @Override
            public void run() {

                CallRecordDao callRecordDao =
                        IDRDataBase.getDaoSession(context).getCallRecordDao();
                CallRecord record =
                        new CallRecord(mDevSN, id, true, time, "");
                List<CallRecord> callRecordList =
                        callRecordDao.queryRaw("where DEV_SN=? and _id = ?", mDevSN, id + "");
                if (callRecordList != null && callRecordList.size() != 0) {

                    callRecordDao.update(record);

                } else {

                    callRecordDao.insertOrReplaceInTx(record);
                }
            }
        }).start();
    }
}
