package com.sydevia.sensor;

/**
 * Device type 115, a smoke sensor: smoke or not.
 */
public class SensorSmoke extends SensorStateTips {

	public SensorSmoke() {
		super("sensor_tip_smoke", "Normal");
	}
}
