// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("ViewportUtils")

package com.mapbox.maps.plugin.viewport

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.VIEWPORT_PLUGIN_ID
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateBearing
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateOptions
import com.mapbox.maps.plugin.viewport.state.FollowPuckViewportState

/** How a transition moves the camera; every transition here is immediate. */
interface ViewportTransition

fun interface CompletionListener {
    fun onComplete(isFinished: Boolean)
}

/** Keeps the state the viewport was last moved to. */
class ViewportPlugin internal constructor(private val mapboxMap: MapboxMap) {
    var currentState: FollowPuckViewportState? = null
        private set

    fun makeFollowPuckViewportState(options: FollowPuckViewportStateOptions) = FollowPuckViewportState(options)

    /**
     * Applies the state's zoom, pitch, padding and constant bearing to the camera at once. The
     * centre stays, since no puck location reaches the map here.
     */
    fun transitionTo(
        targetState: FollowPuckViewportState,
        transition: ViewportTransition? = null,
        completionListener: CompletionListener? = null
    ) {
        currentState = targetState
        val options = targetState.options
        mapboxMap.setCamera(
            CameraOptions.Builder()
                .zoom(options.zoom)
                .pitch(options.pitch)
                .padding(options.padding)
                .bearing((options.bearing as? FollowPuckViewportStateBearing.Constant)?.bearing)
                .build()
        )
        completionListener?.onComplete(true)
    }
}

val MapView.viewport: ViewportPlugin
    get() = getPlugin(VIEWPORT_PLUGIN_ID) as ViewportPlugin
