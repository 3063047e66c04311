// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("CompassUtils")

package com.mapbox.maps.plugin.compass

import android.view.Gravity
import com.mapbox.maps.COMPASS_PLUGIN_ID
import com.mapbox.maps.MapView

class CompassPlugin internal constructor() {
    /** A Gravity value. */
    var position = Gravity.TOP or Gravity.END
}

val MapView.compass: CompassPlugin
    get() = getPlugin(COMPASS_PLUGIN_ID) as CompassPlugin
