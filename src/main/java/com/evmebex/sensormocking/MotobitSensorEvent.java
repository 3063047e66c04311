package com.evmebex.sensormocking;

/**
 * Sensor reading passed to listeners, from hardware or from replay.
 */
public class MotobitSensorEvent {
	public int typeAndroid;
	public float[] values;
	public long timestamp;
	public long timestampDebugMocking; //used just with mocking-debugging-sensordata, for logging purpose
}
