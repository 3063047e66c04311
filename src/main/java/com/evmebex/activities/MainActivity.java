package com.evmebex.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.mapbox_motobit.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The launcher: the Explore, Ride-live and Rides tabs over a bottom navigation, and the tracking
 * button. A user who has not finished the onboarding is sent there first.
 */
public class MainActivity extends AppCompatActivity {

    /** Ride details are started with this code and answer it as their result when the ride was deleted. */
    public static final int REQUEST_CODE_RIDE_DETAILS = 1328;
    /** Public rides are started with this code and answer it when the user wants the planned routes. */
    public static final int REQUEST_CODE_PUBLIC_RIDES = 2086;

    private static final int[] TAB_ITEMS = {R.id.navigation_explore, R.id.navigation_ride_live, R.id.navigation_rides};

    private BottomNavigationView bottomNavigation;
    private FloatingActionButton fabTracking;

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

        fabTracking = findViewById(R.id.fab_tracking);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        if (savedInstanceState == null) {
            showTab(R.id.navigation_explore);
        }
    }

    /**
     * Shows the tab's fragment, creating it the first time, and hides the others. Hidden tabs are
     * held at STARTED, so each tab is paused when left and resumed when shown again.
     */
    private void showTab(int itemId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_ITEMS.length; i++) {
            String tag = "tab_" + TAB_ITEMS[i];
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (TAB_ITEMS[i] == itemId) {
                if (fragment == null) {
                    fragment = createTabFragment(itemId);
                    transaction.add(R.id.main_fragment_container, fragment, tag);
                } else {
                    transaction.show(fragment);
                }
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else if (fragment != null) {
                transaction.hide(fragment);
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        transaction.commitNow();
    }

    /** Each tab's fragment joins here as it enters the build; until then the tab is empty. */
    private Fragment createTabFragment(int itemId) {
        return new Fragment();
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

    public void openRouteplanner(boolean roundtrip) {
    }

    public void onNewRouteplannerPoint(TypeRouteplannerPoint typeRouteplannerPoint, LatLng latLng) {
    }

    public void onStopTrackingButton() {
        bottomNavigation.setSelectedItemId(R.id.navigation_rides);
    }

    public void onClickResumeSecondButton() {
    }

    /** Ends the blinking of the Ride-live tab that marks a running ride. */
    public void hideBlinkingBottomNav() {
        bottomNavigation.removeBadge(R.id.navigation_ride_live);
    }
}
