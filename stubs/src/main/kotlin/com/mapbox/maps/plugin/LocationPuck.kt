// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.plugin

import com.mapbox.maps.ImageHolder

sealed class LocationPuck

data class LocationPuck2D(
    val bearingImage: ImageHolder? = null,
    val scaleExpression: String? = null
) : LocationPuck()

enum class PuckBearing { HEADING, COURSE }
