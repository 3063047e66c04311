/*
 * Checks the ride details screen, which is opened with an intent holding a ride id that
 * RideFixtures writes to the local database. The first test reads the figures and the map's ride
 * line source, then follows the share menu item into ActivityShareRide with the values it hands
 * over. The second test opens a ride marked as just tracked while the ReplacementServer answers
 * 500 on rides/. It drives the activity lifecycle step by step to see the sync spinner first and
 * the error text after. Teardown clears the rides/ failure and signs out.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.rides.RideDetailsView;
import com.evmebex.rides.RideFixtures;
import com.evmebex.rides.RideSyncer;
import com.google.firebase.auth.FirebaseAuth;
import com.mapbox.geojson.LineString;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.sources.SourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityRideDetailsTest {
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();
    private final ReplacementServer server = ReplacementServer.start();

    private static String figure(ActivityRideDetails activity, int id) {
        // Reads the second child of the RideDetailsView as the figure's value text.
        return ((TextView) ((RideDetailsView) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @After
    public void tearDown() {
        // Status 0 for rides/ follows the 500 that the just-tracked test sets.
        server.setFailing("rides/", 0);
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void showsThePathAndFiguresAndHandsThemToSharing() throws Exception {
        long id = RideFixtures.addRide(app, "details@example.org", "Pass road", 0);
        ActivityRideDetails activity = Robolectric.buildActivity(ActivityRideDetails.class,
                new Intent(app, ActivityRideDetails.class).putExtra("intent_key_ride_id", id)).setup().get();
        RideFixtures.waitFor(() -> true);

        assertEquals("54.0 km/h", figure(activity, R.id.details_speed));
        assertEquals("635 m max. altitude", figure(activity, R.id.details_maxaltitude));
        assertEquals("- curves", figure(activity, R.id.details_curvecount));
        MapView map = activity.findViewById(R.id.mapViewRideDetails);
        map.getMapboxMap().getStyle(style -> assertEquals(RideFixtures.SECONDS + 1, ((LineString) SourceUtils.getSource(style,
                ActivityRideDetails.SOURCE_ID_RIDE_LINE).getFeatureCollection().features().get(0).geometry()).coordinates().size()));

        shadowOf(activity).clickMenuItem(R.id.action_share_ride);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityShareRide.class.getName(), share.getComponent().getClassName());
        // The share intent carries the same ride id plus distance and duration as text already
        // formatted for display.
        assertEquals(id, share.getLongExtra(ActivityShareRide.INTENT_KEY_RIDE_ID, 0));
        assertEquals("2.1 km", share.getStringExtra(ActivityShareRide.INTENT_KEY_LENGTH_STRING));
        assertEquals("2 min", share.getStringExtra(ActivityShareRide.INTENT_KEY_DURATION_STRING));
    }

    @Test
    public void aJustTrackedRideShowsItsSyncAndTheSyncError() throws Exception {
        // The ride is added under the same account that is signed in here.
        FirebaseAuth.getInstance().signIn("justtracked@example.org", "Rider", "google.com");
        long id = RideFixtures.addRide(app, "justtracked@example.org", null, 0);
        server.setFailing("rides/", 500);
        // The sync's outcome reaches the screen only when the main looper runs, so the spinner is
        // seen before that.
        ActivityController<ActivityRideDetails> controller = Robolectric.buildActivity(ActivityRideDetails.class,
                new Intent(app, ActivityRideDetails.class).putExtra("intent_key_ride_id", id)
                        .putExtra("intent_key_was_just_tracked", true)).create().start().resume();
        ActivityRideDetails activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageDetailsSync).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textDetailsSyncStatus).getVisibility());

        // visible() attaches the window, and the wait lets the sync that the 500 on rides/ makes
        // fail come to its end.
        controller.visible();
        RideFixtures.waitFor(() -> !RideSyncer.getInstance(app).isSyncing());
        // After the failure the spinner image is INVISIBLE, so it keeps its space, while the
        // status text stays visible with the error.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageDetailsSync).getVisibility());
        TextView status = activity.findViewById(R.id.textDetailsSyncStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Error Syncing", status.getText().toString());
    }
}
