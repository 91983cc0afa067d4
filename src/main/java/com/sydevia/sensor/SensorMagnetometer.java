package com.sydevia.sensor;

/**
 * Device type 110, a door or window magnet: open or closed.
 */
public class SensorMagnetometer extends SensorStateTips {

	public SensorMagnetometer() {
		super("sensor_tip_opened", "sensor_tip_closed");
	}
}
