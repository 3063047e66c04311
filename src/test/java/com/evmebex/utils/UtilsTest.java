/*
 * Checks the text formatting of lengths and durations in metric and imperial units.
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
public class UtilsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void lengthIsShownWithOneDecimalInTheChosenUnit() {
        // 1234 m is 1.234 km, shown with one decimal as 1.2.
        assertEquals("1.2 km", Utils.getLengthString(1234, context));
        PreferencesManager.getInstance(context).setImperialActivated(true);
        // 16093.44 m is exactly 10 miles.
        assertEquals("10.0 mi", Utils.getLengthString(16093.44, context));
    }

    @Test
    public void durationsAreRoundedToWholeMinutesAndHours() {
        // 5,400,000 ms is 90 minutes, or 1.5 hours, which the hour format rounds up to 2.
        assertEquals("90 min", Utils.getDurationStringMinutes(1000L, 1000L + 5_400_000L, context.getResources()));
        assertEquals("2 h", Utils.getDurationStringAsRoundedHours(5_400_000L, context));
    }
}
