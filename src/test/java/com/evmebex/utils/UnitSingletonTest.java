/*
 * Checks that UnitSingleton converts distances and speeds and picks unit labels according to the
 * imperial preference, switching both ways on one instance.
 */
package com.evmebex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitSingletonTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void switchesToMilesAndFeetWhenImperialIsSetAndBack() {
        // The instance is fetched once, so the later results show that it reads the preference on
        // each call rather than at creation.
        UnitSingleton units = UnitSingleton.getInstance(context);
        assertEquals(1.0, units.getKmOrMilesFromMeters(1000), 1e-9);
        assertEquals(" km/h", units.getLabelKMhOrMilesPerHour());

        PreferencesManager.getInstance(context).setImperialActivated(true);
        // 1609.344 m is one mile; likewise, 100 m is 328.084 ft and 100 km/h is 62.1371 mph.
        assertEquals(1.0, units.getKmOrMilesFromMeters(1609.344), 1e-4);
        assertEquals(328.084, units.getMetersOrFeetFromMeters(100), 1e-9);
        assertEquals(62.1371, units.getKMhOrMPhForKMh(100), 1e-9);
        assertEquals(" mi", units.getLabelKMOrMilesFrontspace());
        assertEquals(" ft", units.getLabelMetersOrFeetFrontspace());

        PreferencesManager.getInstance(context).setImperialActivated(false);
        assertEquals(100, units.getMetersOrFeetFromMeters(100), 1e-9);
        assertEquals(" m", units.getLabelMetersOrFeetFrontspace());
    }
}
