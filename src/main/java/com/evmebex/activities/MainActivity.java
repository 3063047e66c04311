package com.evmebex.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.fragments.FragmentExplore;
import com.evmebex.fragments.FragmentRideLive;
import com.evmebex.fragments.FragmentRides;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.services.CurvatureWarnerService;
import com.evmebex.services.TrackingService;
import com.evmebex.utils.ForceUpdateChecker;
import com.evmebex.utils.GPSUtils;
import com.evmebex.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The launcher: the Explore, Ride-live and Rides tabs over a bottom navigation, and the tracking
 * button that starts a ride and stops it. A user who has not finished the onboarding is sent there
 * first.
 */
public class MainActivity extends AppCompatActivity {

    /** Ride details are started with this code and answer it as their result when the ride was deleted. */
    public static final int REQUEST_CODE_RIDE_DETAILS = 1328;
    /** Public rides are started with this code and answer it when the user wants the planned routes. */
    public static final int REQUEST_CODE_PUBLIC_RIDES = 2086;
    private static final int REQUEST_CODE_TRACKING_PERMISSION = 77;
    /** Set by the ride's notification, which brings the dashboard back. */
    private static final String EXTRA_BY_RIDE_NOTIFICATION = "extra_key_intent_by_ride_notification";

    private static final int[] TAB_ITEMS = {R.id.navigation_explore, R.id.navigation_ride_live, R.id.navigation_rides};

    private BottomNavigationView bottomNavigation;
    private FloatingActionButton fabTracking;
    private final Fragment[] tabs = new Fragment[TAB_ITEMS.length];
    private int selectedTab = R.id.navigation_explore;
    private FragmentExplore fragmentExplore;
    private boolean wasResumedOnce = false;
    private ForceUpdateChecker forceUpdateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PreferencesManager.getInstance(this).isOnboardingDone()) {
            startActivity(new Intent(this, ActivityOnboarding.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        forceUpdateChecker = new ForceUpdateChecker(this);

        fabTracking = findViewById(R.id.fab_tracking);
        fabTracking.setOnClickListener(v -> {
            if (Utils.isMyServiceRunning(TrackingService.class, this)) {
                onStopTrackingButton();
            } else {
                startTracking();
            }
        });
        bottomNavigation = findViewById(R.id.bottom_navigation);
        setupTabs(savedInstanceState != null);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        if (getIntent().getBooleanExtra(EXTRA_BY_RIDE_NOTIFICATION, false)) {
            switchToDashboard();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_BY_RIDE_NOTIFICATION, false)) {
            switchToDashboard();
        }
    }

    /**
     * The Explore map reloads a map style chosen elsewhere, the header shows the avatar once, the
     * promotion badge blinks while the server's promotion has not been seen, and the server may
     * force an update.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateTrackingViews();
        fragmentExplore.onResumed();
        if (!wasResumedOnce) {
            wasResumedOnce = true;
            fragmentExplore.onResumedOnceAfterCreation();
        }
        PreferencesManager preferences = PreferencesManager.getInstance(this);
        fragmentExplore.activateBlinkingBadge(preferences.getPromotionVersionShown() < preferences.getPromotionVersionServer());
        forceUpdateChecker.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        forceUpdateChecker.onPause();
    }

    /** Back first closes what the Explore map shows over itself. */
    @Override
    public void onBackPressed() {
        if (selectedTab == R.id.navigation_explore && fragmentExplore.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * All tab fragments are added at the start (or found again after a restart), the unselected
     * ones hidden and held at STARTED, so each tab is paused when left and resumed when shown.
     */
    private void setupTabs(boolean restored) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_ITEMS.length; i++) {
            String tag = "tab_" + i;
            tabs[i] = restored ? fragmentManager.findFragmentByTag(tag) : createTabFragment(TAB_ITEMS[i]);
            if (!restored) {
                transaction.add(R.id.main_fragment_container, tabs[i], tag);
            }
            if (restored && !tabs[i].isHidden()) {
                selectedTab = TAB_ITEMS[i];
            }
        }
        transaction.commitNow();
        fragmentExplore = (FragmentExplore) tabs[0];
        showTab(selectedTab);
    }

    /** The fragment of a tab's item; any other item gets an empty fragment. */
    private Fragment createTabFragment(int itemId) {
        if (itemId == R.id.navigation_explore) {
            return new FragmentExplore();
        }
        if (itemId == R.id.navigation_rides) {
            return new FragmentRides();
        }
        if (itemId == R.id.navigation_ride_live) {
            return new FragmentRideLive();
        }
        return new Fragment();
    }

    /**
     * A deleted ride (1328) makes the Rides tab reload its list; "go to planned" from the public
     * rides (2086) opens its planned routes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentRides fragmentRides = (FragmentRides) tabs[2];
        if (requestCode == REQUEST_CODE_RIDE_DETAILS && resultCode == ActivityRideDetails.RESULT_RIDE_DELETED) {
            fragmentRides.cameFromDeletedRide = true;
        } else if (requestCode == REQUEST_CODE_PUBLIC_RIDES && resultCode == REQUEST_CODE_PUBLIC_RIDES) {
            fragmentRides.shouldGotoPlannedRoutes();
        }
    }

    private void showTab(int itemId) {
        selectedTab = itemId;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_ITEMS.length; i++) {
            if (TAB_ITEMS[i] == itemId) {
                transaction.show(tabs[i]).setMaxLifecycle(tabs[i], Lifecycle.State.RESUMED);
            } else {
                transaction.hide(tabs[i]).setMaxLifecycle(tabs[i], Lifecycle.State.STARTED);
            }
        }
        transaction.commitNow();
        updateTrackingViews();
    }

    /**
     * The tracking button starts a ride or stops the running one; while a ride runs and its
     * dashboard is not shown, the Ride-live tab carries a badge.
     */
    private void updateTrackingViews() {
        boolean isTracking = Utils.isMyServiceRunning(TrackingService.class, this);
        fabTracking.setImageResource(isTracking ? R.drawable.ic_stop : R.drawable.ic_record);
        if (isTracking && selectedTab != R.id.navigation_ride_live) {
            bottomNavigation.getOrCreateBadge(R.id.navigation_ride_live);
        } else {
            hideBlinkingBottomNav();
        }
    }

    /** Starts recording a ride; the location permission is asked for first if needed. */
    private void startTracking() {
        if (!GPSUtils.hasGPSPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_TRACKING_PERMISSION);
            return;
        }
        ContextCompat.startForegroundService(this, new Intent(this, TrackingService.class));
        if (PreferencesManager.getInstance(this).isCurveAssistantActivated()) {
            CurvatureWarnerService.startCurvatureWarner(this);
        }
        updateTrackingViews();
        fragmentExplore.updateTrackingState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_TRACKING_PERMISSION && GPSUtils.hasGPSPermission(this)) {
            startTracking();
        }
    }

    public void switchToExplore() {
        bottomNavigation.setSelectedItemId(R.id.navigation_explore);
    }

    public void switchToDashboard() {
        bottomNavigation.setSelectedItemId(R.id.navigation_ride_live);
    }

    /** The Explore tab; with openRouteplanner the route planner opens over it. */
    public void openExploreView(boolean openRouteplanner) {
        switchToExplore();
        if (openRouteplanner) {
            openRouteplanner(false);
        }
    }

    /** Opens the route planner on an empty list; with roundtrip it starts planning a round trip. */
    public void openRouteplanner(boolean roundtrip) {
        Intent intent = new Intent(this, ActivityRoutePlanner.class);
        if (roundtrip) {
            intent.putExtra(ActivityRoutePlanner.KEY_OPEN_ROUNDTRIP_DIRECTLY, true);
        }
        startActivity(intent);
    }

    /** Opens the route planner with the point chosen on the Explore map as start, waypoint or destination. */
    public void onNewRouteplannerPoint(TypeRouteplannerPoint typeRouteplannerPoint, LatLng latLng) {
        Intent intent = new Intent(this, ActivityRoutePlanner.class);
        intent.putExtra(ActivityRoutePlanner.KEY_POINT_TYPE, typeRouteplannerPoint);
        intent.putExtra(ActivityRoutePlanner.KEY_LONGITUDE, latLng.getLongitude());
        intent.putExtra(ActivityRoutePlanner.KEY_LATITUDE, latLng.getLatitude());
        startActivity(intent);
    }

    /** Stops the ride and shows the Rides tab, where the stopped ride's details open. */
    public void onStopTrackingButton() {
        Long trackID = TrackingService.getTrackID();
        if (trackID != null) {
            ((FragmentRides) tabs[2]).shouldStartRideDetails(trackID, false);
        }
        stopService(new Intent(this, TrackingService.class));
        CurvatureWarnerService.stopCurvatureWarner(this);
        updateTrackingViews();
        fragmentExplore.updateTrackingState();
        bottomNavigation.setSelectedItemId(R.id.navigation_rides);
    }

    /** The Explore map's second tracking button, shown in landscape while riding, acts as the tracking button. */
    public void onClickResumeSecondButton() {
        fabTracking.performClick();
    }

    /** Takes the badge that marks a running ride off the Ride-live tab. */
    public void hideBlinkingBottomNav() {
        bottomNavigation.removeBadge(R.id.navigation_ride_live);
    }
}
