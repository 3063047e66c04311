/*
 * Tests ride statistics on synthetic points. Automatic pause detection runs first, then accuracy
 * and displacement filtering, then preview values such as length, pause count, pause time and
 * average speed. The autopause preference decides whether the stop counts as a pause. The curve
 * counter is checked on the fixture ride, the straight ride and the demo ride.
 */
package com.evmebex.rides;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.utils.CurveCountCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RideStatsTest {
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();

    /** 60 s east at 10 m/s, 30 s standing (GPS jitter of 1 m, speed 0), 60 s east again. */
    private static List<TrackData> rideWithStop() {
        List<TrackData> points = new ArrayList<>();
        double lon = 11.0;
        for (int s = 0; s <= 150; s++) {
            // Standing covers s = 61 to 90, thirty points.
            boolean standing = s > 60 && s <= 90;
            TrackData p = new TrackData();
            // On even standing seconds latitude moves by 0.000009 degrees, about 1 m north, to
            // imitate GPS jitter.
            p.latitude = 47.0 + (standing && s % 2 == 0 ? 0.000009 : 0);
            p.longitude = lon;
            p.timestamp = RideFixtures.START + s * 1000L;
            p.accuracy = 5;
            p.hasSpeed = true;
            p.speed = standing ? 0 : 10;
            points.add(p);
            // Each step is 10 m east. Longitude also advances after s = 90, so points 61 to 90
            // share one position. Tracing it: point 60 is at 600 m, points 61 to 90 at 610 m,
            // point 91 at 620 m and point 150 at 1210 m.
            if (!standing || s == 90) lon += 10 / (111195 * Math.cos(Math.toRadians(47)));
        }
        return points;
    }

    private RideAnalyzer analyze(List<TrackData> points) {
        Track track = new Track();
        track.timestampStart = RideFixtures.START;
        // The stop matches the last point at s = 150.
        track.timestampStop = RideFixtures.START + 150_000;
        // Pause detection works on the raw points before filtering, and the preview values are
        // computed last from the filtered points.
        RideAnalyzer analyzer = new RideAnalyzer(new RidePauseAnalyzer(app).getAutomaticPausedTrackData(points), track);
        analyzer.filterAccuracyAndDisplacement(app);
        analyzer.analyzePreviewValues();
        return analyzer;
    }

    @Test
    public void autopauseCutsTheStopOutOfTheMovingTime() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_autopause_activated", true).apply();
        RideAnalyzer paused = analyze(rideWithStop());
        assertEquals(1210, paused.lengthMeters, 5);
        assertEquals(1, paused.countPauses);
        // The pause is the 31 s from point 60 to point 91.
        assertEquals(31_000, paused.lengthPauseMS);
        // Moving time is 150 - 31 = 119 s, so the average is 1210 / 119 * 3.6, about 36.6 km/h.
        assertEquals(1210 / 119.0 * 3.6, paused.speedAveragekmh, 0.2);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_autopause_activated", false).apply();
        RideAnalyzer unpaused = analyze(rideWithStop());
        assertEquals(1210, unpaused.lengthMeters, 5);
        assertEquals(0, unpaused.countPauses);
        // Without autopause, all 150 s count: 1210 / 150 * 3.6, about 29.0 km/h.
        assertEquals(1210 / 150.0 * 3.6, unpaused.speedAveragekmh, 0.2);
    }

    @Test
    public void inaccuratePointsDoNotAddLength() {
        List<TrackData> points = rideWithStop();
        // 0.01 degrees is about 1.1 km north. With 200 m accuracy the point is expected to be
        // dropped; counted, it would add over 2 km going out and back.
        points.get(30).latitude += 0.01;
        points.get(30).accuracy = 200;
        assertEquals(1210, analyze(points).lengthMeters, 5);
    }

    @Test
    public void aCurveIsATurnOfFortyFiveDegreesInOneDirection() {
        CurveCountCalculator calculator = new CurveCountCalculator();
        // The fixture's single 90 degree right turn counts as one curve, and the straight ride
        // with a stop counts none.
        assertEquals(1, calculator.calculateCount(RideFixtures.points(1)));
        assertEquals(0, calculator.calculateCount(rideWithStop()));
        // The demo ride swings its heading 70 degrees either side every two minutes for half an hour.
        assertEquals(30, calculator.calculateCount(DemoRideGenerator.getInstance().getFakeTrackpoints(app)), 1);
    }
}
