/*
 * Launches one screen of the app for inspection rather than asserting on it. host() starts the
 * replacement server, signs a rider in, resolves the requested class with findClass, and then
 * either hosts a fragment in HostFragmentActivity or builds an activity through start. Before
 * building, it seeds server data for the public rides, promotion and chat screens. After selecting
 * an optional tab, it advances the main looper and, if the activity finished at once, follows it
 * to the activity it started. It then prints the visible texts through printTexts and draws the
 * window to a PNG. All settings come from system properties, and routeIntent supplies the optional
 * planned route.
 */
package com.evmebex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.Consts;
import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityChat;
import com.evmebex.activities.ActivityRoutePlanner;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import replacementserver.ReplacementServer;

/**
 * The start command (README): runs one screen of the app under Robolectric with the replacement
 * server and a signed-in user, prints the texts of its visible views and writes a PNG of it to
 * target/host/<name>.png. Settings: host.activity (a class under com.evmebex such as
 * activities.ActivityChat or fragments.FragmentLeaderboard, or a bare activity or fragment name;
 * default MainActivity), host.tab (Explore, RideLive or Rides, for MainActivity),
 * host.onboardingDone (default true; false shows the first start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void host() throws Exception {
        ReplacementServer.start();
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com");
        // host.onboardingDone defaults to "true"; any value other than true, in any letter case,
        // parses as false.
        PreferencesManager.getInstance(ApplicationProvider.getApplicationContext())
                .setOnboardingDone(Boolean.parseBoolean(System.getProperty("host.onboardingDone", "true")));

        String name = System.getProperty("host.activity", "MainActivity");
        Class<?> type = findClass(name);
        Activity activity;
        // Fragment subclasses are hosted; everything else is treated as an activity, so a class
        // that is neither fails in asSubclass with ClassCastException.
        if (Fragment.class.isAssignableFrom(type)) {
            registerHostActivity();
            FragmentActivity host = Robolectric.buildActivity(HostFragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, (Fragment) type.getDeclaredConstructor().newInstance()).commitNow();
            activity = host;
        } else {
            // endsWith lets both a bare name and a package-qualified name match.
            if (name.endsWith("ActivityPublicRides")) {
                syncedRideOfAnotherRider("Alpine loop", 37);
                syncedRideOfAnotherRider("Valley run", 4);
            }
            if (name.endsWith("ActivityPromotion")) {
                ReplacementServer.start().premium.setCoupon(Locale.getDefault().getLanguage(), "RIDE10", "10 % off the first year");
            }
            if (name.endsWith("ActivityChat")) {
                shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
                        .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
                PreferencesManager.getInstance(ApplicationProvider.getApplicationContext()).setTutorialChatShown(true);
            }
            // routeIntent returns null when host.route is not set, and the activity is then built
            // without extras.
            activity = start(type, routeIntent());
            if (activity instanceof ActivityChat) {
                chatWithAnotherRider((ActivityChat) activity);
            }
        }
        String tab = System.getProperty("host.tab");
        if (tab != null) {
            // Any value other than RideLive or Rides selects Explore.
            int item = tab.equals("RideLive") ? R.id.navigation_ride_live : tab.equals("Rides") ? R.id.navigation_rides : R.id.navigation_explore;
            ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        }
        // Lets answers of the replacement server arrive and the looper run what they post.
        for (int i = 0; i < 20; i++) {
            // Each pass sleeps 100 ms of real time and runs 500 ms of looper time, which adds up
            // to 2 s and 10 s over the 20 passes.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        // An activity that finished at once is replaced by the activity it started, which is built
        // here with no intent.
        Activity shown = activity.isFinishing()
                ? start(Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName()), null) : activity;
        System.out.println("== " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        // Runs before the drawing below, because it also clears the animations that would
        // otherwise stay at their first frame in the PNG.
        printTexts(root);
        // A dialog has its own window, so its texts are printed separately and it does not appear
        // in the PNG, which draws only the activity window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For host.activity=ActivityChat and host.tab=Rides, the file is
        // target/host/ActivityChat-Rides.png.
        File file = new File("target/host/" + name + (tab != null ? "-" + tab : "") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== PNG: " + file.getAbsolutePath());
    }

    /**
     * host.route ("lat,lng;lat,lng;..."): the route planner opened on a planned route of these
     * points, straight into its map, with the disclaimer accepted earlier; null without it.
     */
    private static Intent routeIntent() {
        String route = System.getProperty("host.route");
        if (route == null) {
            return null;
        }
        MotobitApplication app = ApplicationProvider.getApplicationContext();
        // Replaces any route points already held on the application object.
        app.routePoints = new ArrayList<>();
        // For "48.2,16.3;47.0,15.4" this adds two points, each titled with its own "lat,lng" text;
        // a pair without a comma, or with a non-number, throws.
        for (String latLng : route.split(";")) {
            RouteplannerPoint point = new RouteplannerPoint();
            point.latitude = Double.parseDouble(latLng.split(",")[0]);
            point.longitude = Double.parseDouble(latLng.split(",")[1]);
            point.titleGeocoding = latLng;
            point.isInitialized = true;
            // Each point takes the routing mode the app currently holds.
            point.routingType = app.typeRoutingMode;
            app.routePoints.add(point);
        }
        PreferencesManager.getInstance(app).setRouteplannerDisclaimerAccepted(true);
        return new Intent(app, ActivityRoutePlanner.class).putExtra(ActivityRoutePlanner.KEY_OPEN_PLANNED_NAVIGATE, true);
    }

    /** A public ride: a ride another rider synced, 11 points going north from 47.0, 11.0. */
    private static void syncedRideOfAnotherRider(String name, int curves) {
        List<double[]> points = new ArrayList<>();
        // Latitude rises from 47.00 to 47.10 over the 11 points, while the third value rises from
        // 600 to 1200 in steps of 60.
        for (int i = 0; i <= 10; i++) points.add(new double[]{47.0 + i * 0.01, 11.0, 600 + 60 * i});
        ReplacementServer.start().publicRides.addSyncedRide("sharer@example.org", name, null, 5400000, curves, points);
    }

    /**
     * The chat at 48.21, 16.37 (the position the location provider would hand on), and another
     * rider 5 km away who writes once the app is connected.
     */
    private static void chatWithAnotherRider(ActivityChat activity) throws Exception {
        // A second account is signed in only to obtain its ID token; the rider is then signed in
        // again so the app runs as the rider.
        String token = FirebaseAuth.getInstance().signIn("anna@example.org", "Anna", "password").getIdToken(false).getResult().getToken();
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com");
        Location here = new Location("gps");
        here.setLatitude(48.21);
        here.setLongitude(16.37);
        // The activity's private location callback is fed the fixed position directly, the way a
        // location update would arrive.
        Field callback = ActivityChat.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(activity)).onLocationResult(LocationResult.create(Collections.singletonList(here)));
        // The second rider's socket authenticates with the token taken from the second account.
        WebSocket anna = new OkHttpClient().newWebSocket(new Request.Builder().url(Consts.CHAT_URL)
                .header("Authorization", "Bearer " + token).build(), new WebSocketListener() { });
        // The position is sent first on its own. The looper then runs 10 passes of 100 ms real
        // sleep and 500 ms looper time, which gives the app time to connect before the message is
        // sent.
        anna.send("{\"latitude\":48.25,\"longitude\":16.40,\"distanceSetting\":0}");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        anna.send("{\"latitude\":48.25,\"longitude\":16.40,\"chatMessage\":{\"data\":[{\"text\":\"Servus, anyone riding the Wachau today?\"}]}}");
    }

    /** Creates the activity and, unless it finishes at once (as when it leads elsewhere), shows it. */
    private static Activity start(Class<?> type, Intent intent) {
        // Only create runs at first, so an activity that finishes in onCreate is returned without
        // being started or shown; host() checks isFinishing to detect this.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).create();
        if (!controller.get().isFinishing()) {
            // postCreate(null) passes no saved state.
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** The class under com.evmebex; a bare name is also looked for among the activities and fragments. */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        // Prefixes are tried in order. "ActivityChat" fails under com.evmebex. and is found under
        // com.evmebex.activities., while "activities.ActivityChat" is found with the first prefix.
        for (String prefix : new String[]{"com.evmebex.", "com.evmebex.activities.", "com.evmebex.fragments."}) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // The exception names only the given name, not the prefixes that were tried.
        throw new ClassNotFoundException(name);
    }

    /**
     * Adds HostFragmentActivity, with the app theme, to the shadow package manager, so Robolectric
     * can resolve this test-only activity when it is built.
     */
    private static void registerHostActivity() {
        ActivityInfo info = new ActivityInfo();
        info.name = HostFragmentActivity.class.getName();
        info.packageName = ApplicationProvider.getApplicationContext().getPackageName();
        info.theme = R.style.AppTheme;
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addOrUpdateActivity(info);
    }

    private static String idName(View view) {
        try {
            // Gives "[text_ride_details] ", with a trailing space, for a view with a resource id,
            // and "" for a view with no id or an id not found in the resources.
            return view.getId() == View.NO_ID ? "" : "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
        } catch (android.content.res.Resources.NotFoundException e) {
            return "";
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        view.clearAnimation(); // a fade-in would stay at its first frame in the PNG
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint; an empty field with no hint prints nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(idName(view) + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
