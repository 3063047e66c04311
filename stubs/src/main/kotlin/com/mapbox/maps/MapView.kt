// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.maps.plugin.attribution.AttributionPlugin
import com.mapbox.maps.plugin.compass.CompassPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import com.mapbox.maps.plugin.viewport.ViewportPlugin

internal const val LOCATION_COMPONENT_PLUGIN_ID = "MAPBOX_LOCATION_COMPONENT_PLUGIN_ID"
internal const val GESTURES_PLUGIN_ID = "MAPBOX_GESTURES_PLUGIN_ID"
internal const val VIEWPORT_PLUGIN_ID = "MAPBOX_VIEWPORT_PLUGIN_ID"
internal const val ATTRIBUTION_PLUGIN_ID = "MAPBOX_ATTRIBUTION_PLUGIN_ID"
internal const val COMPASS_PLUGIN_ID = "MAPBOX_COMPASS_PLUGIN_ID"
internal const val SCALEBAR_PLUGIN_ID = "MAPBOX_SCALEBAR_PLUGIN_ID"

/** A plain view that holds one map and its plugins; nothing is drawn. */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val mapboxMap = MapboxMap(this)

    private val plugins: Map<String, Any> = mapOf(
        LOCATION_COMPONENT_PLUGIN_ID to LocationComponentPlugin(),
        GESTURES_PLUGIN_ID to GesturesPlugin(this),
        VIEWPORT_PLUGIN_ID to ViewportPlugin(mapboxMap),
        ATTRIBUTION_PLUGIN_ID to AttributionPlugin(mapboxMap),
        COMPASS_PLUGIN_ID to CompassPlugin(),
        SCALEBAR_PLUGIN_ID to ScaleBarPlugin()
    )

    fun getPlugin(id: String): Any? = plugins[id]

    // Nothing renders, so there is nothing to start, stop or trim.
    fun onStart() {}

    fun onStop() {}

    fun onLowMemory() {}

    fun onDestroy() {
        mapboxMap.onDestroy()
    }
}
