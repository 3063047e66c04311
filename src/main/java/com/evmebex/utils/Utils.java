/*
 * Static display helpers: dp to pixels, decimal rounding, a running-service check, and formatting
 * of lengths, durations and timestamps. Lengths go through UnitSingleton so they follow the unit
 * setting; dates use the default locale.
 */
package com.evmebex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import com.evmebex.R;
import com.evmebex.mapbox_motobit.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static int dpToPx(int dp, Context context) {
        // Example: 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. round(1.25, 1) is 1.3.
     */
    public static double round(double value, int places) {
        // Going through Double.toString rounds the decimal as printed, not the exact binary value.
        // For example, 1.005 rounds to 1.01 at 2 places, whereas new BigDecimal(1.005) lies just
        // below 1.005 and would round down.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 8 on, this lists only the calling app's own services, which is enough for
        // checking this app's services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of the running service.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The length in km or miles, with one decimal, e.g. "12.3 km".
     */
    public static String getLengthString(double meters, Context context) {
        UnitSingleton units = UnitSingleton.getInstance(context);
        // Example: 12345 m in metric is 12.345 km, rounded to 12.3, followed by the label string.
        return round(units.getKmOrMilesFromMeters(meters), 1) + units.getLabelKMOrMilesFrontspace();
    }

    /**
     * The duration in whole hours, e.g. "12 h".
     */
    public static String getDurationStringAsRoundedHours(long ms, Context context) {
        // Example: 5400000 ms is 1.5 h and rounds to 2; anything under 30 minutes gives 0.
        return Math.round(ms / 3600000.0) + context.getString(R.string.frontspace_hours);
    }

    /**
     * The duration in whole minutes, e.g. "95 min".
     */
    public static String getDurationStringMinutes(long ms, Resources resources) {
        // Example: 5370000 ms is 89.5 min and rounds up to 90.
        return Math.round(ms / 60000.0) + resources.getString(R.string.frontspace_minutes);
    }

    public static String getDurationStringMinutes(long timestampStart, long timestampStop, Resources resources) {
        // Computes stop minus start, so a stop before the start gives a negative number of
        // minutes.
        return getDurationStringMinutes(timestampStop - timestampStart, resources);
    }

    public static String getReadableTimeWithoutSeconds(long timestamp) {
        // Formats 24-hour hours and minutes; a new formatter is built per call.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String getReadableDate(long timestamp) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timestamp));
    }

    public static String getTimeDateString(long timestamp) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timestamp));
    }

    public static String getReadableTimeAndDate(long timestamp) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(timestamp));
    }

    public static LatLng getLatLngFromLocation(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
