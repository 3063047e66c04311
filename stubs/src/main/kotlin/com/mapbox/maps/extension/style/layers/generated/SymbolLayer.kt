// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer

/**
 * Setters only store values by name; nothing is drawn, unlike Mapbox.
 */
class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun iconImage(iconImage: Expression) = apply { layerProperties["icon-image"] = iconImage }

    fun iconSize(iconSize: Expression) = apply { layerProperties["icon-size"] = iconSize }

    fun iconPadding(iconPadding: Double) = apply { layerProperties["icon-padding"] = iconPadding }

    fun iconAllowOverlap(iconAllowOverlap: Boolean) = apply { layerProperties["icon-allow-overlap"] = iconAllowOverlap }

    fun textAllowOverlap(textAllowOverlap: Boolean) = apply { layerProperties["text-allow-overlap"] = textAllowOverlap }
}
