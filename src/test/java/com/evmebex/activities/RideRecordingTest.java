/*
 * Records rides through MainActivity and TrackingService under Robolectric, with a rider signed
 * in, fine location granted and onboarding marked done. Unless a test turns it off, the mocked
 * GPS-and-sensor setting is on, so the drive comes from files that writeReplay puts in place. A
 * test taps a button, and tapTrackingToStart then does the system's part: it starts the service
 * from the captured intent and lists it as running. runUntil waits for stored TrackData, and the
 * Ride-live views are read through value and unit. tapToStop undoes the system's part after a stop
 * tap, and tearDown does the same when a track is still open.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evmebex.services.TrackingServiceTest.runUntil;
import static com.evmebex.services.TrackingServiceTest.writeReplay;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.sensormocking.MotobitSensorManager;
import com.evmebex.services.TrackingService;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A ride as a user records it: the tracking button, the replayed drive, the Ride-live tab, stop. */
@RunWith(RobolectricTestRunner.class)
public class RideRecordingTest {

    private MotobitApplication app;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private ServiceController<TrackingService> service;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        FirebaseAuth.getInstance().signIn("rider@example.com", "Rider", "password");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_debug_mocked_gps_and_sensors", true).commit();
        com.evmebex.PreferencesManager.getInstance(app).setOnboardingDone(true);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        // A non-null track ID means the test ended without tapping stop. The service from
        // tapTrackingToStart is then taken off the running list and destroyed.
        if (TrackingService.getTrackID() != null) {
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
            service.destroy();
        }
    }

    /** The tracking button; the system's part (creating the service, listing it as running) done here. */
    private long tapTrackingToStart() {
        activity.findViewById(R.id.fab_tracking).performClick();
        Intent started;
        // Started services are taken in order until the TrackingService intent turns up; any other
        // service the tap started is skipped.
        do { // the dashboard starts the Sentinel service too
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(TrackingService.class.getName()));
        // The service is built from the captured intent so it sees the extras the app sent, then
        // created and started with flags 0 and start ID 1.
        service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TrackingService.class);
        // This running-service entry is what ActivityManager reports to code that asks whether
        // TrackingService runs.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        // Read from TrackingService only after create and startCommand have run.
        return TrackingService.getTrackID();
    }

    private void tapToStop(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The button must have asked the system to stop TrackingService. The test then does the
        // system's part: it empties the running list and destroys the service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(TrackingService.class.getName(), stopped.getComponent().getClassName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        service.destroy();
    }

    private void showDashboard() {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_ride_live);
    }

    private String value(int rideLiveViewId) {
        return ((TextView) activity.findViewById(rideLiveViewId).findViewById(R.id.textRideLiveValue)).getText().toString();
    }

    private String unit(int rideLiveViewId) {
        return ((TextView) activity.findViewById(rideLiveViewId).findViewById(R.id.textRideLiveUnit)).getText().toString();
    }

    private List<TrackData> points(long id) {
        return app.getDatabase().daoTrackData().getTrackDataForID(id);
    }

    /**
     * The exact compare relies on stored speeds equal to the values passed to writeReplay. It
     * returns false while no point is stored.
     */
    private boolean lastSpeedIs(long id, float speed) {
        List<TrackData> points = points(id);
        return !points.isEmpty() && points.get(points.size() - 1).speed == speed;
    }

    @Test
    public void trackingButtonRecordsTheReplayedDrive() throws Exception {
        // Six samples at 12, 12, 13, 13, 14 and 14 m/s; waiting for 14 means the last sample has
        // been stored.
        writeReplay(app, 12, 12, 13, 13, 14, 14);
        showDashboard();
        long id = tapTrackingToStart();
        Track track = app.getDatabase().daoTrack().getTrackForID(id);
        assertEquals("rider@example.com", track.email_user);
        assertTrue(!track.finished && track.timestampStart > 0);

        runUntil(() -> lastSpeedIs(id, 14));
        // The replay runs at recorded pace and skips samples it is late for: every stored point
        // is a replayed one, in order.
        List<TrackData> points = points(id);
        assertTrue(points.size() >= 3);
        // previous starts below 48.0 so the first point passes the increasing check. k is the
        // point's step on a 0.0005° grid from 48.0 and must be a whole number.
        double previous = 47.9;
        for (TrackData point : points) {
            double k = (point.latitude - 48.0) / 0.0005;
            assertEquals(Math.round(k), k, 1e-6);
            assertTrue(point.latitude > previous);
            assertEquals(16.0, point.longitude, 1e-9);
            previous = point.latitude;
        }
        // The Explore map shows the ride controls while the ride runs; its stop button ends it.
        activity.switchToExplore();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_explore_stop_tracking).getVisibility());
        tapToStop(R.id.fab_explore_stop_tracking);
        // Sensor samples go to a separate sensor database keyed by ride ID; more than five must
        // have been written.
        assertTrue(app.getDatabaseSensor().daoSensorPoint().getCountForRideID(id) > 5);
    }

    @Test
    public void dashboardShowsTheRideInChosenUnitsAndTheDurationGrows() throws Exception {
        com.evmebex.PreferencesManager.getInstance(app).setImperialActivated(true);
        // Only the sixth sample runs at 20 m/s, so waiting for it means the whole replay has been
        // stored.
        writeReplay(app, 10, 10, 10, 10, 10, 20);
        showDashboard();
        long id = tapTrackingToStart();
        runUntil(() -> lastSpeedIs(id, 20));

        assertEquals("44", value(R.id.rideview_live_speed)); // 20 m/s = 72 km/h = 44.7 mph
        assertEquals("mph", unit(R.id.rideview_live_speed));
        assertEquals("mi", unit(R.id.rideview_live_distance));
        // 5 × 55.6 m is about 278 m, or 0.17 mi, shown as "0.2".
        assertEquals("0.2", value(R.id.rideview_live_distance)); // up to 5 x 55.6 m
        String duration = value(R.id.rideview_live_duration);
        // The duration must change while the ride runs, and the "0:00:0" prefix keeps it under ten
        // seconds.
        runUntil(() -> !value(R.id.rideview_live_duration).equals(duration));
        assertNotEquals(duration, value(R.id.rideview_live_duration));
        assertTrue(value(R.id.rideview_live_duration).startsWith("0:00:0"));
    }

    @Test
    public void autopausePausesASlowRideAndTheDashboardShowsIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_autopause_activated", true)
                .putString("preference_autopause_limit_kmh", "5")
                .putString("preference_autopause_limit_seconds", "1").commit();
        float s = 0.5f; // 1.8 km/h
        // Fifteen samples below the 5 km/h limit and then five at 10 m/s; with a 1 s limit the
        // slow stretch pauses the ride.
        writeReplay(app, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, 10, 10, 10, 10, 10);
        showDashboard();
        long id = tapTrackingToStart();
        View paused = activity.findViewById(R.id.textRideLivePaused);
        runUntil(() -> paused.getVisibility() == View.VISIBLE);
        assertTrue(TrackingService.isRidePaused);
        // While the ride is paused the speed value is blank.
        assertEquals("", value(R.id.rideview_live_speed));

        // Faster again: the ride resumes; the slow points past the limit were not stored.
        runUntil(() -> lastSpeedIs(id, 10) && paused.getVisibility() == View.GONE);
        assertEquals(View.GONE, paused.getVisibility());
        // Of the 20 replayed samples, at most 17 may be stored.
        assertTrue(points(id).size() < 18);
    }

    /**
     * 8 m/s is 28.8 km/h, which the dashboard shows as "28".
     */
    private static Location fix(double lat, double lng, double altitude) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(altitude);
        location.setSpeed(8);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void deviceFixesAreRecordedWithoutNoFixOrOutOfRangeOnesAndShowTheirAltitude() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_debug_mocked_gps_and_sensors", false).commit();
        showDashboard();
        long id = tapTrackingToStart();
        MotobitSensorManager sensors = MotobitSensorManager.getInstance(app, null);
        // (0, 0) is the no-fix position and latitude 95 is outside ±90, so only the third fix may
        // be stored.
        for (Location location : new Location[]{fix(0, 0, 100), fix(95, 16, 100), fix(48.1, 16.2, 350.7)}) {
            // as the fused location callback hands them on
            sensors.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
        // Idling runs what the callbacks posted to the main thread before the database and views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<TrackData> points = points(id);
        assertEquals(1, points.size());
        assertEquals(48.1, points.get(0).latitude, 1e-9);
        assertEquals(350.7, points.get(0).altitude, 1e-9);
        // 350.7 m is shown truncated to "350".
        assertEquals("350", value(R.id.rideview_live_altitude));
        assertEquals("m", unit(R.id.rideview_live_altitude));
        assertEquals("28", value(R.id.rideview_live_speed));

        // The replay setting switched on mid-ride: the stop still ends the ride.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_debug_mocked_gps_and_sensors", true).commit();
        tapToStop(R.id.fab_ridelive_stop);
        assertNull(TrackingService.getTrackID());
    }

    @Test
    public void aPausedRideKeepsItsAltitudeInFeetWhenTheDashboardReturns() {
        com.evmebex.PreferencesManager.getInstance(app).setImperialActivated(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_debug_mocked_gps_and_sensors", false)
                .putBoolean("preference_autopause_activated", true)
                .putString("preference_autopause_limit_kmh", "5")
                .putString("preference_autopause_limit_seconds", "1").commit();
        showDashboard();
        tapTrackingToStart();
        long time = System.currentTimeMillis();
        // Fixes come 2 s apart: 8 m/s, then 0 at +2 s and +4 s. Standing exceeds the 1 s limit, so
        // the ride pauses.
        for (int i = 0; i < 3; i++) { // moving, then standing for 4 s
            Location location = fix(48.1, 16.2, 350.7);
            location.setSpeed(i == 0 ? 8 : 0);
            location.setTime(time + i * 2000);
            MotobitSensorManager.getInstance(app, null).onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrackingService.isRidePaused);
        // 350.7 / 0.3048 ≈ 1150.6 ft, shown truncated.
        assertEquals("1150", value(R.id.rideview_live_altitude)); // 350.7 m

        // After the activity pauses and resumes with no new fix, the altitude must still read in
        // feet.
        screen.pause().resume();
        assertEquals("1150", value(R.id.rideview_live_altitude));
        assertEquals("ft", unit(R.id.rideview_live_altitude));
    }

    @Test
    public void aReplayWithAMissingFileShowsWhyAndRecordsNothing() throws Exception {
        writeReplay(app, 12, 12, 12);
        // writeReplay puts gyroscope.txt in the external files directory; deleting it leaves the
        // replay with a file missing.
        new File(app.getExternalFilesDir(null), "gyroscope.txt").delete();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions any thread leaves uncaught are collected instead of ending the run, so the
        // test can check there were none. finally restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            long id = tapTrackingToStart();
            runUntil(() -> ShadowToast.getLatestToast() != null);
            // A further 500 ms lets a late failure on another thread show up before the checks.
            long settled = System.currentTimeMillis() + 500;
            runUntil(() -> System.currentTimeMillis() > settled);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Mocking: "));
            assertEquals(Collections.emptyList(), uncaught);
            assertTrue(points(id).isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void stopFinishesTheTrackAndHandsItsIdOn() throws Exception {
        writeReplay(app, 12, 12, 12);
        showDashboard();
        long id = tapTrackingToStart();
        // Waiting for at least two points gives stop a track with data to finish.
        runUntil(() -> lastSpeedIs(id, 12) && points(id).size() >= 2);

        tapToStop(R.id.fab_ridelive_stop);
        assertNull(TrackingService.getTrackID());
        Track track = app.getDatabase().daoTrack().getTrackForID(id);
        assertTrue(track.finished && track.timestampStop >= track.timestampStart);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRideDetails.class.getName(), details.getComponent().getClassName());
        // The ride ID reaches the details screen under "intent_key_ride_id", and the bottom
        // navigation switches to the rides tab.
        assertEquals(id, details.getLongExtra("intent_key_ride_id", 0));
        assertEquals(R.id.navigation_rides, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }
}
