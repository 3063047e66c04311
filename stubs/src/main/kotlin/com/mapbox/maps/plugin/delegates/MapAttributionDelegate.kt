// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.plugin.delegates

import android.content.Context
import com.mapbox.maps.module.MapTelemetry
import com.mapbox.maps.plugin.attribution.Attribution
import com.mapbox.maps.plugin.attribution.AttributionParserConfig

interface MapAttributionDelegate {
    fun telemetry(): MapTelemetry

    /** The attributions of the loaded style, shaped by [config]; empty while no style is loaded. */
    fun parseAttributions(context: Context, config: AttributionParserConfig): List<Attribution>
}
