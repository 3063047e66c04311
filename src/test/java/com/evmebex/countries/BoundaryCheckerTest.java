/*
 * Checks BoundaryChecker.isRouteplannerPointSupported against fixed coordinates. Cities in Europe,
 * New Zealand, Australia and North America pass, and a point in the open Atlantic fails.
 */
package com.evmebex.countries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evmebex.models.routeplanner.RouteplannerPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoundaryCheckerTest {

    /**
     * Builds a bare RouteplannerPoint with only latitude and longitude set; every other field
     * keeps its default.
     */
    private static RouteplannerPoint point(double lat, double lng) {
        RouteplannerPoint point = new RouteplannerPoint();
        point.latitude = lat;
        point.longitude = lng;
        return point;
    }

    @Test
    public void viennaIsSupportedTheMiddleOfTheAtlanticIsNot() {
        // The checker takes a Context, and an Activity that Robolectric has built but not started
        // is passed for it.
        BoundaryChecker checker = new BoundaryChecker(Robolectric.buildActivity(Activity.class).get());
        assertTrue(checker.isRouteplannerPointSupported(point(48.2082, 16.3738)));
        assertTrue(checker.isRouteplannerPointSupported(point(-36.8485, 174.7633)));  // Auckland
        assertTrue(checker.isRouteplannerPointSupported(point(-33.8688, 151.2093)));  // Sydney
        assertTrue(checker.isRouteplannerPointSupported(point(39.7392, -104.9903)));  // Denver
        assertFalse(checker.isRouteplannerPointSupported(point(35.0, -40.0)));
    }
}
