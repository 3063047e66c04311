package com.evmebex.rides;

import android.content.Context;

import com.evmebex.PreferencesManager;
import com.evmebex.models.tracking.TrackData;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the autopause settings to a finished ride: with autopause on, every stretch of
 * consecutive points slower than the speed limit that lasts at least the time limit is cut out,
 * which leaves a gap that RideAnalyzer counts as a pause. With autopause off the points stay as
 * they are.
 */
public class RidePauseAnalyzer {

    private final boolean autopauseActivated;
    private final double limitKMH;
    private final long limitMS;

    public RidePauseAnalyzer(Context context) {
        PreferencesManager preferences = PreferencesManager.getInstance(context);
        autopauseActivated = preferences.isAutopauseActivated();
        limitKMH = preferences.getAutopauseLimitKMH();
        limitMS = preferences.getAutopauseLimitSeconds() * 1000L;
    }

    public List<TrackData> getAutomaticPausedTrackData(List<TrackData> trackData) {
        if (!autopauseActivated) {
            return trackData;
        }
        List<TrackData> kept = new ArrayList<>();
        List<TrackData> slowStretch = new ArrayList<>();
        TrackData previous = null;
        for (TrackData point : trackData) {
            if (speedKMH(previous, point) < limitKMH) {
                slowStretch.add(point);
            } else {
                keepIfShort(slowStretch, kept);
                kept.add(point);
            }
            previous = point;
        }
        keepIfShort(slowStretch, kept);
        return kept;
    }

    private void keepIfShort(List<TrackData> slowStretch, List<TrackData> kept) {
        if (slowStretch.isEmpty()) return;
        long lengthMS = slowStretch.get(slowStretch.size() - 1).timestamp - slowStretch.get(0).timestamp;
        if (lengthMS < limitMS) kept.addAll(slowStretch);
        slowStretch.clear();
    }

    /** The GPS speed, or for a point without one the speed from the point before it. */
    private static double speedKMH(TrackData previous, TrackData point) {
        if (point.hasSpeed) return point.speed * 3.6;
        if (previous == null || point.timestamp <= previous.timestamp) return 0;
        return RideAnalyzer.distanceMeters(previous, point) / ((point.timestamp - previous.timestamp) / 1000.0) * 3.6;
    }
}
