/*
 * Checks the route planner end to end: computing a route on the ReplacementServer, saving it
 * locally and on the server, starting turn-by-turn navigation, leaving with unsaved points,
 * recreation, regions it does not support, and GPX import and export. Most tests start from
 * planViennaToGraz, which opens the planner with a start point in Vienna, switches to the map,
 * adds Graz by a long press and waits until the map fragment holds a directions route. Route
 * points are read from the application's shared routePoints list, and the server counts GPX
 * matches for each signed-in user. GPX content reaches the planner through GpxProvider, registered
 * under a test authority and serving the file serveGpx last wrote, and pickGpx answers the
 * document picker with its URI.
 */
package com.evmebex.activities;

import static com.evmebex.services.ServiceTurnByTurnTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.fragments.FragmentRouteplannerMap;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.services.ServiceTurnByTurn;
import com.google.firebase.auth.FirebaseAuth;
import com.mapbox.core.constants.Constants;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.maps.MapView;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.plugin.gestures.GesturesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityRoutePlannerTest {
    /**
     * The account signed in before each test, under which planned routes and GPX matches are
     * looked up on the server.
     */
    static final String EMAIL = "rider@example.com";
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();
    private final ReplacementServer server = ReplacementServer.start();

    /** Serves the files of the test's GPX documents, as a document picker's provider does. */
    public static class GpxProvider extends ContentProvider {
        /**
         * Static, so serveGpx can set the file the provider serves; each call replaces it, and the
         * provider serves this one file for any URI.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row with the display name and size, as a picker's provider reports them,
            // whatever URI, projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "application/gpx+xml"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Stored before the planner opens in each test, alongside the sign-in below.
        PreferencesManager.getInstance(app).setRouteplannerDisclaimerAccepted(true);
        FirebaseAuth.getInstance().signIn(EMAIL, "Rider", "password");
    }

    /** The planner opened from Explore with Vienna; a long press on the map adds Graz. */
    private ActivityRoutePlanner planViennaToGraz() throws Exception {
        // The point type START and separate longitude and latitude doubles are the extras the
        // planner reads for a point handed over from Explore.
        return planViennaToGraz(new Intent(app, ActivityRoutePlanner.class)
                .putExtra(ActivityRoutePlanner.KEY_POINT_TYPE, TypeRouteplannerPoint.START)
                .putExtra(ActivityRoutePlanner.KEY_LONGITUDE, 16.3738)
                .putExtra(ActivityRoutePlanner.KEY_LATITUDE, 48.2082));
    }

    private ActivityRoutePlanner planViennaToGraz(Intent intent) throws Exception {
        ActivityRoutePlanner activity = Robolectric.buildActivity(ActivityRoutePlanner.class, intent).setup().get();
        TextView first = ((View) activity.findViewById(R.id.layoutRoutePoints)).findViewById(R.id.textRoutePointTitle);
        // A start point handed over this way shows the generic selected-point title in the list.
        assertEquals(activity.getString(R.string.rp_your_selected_point), first.getText().toString());
        activity.findViewById(R.id.buttonShowRouteOnMap).performClick();
        // Running the main looper lets the switch to the map fragment finish before its MapView is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = activity.findViewById(R.id.mapViewRouteplanner);
        GesturesUtils.getGestures(mapView).dispatchMapLongClick(Point.fromLngLat(15.4395, 47.0707));
        // The long press at Graz adds the second point, and the route is computed asynchronously,
        // so the helper waits until the map fragment holds one.
        waitFor(() -> mapFragment(activity).getCurrentDirectionsRoute() != null);
        return activity;
    }

    static FragmentRouteplannerMap mapFragment(ActivityRoutePlanner activity) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first map fragment the manager holds, or null if none has been added.
            if (f instanceof FragmentRouteplannerMap) return (FragmentRouteplannerMap) f;
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void planFromExploreComputesTheRouteOnTheServer() throws Exception {
        PreferencesManager.getInstance(app).setOnboardingDone(true);
        // With onboarding marked done, MainActivity opens on its map, where the long press and the
        // start button in its dialog start the planner.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GesturesUtils.getGestures(main.findViewById(R.id.mapView)).dispatchMapLongClick(Point.fromLngLat(16.3738, 48.2082));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLongclickStart).performClick();
        // The planner is built from the intent MainActivity started, so the handover from Explore
        // is covered end to end.
        ActivityRoutePlanner activity = planViennaToGraz(shadowOf(main).getNextStartedActivity());
        double distance = mapFragment(activity).getCurrentDirectionsRoute().distance();
        assertTrue("Vienna-Graz as the crow flies: " + distance, distance > 140000 && distance < 150000);
        // 144.6 km at the 60 km/h of the curvy default takes 144.6 min, which the next assertion
        // expects rounded to 145 min.
        assertEquals("144.6 km", text(activity, R.id.textRouteDistance));
        // Curvy (the default) avoids motorways: 60 km/h
        assertEquals("145 min", text(activity, R.id.textRouteDuration));
        // The logged request lists the coordinates as longitude,latitude pairs joined by a
        // semicolon, start first.
        assertTrue(server.getLog().contains("GET directions/v5/mapbox/driving/16.3738,48.2082;15.4395,47.0707"));
        MapView mapView = activity.findViewById(R.id.mapViewRouteplanner);
        // Two point features, one for each route point.
        mapView.getMapboxMap().getStyle(style -> assertEquals(2,
                SourceUtils.getSource(style, FragmentRouteplannerMap.SOURCE_POINTS).getFeatureCollection().features().size()));
    }

    @Test
    public void saveWritesThePlannedRouteAndItsWaypointsAndNavigateStartsTurnByTurn() throws Exception {
        ActivityRoutePlanner activity = planViennaToGraz();
        View save = activity.findViewById(R.id.buttonSaveRoute);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(View.GONE, save.getVisibility());
        List<PlannedRoute> routes = app.getDatabase().daoPlannedroute().getPlannedRoutesWithoutDeleted(EMAIL);
        assertEquals(1, routes.size());
        // The division keeps only whole kilometres, so the 144.6 km route gives 144.
        assertEquals(144, routes.get(0).distancemeters / 1000);
        List<PlannedWaypoint> waypoints = app.getDatabase().daoPlannedWaypoint().getWaypointsForPlannedRoute(routes.get(0).id);
        // One waypoint per route point, Vienna first and Graz second, with routing mode 2 stored
        // on the Graz one.
        assertEquals(2, waypoints.size());
        assertEquals(48.2082, waypoints.get(0).latitude, 1e-9);
        assertEquals(15.4395, waypoints.get(1).longitude, 1e-9);
        assertEquals(2, waypoints.get(1).routingmode);
        // The upload runs asynchronously, so the test waits until the planned route appears on the
        // server before comparing names.
        waitFor(() -> server.rides.getPlannedRoutes(EMAIL).size() == 1);
        assertEquals(routes.get(0).routename, server.rides.getPlannedRoutes(EMAIL).get(0).get("routename").getAsString());

        activity.findViewById(R.id.buttonNavigateRoute).performClick();
        // Navigation starts ServiceTurnByTurn, stores a backup whose route JSON holds Graz's
        // longitude, and closes the planner.
        assertEquals(ServiceTurnByTurn.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getDatabase().daoTBTBackup().getTheBackup().routeasjson.contains("15.4395"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithUnsavedPointsAsksFirst() throws Exception {
        ActivityRoutePlanner activity = planViennaToGraz();
        // After the looper runs, the first back press leaves the planner open, and only the second
        // brings up the confirmation dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rp_really_cancel_title),
                ((TextView) dialog.findViewById(R.id.dialog_generic_title)).getText().toString());
        dialog.findViewById(R.id.dialog_generic_btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedThePlannerHoldsOneListAndOneMap() {
        ActivityController<ActivityRoutePlanner> planner = Robolectric.buildActivity(ActivityRoutePlanner.class).setup();
        // Recreation has to restore the fragments rather than add more: exactly one list and one
        // map fragment, with the map hidden.
        planner.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, planner.get().getSupportFragmentManager().getFragments().size());
        assertTrue(mapFragment(planner.get()).isHidden());
    }

    @Test
    public void aPointOutsideTheSupportedRegionsShowsTheDialogAndIsNotAdded() throws Exception {
        ActivityRoutePlanner activity = planViennaToGraz();
        MapView mapView = activity.findViewById(R.id.mapViewRouteplanner);
        // An unsupported point is refused with a dialog and leaves routePoints at two, and a
        // supported one afterwards is appended as the third.
        GesturesUtils.getGestures(mapView).dispatchMapLongClick(Point.fromLngLat(31.2357, 30.0444));  // Cairo
        assertEquals(activity.getString(R.string.rp_message_unsupported_country_waypoint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, app.routePoints.size());
        GesturesUtils.getGestures(mapView).dispatchMapLongClick(Point.fromLngLat(11.5820, 48.1351));  // Munich
        assertEquals(3, app.routePoints.size());
        assertEquals(48.1351, app.routePoints.get(2).latitude, 1e-9);
        waitFor(() -> mapFragment(activity).getCurrentDirectionsRoute() != null);

        // Cairo handed over from Explore leaves the start unset
        ActivityRoutePlanner fromExplore = Robolectric.buildActivity(ActivityRoutePlanner.class, new Intent(app, ActivityRoutePlanner.class)
                .putExtra(ActivityRoutePlanner.KEY_POINT_TYPE, TypeRouteplannerPoint.START)
                .putExtra(ActivityRoutePlanner.KEY_LONGITUDE, 31.2357).putExtra(ActivityRoutePlanner.KEY_LATITUDE, 30.0444)).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.rp_point_not_set), text(fromExplore, R.id.textRoutePointTitle));
    }

    private ActivityRoutePlanner importGpx(String content) throws Exception {
        ActivityRoutePlanner activity = Robolectric.buildActivity(ActivityRoutePlanner.class).setup().get();
        // With no route points yet, the import button goes straight to the document picker; with a
        // plan on screen it asks first, as the test further down shows.
        activity.findViewById(R.id.buttonImportGPX).performClick();
        pickGpx(activity, content);
        return activity;
    }

    /** A GPX file of the given content at content://com.evmebex.test.gpx/route.gpx. */
    private static void serveGpx(String content) throws Exception {
        // Each call makes a new temp file and registers the provider again under the same
        // authority, so the fixed URI resolves to it.
        GpxProvider.file = File.createTempFile("route", ".gpx");
        Files.write(GpxProvider.file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(GpxProvider.class, "com.evmebex.test.gpx");
    }

    /** Answers the document picker that the import opened with a file of the given content. */
    private void pickGpx(ActivityRoutePlanner activity, String content) throws Exception {
        serveGpx(content);
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // RESULT_OK with the provider's URI as data, the way a picker returns a chosen document.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.evmebex.test.gpx/route.gpx")));
    }

    private static void waitForDialogMessage(String expected) throws Exception {
        // The latest dialog may have no standard message view, so a null message just keeps the
        // wait going.
        waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && expected.equals(message.getText().toString());
        });
    }

    @Test
    public void importedGpxBecomesTheRoutePointsOnTheMap() throws Exception {
        ActivityRoutePlanner activity = importGpx("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><rte>"
                + "<rtept lat=\"47.2692\" lon=\"11.4041\"><name>Innsbruck</name></rtept>"
                + "<rtept lat=\"47.8095\" lon=\"13.0550\"/><rtept lat=\"48.3069\" lon=\"14.2858\"/></rte></gpx>");
        waitFor(() -> mapFragment(activity).getCurrentDirectionsRoute() != null);
        // Three rtept elements give three route points: the first takes its name element as title,
        // and the nameless last one gets the round-trip stop label.
        assertEquals(3, app.routePoints.size());
        assertEquals("Innsbruck", app.routePoints.get(0).titleGeocoding);
        assertEquals(activity.getString(R.string.roundtrip_stop), app.routePoints.get(2).titleGeocoding);
        // The server records one match for this user from the single import.
        assertEquals(1, server.routeplanner.getMatchedCount(EMAIL));
        assertTrue(mapFragment(activity).isVisible());
    }

    @Test
    public void aGpxOpenedFromOutsideIsImportedOnceAndNotAgainOnResume() throws Exception {
        // A separate user keeps the server's match count for this test apart from the other tests.
        FirebaseAuth.getInstance().signIn("outside@example.com", "Otto", "password");
        serveGpx("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><rte>"
                + "<rtept lat=\"47.2692\" lon=\"11.4041\"/><rtept lat=\"47.8095\" lon=\"13.0550\"/></rte></gpx>");
        ActivityController<ActivityRoutePlanner> planner = Robolectric.buildActivity(ActivityRoutePlanner.class,
                new Intent(app, ActivityRoutePlanner.class).putExtra(ActivityRoutePlanner.KEY_OPEN_GPX_FROM_OUTSIDE,
                        "content://com.evmebex.test.gpx/route.gpx")).setup();
        waitFor(() -> mapFragment(planner.get()).getCurrentDirectionsRoute() != null);
        assertEquals(1, server.routeplanner.getMatchedCount("outside@example.com"));

        // Pausing and resuming must not read the outside URI again; the one-second wait gives a
        // second import time to reach the server before the count is checked again.
        planner.pause().resume();
        long settled = System.currentTimeMillis() + 1000;  // as long as an import takes here
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, server.routeplanner.getMatchedCount("outside@example.com"));
    }

    @Test
    public void aFileThatIsNoGpxEndsInTheErrorDialog() throws Exception {
        // CSV text has no GPX structure, so the import ends in the error dialog and never sets the
        // route points, which stay null.
        ActivityRoutePlanner activity = importGpx("name,lat,lon\nhome,48.2,16.3\n");
        waitForDialogMessage(activity.getString(R.string.gpximport_notpossibletoprocessfile));
        assertEquals(null, app.routePoints);
    }

    @Test
    public void aGpxLeavingTheSupportedCountriesIsRefusedAndThePlanStays() throws Exception {
        ActivityRoutePlanner activity = planViennaToGraz();
        List<RouteplannerPoint> before = new ArrayList<>(app.routePoints);
        int matched = server.routeplanner.getMatchedCount(EMAIL);
        // With a plan already on screen the import asks for confirmation first, and the positive
        // button leads on to the picker.
        activity.findViewById(R.id.buttonImportGPX).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickGpx(activity, "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><rte>"
                + "<rtept lat=\"48.2082\" lon=\"16.3738\"/><rtept lat=\"30.0444\" lon=\"31.2357\"/></rte></gpx>");  // Vienna, Cairo
        waitForDialogMessage(activity.getString(R.string.gpximport_countrynotsupported));
        // The refused file leaves the route points equal to the copy taken before, and adds no
        // match on the server.
        assertEquals(before, app.routePoints);
        assertEquals(matched, server.routeplanner.getMatchedCount(EMAIL));
    }

    @Test
    public void exportWritesTheRouteAsGpx() throws Exception {
        ActivityRoutePlanner activity = planViennaToGraz();
        activity.findViewById(R.id.buttonExportGPX).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        File file = File.createTempFile("export", ".gpx");
        // A file URI serves as the created document, so the export writes straight into the temp
        // file read below.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String gpx = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The route geometry is a polyline at precision 6; decoded, it gives the points each trkpt
        // must match in order within 1e-6.
        List<Point> line = PolylineUtils.decode(mapFragment(activity).getCurrentDirectionsRoute().geometry(), Constants.PRECISION_6);
        Matcher trkpt = Pattern.compile("<trkpt lat=\"([-0-9.]+)\" lon=\"([-0-9.]+)\"").matcher(gpx);
        int count = 0;
        while (trkpt.find()) {
            assertEquals(line.get(count).latitude(), Double.parseDouble(trkpt.group(1)), 1e-6);
            assertEquals(line.get(count).longitude(), Double.parseDouble(trkpt.group(2)), 1e-6);
            count++;
        }
        // The count check makes sure no geometry point is missing from the file and none is extra.
        assertEquals(line.size(), count);
        // Waypoints are written with six decimals, so Vienna's 48.2082 appears as 48.208200.
        assertTrue(gpx.contains("<wpt lat=\"48.208200\" lon=\"16.373800\"><name>"));
    }
}
