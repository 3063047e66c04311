// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.plugin.viewport.data

import com.mapbox.maps.EdgeInsets

/** Fields left null keep the camera's current value. */
class FollowPuckViewportStateOptions private constructor(
    val zoom: Double?,
    val bearing: FollowPuckViewportStateBearing?,
    val pitch: Double?,
    val padding: EdgeInsets?
) {
    class Builder {
        private var zoom: Double? = null
        private var bearing: FollowPuckViewportStateBearing? = null
        private var pitch: Double? = null
        private var padding: EdgeInsets? = null

        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: FollowPuckViewportStateBearing?) = apply { this.bearing = bearing }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }
        fun build() = FollowPuckViewportStateOptions(zoom, bearing, pitch, padding)
    }
}

sealed class FollowPuckViewportStateBearing {
    /** The camera turns with the puck. */
    object SyncWithLocationPuck : FollowPuckViewportStateBearing()

    data class Constant(val bearing: Double) : FollowPuckViewportStateBearing()
}
