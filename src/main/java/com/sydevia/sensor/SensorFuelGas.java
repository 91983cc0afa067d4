package com.sydevia.sensor;

/**
 * Device type 114, a gas sensor: a leak or not.
 */
public class SensorFuelGas extends SensorStateTips {

	public SensorFuelGas() {
		super("sensor_tip_gas", "Normal");
	}
}
