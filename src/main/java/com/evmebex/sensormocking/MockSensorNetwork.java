/*
 * Holds one sample from a ride's debug sensor data; type 0 is replayed as accelerometer, any other
 * type as gyroscope.
 */
package com.evmebex.sensormocking;

public class MockSensorNetwork {

	public int type;
	public long timestamp;
	public double[] values;

}
