/*
 * Holds one recorded three-value sensor sample and its recorded timestamp, consumed by the replay
 * thread.
 */
package com.evmebex.sensormocking;

public class MockSensorEntry {
	public long timestampSystem;
	public float val1;
	public float val2;
	public float val3;
}
