/*
 * Checks the public rides list, its filter screen and the ride details screen against a
 * ReplacementServer holding rides that another user synced. syncedRide puts a fixed eleven-point
 * track on the server with a chosen name and curve count. The tests then wait with
 * ActivityChatTest.waitFor until the asynchronous answers show in the views. Results between
 * screens are passed by hand: the started intent builds the next activity, and its result code and
 * intent are handed back through receiveResult. The details tests cover figures and map line,
 * import into the signed-in user's planned routes, a failed import and an unknown ride id.
 */
package com.evmebex.activities;

import static com.evmebex.activities.ActivityChatTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.maps.MapLayerRidePublicLine;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.rides.RideDetailsView;
import com.evmebex.rides.RideSyncer;
import com.google.android.material.slider.Slider;
import com.google.firebase.auth.FirebaseAuth;
import com.mapbox.geojson.LineString;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.sources.SourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityPublicRidesTest {
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();
    private final ReplacementServer server = ReplacementServer.start();

    /** A ride another user synced: 11 points 0.01° apart going north, the highest at 1234.9 m. */
    private int syncedRide(String name, int curves) {
        // Latitude runs from 47.00 to 47.10 at a fixed longitude of 11.0, so the track spans 0.1
        // degree of latitude, about 11.1 km, and every point but number 6 sits at 600 m.
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= 10; i++) points.add(new double[]{47.0 + i * 0.01, 11.0, i == 6 ? 1234.9 : 600});
        // 5400000 ms is 90 minutes, and the return value is the server's id for the ride.
        return server.publicRides.addSyncedRide("sharer@example.org", name, null, 5400000, curves, points);
    }

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signIn("importer@example.org", "Rider", "password");
    }

    @After
    public void tearDown() {
        // Sets status 0 for publicrides/, after the failed-import test has made publicrides/import
        // answer 500.
        server.setFailing("publicrides/", 0);
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void listShowsTheServersRidesAndTheFilterNarrowsIt() throws Exception {
        syncedRide("Curvy pass", 120);
        syncedRide("Straight valley", 4);
        ActivityPublicRides list = Robolectric.buildActivity(ActivityPublicRides.class).setup().get();
        waitFor(() -> names(list).contains("Curvy pass") && names(list).contains("Straight valley"));

        list.findViewById(R.id.buttonPublicRidesFilter).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        ActivityPublicRidesFilter filter = Robolectric.buildActivity(ActivityPublicRidesFilter.class, request.intent).setup().get();
        ((Slider) filter.findViewById(R.id.sliderPublicRidesCurves)).setValue(0.25f);
        // The test expects the slider at 0.25 to read as a minimum of 50 curves, so once the
        // result reaches the list the ride with 120 stays and the one with 4 drops out.
        assertEquals("Minimum curves: 50", ((TextView) filter.findViewById(R.id.textPublicRidesSliderCurves)).getText().toString());
        filter.findViewById(R.id.buttonPublicFilterApply).performClick();
        assertTrue(filter.isFinishing());

        // The filter's result code and intent are handed to the list by hand, as the system would
        // do on return.
        shadowOf(list).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> names(list).contains("Curvy pass") && !names(list).contains("Straight valley"));
    }

    @Test
    public void tappedRideShowsItsFiguresAndLineAndImportsToPlanned() throws Exception {
        syncedRide("Alpine loop", 37);
        ActivityPublicRides list = Robolectric.buildActivity(ActivityPublicRides.class).setup().get();
        waitFor(() -> names(list).contains("Alpine loop"));
        RecyclerView recycler = list.findViewById(R.id.recyclerPublicRides);
        // The ride's adapter position comes from names, and clicking that holder opens the details
        // screen for a result.
        recycler.findViewHolderForAdapterPosition(names(list).indexOf("Alpine loop")).itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();

        ActivityPublicRideDetails details = Robolectric.buildActivity(ActivityPublicRideDetails.class, request.intent).setup().get();
        waitFor(() -> details.ridePublicNetwork != null);
        assertEquals("Alpine loop", details.getSupportActionBar().getTitle().toString());
        // 11.1 km comes from the latitude span, 90 min from 5400000 ms, and the 1234.9 m peak
        // reads as 1234 m, so the altitude is cut off rather than rounded.
        assertEquals("11.1 km", figure(details, R.id.details_distance));
        assertEquals("90 min", figure(details, R.id.details_duration));
        assertEquals("37 curves", figure(details, R.id.details_curvecount));
        assertEquals("1234 m max. altitude", figure(details, R.id.details_maxaltitude));
        // The style callback can run later, so the point count goes into a one-element array and
        // is waited for, and 11 means one line coordinate per synced point.
        int[] points = {0};
        ((MapView) details.findViewById(R.id.mapView)).getMapboxMap().getStyle(style -> points[0] = ((LineString) SourceUtils
                .getSource(style, MapLayerRidePublicLine.SOURCE_ID).getFeatureCollection().features().get(0).geometry()).coordinates().size());
        waitFor(() -> points[0] == 11);

        details.buttonPublicRidesImport.performClick();
        // Waits for both the go-to-planned layout and the end of the ride sync before reading the
        // local database.
        waitFor(() -> details.findViewById(R.id.layoutPublicDetailsGoToPlanned).getVisibility() == View.VISIBLE
                && !RideSyncer.getInstance(app).isSyncing());
        List<PlannedRoute> planned = app.getDatabase().daoPlannedroute().getPlannedRoutesWithoutDeleted("importer@example.org");
        assertEquals("Alpine loop", planned.get(0).routename);

        details.buttonPublicRidesGotoPlanned.performClick();
        // The go-to-planned button finishes the details with result code 2086, and the list passes
        // the same code on and finishes too.
        assertEquals(2086, shadowOf(details).getResultCode());
        shadowOf(list).receiveResult(request.intent, 2086, shadowOf(details).getResultIntent());
        assertEquals(2086, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void failedImportShowsThatTheRideCouldNotBeAdded() throws Exception {
        int id = syncedRide("Closed road", 3);
        // Only the import path answers 500, so the ride itself still loads.
        server.setFailing("publicrides/import", 500);
        ActivityPublicRideDetails details = Robolectric.buildActivity(ActivityPublicRideDetails.class,
                new Intent(app, ActivityPublicRideDetails.class).putExtra(ActivityPublicRideDetails.INTENT_KEY_RIDE_ID, id)).setup().get();
        waitFor(() -> details.ridePublicNetwork != null);
        details.buttonPublicRidesImport.performClick();
        waitFor(() -> details.findViewById(R.id.layoutPublicDetailsCouldNotBeImported).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.layoutPublicDetailsImportRideToYourself.getVisibility());
    }

    @Test
    public void unknownRideShowsTheErrorAndOkCloses() throws Exception {
        // The server holds no ride with this id in this test.
        ActivityPublicRideDetails details = Robolectric.buildActivity(ActivityPublicRideDetails.class,
                new Intent(app, ActivityPublicRideDetails.class).putExtra(ActivityPublicRideDetails.INTENT_KEY_RIDE_ID, 999999)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_one_opt_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_one_opt_btn).performClick();
        assertTrue(details.isFinishing());
    }

    private static String figure(Activity activity, int id) {
        // Child 1 of a RideDetailsView is read as the TextView holding its figure.
        return ((TextView) ((RideDetailsView) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    /** The ride names of the list, bound through the app's adapter. */
    private static List<String> names(ActivityPublicRides activity) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerPublicRides);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is created and bound for every position, so names come
            // from the adapter even for rows not laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.textPublicRideName)).getText().toString());
        }
        return names;
    }
}
