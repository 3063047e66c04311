// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.Layer

/** Draws the lines of its source. */
class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun lineColor(lineColor: String) = apply { layerProperties["line-color"] = lineColor }

    fun lineWidth(lineWidth: Double) = apply { layerProperties["line-width"] = lineWidth }
}
