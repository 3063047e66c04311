// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("LayerUtils")

package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

/** A style layer that draws one source; its properties are kept by style-spec name. */
abstract class Layer(val layerId: String, val sourceId: String) {
    protected val layerProperties = LinkedHashMap<String, Any>()

    val properties: Map<String, Any>
        get() = layerProperties
}

fun Style.addLayer(layer: Layer) {
    layers[layer.layerId] = layer
}
