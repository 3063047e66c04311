package com.evmebex.utils;

import com.evmebex.models.tracking.TrackData;
import com.evmebex.rides.RideAnalyzer;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the curves of a ride from the turns of its heading. The accurate points are thinned to one
 * every SEGMENT_METERS, and the heading of each segment is compared with the one before. A run of
 * heading changes in one direction that adds up to CURVE_MIN_DEGREES is one curve. A change below
 * STRAIGHT_DEGREES (a straight stretch) or a turn the other way ends the run, so an S-bend counts
 * twice and a long sweeping bend once.
 */
public class CurveCountCalculator {

    static final double SEGMENT_METERS = 20;
    static final double STRAIGHT_DEGREES = 3;
    static final double CURVE_MIN_DEGREES = 45;

    public int calculateCount(List<TrackData> trackData) {
        List<TrackData> thinned = new ArrayList<>();
        for (TrackData point : trackData) {
            if (point.accuracy > RideAnalyzer.ACCURACY_LIMIT_METERS) continue;
            if (thinned.isEmpty()
                    || RideAnalyzer.distanceMeters(thinned.get(thinned.size() - 1), point) >= SEGMENT_METERS) {
                thinned.add(point);
            }
        }

        int count = 0;
        double turn = 0;
        boolean counted = false;
        for (int i = 2; i < thinned.size(); i++) {
            double change = headingChange(bearing(thinned.get(i - 2), thinned.get(i - 1)),
                    bearing(thinned.get(i - 1), thinned.get(i)));
            if (Math.abs(change) < STRAIGHT_DEGREES || change * turn < 0) {
                turn = 0;
                counted = false;
            }
            if (Math.abs(change) >= STRAIGHT_DEGREES) {
                turn += change;
            }
            if (!counted && Math.abs(turn) >= CURVE_MIN_DEGREES) {
                count++;
                counted = true;
            }
        }
        return count;
    }

    /** The initial great-circle bearing from one point to the next, in degrees from north. */
    static double bearing(TrackData from, TrackData to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double deltaLon = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(deltaLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon);
        return Math.toDegrees(Math.atan2(y, x));
    }

    /** The signed turn from one heading to the next, between -180 and 180 degrees (right is positive). */
    static double headingChange(double from, double to) {
        return ((to - from) % 360 + 540) % 360 - 180;
    }
}
