/*
 * Declares the callbacks an alarm screen implements so its presenter can ask it to redraw modes,
 * devices, presets and link states.
 */
package com.sydevia.devset.smartdevice.listener;

public class SmartDeviceAlarmContract {

	public interface ISmartDeviceAlarmView {

		/*
		 * 更新告警模式
		 */
		void updateAlarmModeView();

		/**
		 * 更新设备列表
		 */
		void updateDevListView();

		/**
		 * 显示预置点
		 */
		void showPresetView();

		/**
		 * 更新联动状态
		 */
		void updateDevLinkStatus(int seq, boolean isChecked);
	}


}
