/*
 * Checks that cleaning a point list removes a point only when it equals the point just before it.
 */
package com.evmebex.utils;

import static org.junit.Assert.assertEquals;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsLineStringTest {

    @Test
    public void dropsOnlyConsecutiveDuplicatePoints() {
        Point a = Point.fromLngLat(16.37, 48.21);
        Point b = Point.fromLngLat(16.38, 48.22);
        // The list must be mutable, because the method is expected to shrink it in place from five
        // points to three.
        List<Point> points = new ArrayList<>(Arrays.asList(a, Point.fromLngLat(16.37, 48.21), b, b, a));

        LineString line = UtilsLineString.cleanedLineStringFromLatLngs(points);

        assertEquals(Arrays.asList(a, b, a), line.coordinates());
        assertEquals(3, points.size());
    }
}
