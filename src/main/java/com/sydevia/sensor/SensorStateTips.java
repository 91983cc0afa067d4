package com.sydevia.sensor;

import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.smartdevice.InquiryStatusBean;

/**
 * A sensor whose tip tells its sensed state: DevStatus 1 the alarm state, any other value the
 * rest state. null when the answer does not parse.
 */
abstract class SensorStateTips implements ISensorTips {

	private final String alarmKey;
	private final String restKey;

	SensorStateTips(String alarmKey, String restKey) {
		this.alarmKey = alarmKey;
		this.restKey = restKey;
	}

	@Override
	public String getTips(String arrTips) {
		HandleConfigData<InquiryStatusBean> data = new HandleConfigData<>();
		if (!data.getDataObj(arrTips, InquiryStatusBean.class)) {
			return null;
		}
		return FunSDK.TS(data.getObj().getDevStatus() == 1 ? alarmKey : restKey);
	}
}
