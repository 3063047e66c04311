/*
 * Shows start and end markers for a public ride in one GeoJSON source with a symbol layer.
 * initializeOrRefresh creates the source and layer on the first call for a style and later only
 * replaces the features. Each feature carries its icon name in its "image" property, which the
 * layer reads.
 */
package com.evmebex.maps;

import android.content.Context;

import com.evmebex.models.LatLngSimple;
import com.evmebex.models.RidePublicNetwork;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.expressions.generated.Expression;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Start and end marker of a public ride; the icon is the style image named in each feature's
 * "image" property.
 */
public class MapLayerRidePublicMarkers {
    public static final String SOURCE_ID = "publicride_markers_source";
    public static final String LAYER_ID = "publicride_markers";

    public void initializeOrRefresh(Style style, Context context, RidePublicNetwork ride) {
        List<Feature> features = new ArrayList<>();
        // A ride without points gets an empty collection, which clears any markers shown before; a
        // one-point ride gets both markers at the same place.
        if (!ride.ridePoints.isEmpty()) {
            features.add(marker(ride.ridePoints.get(0), "publicride_start"));
            features.add(marker(ride.ridePoints.get(ride.ridePoints.size() - 1), "publicride_end"));
        }
        FeatureCollection collection = FeatureCollection.fromFeatures(features);
        GeoJsonSource source = SourceUtils.getSource(style, SOURCE_ID);
        // When the source already exists, the layer was added with it, so only the data is
        // replaced and nothing is added twice.
        if (source != null) {
            source.featureCollection(collection);
            return;
        }
        SourceUtils.addSource(style, new GeoJsonSource.Builder(SOURCE_ID).featureCollection(collection).build());
        // The icon is the style image whose name is the feature's "image" value. Overlap is
        // allowed so that start and end both stay visible when they lie close together.
        LayerUtils.addLayer(style, new SymbolLayer(LAYER_ID, SOURCE_ID)
                .iconImage(Expression.string(Expression.get(Expression.literal("image"))))
                .iconAllowOverlap(true));
    }

    private static Feature marker(LatLngSimple position, String image) {
        Feature feature = Feature.fromGeometry(Point.fromLngLat(position.longitude, position.latitude));
        feature.addStringProperty("image", image);
        return feature;
    }
}
