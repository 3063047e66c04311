/*
 * Draws hotels as icons on a Mapbox style and maps taps back to hotels. setStyle stores the style,
 * registers a tinted icon and starts a fetch. On success, one point feature with an id property is
 * built per hotel, then a GeoJSON source and a symbol layer are added that share the source id.
 * onlyShowSelectedHotel and showAllHotels swap the source's data. They need an earlier successful
 * load, because sourceHotels is only set then. setNotUsedAnymore makes late results be ignored.
 */
package com.evmebex.explore;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evmebex.R;
import com.evmebex.explore.models.Hotel;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.UtilsBitmap;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

public class HotelHandler implements ExploreDataFetcher.ExploreDataListener {
    private Context context;

    private static final String LAYER_HOTELS_ID = "LAYER_HOTELS_ID";
    private static final String SOURCE_HOTELS_ID = "SOURCE_HOTELS_ID";
    private static final String ICON_HOTELS_ID = "ICON_HOTELS_ID";
    List<Hotel> hotels = new ArrayList<>();
    GeoJsonSource sourceHotels;
    /**
     * This holds every hotel's feature so that showAllHotels can restore the full set after a
     * single hotel has been shown.
     */
    List<Feature> symbolLayerIconFeatureList;
    private Style style;
    private boolean isNotUsedAnymore = false;

    public HotelHandler(Context context) {
        this.context = context;
    }

    public void setStyle(Style style) {
        this.style = style;

        Drawable d = context.getResources().getDrawable(R.drawable.ic_baseline_hotel_24);
        d.setTint(context.getResources().getColor(R.color.secondary));
        // The icon is registered under ICON_HOTELS_ID before the fetch, so the layer that refers
        // to it can draw it.
        style.addImage(HotelHandler.ICON_HOTELS_ID, UtilsBitmap.drawableToBitmap(d));

        // The style is stored before the fetch starts because the success callback adds the layer
        // and source to it.
        new ExploreDataFetcher(this).fetch();
    }

    public void setNotUsedAnymore() {
        this.isNotUsedAnymore = true;
    }

    @Override
    public void onExploreDataSuccess(ExploreAnswer exploreAnswer) {
        if (isNotUsedAnymore) {
            // Results arriving after this handler was retired are ignored
            return;
        }

        symbolLayerIconFeatureList = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        this.hotels = exploreAnswer.hotels;

        for (Hotel p : hotels) {
            builder.include(p.location.getLatLng());
            Feature feature = Feature.fromGeometry(Point.fromLngLat(p.location.getLongitude(), p.location.getLatitude()));
            // The id property is what lets a tapped feature be matched back to its Hotel.
            feature.addStringProperty("id", ""+p.id);
            symbolLayerIconFeatureList.add(feature);
        }

        this.sourceHotels = new GeoJsonSource(HotelHandler.SOURCE_HOTELS_ID, FeatureCollection.fromFeatures(symbolLayerIconFeatureList));

        SymbolLayer symbolLayerIcon = new SymbolLayer(HotelHandler.LAYER_HOTELS_ID, HotelHandler.SOURCE_HOTELS_ID);
        symbolLayerIcon.withProperties(
                PropertyFactory.iconImage(HotelHandler.ICON_HOTELS_ID),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true)
        );

        // The layer is added before its source, and any exception from either call is logged and
        // swallowed instead of escaping the callback.
        try {
            style.addLayer(symbolLayerIcon);
            style.addSource(sourceHotels);
        } catch (Exception ex) {
            AnalyticsUtils.logEventParameterless(context, "hotels_addlay_silent_exception");
            Log.e("Motobit", "Hotels layer, exception");
        }
    }

    @Override
    public void onExploreDataError() {

    }

    /**
     * This replaces the source data with one feature for the given hotel and leaves the full
     * feature list untouched.
     */
    public void onlyShowSelectedHotel(Hotel hotel) {
        List<Feature> symbolLayerIconFeatureList = new ArrayList<>();

        Feature feature = Feature.fromGeometry(Point.fromLngLat(hotel.location.getLongitude(), hotel.location.getLatitude()));
        feature.addStringProperty("id", ""+hotel.id);
        symbolLayerIconFeatureList.add(feature);

        sourceHotels.setGeoJson(FeatureCollection.fromFeatures(symbolLayerIconFeatureList));
    }

    public void showAllHotels() {
        sourceHotels.setGeoJson(FeatureCollection.fromFeatures(symbolLayerIconFeatureList));
    }

    /**
     * Only features rendered on the hotel layer at the screen point are queried. The result is
     * null when nothing is there or when no loaded hotel has the id.
     */
    public Hotel getSelectedHotel(PointF screenPoint, MapboxMap mapboxMap) {
        List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint, HotelHandler.LAYER_HOTELS_ID);
        if (features.isEmpty()) {
            return null;
        }

        int hotelId = features.get(0).getNumberProperty("id").intValue();
        Hotel hotel = null;

        // The loop has no break, so if two hotels share an id the last one wins.
        for (Hotel p : hotels) {
            if (p.id == hotelId) {
                hotel = p;
            }
        }

        return hotel;
    }
}
