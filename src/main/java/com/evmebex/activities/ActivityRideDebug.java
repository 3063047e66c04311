/*
 * Shows a plain-text debug summary of one stored ride. onCreate reads the ride id from the
 * launching intent, prepares the views and fetches the track and track-data DAOs from the
 * application's database. onResume reloads the track row and its points from those DAOs each time
 * the activity comes to the foreground. It runs the RideAnalyzer steps on them and writes the
 * collected figures into a single TextView. The DAOs must be set in onCreate before onResume uses
 * them, which the activity lifecycle order guarantees.
 */
package com.evmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.rides.RideAnalyzer;
import com.evmebex.utils.Utils;
import com.evmebex.utils.UtilsFont;
import com.evmebex.views.ViewIndicatorDots;

import java.util.List;

/**
 * To see info details of a ride.
 * For debugging.
 */
public class ActivityRideDebug extends AppCompatActivity {

    /**
     * Callers put the ride's database id under this key as a long extra.
     */
    public static final String INTENT_KEY_RIDE_ID = "intent_key_ride_id";

    private TrackDao daoTrack;
    private TrackDataDao daoTrackData;

    private TextView textRideDetails;

    /**
     * Holds the id read from the intent, or -1 when the extra was absent.
     */
    private long trackID;

    /**
     * Package-visible. Holds the point list loaded by the latest onResume and replaces it on every
     * resume.
     */
    List<TrackData> trackData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_debug);

        UtilsFont.setTitleActivity(this, "Debug");

        Intent intent = getIntent();

        trackID = intent.getLongExtra(INTENT_KEY_RIDE_ID, -1);

        textRideDetails = findViewById(R.id.text_ride_details);

        // The indicator is set up with fixed values: five dots, with the first (index 0) active.
        ViewIndicatorDots indicator = findViewById(R.id.indicator_test);
        indicator.setDotCount(5);
        indicator.setActiveIndex(0);

        // The cast requires the app's Application class to be MotobitApplication, otherwise a
        // ClassCastException is thrown here.
        DatabaseMotobit dbMotobit = ((MotobitApplication) getApplication()).getDatabase();
        daoTrack = dbMotobit.daoTrack();
        daoTrackData = dbMotobit.daoTrackData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back button, closing this activity.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The DAO calls are made directly in onResume, so they run on the UI thread before the
        // text is shown.
        Track track = daoTrack.getTrackForID(trackID);
        trackData = daoTrackData.getTrackDataForID(trackID);
        // The analyzer calls run in this order: filtering, then length and average speed, maximum
        // speed, and finally altitude values fed from getAltitudesAverageFiltered(10). The figures
        // are then read from the analyzer's public fields below.
        RideAnalyzer analyzer = new RideAnalyzer(trackData, track);
        analyzer.filterAccuracyAndDisplacement(this);
        analyzer.analyzeLengthAndAvgSpeed();
        analyzer.analyzeMaximumSpeed();
        analyzer.calculateAltitudeValues(analyzer.getAltitudesAverageFiltered(10));

        long id = track.id;
        boolean finished = track.finished;
        int gpspoints = trackData.size();
        String strTimestampStart = Utils.getReadableTimeAndDate(track.timestampStart);
        String strTimestampEnd = Utils.getReadableTimeAndDate(track.timestampStop);
        // These doubles are printed with Java's default double-to-string conversion, with no
        // rounding or unit formatting.
        double lengthMeters = analyzer.lengthMeters;
        double speedAvg = analyzer.speedAveragekmh;
        double minAlt = analyzer.altitudeMinimum;
        double maxAlt = analyzer.altitudeMaximum;
        double altUp = analyzer.altitudeUp;
        double altDown = analyzer.altitudeDown;

        // Produces one "label: value" line per field, and the text ends with a trailing newline.
        String text = "DB Track ID: " + id +
                "\nTrack finished: " + finished +
                "\nGPS Points: " + gpspoints + "" +
                "\nStart: " + strTimestampStart +
                "\nStop: " + strTimestampEnd +
                "\nLength(meters): " + lengthMeters +
                "\nSpeed, avg, km/h, calculated: " + speedAvg +
                "\nAltitude min (m): " + minAlt +
                "\nAltitude max (m): " + maxAlt +
                "\nAltitude Up (m): " + altUp +
                "\nAltitude Down (m): " + altDown +
                "\n";

        textRideDetails.setText(text);
    }
}
