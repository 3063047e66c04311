// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("LocationComponentUtils")

package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.maps.LOCATION_COMPONENT_PLUGIN_ID
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearing

/** Where the puck gets its locations from. */
interface LocationProvider

/** Keeps the puck settings and the location provider. */
class LocationComponentPlugin internal constructor() {
    var enabled = false
    var pulsingEnabled = false
    var puckBearingEnabled = false
    var puckBearing = PuckBearing.HEADING
    var locationPuck: LocationPuck = LocationPuck2D()
    var locationProvider: LocationProvider? = null

    fun updateSettings(block: LocationComponentPlugin.() -> Unit) {
        block()
    }
}

val MapView.location: LocationComponentPlugin
    get() = getPlugin(LOCATION_COMPONENT_PLUGIN_ID) as LocationComponentPlugin
