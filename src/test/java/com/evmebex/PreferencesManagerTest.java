/*
 * Checks under Robolectric that PreferencesManager reads and writes the default shared preferences
 * under the same keys and value types as the settings screen. It also checks that the
 * first-connection flag reads true only once.
 */
package com.evmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void readsAutopauseSettingsAsThePreferenceScreenStoresThem() {
        // The limits are stored as strings, so the manager must parse "8" and "30" into ints.
        // commit() writes synchronously, so the reads below see the values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("preference_autopause_activated", true)
                .putString("preference_autopause_limit_kmh", "8")
                .putString("preference_autopause_limit_seconds", "30")
                .commit();

        PreferencesManager preferences = PreferencesManager.getInstance(context);
        assertTrue(preferences.isAutopauseActivated());
        assertEquals(8, preferences.getAutopauseLimitKMH());
        assertEquals(30, preferences.getAutopauseLimitSeconds());

        // Writing through the manager must land in the default preferences under the same key.
        preferences.setAutopauseActivated(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("preference_autopause_activated", true));
    }

    @Test
    public void firstSentinelConnectionIsReportedOnce() {
        PreferencesManager preferences = PreferencesManager.getInstance(context);
        // The first read returns true and the second false, so reading the flag also consumes it.
        assertTrue(preferences.isFirstTimeSentinelConnection());
        assertFalse(preferences.isFirstTimeSentinelConnection());
    }
}
