/*
 * Static helpers that forward messages to Firebase Crashlytics and events to Firebase Analytics.
 * Each event helper builds a Bundle with at most one parameter, gets the FirebaseAnalytics
 * instance for the given context and logs the event under the label it was given. No state is kept
 * between calls.
 */
package com.evmebex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;

public class AnalyticsUtils {

    /**
     * The message goes into the Crashlytics log rather than being recorded as an event.
     */
    public static void logCrashlytics(String crashMessage) {
        FirebaseCrashlytics.getInstance().log(crashMessage);
    }

    public static void logEventWithParameter(Context context, String label, String labeParam, long param) {
        Bundle bundle = new Bundle();
        bundle.putLong(labeParam, param);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(label, bundle);
    }

    public static void logEventWithStringParam(Context context, String label, String labelParam, String param) {
        String tmp = param;
        // Strings longer than 90 characters are cut to their first 88: a 100-character value is
        // logged as 88 characters, while one of exactly 90 is kept whole. A null param throws
        // here.
        if (param.length() > 90) {
            tmp = param.substring(0, 88);
        }
        Bundle bundle = new Bundle();
        bundle.putString(labelParam, tmp);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(label, bundle);
    }

    /**
     * An Activity is a Context, so this overload does the same as the one below: it logs the label
     * with an empty bundle.
     */
    public static void logEventParameterless(Activity activity, String labelParam) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(labelParam, bundle);
    }
    public static void logEventParameterless(Context context, String labelParam) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(labelParam, bundle);
    }
    /*
    Logs the event with the current date as "start_date" parameter.
     */
    public static void logTimestampedEvent(Context context, String labelParam) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // The yyyy-MM-dd pattern uses the default locale and time zone, so the parameter records
        // only the day of the call, not the time.
        bundle.putString("start_date", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        firebaseAnalytics.logEvent(labelParam, bundle);
    }
}
