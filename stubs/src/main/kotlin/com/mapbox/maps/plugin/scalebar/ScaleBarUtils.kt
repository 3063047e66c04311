// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("ScaleBarUtils")

package com.mapbox.maps.plugin.scalebar

import android.view.Gravity
import com.mapbox.maps.MapView
import com.mapbox.maps.SCALEBAR_PLUGIN_ID

class ScaleBarPlugin internal constructor() {
    /** A Gravity value. */
    var position = Gravity.TOP or Gravity.START
    var enabled = true
}

val MapView.scalebar: ScaleBarPlugin
    get() = getPlugin(SCALEBAR_PLUGIN_ID) as ScaleBarPlugin
