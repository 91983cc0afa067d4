/*
 * Parses the tips string into an InquiryStatusBean and uses its device type to choose a
 * sensor-specific ISensorTips for types 110 to 115. It then hands the same string to that object.
 * Any exception during parsing or lookup gives a null result.
 */
package com.sydevia.sensor;

import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.smartdevice.InquiryStatusBean;

public class SensorCommon implements ISensorTips {

	/**
	 * Kept between calls; it stays null until a recognised device type has been seen.
	 */
	private ISensorTips sensor;
	
	/**
	 * 获取提示信息
	 */
	@Override
	public String getTips(String arrTips) {
		String strMessage = null;
		try {
			HandleConfigData<InquiryStatusBean> handleConfigData = new HandleConfigData<>();
			// getTips returns null when the string cannot be parsed into the bean.
			if( handleConfigData.getDataObj(arrTips, InquiryStatusBean.class)){
				InquiryStatusBean inquiryStatusBean = handleConfigData.getObj();
				if( inquiryStatusBean != null ) {
					switch (inquiryStatusBean.getDevType()) {
						case 110:
							sensor = new SensorMagnetometer();
							break;
						case 111:
							sensor = new SensorBodyInfrared();
							break;
						case 112:
							sensor = new SensorWaterImmersion();
							break;
						case 113:
							sensor = new SensorEnvironment();
							break;
						case 114:
							sensor = new SensorFuelGas();
							break;
						case 115:
							sensor = new SensorSmoke();
							break;
						default:
							break;
					}
				}
				// If no sensor has been chosen yet, strMessage stays null.
				if( sensor != null){
					strMessage = sensor.getTips(arrTips);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return strMessage;
	}
}
