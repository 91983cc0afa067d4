package com.sydevia.sensor;

/**
 * Device type 111, an infrared motion sensor: someone there or not.
 */
public class SensorBodyInfrared extends SensorStateTips {

	public SensorBodyInfrared() {
		super("sensor_tip_someone", "Normal");
	}
}
