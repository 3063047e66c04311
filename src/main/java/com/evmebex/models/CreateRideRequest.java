package com.evmebex.models;

import com.evmebex.models.tracking.TrackData;
import com.evmebex.sensormocking.MockSensorNetwork;

import java.util.List;

/**
 * A ride as sent over the network: its GPS points and, for debugging, its raw sensor samples.
 * MotobitSensorManager can replay one (setRideToMock).
 */
public class CreateRideRequest {
    public List<TrackData> ridePoints;
    public List<MockSensorNetwork> sensorDataDebug;
}
