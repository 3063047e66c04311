/*
 * Builds shared data for ride tests. points makes a synthetic GPS track, addRide stores it as a
 * finished ride with sensor readings in the app's two databases, and waitFor pumps the main looper
 * until background work reports back.
 */
package com.evmebex.rides;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmebex.MotobitApplication;
import com.evmebex.models.tracking.SensorPoint;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test rides: a point a second at 15 m/s, 60 s north, a 90 degree right turn over 20 s, 60 s east. */
public class RideFixtures {

    /**
     * A fixed epoch start keeps timestamps the same on every run. The loop below includes both
     * ends, so a ride has SECONDS + 1 = 141 points.
     */
    public static final long START = 1700000000000L;
    public static final int SECONDS = 140;

    public static List<TrackData> points(long trackID) {
        List<TrackData> points = new ArrayList<>();
        double lat = 47.0, lon = 11.0;
        for (int s = 0; s <= SECONDS; s++) {
            TrackData p = new TrackData();
            p.fk_id_track = trackID;
            p.latitude = lat;
            p.longitude = lon;
            p.timestamp = START + s * 1000L;
            p.accuracy = 5;
            p.hasSpeed = true;
            p.speed = 15;
            p.hasAltitude = true;
            // Altitude climbs one metre per second, from 500 to 640 m.
            p.altitude = 500 + s;
            points.add(p);
            // The heading is 0 degrees (north) up to s = 59, then rises 4.5 degrees a second, for
            // example 45 at s = 70 and 90 at s = 80, and stays at 90 (east).
            double heading = Math.toRadians(s < 60 ? 0 : s < 80 ? (s - 60) * 4.5 : 90);
            // Each step covers 15 m, and 111195 m is one degree of latitude. A longitude degree is
            // shorter by cos(latitude), so the east component is divided by that factor, using the
            // already updated latitude.
            lat += 15 * Math.cos(heading) / 111195;
            lon += 15 * Math.sin(heading) / (111195 * Math.cos(Math.toRadians(lat)));
        }
        return points;
    }

    /** A finished ride of the user with the points above and sensorPoints sensor readings. */
    public static long addRide(MotobitApplication app, String email, String name, int sensorPoints) {
        Track track = new Track();
        track.email_user = email;
        track.routename = name;
        track.timestampStart = START;
        track.timestampStop = START + SECONDS * 1000L;
        track.finished = true;
        track.speedRatioAvailable = true;
        // addTrack returns the generated row id, which becomes the foreign key of every track
        // point and sensor point.
        long id = app.getDatabase().daoTrack().addTrack(track);
        app.getDatabase().daoTrackData().addTrackDatas(points(id));
        List<SensorPoint> sensor = new ArrayList<>();
        for (int i = 0; i < sensorPoints; i++) {
            SensorPoint p = new SensorPoint();
            p.rideid = id;
            // Sensor readings are 1 ms apart from START, and val1 counts up from 0.
            p.timestampMS = START + i;
            p.val1 = i;
            sensor.add(p);
        }
        app.getDatabaseSensor().daoSensorPoint().addSensorPoints(sensor);
        return id;
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // That is up to 500 rounds of 20 ms sleep, about 10 s plus looper time, before the
        // AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
