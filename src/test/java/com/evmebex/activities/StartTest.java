/*
 * Drives the first-start flow through Robolectric. A fresh MainActivity finishes and starts
 * ActivityOnboarding, the slides lead to ActivityPostOnboarding, and leaving that starts a
 * MainActivity that stays open and shows the explore map. Each hop reads the shadow's next started
 * intent and builds the next activity from it, so whatever that intent carries reaches the next
 * screen. A second test checks back navigation across the slides.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evmebex.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsSlidesThenThePaywallThenTheMainScreen() {
        // Only create() runs here, not setup(), and the assertions below expect MainActivity to
        // have handed off to onboarding and finished by the end of onCreate.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent toOnboarding = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        assertEquals(ActivityOnboarding.class.getName(), toOnboarding.getComponent().getClassName());

        ActivityOnboarding onboarding = Robolectric.buildActivity(ActivityOnboarding.class, toOnboarding).setup().get();
        TextView title = onboarding.findViewById(R.id.textOnboardingTitle);
        assertEquals(onboarding.getString(R.string.onboarding_title_1), title.getText().toString());
        // The flow starts on slide one, so three Next clicks reach slide four: 1→2→3→4.
        for (int page = 0; page < 3; page++) {
            onboarding.findViewById(R.id.buttonOnboardingNext).performClick();
        }
        assertEquals(onboarding.getString(R.string.onboarding_title_4), title.getText().toString());
        onboarding.findViewById(R.id.buttonOnboardingStart).performClick();
        Intent toPaywall = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(ActivityPostOnboarding.class.getName(), toPaywall.getComponent().getClassName());
        ActivityPostOnboarding paywall = Robolectric.buildActivity(ActivityPostOnboarding.class, toPaywall).setup().get();
        // The exit method is called directly instead of clicking a view; the intent it starts must
        // point at MainActivity.
        paywall.finishAndNeverShowAgain();
        Intent toMain = shadowOf(paywall).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // This MainActivity is built from the intent the paywall started. Unlike the first one, it
        // must not finish, must select the explore tab and must show the map.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertFalse(later.isFinishing());
        BottomNavigationView navigation = later.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.navigation_explore, navigation.getSelectedItemId());
        assertTrue(later.findViewById(R.id.mapView).isShown());
    }

    @Test
    public void backOnALaterSlideStepsBack() {
        ActivityOnboarding onboarding = Robolectric.buildActivity(ActivityOnboarding.class).setup().get();
        onboarding.findViewById(R.id.buttonOnboardingNext).performClick();
        // After one Next, back returns to slide one. A second back on slide one leaves the flow
        // with an intent in the home category.
        onboarding.onBackPressed();
        assertEquals(onboarding.getString(R.string.onboarding_title_1),
                ((TextView) onboarding.findViewById(R.id.textOnboardingTitle)).getText().toString());
        onboarding.onBackPressed();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(onboarding).getNextStartedActivity().getCategories().iterator().next());
    }
}
