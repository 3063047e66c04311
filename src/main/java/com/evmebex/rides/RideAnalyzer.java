package com.evmebex.rides;

import android.content.Context;

import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.models.tracking.TrackStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes a ride's figures from its points. The length is the sum of the great-circle distances
 * of consecutive points (after filterAccuracyAndDisplacement, of the accurate points that moved).
 * Pauses are the gaps of at least PAUSE_MIN_GAP_MS in the points as handed in, counting the ride's
 * start and stop times as the outer ends: while riding a point comes every second, so such a gap is
 * a manual pause or a stretch that RidePauseAnalyzer cut out. The average speed is the length over
 * the moving time, the ride's duration less its pauses.
 */
public class RideAnalyzer {

    /** Points whose accuracy radius is larger are dropped by filterAccuracyAndDisplacement. */
    public static final float ACCURACY_LIMIT_METERS = 30;
    /** A point closer than this to the last kept point is GPS jitter, not movement. */
    public static final double MIN_DISPLACEMENT_METERS = 3;
    public static final long PAUSE_MIN_GAP_MS = 5000;

    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private final List<TrackData> trackDataAsGiven;
    private List<TrackData> trackData;
    private final Track track;

    public double lengthMeters;
    public double speedAveragekmh;
    public double speedMaximumkmh;
    public int countPauses;
    public long lengthPauseMS;
    public double altitudeMinimum;
    public double altitudeMaximum;
    public double altitudeUp;
    public double altitudeDown;

    public RideAnalyzer(List<TrackData> trackData, Track track) {
        this.trackDataAsGiven = trackData;
        this.trackData = trackData;
        this.track = track;
    }

    /**
     * Keeps the points whose accuracy is within ACCURACY_LIMIT_METERS and that lie at least
     * MIN_DISPLACEMENT_METERS from the point kept before them. The pauses still come from the
     * points as handed in.
     */
    public void filterAccuracyAndDisplacement(Context context) {
        List<TrackData> filtered = new ArrayList<>();
        for (TrackData point : trackData) {
            if (point.accuracy > ACCURACY_LIMIT_METERS) continue;
            if (!filtered.isEmpty()
                    && distanceMeters(filtered.get(filtered.size() - 1), point) < MIN_DISPLACEMENT_METERS) continue;
            filtered.add(point);
        }
        trackData = filtered;
    }

    /** Length, pauses and average speed. */
    public void analyzeLengthAndAvgSpeed() {
        lengthMeters = 0;
        for (int i = 1; i < trackData.size(); i++) {
            lengthMeters += distanceMeters(trackData.get(i - 1), trackData.get(i));
        }
        analyzePauses();
        speedAveragekmh = averageSpeedKMH(lengthMeters, track.timestampStop - track.timestampStart - lengthPauseMS);
    }

    /** The figures a ride's card shows: length, average speed and pauses. */
    public void analyzePreviewValues() {
        analyzeLengthAndAvgSpeed();
    }

    public void analyzeMaximumSpeed() {
        speedMaximumkmh = 0;
        for (TrackData point : trackData) {
            if (point.hasSpeed) speedMaximumkmh = Math.max(speedMaximumkmh, point.speed * 3.6);
        }
    }

    /**
     * The altitudes of the points that have one, each averaged with up to windowSize - 1 altitudes
     * before it, which smooths the GPS altitude noise.
     */
    public double[] getAltitudesAverageFiltered(int windowSize) {
        List<Double> altitudes = new ArrayList<>();
        for (TrackData point : trackData) {
            if (point.hasAltitude) altitudes.add(point.altitude);
        }
        double[] averaged = new double[altitudes.size()];
        double sum = 0;
        for (int i = 0; i < altitudes.size(); i++) {
            sum += altitudes.get(i);
            if (i >= windowSize) sum -= altitudes.get(i - windowSize);
            averaged[i] = sum / Math.min(i + 1, windowSize);
        }
        return averaged;
    }

    /** Minimum, maximum and the summed climbs and descents of an altitude series (0 when empty). */
    public void calculateAltitudeValues(double[] altitudes) {
        altitudeMinimum = altitudes.length > 0 ? altitudes[0] : 0;
        altitudeMaximum = altitudeMinimum;
        altitudeUp = 0;
        altitudeDown = 0;
        for (int i = 0; i < altitudes.length; i++) {
            altitudeMinimum = Math.min(altitudeMinimum, altitudes[i]);
            altitudeMaximum = Math.max(altitudeMaximum, altitudes[i]);
            if (i == 0) continue;
            double change = altitudes[i] - altitudes[i - 1];
            if (change > 0) altitudeUp += change; else altitudeDown -= change;
        }
    }

    /** The average speed in km/h of a ride's stored figures, over its duration less its pauses. */
    public static double calculateAverageSpeed(Track track, TrackStats stats) {
        return averageSpeedKMH(stats.lengthMeters,
                track.timestampStop - track.timestampStart - Math.max(0, stats.lengtPauseMS));
    }

    /** The great-circle (haversine) distance between two points. */
    public static double distanceMeters(TrackData a, TrackData b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private void analyzePauses() {
        countPauses = 0;
        lengthPauseMS = 0;
        long previous = track.timestampStart;
        for (TrackData point : trackDataAsGiven) {
            addGap(point.timestamp - previous);
            previous = point.timestamp;
        }
        addGap(track.timestampStop - previous);
    }

    private void addGap(long gapMS) {
        if (gapMS >= PAUSE_MIN_GAP_MS) {
            countPauses++;
            lengthPauseMS += gapMS;
        }
    }

    private static double averageSpeedKMH(double meters, long movingMS) {
        return movingMS > 0 ? meters / (movingMS / 1000.0) * 3.6 : 0;
    }
}
