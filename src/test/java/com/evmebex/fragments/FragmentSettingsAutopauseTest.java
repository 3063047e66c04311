/*
 * Robolectric test of the autopause settings screen for a user who owns a subscription. The
 * fragment is added to a plain AppCompatActivity and its checkbox is tapped through the preference
 * list. A changed speed limit must then clear the stored ride statistics once the activity pauses.
 * BillingClient's test state is reset after each test.
 */
package com.evmebex.fragments;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackStats;
import com.evmebex.premium.PremiumHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsAutopauseTest {

    private final MotobitApplication app = ApplicationProvider.getApplicationContext();
    /**
     * The host activity is built and set up when the test instance is created, before any test
     * code runs.
     */
    private final ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
    private final FragmentSettingsAutopause fragment = new FragmentSettingsAutopause();

    @After
    public void tearDown() {
        BillingClient.resetForTests();
    }

    private void showFragment() {
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the checkbox, as the preference list handles it. */
    private CheckBoxPreference tapCheckbox() {
        // Clicks the row at adapter position 0, the checkbox, so the preference's own click
        // handling runs instead of a direct setChecked.
        fragment.getListView().findViewHolderForAdapterPosition(0).itemView.performClick();
        return fragment.findPreference("preference_autopause_activated");
    }

    @Test
    public void paidTapTurnsAutopauseOnAndChangedLimitsClearRideStatistics() {
        BillingClient.setOwnedForTests("2022_02_monthly_sub");
        // Created and idled before the fragment is shown, so the owned subscription is known when
        // the checkbox is tapped.
        new PremiumHandler(host.get());
        shadowOf(Looper.getMainLooper()).idle();

        Track track = new Track();
        // A track with an empty statistics row, which the limit change is expected to remove.
        long trackId = app.getDatabase().daoTrack().addTrack(track);
        TrackStats stats = new TrackStats();
        stats.fk_id_track = trackId;
        app.getDatabase().daoTrackStats().addTrackStats(stats);

        showFragment();
        assertTrue(tapCheckbox().isChecked());
        assertTrue(PreferencesManager.getInstance(app).isAutopauseActivated());
        ((ListPreference) fragment.findPreference("preference_autopause_limit_kmh")).setValue("8");

        // The statistics are checked only after pause, the point at which the test expects the
        // changed limit to take effect.
        host.pause();
        assertNull(app.getDatabase().daoTrackStats().getTrackStats(trackId));
    }
}
