/*
 * Draws curve markers on a Mapbox style. Each curve gets a radius label at the point halfway
 * between its start and stop, a red circle under that label, and smaller blue circles at the start
 * and stop. Each update builds fresh feature lists from the given curves. The first update creates
 * two GeoJSON sources and three layers on the style passed to the constructor, and later updates
 * only replace the data in those two sources.
 */
package com.evmebex.curvature;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;

import android.graphics.Color;

import com.evmebex.models.curvature.Curve;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

public class CurvatureMapOverlay {

    /**
     * ID of the source holding the midpoint features. Both the red circle layer and the radius
     * label layer read from it.
     */
    private static final String SOURCE_ID_GEO_JSON = "geojson_source_id_curvature";

    /**
     * ID of the source holding the start and stop features, which the blue indicator layer reads.
     */
    private static final String SOURCE_ID_GEO_STARTSTOP = "geojson_source_id_startstop";
    /**
     * Both sources stay null until the first update and are then reused. This way, later updates
     * never add a source whose ID is already on the style.
     */
    private GeoJsonSource mapBoxGeJsonSource = null;
    private GeoJsonSource mapBoxGeJsonSourceStartStop = null;
    private ArrayList<Feature> featuresStart = null;
    private ArrayList<Feature> featuresStop = null;
    private ArrayList<Feature> featuresStartStop = null;

    /**
     * Set on the first initialization. It decides whether an update creates sources and layers or
     * only replaces their data.
     */
    private boolean isLayerInitialized = false;
    Style mapBoxStyle;

    CircleLayer layerCircleStart;
    CircleLayer layerCircleIndicator;
    SymbolLayer layerNumber;

    private boolean isModeRadius = true;

    private List<Curve> currentSegments = new ArrayList<>();


    public CurvatureMapOverlay(Style mapBoxStyle){
        this.mapBoxStyle = mapBoxStyle;
    }



    /**
     * Wraps one curve in a list, so each call replaces whatever was shown before with just this
     * curve.
     */
    public void updateSegmentsOnMap(Curve segment){
        List<Curve> segments = new ArrayList<>();
        segments.add(segment);
        updateSegmentsOnMap(segments);
    }
    /**
     * Shows the curves on the MapBox Map: a radius label at the middle
     * of each curve and circles at its start and stop.
     * The whole collection is rebuilt on every call.
     */
    private void updateSegmentsOnMap(List<Curve> segments){
        // The lists are new on every call, so curves from an earlier call vanish from the map
        // instead of piling up.
        featuresStart = new ArrayList<>();
        featuresStop = new ArrayList<>();
        featuresStartStop = new ArrayList<>();



        for (Curve segment : segments) {


            final LatLng position1 = new LatLng(segment.start.lat, segment.start.lng);
            final LatLng position2 = new LatLng(segment.stop.lat, segment.stop.lng);

            // SphericalUtil.interpolate with fraction 0.5 gives the great-circle midpoint of start
            // and stop, not the plain average of their coordinates.
            final LatLng middlePos = SphericalUtil.interpolate(position1, position2, 0.5);
            // Point.fromLngLat takes longitude first, which is why the LatLng fields are passed in
            // swapped order.
            Feature middlePosFeature = Feature.fromGeometry(
                Point.fromLngLat(middlePos.longitude, middlePos.latitude));
            // The int cast truncates the radius before it becomes text. For example, a radius of
            // 87.9 is labelled "87".
            middlePosFeature.addStringProperty("radius", "" + (int)segment.radius);
            featuresStart.add(middlePosFeature);

            Feature feature = Feature.fromGeometry(
                Point.fromLngLat(segment.start.lng, segment.start.lat));
            // The indicator layer reads circlesize as the circle radius, so start points draw with
            // radius 4 and stop points with radius 8.
            feature.addNumberProperty("circlesize", 4);
            featuresStartStop.add(feature);

            feature = Feature.fromGeometry(
                Point.fromLngLat(segment.stop.lng, segment.stop.lat));
            feature.addNumberProperty("circlesize", 8);
            featuresStartStop.add(feature);
        }

        FeatureCollection featureCollection =FeatureCollection.fromFeatures(featuresStart);
        FeatureCollection featureCollectionStartStop =FeatureCollection.fromFeatures(featuresStartStop);
        // On the first call the collections go straight into the new sources. Later calls push
        // them into the existing sources instead.
        if(!isLayerInitialized) {
            initSymbolLayer(featureCollection, featureCollectionStartStop);
        } else{
            mapBoxGeJsonSource.setGeoJson(featureCollection);
            mapBoxGeJsonSourceStartStop.setGeoJson(featureCollectionStartStop);
            
        }


    }


    /**
     * Adds the sources, the circle layers and the radius label layer to the MapBox style.
     */
    private void initSymbolLayer(FeatureCollection featureCollection, FeatureCollection featureCollectionStartStop) {
        // update flag

        if(isLayerInitialized){
            return;
        }
        isLayerInitialized  = true;


        mapBoxGeJsonSource = new GeoJsonSource(SOURCE_ID_GEO_JSON,
            featureCollection, new GeoJsonOptions().withCluster(false));

        mapBoxGeJsonSourceStartStop = new GeoJsonSource(SOURCE_ID_GEO_STARTSTOP,
            featureCollectionStartStop, new GeoJsonOptions().withCluster(false));


        mapBoxStyle.addSource(mapBoxGeJsonSource);
        mapBoxStyle.addSource(mapBoxGeJsonSourceStartStop);



        // Despite its name, this layer reads the midpoint source and draws a red circle of radius
        // 12 under each radius label.
        layerCircleStart = new CircleLayer("circle_start", SOURCE_ID_GEO_JSON);

        layerCircleStart.setProperties(
            circleRadius(12f),
            circleOpacity(0.8f),
            circleColor(Color.parseColor("#FF6666")
            )
        );
        mapBoxStyle.addLayer(layerCircleStart);




        // Reads the start/stop source. Its radius is taken per feature from circlesize instead of
        // a fixed value.
        layerCircleIndicator = new CircleLayer("circle_indicator", SOURCE_ID_GEO_STARTSTOP);

        layerCircleIndicator.setProperties(
            circleRadius(Expression.get("circlesize")),
            circleOpacity(0.5f),
            circleColor(Color.parseColor("#6666FF")
            )
        );
        mapBoxStyle.addLayer(layerCircleIndicator);


        // radius
        layerNumber = new SymbolLayer("radius", SOURCE_ID_GEO_JSON);
        // Added last, so the labels render above both circle layers. Ignoring placement and
        // allowing overlap keeps every label visible even when curves lie close together.
        layerNumber.setProperties(
            textField(
                Expression.toString(Expression.get("radius")))
            ,
            textSize(8f),
            textColor("#FFFF00"),
            textIgnorePlacement(true),
            textAllowOverlap(true)

        );
        mapBoxStyle.addLayer(layerNumber);


    }


}
