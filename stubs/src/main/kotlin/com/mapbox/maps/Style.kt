// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.attribution.Attribution
import java.util.Locale

/** A loaded style: its URI plus the sources, layers and images added to it, in the order added. */
class Style internal constructor(val styleURI: String) {
    /** The sources' attributions: Mapbox tiles from OpenStreetMap data, plus imagery on satellite styles. */
    internal val attributions: List<Attribution> = listOfNotNull(
        Attribution("© Mapbox", "https://www.mapbox.com/about/maps/"),
        Attribution("© OpenStreetMap", "https://www.openstreetmap.org/copyright"),
        if (styleURI.contains("satellite")) Attribution("© Maxar", "https://www.maxar.com/") else null
    )

    internal val sources = LinkedHashMap<String, GeoJsonSource>()
    internal val layers = LinkedHashMap<String, Layer>()
    internal val images = LinkedHashMap<String, Bitmap>()

    /** The locale given to localizeLabels, or null while the labels keep the style's language. */
    var labelsLocale: Locale? = null
        internal set

    fun removeStyleLayer(layerId: String): Expected<String, None> =
        if (layers.remove(layerId) != null) Expected(null, None)
        else Expected("Layer  is not in the style", null)

    fun styleLayerExists(layerId: String) = layers.containsKey(layerId)

    /** An icon that symbol layers name by its id; a second image under the same id replaces it. */
    fun addImage(imageId: String, bitmap: Bitmap): Expected<String, None> {
        images[imageId] = bitmap
        return Expected(null, None)
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
