/*
 * Walks from the main screen through the profile screen into settings. It checks that each
 * settings row starts its own screen and that switching autopause on without premium is refused
 * with a paywall dialog. Before building the main screen, the test starts ReplacementServer, signs
 * a user in and marks onboarding done. Each following screen is built from the intent the previous
 * one started.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.fragments.FragmentSettingsAutopause;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    @After
    public void signOut() {
        // Signs out after each test so the signed-in state of the shared FirebaseAuth instance
        // does not carry into other tests.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Takes the next activity that from started and asserts its class. It returns the intent so
     * the next screen can be built from it with its extras. If from started nothing, the intent is
     * null and the test fails at the class check.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void profileMenuOpensSettingsWhoseRowsOpenTheScreensAndWhoseAutopauseNeedsPremium() {
        ReplacementServer.start();
        FirebaseAuth.getInstance().signIn("settings@example.org", "Seth", "google.com");
        PreferencesManager preferences = PreferencesManager.getInstance(ApplicationProvider.getApplicationContext());
        preferences.setOnboardingDone(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageHeaderAvatar).performClick();
        ActivityUserProfile profile = Robolectric.buildActivity(ActivityUserProfile.class, started(main, ActivityUserProfile.class)).setup().get();
        shadowOf(profile).clickMenuItem(R.id.menu_settings);
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, started(profile, ActivitySettings.class)).setup().get();

        // Each row click is followed at once by started, so the start queue is consumed in click
        // order; a row that opens another class fails at that check.
        settings.findViewById(R.id.rowSettingsGeneral).performClick();
        started(settings, ActivityGeneralSettings.class);
        settings.findViewById(R.id.rowSettingsCurveAssistant).performClick();
        started(settings, ActivityCurveAssistant.class);
        settings.findViewById(R.id.rowSettingsAndroidAuto).performClick();
        started(settings, ActivitySettingsAndroidAuto.class);
        settings.findViewById(R.id.rowSettingsSentinel).performClick();
        started(settings, ActivitySentinel.class);

        FragmentSettingsAutopause autopause = (FragmentSettingsAutopause) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentSettingsAutopause);
        // Clicks the first row of the autopause list, which the test takes to be the autopause
        // checkbox.
        autopause.getListView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Without premium, the checkbox must stay unchecked, the stored setting must stay false,
        // and a paywall dialog with a cancel button must be showing.
        assertFalse(((CheckBoxPreference) autopause.findPreference("preference_autopause_activated")).isChecked());
        assertFalse(preferences.isAutopauseActivated());
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        assertNotNull(paywall.findViewById(R.id.imageButtonCancelPremium));
    }
}
