// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("LocationComponentUtils")

package com.mapbox.maps.plugin.locationcomponent

import android.animation.ValueAnimator
import com.mapbox.geojson.Point
import com.mapbox.maps.LOCATION_COMPONENT_PLUGIN_ID
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearing

/** Where the puck gets its locations from: it hands them to the consumers registered with it. */
interface LocationProvider {
    fun registerLocationConsumer(locationConsumer: LocationConsumer)

    fun unRegisterLocationConsumer(locationConsumer: LocationConsumer)
}

fun interface LocationConsumer {
    fun onLocationUpdated(vararg location: Point, options: (ValueAnimator.() -> Unit)?)
}

/**
 * Keeps the puck settings and the location provider. While enabled, the plugin is registered
 * with its provider and keeps the last location as the puck's.
 */
class LocationComponentPlugin internal constructor() {
    private val consumer = LocationConsumer { location, _ -> puckLocation = location.lastOrNull() ?: puckLocation }

    var puckLocation: Point? = null
        private set

    var enabled = false
        set(value) {
            if (value != field) {
                if (value) locationProvider?.registerLocationConsumer(consumer)
                else locationProvider?.unRegisterLocationConsumer(consumer)
            }
            field = value
        }
    var pulsingEnabled = false
    var puckBearingEnabled = false
    var puckBearing = PuckBearing.HEADING
    var locationPuck: LocationPuck = LocationPuck2D()
    var locationProvider: LocationProvider? = null
        set(value) {
            if (enabled) field?.unRegisterLocationConsumer(consumer)
            field = value
            if (enabled) value?.registerLocationConsumer(consumer)
        }

    fun updateSettings(block: LocationComponentPlugin.() -> Unit) {
        block()
    }
}

val MapView.location: LocationComponentPlugin
    get() = getPlugin(LOCATION_COMPONENT_PLUGIN_ID) as LocationComponentPlugin
