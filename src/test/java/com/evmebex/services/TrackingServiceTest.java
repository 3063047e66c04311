package com.evmebex.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Replay helpers for the ride tests (the ride jobs themselves run from MainActivity in RideRecordingTest). */
public class TrackingServiceTest {

    /** Writes the replay files: GPS every 200 ms with the given speeds (m/s), heading north; sensors every 100 ms. */
    public static void writeReplay(Context context, float... speeds) throws IOException {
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
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
