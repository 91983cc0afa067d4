/*
 * Builds per-user cache file names and merges a cached temporary device list into the device list
 * held by DataCenter. The user part of each name comes from DataCenter when the login type is 2,
 * otherwise from FunSDK string attribute 12. addTempDev reads the cached list through CacheUtil,
 * appends devices whose MAC is not yet in DataCenter, drops the ones already there from the cached
 * list, and writes the pruned list back.
 */
package com.sydevia.utils;

import android.content.Context;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class CacheConfigUtil {
	private static final String TAG = "zyy--CacheConfigUtil   ";

	private CacheConfigUtil() {
	};


	/**
	 * 排序
	 */
	public static  String getSortCacheFileName(Context context) {
		String sortCacheName = "";
		// Same branch as getTempDeviceListCacheName, so both names always refer to the same user.
		if (DataCenter.Instance().getLoginSType(context) == 2) {
			String currentUserName = DataCenter.Instance().getCurrentLoginUser();
			sortCacheName = "device_list_sort" + currentUserName;
		} else {
			String currentUserName = FunSDK.GetFunStrAttr(12);
			sortCacheName = "device_list_sort" + currentUserName;
		}
		return sortCacheName;
	}

	/**
	 * 暂存设备名
	 */
	public static  String getTempDeviceListCacheName(Context context) {
		String sortCacheName = "";
		if (DataCenter.Instance().getLoginSType(context) == 2) {
			String currentUserName = DataCenter.Instance().getCurrentLoginUser();
			sortCacheName = "tempDeviceList_" + currentUserName;
		} else {
			String currentUserName = FunSDK.GetFunStrAttr(12);
			sortCacheName = "tempDeviceList_" + currentUserName;
		}
		return sortCacheName;
	}

	/**
	 * 缓存的设备列表和DatacenterDeviceList 对此
	 */
	public static void addTempDev(Context context) {
		// With no cache file, nothing is merged and nothing is written.
		if (!CacheUtil.isExistDataCache(context, getTempDeviceListCacheName(context))) {
			return;
		}
		// If the read yields null, the loop is skipped and that null still reaches the save at the
		// end.
		List<SDBDeviceInfo> tempDeviceList = (List<SDBDeviceInfo>) CacheUtil.getObjectFromFile(context, getTempDeviceListCacheName(context));
		if (tempDeviceList != null && tempDeviceList.size() > 0) {
			// An explicit iterator is used so entries can be removed with it.remove() while
			// looping.
			for (Iterator<SDBDeviceInfo> it = tempDeviceList.iterator(); it.hasNext();) {
				SDBDeviceInfo sdbDeviceInfo = (SDBDeviceInfo) it.next();
				boolean isContain = false;
				if (sdbDeviceInfo != null) {
					List<SDBDeviceInfo> localDeviceList = DataCenter.Instance().GetDevList();
					// Compares MAC strings one by one. Devices appended earlier in this loop are
					// already in the list, so a MAC repeated in the cached list is added once, and
					// its later copy is removed.
					for (SDBDeviceInfo localDevice : localDeviceList) {
						if (G.ToString(localDevice.st_0_Devmac).equals(G.ToString(sdbDeviceInfo.st_0_Devmac))) {
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						DataCenter.Instance().GetDevList().add(sdbDeviceInfo);
					} else {
						// Devices already known locally leave the cached list, so it keeps only
						// those DataCenter did not yet have.
						it.remove();
					}
				}
			}
		}
		CacheUtil.saveObjectToFile(context, (Serializable) tempDeviceList, getTempDeviceListCacheName(context));
	}


}
