package com.evmebex.models;

import java.util.List;

/**
 * A public ride as the server lists it; the details also carry its points.
 */
public class RidePublicNetwork {
    public int id;
    public String routeName;
    public String geocodingStart;
    public double distanceMeters;
    public long durationMS;
    public int curveCount;
    public double maximumAltitudeMeters;
    public List<LatLngSimple> ridePoints;
}
