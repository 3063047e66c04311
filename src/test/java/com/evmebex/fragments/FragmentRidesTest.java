/*
 * Robolectric tests of the Rides tab in MainActivity, run against the replacement server with a
 * signed-in user. Each test seeds the app database, with rides through RideFixtures and planned
 * routes directly through the DAOs, and then opens the tab through openRidesTab or
 * openPlannedList. It then drives cards, dialogs and menus, and follows a started activity by
 * building it from the intent MainActivity started. List loading, statistics and sync all run
 * asynchronously, so every check that depends on them first waits through RideFixtures.waitFor.
 * tearDown resets the server's rides failure and signs out, so the next test inherits neither.
 */
package com.evmebex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityRideDebug;
import com.evmebex.activities.ActivityRideDetails;
import com.evmebex.activities.ActivityRoutePlanner;
import com.evmebex.activities.MainActivity;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.rides.RideDetailsView;
import com.evmebex.rides.RideFixtures;
import com.evmebex.rides.RideSyncer;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentRidesTest {
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();
    /**
     * Started when the test instance is created, before any activity exists.
     */
    private final ReplacementServer server = ReplacementServer.start();
    /**
     * Set by openRidesTab; the other helpers and the test bodies read it, so openRidesTab or
     * openPlannedList must run first.
     */
    private MainActivity main;

    /** MainActivity's Rides tab for the signed-in user; no automatic sync unless asked for. */
    private RecyclerView openRidesTab(String email, boolean autoSync) throws Exception {
        FirebaseAuth.getInstance().signIn(email, "Rider", "google.com");
        PreferencesManager.getInstance(app).setOnboardingDone(true);
        // The tutorial states are read, changed at index 11 and written back before the activity
        // is built, so MainActivity sees them when it is created.
        Boolean[] tutorials = PreferencesManager.getInstance(app).getTutorialStates();
        tutorials[11] = true;
        PreferencesManager.getInstance(app).setTutorialStates(tutorials);
        // A last-sync time of now makes the last sync look recent, while 0 makes it look long
        // past; that difference is how autoSync asks for a sync.
        app.timestampLastSync = autoSync ? 0 : System.currentTimeMillis();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_rides).performClick();
        RecyclerView recycler = main.findViewById(R.id.recycler_rides);
        // Returns only once at least one card is bound, so callers can read the first card
        // straight away.
        RideFixtures.waitFor(() -> recycler.getChildCount() > 0);
        return recycler;
    }

    /**
     * Switching to Explore and back makes the fragment show its list again; this is how the tests
     * get it to pick up rides added or deleted after it was first shown.
     */
    private void reshowRidesTab() {
        main.findViewById(R.id.navigation_explore).performClick();
        main.findViewById(R.id.navigation_rides).performClick();
    }

    /**
     * Returns the text of the TextView with this id under root; it throws ClassCastException if
     * that view is not a TextView and NullPointerException if none is found.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The user's "Lakes loop" (42 km) through the given latitude/longitude pairs, shown in the planned list. */
    private RecyclerView openPlannedList(String email, double... latLngs) throws Exception {
        PlannedRoute route = new PlannedRoute();
        route.routename = "Lakes loop";
        route.email = email;
        route.emailandtimestamp = email + "1";
        route.distancemeters = 42000;
        // The generated row id is what links the waypoints to this route.
        long id = app.getDatabase().daoPlannedroute().addPlannedRoute(route);
        List<PlannedWaypoint> waypoints = new ArrayList<>();
        // latLngs holds pairs, so its length must be even. For 48.2082, 16.3738, 47.0707, 15.4395
        // the loop runs with i = 0 and i = 2, giving waypoints with order index 0 and 1.
        for (int i = 0; i < latLngs.length; i += 2) {
            PlannedWaypoint waypoint = new PlannedWaypoint();
            waypoint.planned_route = id;
            waypoint.orderindex = i / 2;
            waypoint.latitude = latLngs[i];
            waypoint.longitude = latLngs[i + 1];
            waypoint.routingmode = 2;
            waypoints.add(waypoint);
        }
        app.getDatabase().daoPlannedWaypoint().addWaypoints(waypoints);
        // The tab is opened only after the route is stored, so the planned list finds it on its
        // first load.
        openRidesTab(email, false);
        main.findViewById(R.id.layoutRidesRecent).performClick();
        RecyclerView recycler = main.findViewById(R.id.recycler_rides);
        // The same RecyclerView shows both ride and planned cards, so a planned card is recognised
        // by its route-name view.
        RideFixtures.waitFor(() -> recycler.getChildCount() == 1 && recycler.getChildAt(0).findViewById(R.id.text_listplanned_routename) != null);
        return recycler;
    }

    /**
     * Runs the pull-to-refresh action without a gesture: it reads the listener the layout keeps in
     * its private mListener field, calls onRefresh on it, and then waits until RideSyncer reports
     * no sync running. This depends on that androidx field name; if the name changes,
     * getDeclaredField throws NoSuchFieldException.
     */
    private void swipeToRefresh() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.rideslistSwipeToRefresh))).onRefresh();
        RideFixtures.waitFor(() -> !RideSyncer.getInstance(app).isSyncing());
    }

    @After
    public void tearDown() {
        // Puts the rides failure code back to 0 after the swipe test set it to 500.
        server.setFailing("rides/", 0);
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void newUserSeesTheDemoRideAndRecordedRidesShowTheirFigures() throws Exception {
        // A new account with no stored rides shows the demo ride as its first card.
        RecyclerView recycler = openRidesTab("new@example.org", false);
        assertEquals("Demo ride", text(recycler.getChildAt(0), R.id.text_listrides_routename));

        long id = RideFixtures.addRide(app, "new@example.org", "Pass road", 0);
        reshowRidesTab();
        // The card keeps the demo's figures until the ride's own are computed and stored.
        RideFixtures.waitFor(() -> text(recycler.getChildAt(0), R.id.text_listrides_distance).equals("2.1 km"));
        View card = recycler.getChildAt(0);
        assertEquals("Pass road", text(card, R.id.text_listrides_routename));
        assertEquals(2100, app.getDatabase().daoTrackStats().getTrackStats(id).lengthMeters, 20);
        // The length is within 20 m of 2100; at the shown 54.0 km/h (15 m/s), that distance takes
        // 140 s, which is shown as "2 min".
        assertEquals("2 min", text(card, R.id.text_listrides_duration));
        assertEquals("54.0 km/h", text(card, R.id.text_listrides_speed));
        assertEquals("0 min", text(card, R.id.text_listrides_pauselength));
        assertEquals("1 curves", text(card, R.id.text_listrides_curvecount));
    }

    @Test
    public void withTheDemoRideRevokedTheRidesShowOnceTheyAreRead() throws Exception {
        // The app has no switch for it; its stored setting is set here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_demo_ride_revoked", true).commit();
        // The ride is stored before the tab opens. With the demo ride revoked, it is the first
        // card, and the no-rides text must be gone.
        RideFixtures.addRide(app, "revoked@example.org", "Pass road", 0);
        RecyclerView recycler = openRidesTab("revoked@example.org", false);
        assertEquals("Pass road", text(recycler.getChildAt(0), R.id.text_listrides_routename));
        assertEquals(View.GONE, main.findViewById(R.id.text_listrides_no_rides_yet).getVisibility());
    }

    @Test
    public void plannedRoutesAreListedAndDeletingTheLastShowsTheEmptyState() throws Exception {
        RecyclerView recycler = openPlannedList("planner@example.org");
        assertEquals("Lakes loop", text(recycler.getChildAt(0), R.id.text_listplanned_routename));
        assertEquals("42.0 km", text(recycler.getChildAt(0), R.id.text_listplanned_distance));

        // Delete asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        recycler.getChildAt(0).findViewById(R.id.button_listplanned_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RideFixtures.waitFor(() -> recycler.getChildCount() == 0);
        // Once the only route is gone, the planned list's empty state becomes visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutRidesNoPlannedRoutesYet).getVisibility());
    }

    @Test
    public void tappedPlannedRouteOpensOnThePlannersMapWithItsDistance() throws Exception {
        // Accepted up front so that opening a route goes straight to the planner's map.
        PreferencesManager.getInstance(app).setRouteplannerDisclaimerAccepted(true);
        RecyclerView recycler = openPlannedList("opener@example.org", 48.2082, 16.3738, 47.0707, 15.4395);
        recycler.getChildAt(0).performClick();
        // The click only records a started intent; the planner is built from that intent here,
        // because Robolectric does not launch started activities by itself.
        ActivityRoutePlanner planner = Robolectric.buildActivity(ActivityRoutePlanner.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = planner.getWindow().getDecorView();
        // The distance is filled in asynchronously, so the test waits for any text before checking
        // the exact value.
        RideFixtures.waitFor(() -> !text(screen, R.id.textRouteDistance).isEmpty());
        assertEquals("144.6 km", text(screen, R.id.textRouteDistance));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonNavigateRoute).getVisibility());
    }

    @Test
    public void goToPlannedFromThePublicRidesOpensThePlannedList() throws Exception {
        openRidesTab("public@example.org", false);
        main.findViewById(R.id.layoutPublicRides).performClick();
        // Delivers an empty result for the public-rides request to MainActivity by hand. Once the
        // tab is reshown, the planned list's empty state shows, since this user has no planned
        // routes.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), MainActivity.REQUEST_CODE_PUBLIC_RIDES, new Intent());
        reshowRidesTab();
        RideFixtures.waitFor(() -> main.findViewById(R.id.layoutRidesNoPlannedRoutesYet).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappedRideOpensItsDetailsWhoseDeleteTakesItOffTheList() throws Exception {
        RideFixtures.addRide(app, "tapper@example.org", "Kept ride", 0);
        long doomed = RideFixtures.addRide(app, "tapper@example.org", "Doomed ride", 2);
        RecyclerView recycler = openRidesTab("tapper@example.org", false);
        RideFixtures.waitFor(() -> recycler.getChildCount() == 2);
        // The order of the two cards is not relied on; the card named Doomed ride is picked by its
        // text.
        View card = text(recycler.getChildAt(0), R.id.text_listrides_routename).equals("Doomed ride") ? recycler.getChildAt(0) : recycler.getChildAt(1);
        // Waits for the card's figures so that its distance can be compared with the one on the
        // details screen.
        RideFixtures.waitFor(() -> card.findViewById(R.id.text_listrides_distance).getVisibility() == View.VISIBLE);

        card.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(doomed, intent.getLongExtra("intent_key_ride_id", 0));
        ActivityRideDetails details = Robolectric.buildActivity(ActivityRideDetails.class, intent).setup().get();
        RideDetailsView detailsDistance = details.findViewById(R.id.details_distance);
        // The details distance view keeps its value in its second child.
        assertEquals(text(card, R.id.text_listrides_distance), ((TextView) detailsDistance.getChildAt(1)).getText().toString());
        shadowOf(details).clickMenuItem(R.id.action_delete_ride);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting finishes the details screen, so its finishing state marks the end of the
        // delete.
        RideFixtures.waitFor(details::isFinishing);

        // The result is handed to MainActivity by hand, because the two activities were built
        // separately.
        shadowOf(main).receiveResult(intent, shadowOf(details).getResultCode(), null);
        reshowRidesTab();
        RideFixtures.waitFor(() -> recycler.getChildCount() == 1);
        assertEquals("Kept ride", text(recycler.getChildAt(0), R.id.text_listrides_routename));
        // Deleting removes the ride's track data and statistics rows, not only its card.
        assertEquals(0, app.getDatabase().daoTrackData().getCountTrackDataForID(doomed));
        assertNull(app.getDatabase().daoTrackStats().getTrackStats(doomed));
    }

    @Test
    public void swipeUploadsTheRideOnceAndAServerErrorShowsSyncFailed() throws Exception {
        long id = RideFixtures.addRide(app, "swiper@example.org", "Synced ride", 5);
        openRidesTab("swiper@example.org", false);

        swipeToRefresh();
        // One swipe uploads the ride exactly once, with SECONDS + 1 points and 5 sensor events,
        // matching the 5 passed to addRide.
        assertEquals(1, server.rides.getRides("swiper@example.org").size());
        assertEquals(RideFixtures.SECONDS + 1, server.rides.getRides("swiper@example.org").get(0).ridePoints.size());
        assertEquals(5, server.rides.getRides("swiper@example.org").get(0).sensorEvents.size());
        // The local track now holds the id the server assigned to it.
        assertTrue(app.getDatabase().daoTrack().getTrackForID(id).id_server > 0);

        // Requests logged before the second swipe are skipped; every later request must be a GET,
        // so nothing is uploaded a second time.
        int requests = server.getLog().size();
        swipeToRefresh();
        assertTrue(server.getLog().subList(requests, server.getLog().size()).stream().allMatch(r -> r.startsWith("GET")));

        // Requests under rides/ are now answered with 500, and the tab is expected to report this
        // in a snackbar.
        server.setFailing("rides/", 500);
        swipeToRefresh();
        assertEquals(app.getString(R.string.syncing_with_server_failed),
                text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void debugChooserOpensTheRideInTheDebugScreen() throws Exception {
        // apply updates the in-memory preferences at once, so MainActivity sees debug mode when it
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_debug_mode", true).apply();
        long id = RideFixtures.addRide(app, "debugger@example.org", "Debug ride", 0);
        openRidesTab("debugger@example.org", false);

        main.findViewById(R.id.buttonDebugFetchRide).performClick();
        // The chooser dialog appears asynchronously.
        RideFixtures.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the first entry, which is the only ride this user has.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(id, intent.getLongExtra(ActivityRideDebug.INTENT_KEY_RIDE_ID, 0));

        ActivityRideDebug debug = Robolectric.buildActivity(ActivityRideDebug.class, intent).setup().get();
        String shown = text(debug.getWindow().getDecorView(), R.id.text_ride_details);
        // The assertion message is the whole debug text, so a failure prints what was actually
        // shown.
        assertTrue(shown, shown.contains("DB Track ID: " + id) && shown.contains("GPS Points: 141") && shown.contains("Altitude max (m): 635"));
    }
}
