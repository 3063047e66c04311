/*
 * Holds one recorded GPS sample that the replay thread turns into a mocked location.
 */
package com.evmebex.sensormocking;

public class MockGPSEntry {
	public double latitude;
	public double longitue;
	public double speed;
	public long timestampSystem;
}
