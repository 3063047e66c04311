// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer

/** Draws the points of its source as circles. */
class CircleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun circleColor(circleColor: String) = apply { layerProperties["circle-color"] = circleColor }

    fun circleRadius(circleRadius: Double) = apply { layerProperties["circle-radius"] = circleRadius }
}
