/*
 * Sends get and set requests for the Consumer.IntervalWakeUp device config and routes their
 * results back to the waiting callback. Each request stores its callback under the config name
 * before the call, and OnFunSDKResult looks it up by the name echoed in msgContent.str.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntervalWakeUpInfoBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class IntervalManagerRepository extends BaseRepository {
	private static final String CFG_INTERVAL_WAKEUP_INFO = "Consumer.IntervalWakeUp";

	public void getIntervalWakeUpInfo(String devSn, IDRCallback<IntervalWakeUpInfoBean> callBack) {
		// The callback is stored before the request is sent, so a result for this config can find
		// it.
		getListeners.put(CFG_INTERVAL_WAKEUP_INFO, callBack);
		FunSDK.DevGetConfigByJson(userId, devSn, CFG_INTERVAL_WAKEUP_INFO, 1024, -1, 5000, 0);
	}

	public <T> void setIntervalWakeUpInfo(String devSn, IntervalWakeUpInfoBean intervalWakeUpInfoBean, IDRCallback<T> callBack) {
		setListeners.put(CFG_INTERVAL_WAKEUP_INFO, callBack);
		// The bean is serialised under the full config name built with channel -1, the same
		// channel passed to both requests.
		String sendData = handleConfigData.getSendData(HandleConfigData.getFullName(CFG_INTERVAL_WAKEUP_INFO, -1),
				intervalWakeUpInfoBean);
		FunSDK.DevSetConfigByJson(userId, devSn, CFG_INTERVAL_WAKEUP_INFO, sendData, -1, 5000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
			// 获取配置结果
			case 5128: {
				// Only results for this config are handled here; get results are parsed into an
				// IntervalWakeUpInfoBean for the callback.
				if (CFG_INTERVAL_WAKEUP_INFO.equals(msgContent.str)) {
					commonResultHandle(getListeners.get(msgContent.str), msg, msgContent, IntervalWakeUpInfoBean.class);
				}
				break;
			}
			// 设置配置结果
			case 5129: {
				switch (msgContent.str) {
					case CFG_INTERVAL_WAKEUP_INFO:
						simpleResultHandle(setListeners.get(msgContent.str), msg, msgContent);
				}
			}
		}
		// Every result, whether handled here or not, is still passed to the base class.
		return super.OnFunSDKResult(msg, msgContent);
	}
}
