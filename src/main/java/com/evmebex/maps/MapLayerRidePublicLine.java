/*
 * Draws a public ride as a GeoJSON line source with two line layers: a width-8 "general" line
 * under a width-4 ride line, so the wider one outlines the narrower one. onStyleLoaded must run
 * before showGeneralLine, because that method works on the stored style. getCameraBoundsFull fits
 * the camera to all ride points with density-scaled padding.
 */
package com.evmebex.maps;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.evmebex.R;
import com.evmebex.models.LatLngSimple;
import com.evmebex.models.RidePublicNetwork;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.generated.LineLayer;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The line of a public ride on the map: the ride line, over a wider dark "general" line that
 * outlines it and that can be switched off. Each newly loaded style gets the source and layers again.
 */
public class MapLayerRidePublicLine {
    public static final String SOURCE_ID = "publicride_line_source";
    public static final String LAYER_ID_LINE = "publicride_line";
    public static final String LAYER_ID_GENERAL_LINE = "publicride_line_general";
    /**
     * Padding in dp, scaled by the screen density in getCameraBoundsFull.
     */
    private static final int PADDING_DP = 48;

    private final RidePublicNetwork ride;
    private final Context context;
    private final MapboxMap mapboxMap;
    private Style style;

    public MapLayerRidePublicLine(RidePublicNetwork ride, Context context, MapboxMap mapboxMap) {
        this.ride = ride;
        this.context = context;
        this.mapboxMap = mapboxMap;
    }

    /**
     * Adds the source and both layers unconditionally, so it expects a style that does not have
     * them yet, such as a newly loaded one.
     */
    public void onStyleLoaded(Style style) {
        this.style = style;
        SourceUtils.addSource(style, new GeoJsonSource.Builder(SOURCE_ID)
                .featureCollection(FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(points()))))
                .build());
        // The general line is added first, so the ride line added next is drawn above it; 8 minus
        // 4 leaves 2 units of outline on each side.
        LayerUtils.addLayer(style, generalLine());
        LayerUtils.addLayer(style, new LineLayer(LAYER_ID_LINE, SOURCE_ID)
                .lineColor(colorString(R.color.publicride_line))
                .lineWidth(4.0));
    }

    public void showGeneralLine(boolean show) {
        // Checks for the layer before adding it, so repeated calls with true do not add it twice;
        // removing is done without a check.
        if (show && !style.styleLayerExists(LAYER_ID_GENERAL_LINE)) {
            LayerUtils.addLayer(style, generalLine());
        } else if (!show) {
            style.removeStyleLayer(LAYER_ID_GENERAL_LINE);
        }
    }

    /**
     * The camera that shows the whole ride, or null for a ride without points.
     */
    public CameraOptions getCameraBoundsFull() {
        // The bounds start inverted, so the first point sets all four sides.
        List<Point> points = points();
        if (points.isEmpty()) return null;
        double south = 90, west = 180, north = -90, east = -180;
        for (Point p : points) {
            south = Math.min(south, p.latitude());
            north = Math.max(north, p.latitude());
            west = Math.min(west, p.longitude());
            east = Math.max(east, p.longitude());
        }
        // With a density of 2.0, 48 dp gives 96 pixels on each edge.
        double padding = PADDING_DP * context.getResources().getDisplayMetrics().density;
        return mapboxMap.cameraForCoordinateBounds(
                new CoordinateBounds(Point.fromLngLat(west, south), Point.fromLngLat(east, north)),
                new EdgeInsets(padding, padding, padding, padding));
    }

    private LineLayer generalLine() {
        return new LineLayer(LAYER_ID_GENERAL_LINE, SOURCE_ID)
                .lineColor(colorString(R.color.publicride_line_general))
                .lineWidth(8.0);
    }

    private List<Point> points() {
        List<Point> points = new ArrayList<>();
        // Point takes longitude first, so the fields are swapped from their stored order.
        for (LatLngSimple p : ride.ridePoints) {
            points.add(Point.fromLngLat(p.longitude, p.latitude));
        }
        return points;
    }

    private String colorString(int colorRes) {
        // Masking drops the alpha byte, so a resource of 0xFF1E88E5 becomes "#1E88E5".
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, colorRes));
    }
}
