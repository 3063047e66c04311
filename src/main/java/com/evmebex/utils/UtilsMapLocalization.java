package com.evmebex.utils;

import android.content.res.Resources;

import com.evmebex.mapbox_motobit.KotlinWrapper;
import com.mapbox.maps.MapboxMap;

public class UtilsMapLocalization {

    /**
     * Labels of the map's style in the app's language (the first locale of the resources), once
     * the style is loaded.
     */
    public static void setMapLocalization(MapboxMap mapboxMap, Resources resources) {
        mapboxMap.getStyle(style -> KotlinWrapper.Companion.localizeLabels(style, resources.getConfiguration().getLocales().get(0)));
    }
}
