/*
 * Holds the public rides list filter as four slider positions from 0 to 1, and turns each into a
 * limit by multiplying it with a fixed maximum, then into display text. The positions are read
 * from PreferencesManager under the keys length, distance, duration and curves when an instance is
 * built. They change through the setters or the public FilterValue fields, and are written back
 * only by save(). getInstance keeps one shared instance per application context, so everyone who
 * uses it sees the same unsaved changes.
 */
package com.evmebex.publicrides;

import android.content.Context;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;

/**
 * The filter of the public rides list: four slider positions (0..1) and the limits they stand
 * for. The shared instance (getInstance) is what the list uses; save() stores it.
 */
public class PublicRidesFilterValues {

    /** Slider position 1 stands for these limits. */
    private static final double LENGTH_MAX_METERS = 500000;
    /**
     * Distance, duration and curves scale the same way as length: position times maximum, so 0.5
     * on the distance slider means 500000 m.
     */
    private static final double DISTANCE_MAX_METERS = 1000000;
    /**
     * Twelve hours in milliseconds; the L keeps the multiplication in long.
     */
    private static final long DURATION_MAX_MS = 12 * 3600000L;
    private static final int CURVES_MAX = 200;

    /** One slider position. */
    public static class FilterValue {
        public float position;

        public FilterValue(float position) {
            this.position = position;
        }

        /**
         * Gives a separate holder, so a screen can edit a copy without moving the shared filter.
         */
        public FilterValue copy() {
            return new FilterValue(position);
        }
    }

    /**
     * The shared instance; it is rebuilt when a caller brings a different application context.
     */
    private static PublicRidesFilterValues instance;

    private final Context context;
    /** Minimum length of a ride. */
    public FilterValue valueLength;
    /** Maximum distance from the user to the ride's start. */
    public FilterValue valueDistance;
    /** Maximum duration of a ride. */
    public FilterValue valueDuration;
    /** Minimum number of curves of a ride. */
    public FilterValue valueCurves;

    /**
     * Starts from the stored positions; without any, the filter lets every ride through.
     */
    public PublicRidesFilterValues(Context context) {
        // Only the application context is kept, so a long-lived shared instance holds no Activity.
        this.context = context.getApplicationContext();
        PreferencesManager pm = PreferencesManager.getInstance(context);
        // The defaults are the open ends of each slider: length and curves start at 0 (no
        // minimum), distance and duration at 1 (the largest maximum).
        valueLength = new FilterValue(pm.getPublicRidesFilterPosition("length", 0));
        valueDistance = new FilterValue(pm.getPublicRidesFilterPosition("distance", 1));
        valueDuration = new FilterValue(pm.getPublicRidesFilterPosition("duration", 1));
        valueCurves = new FilterValue(pm.getPublicRidesFilterPosition("curves", 0));
    }

    public static synchronized PublicRidesFilterValues getInstance(Context context) {
        // Comparing application contexts makes a new process-wide context re-read the stored
        // positions instead of reusing stale ones.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PublicRidesFilterValues(context);
        }
        return instance;
    }

    /**
     * Setters and field writes change only memory; the positions persist only once this runs.
     */
    public void save() {
        PreferencesManager pm = PreferencesManager.getInstance(context);
        pm.setPublicRidesFilterPosition("length", valueLength.position);
        pm.setPublicRidesFilterPosition("distance", valueDistance.position);
        pm.setPublicRidesFilterPosition("duration", valueDuration.position);
        pm.setPublicRidesFilterPosition("curves", valueCurves.position);
    }

    public float getLengthValue() {
        return valueLength.position;
    }

    public float getDistanceValue() {
        return valueDistance.position;
    }

    public float getDurationValue() {
        return valueDuration.position;
    }

    public float getCurvesValue() {
        return valueCurves.position;
    }

    public void setLength(float position) {
        valueLength.position = position;
    }

    public void setDistance(float position) {
        valueDistance.position = position;
    }

    public void setDuration(float position) {
        valueDuration.position = position;
    }

    public void setCurves(float position) {
        valueCurves.position = position;
    }

    /**
     * The float position is widened to double: 0.25 gives 0.25 * 500000 = 125000 m.
     */
    public double getMinimumLengthMeters() {
        return valueLength.position * LENGTH_MAX_METERS;
    }

    public double getMaximumDistanceMeters() {
        return valueDistance.position * DISTANCE_MAX_METERS;
    }

    public long getMaximumDurationMS() {
        // The cast drops the fraction: 0.5 gives 21600000 ms, which is 6 hours.
        return (long) (valueDuration.position * DURATION_MAX_MS);
    }

    public int getMinimumCurves() {
        // Rounded to the nearest whole curve: 0.333 gives 66.6, shown as 67.
        return Math.round(valueCurves.position * CURVES_MAX);
    }

    public String getTextLength() {
        return wholeKmOrMiles(getMinimumLengthMeters());
    }

    public String getTextDistance() {
        return wholeKmOrMiles(getMaximumDistanceMeters());
    }

    public String getTextDuration() {
        // The milliseconds become hours (21600000 / 3600000.0 = 6.0), are passed to Utils.round
        // with 1, and the hours label is appended.
        return Utils.round(getMaximumDurationMS() / 3600000.0, 1) + context.getString(R.string.frontspace_hours);
    }

    public String getTextCurves() {
        return String.valueOf(getMinimumCurves());
    }

    /**
     * Converts to the user's unit through UnitSingleton, rounds to a whole number and appends the
     * unit label, so 125000 m shows as 125 plus the km or miles label.
     */
    private String wholeKmOrMiles(double meters) {
        UnitSingleton units = UnitSingleton.getInstance(context);
        return Math.round(units.getKmOrMilesFromMeters(meters)) + units.getLabelKMOrMilesFrontspace();
    }
}
