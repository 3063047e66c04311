package com.evmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.rides.DemoRideGenerator;
import com.evmebex.rides.RideAnalyzer;
import com.evmebex.rides.RideDeleter;
import com.evmebex.rides.RideDetailsView;
import com.evmebex.rides.RidePauseAnalyzer;
import com.evmebex.rides.RideSyncer;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.CurveCountCalculator;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;
import com.evmebex.utils.UtilsFont;
import com.evmebex.video3d.RideDetailsSyncHandler;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * One ride: its path on the map, its figures (computed as the ride list computes them), its sync
 * state, and the share and delete actions. After a deletion the result is RESULT_RIDE_DELETED.
 * A ride that was just tracked starts a sync, which the sync views follow.
 */
public class ActivityRideDetails extends AppCompatActivity implements RideDeleter.RideDeleteListener {

    public static final String INTENT_KEY_RIDE_ID = "intent_key_ride_id";
    public static final String INTENT_KEY_WAS_JUST_TRACKED = "intent_key_was_just_tracked";
    public static final String INTENT_KEY_JUST_STOPPED_TURNBYTURN = "intent_key_just_stopped_turnbyturn";
    public static final String INTENT_KEY_RIDE_IS_DEMO = "intent_key_ride_is_demo";
    /** The result for request code 1328 when the ride was deleted. */
    public static final int RESULT_RIDE_DELETED = RESULT_FIRST_USER;

    static final String SOURCE_ID_RIDE_LINE = "source_ride_line";
    private static final String MAP_STYLE = "mapbox://styles/mapbox/outdoors-v12";

    private long rideID;
    private boolean isDemo;
    private Track track;
    private List<TrackData> points;
    private MapView mapView;
    private RideDetailsSyncHandler syncHandler;
    private String lengthString, durationString, avgSpeedString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rideID = getIntent().getLongExtra(INTENT_KEY_RIDE_ID, -1);
        isDemo = getIntent().getBooleanExtra(INTENT_KEY_RIDE_IS_DEMO, false);
        if (getIntent().getBooleanExtra(INTENT_KEY_JUST_STOPPED_TURNBYTURN, false)) {
            AnalyticsUtils.logEventParameterless(this, "ridedetails_after_turnbyturn");
        }

        if (isDemo) {
            track = DemoRideGenerator.getInstance().getFakeTrackList(this).get(0);
            points = DemoRideGenerator.getInstance().getFakeTrackpoints(this);
        } else {
            DatabaseMotobit db = ((MotobitApplication) getApplication()).getDatabase();
            track = db.daoTrack().getTrackForID(rideID);
            points = db.daoTrackData().getTrackDataForID(rideID);
        }

        if (track.routename != null) {
            UtilsFont.setTitleActivity(this, track.routename);
        } else if (track.startAdress != null) {
            UtilsFont.setTitleActivity(this, track.startAdress);
        } else {
            UtilsFont.setTitleActivity(this, getString(R.string.default_name_ride));
        }

        showFigures();
        showPath();

        syncHandler = new RideDetailsSyncHandler(this);
        if (getIntent().getBooleanExtra(INTENT_KEY_WAS_JUST_TRACKED, false)) {
            RideSyncer.getInstance(this).startSync(null);
        }
    }

    /** The same steps as the ride list's stats: automatic pauses cut out, then filtered. */
    private void showFigures() {
        RideAnalyzer analyzer;
        Integer curvecount;
        if (isDemo) {
            analyzer = new RideAnalyzer(points, track);
            analyzer.analyzeLengthAndAvgSpeed();
            curvecount = new CurveCountCalculator().calculateCount(points);
        } else {
            analyzer = new RideAnalyzer(new RidePauseAnalyzer(this).getAutomaticPausedTrackData(points), track);
            analyzer.filterAccuracyAndDisplacement(this);
            analyzer.analyzePreviewValues();
            curvecount = track.curvecount;
        }
        analyzer.calculateAltitudeValues(analyzer.getAltitudesAverageFiltered(10));

        UnitSingleton units = UnitSingleton.getInstance(this);
        lengthString = Utils.getLengthString(analyzer.lengthMeters, this);
        durationString = Utils.getDurationStringMinutes(track.timestampStart, track.timestampStop, getResources());
        avgSpeedString = Utils.round(units.getKMhOrMPhForKMh(analyzer.speedAveragekmh), 0) + units.getLabelKMhOrMilesPerHour();

        ((RideDetailsView) findViewById(R.id.details_distance)).setValues(lengthString, RideDetailsView.TYPE.DISTANCE);
        ((RideDetailsView) findViewById(R.id.details_duration)).setValues(durationString, RideDetailsView.TYPE.DURATION);
        ((RideDetailsView) findViewById(R.id.details_speed)).setValues(avgSpeedString, RideDetailsView.TYPE.SPEED_AVERAGE);
        ((RideDetailsView) findViewById(R.id.details_pauselength)).setValues(
                Utils.getDurationStringMinutes(analyzer.lengthPauseMS, getResources()), RideDetailsView.TYPE.PAUSES);
        ((RideDetailsView) findViewById(R.id.details_maxaltitude)).setValues(
                (int) units.getMetersOrFeetFromMeters(analyzer.altitudeMaximum) + units.getLabelMetersOrFeetFrontspace()
                        + " " + getString(R.string.max_altitude), RideDetailsView.TYPE.ALTITUDE_MAX);
        RideDetailsView detailsCurves = findViewById(R.id.details_curvecount);
        detailsCurves.setNotUsingTint();
        detailsCurves.setValues((curvecount != null ? String.valueOf(curvecount) : "-")
                + getString(R.string.curvecounter_frontspace_curves), RideDetailsView.TYPE.CURVES);
    }

    /** The ride's points as one line in a GeoJSON source, with the camera on its middle. */
    private void showPath() {
        mapView = findViewById(R.id.mapViewRideDetails);
        List<Point> coordinates = new ArrayList<>();
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (TrackData point : points) {
            coordinates.add(Point.fromLngLat(point.longitude, point.latitude));
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            minLon = Math.min(minLon, point.longitude);
            maxLon = Math.max(maxLon, point.longitude);
        }
        if (coordinates.isEmpty()) return;
        mapView.getMapboxMap().setCamera(new CameraOptions.Builder()
                .center(Point.fromLngLat((minLon + maxLon) / 2, (minLat + maxLat) / 2))
                .zoom(11.0)
                .build());
        mapView.getMapboxMap().loadStyleUri(MAP_STYLE, style -> SourceUtils.addSource(style,
                new GeoJsonSource.Builder(SOURCE_ID_RIDE_LINE)
                        .featureCollection(FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(coordinates))))
                        .build()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncHandler.onResume(isDemo || track.id_server != 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        syncHandler.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The demo ride can be neither shared nor deleted.
        if (!isDemo) {
            getMenuInflater().inflate(R.menu.menu_ride_details, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_share_ride) {
            Intent intent = new Intent(this, ActivityShareRide.class);
            intent.putExtra(ActivityShareRide.INTENT_KEY_RIDE_ID, rideID);
            intent.putExtra(ActivityShareRide.INTENT_KEY_LENGTH_STRING, lengthString);
            intent.putExtra(ActivityShareRide.INTENT_KEY_DURATION_STRING, durationString);
            intent.putExtra(ActivityShareRide.INTENT_KEY_AVG_SPEED_STRING, avgSpeedString);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_delete_ride) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ride_delete_question)
                    .setPositiveButton(R.string.delete, (dialog, which) -> new RideDeleter(this).deleteRide(rideID, this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRideDeleted() {
        setResult(RESULT_RIDE_DELETED);
        finish();
    }

    @Override
    public void onRideDeleteFailed() {
        Toast.makeText(this, R.string.ride_delete_failed, Toast.LENGTH_LONG).show();
    }
}
