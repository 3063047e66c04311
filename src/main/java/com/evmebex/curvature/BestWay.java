package com.evmebex.curvature;

/**
 * The way split the rider is matched to: its id, the index of the way point that ends the rider's
 * segment, and the direction of travel along the way's points.
 */
public class BestWay {

    public enum WayDirection {
        FORWARD,
        BACKWARD
    }

    public long wayid;
    public int index;
    public WayDirection direction;
    /** Distance in meters from the rider to the matched segment. */
    public double distance;
}
