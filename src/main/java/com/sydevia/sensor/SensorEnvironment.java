package com.sydevia.sensor;

/**
 * Device type 113, a temperature and humidity sensor: out of range or not.
 */
public class SensorEnvironment extends SensorStateTips {

	public SensorEnvironment() {
		super("sensor_tip_environment", "Normal");
	}
}
