package com.evmebex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private MotobitApplication app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        FirebaseAuth.getInstance().signIn("rider@example.com", "Rider", "password");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_debug_mocked_gps_and_sensors", true).commit();
    }

    /** Writes the replay files: GPS every 200 ms with the given speeds (m/s), heading north; sensors every 100 ms. */
    static void writeReplay(Context context, float... speeds) throws IOException {
        File dir = context.getExternalFilesDir(null);
        long t0 = 1_700_000_000_000L;
        try (FileWriter gps = new FileWriter(new File(dir, "gps.txt"));
             FileWriter acc = new FileWriter(new File(dir, "acceleration.txt"));
             FileWriter gyr = new FileWriter(new File(dir, "gyroscope.txt"))) {
            gps.write("a,b,c,d,e,f,lat,lng,speed,time\n");
            acc.write("a,b,c,time,x,y,z\n");
            gyr.write("a,b,c,time,x,y,z\n");
            for (int i = 0; i < speeds.length; i++) {
                gps.write("0,0,0,0,0,0,\"" + (48.0 + i * 0.0005) + "\",\"16.0\"," + speeds[i] + "," + (t0 + i * 200) + "\n");
            }
            for (int i = 0; i < speeds.length * 2; i++) {
                acc.write("0,0,0," + (t0 + i * 100) + ",0.5," + i + ",9.81\n");
                gyr.write("0,0,0," + (t0 + i * 100 + 50) + ",0.01,0.02," + i + "\n");
            }
        }
    }

    /** Runs the main looper in step with real time until the condition holds (or 10 s pass). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private double lastLatitude(long id) {
        List<TrackData> points = app.getDatabase().daoTrackData().getTrackDataForID(id);
        return points.isEmpty() ? 0 : points.get(points.size() - 1).latitude;
    }

    @Test
    public void recordsReplayedRideIntoTrackTrackDataAndSensorPoints() throws Exception {
        writeReplay(app, 12, 12, 13, 13, 14, 14);
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        long id = TrackingService.getTrackID();
        Track track = app.getDatabase().daoTrack().getTrackForID(id);
        assertEquals("rider@example.com", track.email_user);
        assertTrue(!track.finished && track.timestampStart > 0);

        runUntil(() -> lastLatitude(id) > 48.0024);
        // The replay paces samples in real time and may drop late ones, so each stored point is
        // one of the replayed points, in order, up to the last.
        List<TrackData> points = app.getDatabase().daoTrackData().getTrackDataForID(id);
        assertTrue(points.size() >= 3);
        double previous = 47.9;
        for (TrackData point : points) {
            double k = (point.latitude - 48.0) / 0.0005;
            assertEquals(Math.round(k), k, 1e-6);
            assertTrue(point.latitude > previous);
            assertEquals(16.0, point.longitude, 1e-9);
            previous = point.latitude;
        }
        assertEquals(14f, points.get(points.size() - 1).speed, 0);

        service.destroy();
        assertNull(TrackingService.getTrackID());
        track = app.getDatabase().daoTrack().getTrackForID(id);
        assertTrue(track.finished && track.timestampStop >= track.timestampStart);
        assertTrue(app.getDatabaseSensor().daoSensorPoint().getCountForRideID(id) > 5);
    }

    @Test
    public void autopauseHoldsPointsWhileSlowerThanTheLimitAndResumesWhenFaster() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_autopause_activated", true)
                .putString("preference_autopause_limit_kmh", "5")
                .putString("preference_autopause_limit_seconds", "1").commit();
        writeReplay(app, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 10, 10);
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        long id = TrackingService.getTrackID();
        boolean[] paused = {false};

        runUntil(() -> {
            paused[0] |= TrackingService.isRidePaused;
            List<TrackData> points = app.getDatabase().daoTrackData().getTrackDataForID(id);
            return !points.isEmpty() && points.get(points.size() - 1).speed == 10;
        });
        assertTrue(paused[0]);
        assertTrue(!TrackingService.isRidePaused);
        int stored = app.getDatabase().daoTrackData().getCountTrackDataForID(id);
        assertTrue(stored < 12);
        service.destroy();
    }
}
