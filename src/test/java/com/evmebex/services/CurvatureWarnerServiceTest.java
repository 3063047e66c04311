/*
 * Tests the curve and hazard warner service and the banners MainActivity shows for it, using the
 * ReplacementServer's road data. setUp signs a user in, grants fine location, records every media
 * data source the MediaPlayer shadow is asked about and registers a Recorder on the EventBus.
 * fix() feeds one GPS fix per simulated second through the shadow LocationManager and advances the
 * looper by that second. Ride helpers start the service, wait for curves and POIs to arrive, then
 * step along a road. The tests check warnings against speed, the curve ratio table, sound
 * settings, hazard banners, service start and stop from the tracking button, and D-TRAS curves.
 */
package com.evmebex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.MainActivity;
import com.evmebex.curvature.CurvatureRatioCalculator;
import com.evmebex.curvature.CurvatureUpdater;
import com.evmebex.events.MessageCurveWarning;
import com.evmebex.events.MessagePoiWarning;
import com.evmebex.events.MessagePoiWarningHaptic;
import com.evmebex.models.Poi;
import com.evmebex.models.curvature.Curve;
import com.evmebex.fragments.ExploreTest;
import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacementserver.ReplacementServer;

/** Warnings while riding the roads of the replacement server's road data (around 48.0 N, 16.0 E). */
@RunWith(RobolectricTestRunner.class)
public class CurvatureWarnerServiceTest {

    /**
     * Each test instance starts the server anew and reads its request log and stored uuids.
     */
    private final ReplacementServer server = ReplacementServer.start();
    private MotobitApplication app;
    /**
     * posted keeps curve warnings and haptic POI warnings in the order they were posted. The GUI's
     * MessagePoiWarning is not recorded.
     */
    private final List<Object> posted = new ArrayList<>();
    /**
     * Tests compare played by equality against the URIs built by sound().
     */
    private final List<DataSource> played = new ArrayList<>();
    private final Recorder subscriber = new Recorder();

    /** Keeps the messages posted on the EventBus. */
    public class Recorder {
        @Subscribe
        public void onCurve(MessageCurveWarning m) {
            posted.add(m);
        }

        @Subscribe
        public void onHaptic(MessagePoiWarningHaptic m) {
            posted.add(m);
        }
    }
    /**
     * fix() adds 1000 before each use, so the first fix is stamped one second after this value.
     */
    private long time = 1_700_000_000_000L;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        FirebaseAuth.getInstance().signIn("curves@example.org", "Rider", "password");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 400 ms duration with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        // Registration here is matched by unregister in tearDown, so a Recorder from an earlier
        // test never keeps adding to this test's lists.
        EventBus.getDefault().register(subscriber);
        // The D-TRAS kit's warnings are the last test's: elsewhere its service hands out no GSK.
        server.setFailing("dtraskit/gsk", 503);
    }

    @After
    public void tearDown() {
        // A MainActivity left running would keep its tabs subscribed and be recreated by later tests.
        if (main != null) main.pause().stop().destroy();
        EventBus.getDefault().unregister(subscriber);
        FirebaseAuth.getInstance().signOut();
        // The grant outlives the test otherwise.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both failure settings are cleared, whatever setUp or the test set them to.
        server.setFailing("dtraskit/gsk", 0);
        server.setFailing("dtraskit/events", 0);
    }

    /** A GPS fix x m east and y m north of 48.0 N, 16.0 E, one second after the last, as the location engine gets it. */
    private void fix(double x, double y, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // 111320 m per degree of latitude; a longitude degree is scaled by cos 48 degrees, about
        // 74.5 km. So x = -600 is about 0.00805 degrees west.
        location.setLatitude(48.0 + y / 111320);
        location.setLongitude(16.0 + x / (111320 * Math.cos(Math.toRadians(48.0))));
        location.setSpeed(speed);
        location.setAccuracy(4);
        location.setTime(time += 1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Advancing the looper one second keeps the fix spacing and the service's clock in step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Rides north on the hairpin road from its start towards the 25 m hairpin 360 m ahead. */
    private void rideToHairpin(float speed) throws Exception {
        ServiceController<CurvatureWarnerService> service = Robolectric.buildService(CurvatureWarnerService.class).create().startCommand(0, 1);
        fix(0, 0, speed);
        // The ride only starts once the curve request is logged and the app's POI list is set.
        TrackingServiceTest.runUntil(() -> server.getLog().contains("GET osm/curves") && app.poisForCurveWarnerAndExploreMapInFollow != null);
        settle();
        // Each fix moves speed metres, matching speed m/s over one second. At 8 that is 43 fixes
        // up to y = 344; at 20 it is 17 fixes up to y = 340.
        for (double y = speed; y < 350; y += speed) {
            fix(0, y, speed);
        }
        // The service is destroyed so a second ride in the same test starts it afresh.
        service.destroy();
    }

    /** Lets the main looper run 300 ms of real time (server answers arrive). */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        // runUntil keeps running the looper until 300 ms of wall time have passed.
        TrackingServiceTest.runUntil(() -> System.currentTimeMillis() > end);
    }

    /** Class names of the services started (or stopped) since the last call. */
    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        // Each call drains the shadow's queue of started or stopped intents, so a later call sees
        // only newer ones.
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private DataSource sound(int rawID) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawID);
    }

    @Test
    public void tooFastForTheHairpinWarnsAndSoundsButSlowIsQuiet() throws Exception {
        // 8 m/s is 28.8 km/h and posts nothing. posted is not cleared before the 20 m/s (72 km/h)
        // ride, so the single warning below comes from that ride.
        rideToHairpin(8);
        assertTrue(posted.isEmpty());

        rideToHairpin(20);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof MessageCurveWarning);
        assertEquals(Arrays.asList(sound(R.raw.kwahmah02fivebeeps)), played);
    }

    @Test
    public void aCurveWithTheRadiusOfATableRowGetsItsRowsScaledSpeed() {
        Double[][] table = new Double[7][]; // the max speed in km/h is the radius in m, up to 60 m
        for (int i = 0; i < table.length; i++) {
            // Each row holds its radius twice, rows 0 to 60 in steps of 10.
            table[i] = new Double[]{i * 10.0, i * 10.0};
        }
        CurvatureUpdater.RelevantCurve curve = new CurvatureUpdater.RelevantCurve();
        curve.curve = new Curve();
        // Radii just below, at and just above a row's radius must all give the same ratio. With
        // the scale in the comment below, that is 36 / 53.9, about 0.668.
        for (double radius : new double[]{49.9, 50, 50.1}) {
            curve.curve.radius = radius;
            // 10 m/s is 36 km/h; TTC 4-5 scales the 50 km/h of 50 m by 1.078, as it does its neighbours.
            assertEquals(36 / (50 * 1.078), new CurvatureRatioCalculator(table, CurvatureRatioCalculator.TTCInterval.TTC45).getRatio(curve, 10), 0.003);
        }
    }

    @Test
    public void curveWarningIsSilentWithTheAcousticWarningOff() throws Exception {
        // The warning is still posted with the acoustic warning off, but nothing is played.
        PreferencesManager.getInstance(app).setCurveAssistantAcousticActivated(false);
        rideToHairpin(20);
        assertEquals(1, posted.size());
        assertTrue(played.isEmpty());
    }

    /** MainActivity with the onboarding and the tutorials done. */
    private MainActivity startMain() {
        // Preferences are written before buildActivity so the activity sees them from its first
        // lifecycle call.
        PreferencesManager.getInstance(app).setOnboardingDone(true);
        Boolean[] tutorials = PreferencesManager.getInstance(app).getTutorialStates();
        Arrays.fill(tutorials, true);
        PreferencesManager.getInstance(app).setTutorialStates(tutorials);
        // The controller is kept in main so tearDown can take the activity down.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    @Test
    public void hazardAheadShowsItsBannerUntilPassed() throws Exception {
        // Gravel on the valley road, which runs east from 600 m west and 200 m north of the origin.
        Poi gravel = new Poi();
        // The gravel is 200 m north and 480 m west of the origin, on the valley road.
        gravel.latitude = 48.0 + 200 / 111320.0;
        gravel.longitude = 16.0 + -480 / (111320 * Math.cos(Math.toRadians(48.0)));
        gravel.macroCategory = "hazard";
        gravel.subCategory = "gravel";
        // The hazard is reported through ExploreTest's helper before the service starts, so it can
        // be among the POIs the service gets.
        assertNotNull(ExploreTest.report(gravel));
        MainActivity activity = startMain();
        View banner = activity.findViewById(R.id.layoutHazardWarning);

        ServiceController<CurvatureWarnerService> service = Robolectric.buildService(CurvatureWarnerService.class).create().startCommand(0, 1);
        // The first fix at the road's start triggers the POI download, and the ride waits for it.
        fix(-600, 200, 10);
        TrackingServiceTest.runUntil(() -> app.poisForCurveWarnerAndExploreMapInFollow != null);
        settle();
        // At x = -590 the gravel is 110 m ahead. The regex accepts 109 or 110 m to allow for
        // rounding of the computed distance.
        fix(-590, 200, 10);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getString(R.string.poi_subcat_gravel), ((TextView) activity.findViewById(R.id.textviewHazardWarningTitle)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.textviewHazardWarningDistance)).getText().toString().matches("1(09|10) m"));
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof MessagePoiWarningHaptic);
        assertEquals(Arrays.asList(sound(R.raw.hazard_warning)), played);

        // The fixes go from -580 to -440 m in 10 m steps, passing the gravel at -480 and ending 40
        // m beyond it. The banner must hide, and no second haptic message may be posted.
        for (double x = -580; x <= -440; x += 10) {
            fix(x, 200, 10);
        }
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, posted.size());
        service.destroy();
    }

    @Test
    public void aNearerHazardTakingThePlaceOfThePassedOneShowsItsOwnBanner() {
        MainActivity activity = startMain();
        View banner = activity.findViewById(R.id.layoutHazardWarning);
        TextView title = activity.findViewById(R.id.textviewHazardWarningTitle);
        Poi gravel = new Poi();
        gravel.id = 1;
        gravel.macroCategory = "hazard";
        gravel.subCategory = "gravel";
        Poi pothole = new Poi();
        pothole.id = 2;
        pothole.macroCategory = "hazard";
        pothole.subCategory = "pothole";
        // The warner's GUI messages: gravel close, then passed; the pothole becomes the nearest.
        for (Object[] warning : new Object[][]{{gravel, 20.0}, {gravel, 25.0}, {pothole, 200.0}}) {
            MessagePoiWarning m = new MessagePoiWarning();
            m.poi = (Poi) warning[0];
            m.metersDistance = (double) warning[1];
            EventBus.getDefault().post(m);
        }
        // Idling runs any main-thread delivery and view updates before the banner is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getString(R.string.poi_subcat_pothole), title.getText().toString());
        assertEquals("200 m", ((TextView) activity.findViewById(R.id.textviewHazardWarningDistance)).getText().toString());
    }

    @Test
    public void rideStartStartsTheWarnerWithItsNotificationAndRideStopStopsIt() {
        PreferencesManager.getInstance(app).setOnboardingDone(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The first tap starts a ride; the started intents must name both services.
        activity.findViewById(R.id.fab_tracking).performClick();
        List<String> started = services(true);
        assertTrue(started.contains(TrackingService.class.getName()));
        assertTrue(started.contains(CurvatureWarnerService.class.getName()));

        // Robolectric only records startService intents, so the warner is built here by hand to
        // check its channel and foreground notification.
        ServiceController<CurvatureWarnerService> controller = Robolectric.buildService(CurvatureWarnerService.class).create().startCommand(0, 1);
        CurvatureWarnerService service = controller.get();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("com.evmebex"));
        assertEquals("Analyzing Curvebehaviour - Stay safe!",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
        controller.destroy();

        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : new Class<?>[]{TrackingService.class, CurvatureWarnerService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        // The shadow ActivityManager is told both services are running, and the next tap is
        // expected to stop both.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        activity.findViewById(R.id.fab_tracking).performClick();
        List<String> stopped = services(false);
        assertTrue(stopped.contains(TrackingService.class.getName()));
        assertTrue(stopped.contains(CurvatureWarnerService.class.getName()));

        // With the curve assistant off, a ride starts without the warner.
        PreferencesManager.getInstance(app).setCurveAssistantActivated(false);
        // The running list is emptied so the next tap is expected to start a ride again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        services(true); // what the stop started (the ride's reverse geocoding)
        activity.findViewById(R.id.fab_tracking).performClick();
        started = services(true);
        assertTrue(started.contains(TrackingService.class.getName()));
        assertFalse(started.contains(CurvatureWarnerService.class.getName()));
    }

    @Test
    public void dtrasCurveAheadShowsOnTheRideLiveTabButNotWhileItsEventsFail() throws Exception {
        // This reverses setUp: GSK requests are answered, while event requests fail with 503.
        server.setFailing("dtraskit/gsk", 0);
        server.setFailing("dtraskit/events", 503);
        MainActivity activity = startMain();
        activity.switchToDashboard();
        // The banner checked is the one inside the fragment tagged "tab_1", shown after
        // switchToDashboard.
        View rideLive = activity.getSupportFragmentManager().findFragmentByTag("tab_1").getView();
        View banner = rideLive.findViewById(R.id.layoutHazardWarning);
        ServiceController<CurvatureWarnerService> service = Robolectric.buildService(CurvatureWarnerService.class).create().startCommand(0, 1);
        double y = 0;
        for (; y < 250; y += 10) { // north on the hairpin road, its hairpin 420 m ahead
            fix(0, y, 10);
            settle();
        }
        // Both D-TRAS requests were made, yet while events fail no banner appears and nothing is
        // posted.
        assertTrue(server.getLog().contains("POST dtraskit/gsk"));
        assertTrue(server.getLog().stream().anyMatch(r -> r.startsWith("POST dtraskit/events/")));
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(posted.isEmpty());

        server.setFailing("dtraskit/events", 0);
        // The loop stops as soon as the banner shows, or at y = 350.
        for (; y < 350 && banner.getVisibility() != View.VISIBLE; y += 10) {
            fix(0, y, 10);
            settle();
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((TextView) rideLive.findViewById(R.id.textviewHazardWarningTitle)).getText().toString().startsWith("Curve, radius "));
        assertTrue(posted.get(0) instanceof MessagePoiWarningHaptic);
        // Once events succeed, a heartbeat is sent and the server holds a uuid for the signed-in
        // user.
        assertTrue(server.getLog().contains("POST dtraskit/heartbeat"));
        assertNotNull(server.dtras.getUuid("curves@example.org"));
        service.destroy();
    }
}
