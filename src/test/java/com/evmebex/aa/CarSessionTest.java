/*
 * Drives the car app session under Robolectric, using androidx.car.app's testing classes as the
 * host, and checks which screen is on top of the stack. Each test starts a fresh session through
 * startSession, which resumes it with a new TestCarContext and then idles the main looper, so
 * queued work has run before the stack is read. Sign-in, purchase and location permission are set
 * before a session starts, because the root screen is chosen from them at start. The turn-by-turn
 * service is built in setUp and registered, so the session's bind to it gets the service's own
 * binder.
 */
package com.evmebex.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.testing.ScreenController;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.evmebex.MotobitApplication;
import com.evmebex.aa.screens.ScreenMainNew;
import com.evmebex.aa.screens.ScreenMapNavigation;
import com.evmebex.aa.screens.ScreenOnlyForPremium;
import com.evmebex.aa.screens.ScreenPermissionGPS;
import com.evmebex.aa.screens.ScreenPlannedList;
import com.evmebex.aa.screens.ScreenPleaseLogin;
import com.evmebex.aa.screens.ScreenReachedDestination;
import com.evmebex.aa.screens.ScreenSearchAddress;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.premium.PremiumHandler;
import com.evmebex.services.ServiceTurnByTurn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The car session with androidx.car.app's testing library as the host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarSessionTest.ShadowGeocoderOfTest.class)
public class CarSessionTest {

    /** Android's geocoder backend: the addresses a test puts in for a query. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderOfTest {
        /**
         * Keyed by the exact name the geocoder receives; an unknown name gives an empty list, not
         * null.
         */
        static final Map<String, List<Address>> addresses = new HashMap<>();

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Answers at once on the calling thread through the listener form of the geocoder
            // call.
            listener.onGeocode(addresses.getOrDefault(name, new ArrayList<>()));
        }
    }

    private MotobitApplication app;
    private TestCarContext carContext;
    private SessionController sessionController;
    private ServiceController<ServiceTurnByTurn> turnByTurn;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // create() runs the service's onCreate, so the binder handed out below comes from a
        // created service.
        turnByTurn = Robolectric.buildService(ServiceTurnByTurn.class).create();
        // Makes bindService with this intent connect to the service's binder instead of finding no
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ServiceTurnByTurn.class),
                new ComponentName(app, ServiceTurnByTurn.class), turnByTurn.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Signing out and resetting billing keeps one test's sign-in or purchase from choosing the
        // next test's root screen.
        FirebaseAuth.getInstance().signOut();
        BillingClient.resetForTests();
    }

    /**
     * Each call replaces carContext, so top() and car services read afterwards belong to the
     * newest session.
     */
    private MotobitCarSessionJavaVersion startSession(Intent intent) {
        carContext = TestCarContext.createCarContext(app);
        MotobitCarSessionJavaVersion session = (MotobitCarSessionJavaVersion)
                Robolectric.buildService(MotobitCarAppService.class).create().get().onCreateSession();
        // Moving to RESUMED runs the session's lifecycle callbacks in order; idling afterwards
        // lets work they posted finish.
        sessionController = new SessionController(session, carContext, intent).moveToState(Lifecycle.State.RESUMED);
        shadowOf(Looper.getMainLooper()).idle();
        return session;
    }

    private Screen top() {
        return carContext.getCarService(TestScreenManager.class).getTop();
    }

    /**
     * A PremiumHandler is built on a set-up activity and the looper is idled, so the owned
     * subscription is in place before the next session checks premium status.
     */
    private void signInPaid() {
        FirebaseAuth.getInstance().signIn("rider@example.com", "Rider", "password");
        BillingClient.setOwnedForTests("2022_02_monthly_sub");
        new PremiumHandler(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The empty OnDoneCallback relies on its default methods; idling runs what the click posts,
     * such as screen pushes.
     */
    private void click(Row row) throws Exception {
        row.getOnClickDelegate().sendClick(new OnDoneCallback() {
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rootScreenFollowsSignInPremiumAndLocationPermission() {
        // Each step adds one condition and restarts the session, expecting the root to move from
        // login, to premium, to the permission request, and finally to the main screen.
        startSession(new Intent());
        assertTrue(top() instanceof ScreenPleaseLogin);

        FirebaseAuth.getInstance().signIn("rider@example.com", "Rider", "password");
        startSession(new Intent());
        assertTrue(top() instanceof ScreenOnlyForPremium);

        signInPaid();
        startSession(new Intent());
        assertTrue(top() instanceof ScreenPermissionGPS);
        // Without permission, the planned-route list is expected at position 1 of the stack copy,
        // with the permission screen on top.
        List<Screen> stack = new ArrayList<>(carContext.getCarService(TestScreenManager.class).getScreenStack());
        assertTrue(stack.get(1) instanceof ScreenPlannedList);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startSession(new Intent());
        assertTrue(top() instanceof ScreenMainNew);
        // Reaching the main screen also marks the application as connected to the car.
        assertTrue(app.isAndroidAutoConnected);
    }

    @Test
    public void choosingAPlannedRouteStartsTurnByTurnAndPushesTheNavigationScreen() throws Exception {
        signInPaid();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlannedRoute route = new PlannedRoute();
        route.routename = "Alpine loop";
        route.email = "rider@example.com";
        route.emailandtimestamp = "rider@example.com1";
        route.distancemeters = 42300;
        long id = app.getDatabase().daoPlannedroute().addPlannedRoute(route);
        for (int i = 0; i < 2; i++) {
            PlannedWaypoint waypoint = new PlannedWaypoint();
            waypoint.planned_route = id;
            waypoint.orderindex = i;
            // Two waypoints with order indexes 0 and 1, placed 0.1 degrees of latitude apart.
            waypoint.latitude = 47.0 + i / 10.0;
            waypoint.longitude = 11.0;
            app.getDatabase().daoPlannedWaypoint().addWaypoint(waypoint);
        }
        startSession(new Intent());

        // The list screen is driven by its own ScreenController, outside the session's stack, so
        // its template can be read directly.
        ScreenController list = new ScreenController(new ScreenPlannedList(carContext)).moveToState(Lifecycle.State.RESUMED);
        Row row = (Row) ((ListTemplate) list.getScreen().onGetTemplate()).getSingleList().getItems().get(0);
        assertEquals("Alpine loop", row.getTitle().toString());
        // 42300 m shows as 42300 / 1000 = 42.3 with the km unit.
        assertEquals("42.3 km", row.getTexts().get(0).toString());
        click(row);

        // The click only starts the service; delivering that intent through startCommand lets the
        // service run, after which the navigation screen must be on top.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceTurnByTurn.class.getName(), started.getComponent().getClassName());
        turnByTurn.withIntent(started).startCommand(0, 1);
        assertTrue(top() instanceof ScreenMapNavigation);
        // The navigation screen must have registered a surface callback to draw on.
        assertNotNull(carContext.getCarService(TestAppManager.class).getSurfaceCallback());
    }

    @Test
    public void arrivalPopsToRootAndShowsReachedDestination() throws Exception {
        signInPaid();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MotobitCarSessionJavaVersion session = startSession(new Intent());
        carContext.getCarService(TestScreenManager.class).push(new ScreenPlannedList(carContext));
        session.pushMapNavigationScreen();
        assertTrue(top() instanceof ScreenMapNavigation);

        // The arrival flag is set on the application and the callback is called by hand, as a
        // state change from turn-by-turn would.
        app.isDestinationReachedForAA = true;
        session.callback.stateChangedTBT();
        assertTrue(top() instanceof ScreenReachedDestination);
        // Size 2 means the root plus the reached-destination screen, so the planned list and
        // navigation screen were popped.
        assertEquals(2, carContext.getCarService(TestScreenManager.class).getStackSize());
    }

    @Test
    public void turnByTurnEndedWithoutArrivalPushesNoNavigationScreen() throws Exception {
        signInPaid();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MotobitCarSessionJavaVersion session = startSession(new Intent());
        TestScreenManager screens = carContext.getCarService(TestScreenManager.class);
        screens.push(new ScreenPlannedList(carContext));
        session.pushMapNavigationScreen();
        // Turn-by-turn state cleared without arrival means the route ended some other way.
        app.stateTurnByTurn = null;
        app.isDestinationReachedForAA = false;

        // The first call pops back to the root. The second call, with no navigation screen on top,
        // leaves the pushed list in place, so the stack stays at 2.
        session.callback.stateChangedTBT();
        assertTrue(top() instanceof ScreenMainNew);
        screens.push(new ScreenPlannedList(carContext));
        session.callback.stateChangedTBT();
        assertTrue(top() instanceof ScreenPlannedList);
        assertEquals(2, screens.getStackSize());
    }

    @Test
    public void aDestroyedSessionStopsItsLocationUpdatesAndBindsNoMore() {
        signInPaid();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Counted before the session starts, so the check compares against listeners already
        // registered elsewhere.
        int before = locations.getLocationUpdateListeners().size();
        startSession(new Intent());
        assertTrue(locations.getLocationUpdateListeners().size() > before);

        sessionController.moveToState(Lifecycle.State.DESTROYED);
        // Two seconds of looper time let delayed cleanup after destruction run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, locations.getLocationUpdateListeners().size());
        // No bound connections remain, so the session has unbound the turn-by-turn service.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void navigateIntentSearchesTheAddressForPaidRidersOnly() throws Exception {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Stephansplatz 1, 1010 Wien");
        address.setLatitude(48.2085);
        address.setLongitude(16.3731);
        // The key matches the intent's q parameter once '+' is decoded to a space, so the geocoder
        // finds this entry.
        ShadowGeocoderOfTest.addresses.put("Stephansplatz 1 Wien", Collections.singletonList(address));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent navigate = new Intent(CarContext.ACTION_NAVIGATE, Uri.parse("geo:0,0?q=Stephansplatz+1+Wien"));

        // Unpaid, the address found leads to the premium screen, not to turn-by-turn.
        FirebaseAuth.getInstance().signIn("rider@example.com", "Rider", "password");
        // The navigate intent arrives after the session is already running, through onNewIntent.
        startSession(new Intent()).onNewIntent(navigate);
        shadowOf(Looper.getMainLooper()).idle();
        // The new top screen is resumed through its own controller to get its template; the first
        // row is the geocoded address.
        SearchTemplate unpaid = (SearchTemplate) new ScreenController(top()).moveToState(Lifecycle.State.RESUMED)
                .getScreen().onGetTemplate();
        click((Row) unpaid.getItemList().getItems().get(0));
        assertTrue(top() instanceof ScreenOnlyForPremium);

        signInPaid();
        MotobitCarSessionJavaVersion session = startSession(new Intent());

        // Once paid, the same intent opens the search screen, prefilled with the query and listing
        // the address line found.
        session.onNewIntent(navigate);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof ScreenSearchAddress);
        SearchTemplate search = (SearchTemplate) new ScreenController(top()).moveToState(Lifecycle.State.RESUMED)
                .getScreen().onGetTemplate();
        assertEquals("Stephansplatz 1 Wien", search.getInitialSearchText());
        assertEquals("Stephansplatz 1, 1010 Wien",
                ((Row) search.getItemList().getItems().get(0)).getTitle().toString());
    }
}
