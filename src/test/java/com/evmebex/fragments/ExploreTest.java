/*
 * Runs MainActivity's Explore map against the server from ReplacementServer.start(). POIs are
 * reported through the app's Retrofit, the activity is started at a chosen location, and tests
 * then drive the map through the Mapbox gestures plugin while watching the GeoJSON source, views,
 * snackbars and dialogs. setUp signs in the test user and marks onboarding and every tutorial as
 * done, so MainActivity opens straight on the map. Map and network work finish asynchronously, so
 * most checks go through runUntil, which advances the main looper in step with real time and fails
 * the test if the condition never holds.
 */
package com.evmebex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityChat;
import com.evmebex.activities.ActivityHolder;
import com.evmebex.activities.ActivityUserProfile;
import com.evmebex.activities.MainActivity;
import com.evmebex.models.Poi;
import com.evmebex.models.UserProfileDB;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PoiService;
import com.google.firebase.auth.FirebaseAuth;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.GesturesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacementserver.PoiPaths;
import replacementserver.ReplacementServer;
import retrofit2.Retrofit;

/** The Explore tab as a new user meets it; each test works in its own area, since the server is shared. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * The signed-in user; POIs reported under this address are the ones the delete test may
     * remove.
     */
    private static final String EMAIL = "explorer@example.org";

    private final ReplacementServer server = ReplacementServer.start();
    private MotobitApplication app;
    private MainActivity activity;
    private MapView mapView;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        FirebaseAuth.getInstance().signIn(EMAIL, "Explorer", "google.com");
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        // Without this flag MainActivity hands off to onboarding, as the first-start flow shows,
        // and no map would come up.
        preferences.setOnboardingDone(true);
        Boolean[] tutorials = preferences.getTutorialStates();
        java.util.Arrays.fill(tutorials, true);
        preferences.setTutorialStates(tutorials);
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void reportedPoisShowFromZoom11point5AndAHintFartherOut() throws Exception {
        // The POI is reported by a second user, so it belongs to someone else, and the map shows
        // it after the first fetch around the start point.
        Poi gravel = report("explorer2@example.org", 47.001, 11.001, "gravel");
        startAt(47.0, 11.0);
        runUntil(() -> poiIds().contains(gravel.id));

        // Zoom 10 is below the 11.5 named in the test, so the zoom-closer chip appears; zoom 12
        // hides it again.
        gestures().dispatchMove(new CameraOptions.Builder().zoom(10.0).build());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chipExploreZoomCloserInfo).getVisibility());
        gestures().dispatchMove(new CameraOptions.Builder().zoom(12.0).build());
        assertEquals(View.GONE, activity.findViewById(R.id.chipExploreZoomCloserInfo).getVisibility());
    }

    @Test
    public void tappedPoiOpensItsSheetAndItsReporterDeletesIt() throws Exception {
        // The POI is reported as EMAIL, so the signed-in user owns it and the delete succeeds.
        Poi oil = report(EMAIL, 47.101, 11.101, "oil");
        startAt(47.1, 11.1);
        runUntil(() -> poiIds().contains(oil.id));

        // A click on the POI's own coordinates is expected to fill the bottom sheet, and idle()
        // lets that work run.
        gestures().dispatchMapClick(Point.fromLngLat(oil.longitude, oil.latitude));
        idle();
        assertEquals("Oil on the road", ((TextView) activity.findViewById(R.id.textBottomSliderPoiCategory)).getText().toString());
        activity.findViewById(R.id.buttonBottomSliderPoiDelete).performClick();
        // Waits until the POI is gone both from the server and from the map source, then expects
        // the sheet to be hidden.
        runUntil(() -> !serverIds().contains(oil.id) && !poiIds().contains(oil.id));
        assertEquals(View.GONE, activity.findViewById(R.id.bottomSliderMotobitExplore).getVisibility());
    }

    @Test
    public void othersCannotDeleteAPoi() throws Exception {
        Poi pothole = report("explorer2@example.org", 47.201, 11.201, "pothole");
        startAt(47.2, 11.2);
        runUntil(() -> poiIds().contains(pothole.id));

        gestures().dispatchMapClick(Point.fromLngLat(pothole.longitude, pothole.latitude));
        idle();
        activity.findViewById(R.id.buttonBottomSliderPoiDelete).performClick();
        // Deleting another user's POI must fail. The snackbar text is the sign of the failure, and
        // the server must still hold the POI.
        runUntil(() -> snackbarText().equals(activity.getString(R.string.deleting_poi_failed)));
        assertTrue(serverIds().contains(pothole.id));
    }

    @Test
    public void longPressReportsAPoiAtThatPoint() throws Exception {
        startAt(47.3, 11.3);
        // A long press opens a dialog whose report button leads to a category AlertDialog; the
        // fifth item is expected to give the subcategory "animals".
        gestures().dispatchMapLongClick(Point.fromLngLat(11.302, 47.302));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLongclickReport).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(categories.getListView()).performItemClick(4);

        // newPois() stays empty until the report is stored, so emptiness is checked before get(0)
        // is read.
        runUntil(() -> !newPois().isEmpty() && poiIds().contains(newPois().get(0).id));
        PoiPaths.Poi reported = newPois().get(0);
        assertEquals("animals", reported.subCategory);
        assertEquals(47.302, reported.latitude, 1e-9);
        assertEquals(11.302, reported.longitude, 1e-9);
    }

    @Test
    public void aMoveFarOutLeavesNoSpinnerTurning() {
        // Built without startAt, so no permission or last location is set. After a move out to
        // zoom 9, the loading spinner must be hidden.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        mapView = activity.findViewById(R.id.mapView);
        gestures().dispatchMove(new CameraOptions.Builder().zoom(9.0).build());
        assertEquals(View.GONE, activity.findViewById(R.id.progressCircleExploreLoading).getVisibility());
    }

    @Test
    public void fetchErrorIsShown() throws Exception {
        // Every bbox fetch answers 500 until the finally block resets it, so later tests see
        // normal fetches.
        server.setFailing("pois/bbox", 500);
        try {
            startAt(47.4, 11.4);
            runUntil(() -> snackbarText().equals(activity.getString(R.string.fetching_pois_failed)));
        } finally {
            server.setFailing("pois/bbox", 0);
        }
    }

    @Test
    public void headerShowsAvatarAndOpensProfileAndChat() throws Exception {
        UserProfileDB profile = new UserProfileDB();
        profile.email_user = EMAIL;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG serves as the avatar. get() waits on the insert's future, so the profile
        // exists before the activity starts.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        profile.avatar = png.toByteArray();
        app.getDatabase().daoUserProfile().addUserProfile(profile).get();
        startAt(47.5, 11.5);
        ImageView avatar = activity.findViewById(R.id.imageHeaderAvatar);
        // Waits for the header to show the stored avatar, which appears as a BitmapDrawable in the
        // ImageView.
        runUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        avatar.performClick();
        assertEquals(ActivityUserProfile.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.poi_fragment_chat).performClick();
        assertEquals(ActivityChat.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantingLocationCentresTheMapOnTheUser() throws Exception {
        // Started without startAt, so the permission is not granted yet and the activity asks for
        // it during setup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mapView = activity.findViewById(R.id.mapView);
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted in the shadow first, and then the result is delivered by hand;
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[]{0});
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(47.6, 11.6));
        // The zoom is compared exactly, so the camera is expected to land on 11.7 when it centres
        // on the new fix.
        runUntil(() -> mapView.getMapboxMap().getCameraState().getZoom() == 11.7);
        assertEquals(47.6, mapView.getMapboxMap().getCameraState().getCenter().latitude(), 1e-9);
    }

    @Test
    public void aFocusedPoiOpensWithItsSheet() throws Exception {
        Poi roadworks = report(EMAIL, 47.701, 11.701, "roadworks");
        // The focus POI is placed on the application before ActivityHolder is built, and the
        // holder is expected to open with its sheet at zoom 13.
        app.setInitialFocusPoi(roadworks);
        ActivityHolder holder = Robolectric.buildActivity(ActivityHolder.class).setup().get();
        runUntil(() -> holder.findViewById(R.id.textBottomSliderPoiCategory) != null);
        assertEquals("Roadworks", ((TextView) holder.findViewById(R.id.textBottomSliderPoiCategory)).getText().toString());
        assertEquals(13.0, ((MapView) holder.findViewById(R.id.mapView)).getMapboxMap().getCameraState().getZoom(), 0);
    }

    /**
     * Grants fine location and sets a last known GPS fix before the activity is built, so the map
     * starts there; idle() then runs the work that setup queued.
     */
    private void startAt(double latitude, double longitude) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(latitude, longitude));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mapView = activity.findViewById(R.id.mapView);
        idle();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Reports a POI to the server as the given user; the test's user is signed in again after. */
    private Poi report(String email, double latitude, double longitude, String subCategory) throws Exception {
        FirebaseAuth.getInstance().signIn(email, "Reporter", "google.com");
        Poi poi = new Poi();
        poi.latitude = latitude;
        poi.longitude = longitude;
        poi.macroCategory = "hazard";
        poi.subCategory = subCategory;
        // The server assigns the id that the tests later look for, so the stored copy is returned
        // rather than the input.
        Poi stored = report(poi);
        FirebaseAuth.getInstance().signIn(EMAIL, "Explorer", "google.com");
        return stored;
    }

    /** Reports a POI to the server as the signed-in user, through the app's Retrofit; the POI as stored. */
    public static Poi report(Poi poi) throws Exception {
        // A one-element array lets the anonymous listener hand the Retrofit back out.
        Retrofit[] retrofit = new Retrofit[1];
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit r) {
                retrofit[0] = r;
            }

            @Override
            public void onFirebaseTokenFailure() {
            }
        });
        // Runs the main looper so the listener is called before retrofit[0] is read. If
        // onFirebaseTokenFailure is called instead, retrofit[0] stays null and the next line
        // throws.
        idle();
        // execute() blocks the test thread until the call completes, and body() is the POI as the
        // server stored it.
        return retrofit[0].create(PoiService.class).reportPoi(poi).execute().body();
    }

    private GesturesPlugin gestures() {
        return GesturesUtils.getGestures(mapView);
    }

    /**
     * Collects the POI ids of the features in the map's "geojson_source_id" source, parsed from
     * each feature's "id" string property. The list is empty while that source is absent.
     */
    private List<Long> poiIds() {
        Style[] style = new Style[1];
        mapView.getMapboxMap().getStyle(s -> style[0] = s);
        GeoJsonSource source = SourceUtils.getSource(style[0], "geojson_source_id");
        List<Long> ids = new ArrayList<>();
        if (source != null) {
            for (Feature feature : source.getFeatureCollection().features()) {
                ids.add(Long.parseLong(feature.getStringProperty("id")));
            }
        }
        return ids;
    }

    private List<Long> serverIds() {
        List<Long> ids = new ArrayList<>();
        // Reads the server's current POI list directly, without going through the app.
        for (PoiPaths.Poi poi : server.pois.getPois()) {
            ids.add(poi.id);
        }
        return ids;
    }

    /** The POIs the test's user reported. */
    private List<PoiPaths.Poi> newPois() {
        List<PoiPaths.Poi> own = new ArrayList<>();
        for (PoiPaths.Poi poi : server.pois.getPois()) {
            // The long-press test starts at 47.3 and presses at 47.302. This band covers only that
            // area, because other tests start at other tenths of a degree.
            if (poi.latitude > 47.3 && poi.latitude < 47.31) {
                own.add(poi);
            }
        }
        return own;
    }

    private String snackbarText() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns "" when no snackbar is showing, so callers can compare it with equals without a
        // null check.
        return text == null ? "" : text.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in step with real time until the condition holds (or 10 s pass). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(10);
            // Advancing the looper clock by 10 ms each round lets delayed posts come due roughly
            // as they would in real time, which a plain idle() would not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Unlike the heartbeat helper's runUntil, this one fails the test on a timeout.
        assertTrue("condition not reached", done.getAsBoolean());
    }
}
