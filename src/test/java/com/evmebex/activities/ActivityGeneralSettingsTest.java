/*
 * Checks the general settings screen and the map style screen it opens. Each test clicks a radio
 * button and then checks both the stored preference and the global state it feeds: AppCompat's
 * default night mode, the unit conversions of UnitSingleton and Utils, or the stored map style
 * index. The night test also calls the application's onCreate to show that the stored mode is
 * applied on start. A setup step first empties AppCompat's private set of live delegates, so a
 * night mode change recreates only this test's activity.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class ActivityGeneralSettingsTest {

    private final MotobitApplication app = ApplicationProvider.getApplicationContext();

    /** A night mode change recreates every live AppCompat activity, also those other tests left. */
    @Before
    public void forgetOtherTestsActivities() throws Exception {
        // Reads a private static field by its name through reflection, and the clear below needs
        // its value to be a mutable Collection.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Test
    public void nightIsStoredAndAppliedAndFollowSystemRestoresTheDefault() {
        ActivityGeneralSettings activity = Robolectric.setupActivity(ActivityGeneralSettings.class);

        ((RadioButton) activity.findViewById(R.id.radio_night)).performClick();
        // Night is stored as 1, and follow-system as 2 further down.
        assertEquals(1, PreferencesManager.getInstance(app).getDayNight());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The next start of the app applies the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The global mode was reset just before, so MODE_NIGHT_YES afterwards can only come from
        // onCreate reading the stored 1.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        activity = Robolectric.setupActivity(ActivityGeneralSettings.class);
        // A newly created screen checks the radio button that matches the stored mode.
        assertEquals(R.id.radio_night, ((RadioGroup) activity.findViewById(R.id.radio_day_night)).getCheckedRadioButtonId());
        ((RadioButton) activity.findViewById(R.id.radio_system)).performClick();
        assertEquals(2, PreferencesManager.getInstance(app).getDayNight());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void imperialGivesMilesAndFeet() {
        ActivityGeneralSettings activity = Robolectric.setupActivity(ActivityGeneralSettings.class);
        // 1609.344 m is one international mile: metric renders it as 1.6 km, and after the switch
        // imperial renders it as 1.0 mi.
        assertEquals("1.6 km", Utils.getLengthString(1609.344, app));

        ((RadioButton) activity.findViewById(R.id.radio_imperial)).performClick();

        assertEquals("1.0 mi", Utils.getLengthString(1609.344, app));
        assertEquals(" ft", UnitSingleton.getInstance(app).getLabelMetersOrFeetFrontspace());
        // 100 m times 3.28084 gives 328.084 within 1e-9, while dividing by 0.3048 would give
        // 328.08399, so the conversion uses that multiplier.
        assertEquals(328.084, UnitSingleton.getInstance(app).getMetersOrFeetFromMeters(100), 1e-9);
    }

    @Test
    public void mapSettingsButtonOpensTheStyleChoiceWhichStoresTheIndex() {
        ActivityGeneralSettings activity = Robolectric.setupActivity(ActivityGeneralSettings.class);
        activity.findViewById(R.id.btn_to_map_settings).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMapSettings.class.getName(), started.getComponent().getClassName());

        ActivityMapSettings mapSettings = Robolectric.buildActivity(ActivityMapSettings.class, started).setup().get();
        RadioGroup group = mapSettings.findViewById(R.id.radioGroupMapStyle);
        assertEquals(app.getMapStyleList().length, group.getChildCount());
        // The test expects a checked button id of 0 on a fresh start, and clicking the third child
        // stores index 2, so button ids follow positions in the style list.
        assertEquals(0, group.getCheckedRadioButtonId());

        group.getChildAt(2).performClick();
        assertEquals(2, PreferencesManager.getInstance(app).getMapStyleSelectedIndex());
    }
}
