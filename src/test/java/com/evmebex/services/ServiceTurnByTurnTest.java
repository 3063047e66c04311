/*
 * Runs the turn-by-turn navigation service end to end under Robolectric: each test saves a
 * three-waypoint route, starts navigation, builds the service from the queued intent and binds to
 * its ITBTCommand interface. The callback stub records each event in a list. The tests then check
 * the shared app.stateTurnByTurn, those events and the database backup after simulated GPS fixes,
 * skips, a stop or a hand-off to the route planner. The main looper is idled after each step so
 * posted work runs before the asserts.
 */
package com.evmebex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.activities.ActivityRoutePlanner;
import com.evmebex.aidl.ITBTCallback;
import com.evmebex.aidl.ITBTCommand;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.models.routeplanner.StateTurnByTurn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTurnByTurnTest {
    /**
     * Its database, stateTurnByTurn and routePoints are the state that the service and the planner
     * share with these tests.
     */
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();
    /**
     * Callback events in arrival order; the tests read only the last one or two.
     */
    private final List<String> heard = new ArrayList<>();
    private final ITBTCallback callback = new ITBTCallback.Stub() {
        @Override public void stateChangedTBT() { heard.add("state"); }
        @Override public void skipSuccessful() { heard.add("skipped"); }
        @Override public void skipNotPossible() { heard.add("no skip"); }
        @Override public void tbtServiceWantsToStop(boolean isFromAndroidAuto) { heard.add("stop " + isFromAndroidAuto); }
    };
    private ShadowLocationManager locations;
    private ITBTCommand command;

    @Before
    public void setUp() {
        ReplacementServer.start();
        // Location is granted and the GPS provider enabled before any service exists, so the fixes
        // from driveTo can reach it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Polls the condition up to 200 times, sleeping 20 ms and idling the main looper between tries
     * (about 4 s at most). It then asserts once more, so a condition that is never reached fails
     * the test.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    /** A saved route Vienna - Tulln - Krems, navigated, with a callback registered. */
    private StateTurnByTurn navigateSavedRoute() throws Exception {
        PlannedRoute route = new PlannedRoute();
        route.routename = "Wachau";
        route.email = "rider@example.com";
        route.emailandtimestamp = "rider@example.com1";
        // The id this insert returns links each waypoint below to the route, and it is copied onto
        // the route before navigation starts.
        long id = app.getDatabase().daoPlannedroute().addPlannedRoute(route);
        double[][] latLngs = {{48.2082, 16.3738}, {48.3310, 16.0580}, {48.4100, 15.6030}};
        for (int i = 0; i < latLngs.length; i++) {
            PlannedWaypoint waypoint = new PlannedWaypoint();
            waypoint.planned_route = id;
            waypoint.orderindex = i;
            waypoint.latitude = latLngs[i][0];
            waypoint.longitude = latLngs[i][1];
            waypoint.routingmode = 1;
            app.getDatabase().daoPlannedWaypoint().addWaypoint(waypoint);
        }
        route.id = id;
        ServiceTurnByTurn.startNavigation(app, route);

        // Under Robolectric, startNavigation only queues a service intent, so the test builds the
        // service from that intent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceTurnByTurn.class.getName(), started.getComponent().getClassName());
        ServiceController<ServiceTurnByTurn> controller = Robolectric.buildService(ServiceTurnByTurn.class, started).create();
        command = ITBTCommand.Stub.asInterface(controller.get().onBind(started));
        // The callback is registered before startCommand so that it hears every event from the
        // start of navigation.
        command.registerCallback(callback);
        controller.startCommand(0, 1);
        waitFor(() -> app.stateTurnByTurn.route != null);
        return app.stateTurnByTurn;
    }

    private void driveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both clocks move 5 s per fix, so each simulated location carries later time stamps than
        // the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followsTheSavedRouteAndReportsTheArrival() throws Exception {
        StateTurnByTurn state = navigateSavedRoute();
        assertEquals(3, state.points.size());
        double total = state.distanceRemainingMeters;
        driveTo(48.2082, 16.3738);
        driveTo(48.3310, 16.0580);
        assertEquals(2, state.indexNextWaypoint);
        // The remaining distance should have dropped by the first leg. 0.1228 degrees of latitude
        // (about 13.7 km) and 0.3158 degrees of longitude at 48.3 degrees north (about 23.4 km)
        // give about 27.1 km in a straight line, checked to within 300 m.
        assertEquals(total - 27070, state.distanceRemainingMeters, 300);
        assertFalse(state.isDestinationReached);
        // This fix is 0.0001 degrees off Krems on each axis, about 13 m away, and must count as
        // arrival.
        driveTo(48.4101, 15.6031);
        assertTrue(state.isDestinationReached);
        assertTrue(app.isDestinationReachedForAA);
        // Arrival should end with a state change, then a stop request with false, and leave no
        // backup.
        assertEquals("state", heard.get(heard.size() - 2));
        assertEquals("stop false", heard.get(heard.size() - 1));
        assertNull(app.getDatabase().daoTBTBackup().getTheBackup());
    }

    @Test
    public void theBackedUpRouteOpensInThePlannerAndRestoresAfterChanges() throws Exception {
        PreferencesManager.getInstance(app).setRouteplannerDisclaimerAccepted(true);
        navigateSavedRoute();
        ServiceTurnByTurn.openRouteplannerFromTBT(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.hasExtra(ActivityRoutePlanner.KEY_OPEN_FROM_TBT));
        ActivityRoutePlanner planner = Robolectric.buildActivity(ActivityRoutePlanner.class, opened).setup().get();
        // The planner is expected to load the three backed-up waypoints into app.routePoints, with
        // Tulln in the middle.
        assertEquals(3, app.routePoints.size());
        assertEquals(16.0580, app.routePoints.get(1).longitude, 1e-9);
        // Removing Tulln changes the route, so going back raises a dialog. Its left button should
        // restore the three backed-up points and close the planner.
        app.routePoints.remove(1);
        planner.onBackPressed();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.evmebex.R.id.dialog_generic_btn_left).performClick();
        assertEquals(3, app.routePoints.size());
        assertTrue(planner.isFinishing());
    }

    @Test
    public void stoppingEndsTurnByTurnAndSkippingTheDestinationIsNotPossible() throws Exception {
        navigateSavedRoute();
        command.skipNextWaypoint();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("skipped", heard.get(heard.size() - 1));
        assertEquals(2, app.stateTurnByTurn.points.size());
        command.skipNextWaypoint();
        shadowOf(Looper.getMainLooper()).idle();
        // With only the destination left, a second skip is refused.
        assertEquals("no skip", heard.get(heard.size() - 1));
        // The true flag is echoed back to the callback, and stopping clears both the shared state
        // and the database backup.
        command.stopTBT(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stop true", heard.get(heard.size() - 1));
        assertNull(app.stateTurnByTurn);
        assertNull(app.getDatabase().daoTBTBackup().getTheBackup());
    }
}
