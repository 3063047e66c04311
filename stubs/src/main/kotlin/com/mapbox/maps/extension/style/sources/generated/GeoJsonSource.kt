// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.FeatureCollection

/** A source of GeoJSON features; rendered-feature queries read what it holds now. */
class GeoJsonSource private constructor(val sourceId: String, featureCollection: FeatureCollection?) {
    var featureCollection: FeatureCollection? = featureCollection
        private set

    fun featureCollection(value: FeatureCollection) = apply { featureCollection = value }

    class Builder(private val sourceId: String) {
        private var featureCollection: FeatureCollection? = null

        fun featureCollection(value: FeatureCollection) = apply { featureCollection = value }
        fun build() = GeoJsonSource(sourceId, featureCollection)
    }
}
