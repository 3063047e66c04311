// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("AttributionUtils")

package com.mapbox.maps.plugin.attribution

import com.mapbox.maps.ATTRIBUTION_PLUGIN_ID
import com.mapbox.maps.MapView
import com.mapbox.maps.module.MapTelemetry
import com.mapbox.maps.plugin.delegates.MapAttributionDelegate

class AttributionPlugin internal constructor() {
    val mapAttributionDelegate: MapAttributionDelegate = object : MapAttributionDelegate {
        private val telemetry = object : MapTelemetry {}

        override fun telemetry() = telemetry
    }
}

val MapView.attribution: AttributionPlugin
    get() = getPlugin(ATTRIBUTION_PLUGIN_ID) as AttributionPlugin
