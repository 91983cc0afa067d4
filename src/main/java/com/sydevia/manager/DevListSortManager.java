/*
 * Orders device lists by per-user positions stored through SPUtil under keys made of the username,
 * an underscore and the MAC text. sort reads each device's stored position, gives devices without
 * one new positions counting down from the list size, and sorts ascending. swap rewrites the
 * stored positions of a moved range to match list indices, so the list must already be in its new
 * order.
 */
package com.sydevia.manager;

import android.content.Context;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.utils.SPUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 该提供对列表中的设备列表排序功能
 *
 */
@Deprecated
public class DevListSortManager {
    /**
     * 按保存的序号对设备列表排序，没有序号的设备分配新的序号并保存
     *
     * @param context
     * @param devInfos
     */
    public static void sort(Context context, List<SDBDeviceInfo> devInfos) {
        // New positions count down from size - 1: three unsaved devices get 2, 1, 0 in list order,
        // so sorting reverses them.
        int EX_index = devInfos.size();
        String user = SPUtil.getInstance(context).getSettingParam("user_username", "");
        for (SDBDeviceInfo devInfo : devInfos) {
            String tag = G.ToString(devInfo.st_0_Devmac);
            int index = SPUtil.getInstance(context).getSettingParam(user + "_" + tag, -1);
            if (index == -1) {
                SPUtil.getInstance(context).setSettingParam(user + "_" + tag, --EX_index);
                devInfo.index = EX_index;
            } else {
                devInfo.index = index;
            }
        }
        Collections.sort(devInfos, new Comparator<SDBDeviceInfo>() {
            @Override
            public int compare(SDBDeviceInfo lhs, SDBDeviceInfo rhs) {
                return lhs.index - rhs.index;
            }
        });
    }

    /**
     * 更新两个位置之间设备的序号并保存到设置中
     *
     * @param fromPostion
     * @param toPosition
     * @param devInfos
     */
    public static void swap(Context context, List<SDBDeviceInfo> devInfos, int fromPostion, int toPosition) {
        String user = SPUtil.getInstance(context).getSettingParam("user_username", "");
        // Only positions from fromPostion to toPosition inclusive are rewritten, each to its list
        // index; indices past the list end are skipped, and equal positions change nothing.
        if (fromPostion < toPosition) {//从上部往下部交换
            for (int i = fromPostion; i <= toPosition; i++) {
                if (i > devInfos.size() - 1) {
                    continue;
                }
                devInfos.get(i).index = i;
                SPUtil.getInstance(context).setSettingParam(user + "_" + G.ToString(devInfos.get(i).st_0_Devmac), i);
            }
        } else if (fromPostion > toPosition) {//从下部往上填充
            for (int i = fromPostion; i >= toPosition; i--) {
                if (i > devInfos.size() - 1) {
                    continue;
                }
                devInfos.get(i).index = i;
                SPUtil.getInstance(context).setSettingParam(user + "_" + G.ToString(devInfos.get(i).st_0_Devmac), i);
            }
        }
    }
}
