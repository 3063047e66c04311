package com.evmebex.sensormocking;

/**
 * Receives real or replayed readings; replayed ones arrive on main thread.
 */
public interface MotobitSensorEventListener {
	/**
	 * Called when sensor values have changed.
	 *
	 * @param event the {@link MotobitSensorEvent MotobitSensorEvent}
	 */
	public void onSensorChanged(MotobitSensorEvent event);
}
