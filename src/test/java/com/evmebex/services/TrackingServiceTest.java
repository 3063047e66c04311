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

    @Test
    public void recordsReplayedRideIntoTrackTrackDataAndSensorPoints() throws Exception {
        writeReplay(app, 12, 12, 13, 13, 14, 14);
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        long id = TrackingService.getTrackID();
        Track track = app.getDatabase().daoTrack().getTrackForID(id);
        assertEquals("rider@example.com", track.email_user);
        assertTrue(!track.finished && track.timestampStart > 0);

        runUntil(() -> app.getDatabase().daoTrackData().getCountTrackDataForID(id) == 6);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<TrackData> points = app.getDatabase().daoTrackData().getTrackDataForID(id);
        assertEquals(6, points.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(48.0 + i * 0.0005, points.get(i).latitude, 1e-9);
            assertEquals(16.0, points.get(i).longitude, 1e-9);
        }
        assertEquals(14f, points.get(5).speed, 0);

        service.destroy();
        assertNull(TrackingService.getTrackID());
        track = app.getDatabase().daoTrack().getTrackForID(id);
        assertTrue(track.finished && track.timestampStop >= track.timestampStart);
        assertTrue(app.getDatabaseSensor().daoSensorPoint().getCountForRideID(id) > 10);
    }
}
