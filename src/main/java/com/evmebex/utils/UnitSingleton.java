/*
 * A single instance bound to the application context converts metric distances and speeds and
 * picks matching unit labels. Every method checks isImperial, and in metric mode values pass
 * through unchanged.
 */
package com.evmebex.utils;

import android.content.Context;

import com.evmebex.PreferencesManager;
import com.evmebex.R;

/**
 * Converts metric values into the unit system chosen in the settings. The setting is read on each
 * call, so a change applies at once.
 */
public class UnitSingleton {

    private static final double MILES_PER_KM = 0.621371;
    private static final double FEET_PER_METER = 3.28084;

    private static UnitSingleton instance;

    private final Context context;

    private UnitSingleton(Context context) {
        this.context = context;
    }

    public static synchronized UnitSingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt when a different application context arrives. Keeping the
        // application context avoids holding on to an activity.
        if (instance == null || instance.context != appContext) {
            instance = new UnitSingleton(appContext);
        }
        return instance;
    }

    private boolean isImperial() {
        return PreferencesManager.getInstance(context).isImperialActivated();
    }

    public double getKMhOrMPhForKMh(double kmh) {
        return isImperial() ? kmh * MILES_PER_KM : kmh;
    }

    public double getMetersOrFeetFromMeters(double meters) {
        // Example: 100 m becomes 328.084 ft when imperial.
        return isImperial() ? meters * FEET_PER_METER : meters;
    }

    public double getKmOrMilesFromMeters(double meters) {
        // Example: 1609 m becomes 1.609 km, or 1.609 × 0.621371 ≈ 1.0 mile when imperial.
        return isImperial() ? meters / 1000.0 * MILES_PER_KM : meters / 1000.0;
    }

    public String getLabelKMhOrMilesPerHour() {
        return context.getString(isImperial() ? R.string.mph : R.string.km_h);
    }

    public String getLabelMetersOrFeetFrontspace() {
        return context.getString(isImperial() ? R.string.feet : R.string.meters);
    }

    public String getLabelKMOrMilesFrontspace() {
        return context.getString(isImperial() ? R.string.miles : R.string.km);
    }
}
