// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.plugin.delegates

import com.mapbox.maps.module.MapTelemetry

interface MapAttributionDelegate {
    fun telemetry(): MapTelemetry
}
