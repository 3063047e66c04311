package com.evmebex.events;

import com.evmebex.models.tracking.TrackData;

/**
 * Posted by TrackingService for each stored point of the running ride, with the ride's distance so
 * far.
 */
public class MessageNewTrackdata {
    public TrackData trackData;
    public double distanceMeters;
}
