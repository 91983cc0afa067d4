/*
 * Gives no tips for water-immersion sensors: getTips always returns null.
 */
package com.sydevia.sensor;

public class SensorWaterImmersion implements ISensorTips {

	/**
	 * 获取提示信息
	 */
	@Override
	public String getTips(String arrTips) {
		return null;
	}
}
