package com.evmebex.models;

/**
 * The user's statistics as the server sums them up over the user's synced rides.
 */
public class Statistics {
    public long durationSum;
    public long metersSum;
    public long maximumAltitude;
    public long maximumSpeedKMH;
    public long numberOfRides;
    public Integer curvecount;
    public boolean hasRealRiderskill;
}
