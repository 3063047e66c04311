// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("AttributionUtils")

package com.mapbox.maps.plugin.attribution

import android.content.Context
import com.mapbox.maps.ATTRIBUTION_PLUGIN_ID
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.module.MapTelemetry
import com.mapbox.maps.plugin.delegates.MapAttributionDelegate

/** One attribution line of a map: the text shown and the page it links to. */
data class Attribution(val title: String, val url: String)

/** Which lines [MapAttributionDelegate.parseAttributions] gives, and whether titles keep the "©". */
data class AttributionParserConfig @JvmOverloads constructor(
    var withImproveMap: Boolean = true,
    var withCopyrightSign: Boolean = true,
    var withTelemetryAttribution: Boolean = true,
    var withMapboxAttribution: Boolean = true
)

class AttributionPlugin internal constructor(private val mapboxMap: MapboxMap) {
    val mapAttributionDelegate: MapAttributionDelegate = object : MapAttributionDelegate {
        private val telemetry = object : MapTelemetry {}

        override fun telemetry() = telemetry

        override fun parseAttributions(context: Context, config: AttributionParserConfig): List<Attribution> {
            val style = mapboxMap.loadedStyle ?: return emptyList()
            val list = style.attributions
                .filter { config.withMapboxAttribution || !it.title.contains("Mapbox") }
                .map { if (config.withCopyrightSign) it else it.copy(title = it.title.removePrefix("© ")) }
                .toMutableList()
            if (config.withImproveMap) list.add(Attribution("Improve this map", "https://apps.mapbox.com/feedback/"))
            if (config.withTelemetryAttribution) list.add(Attribution("Mapbox Telemetry", "https://www.mapbox.com/telemetry/"))
            return list
        }
    }
}

val MapView.attribution: AttributionPlugin
    get() = getPlugin(ATTRIBUTION_PLUGIN_ID) as AttributionPlugin
