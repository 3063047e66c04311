// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("GesturesUtils")

package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.GESTURES_PLUGIN_ID
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import java.util.concurrent.CopyOnWriteArrayList

fun interface OnMapClickListener {
    /** Returns true to consume the click, so later listeners do not get it. */
    fun onMapClick(point: Point): Boolean
}

fun interface OnMapLongClickListener {
    /** Returns true to consume the long click, so later listeners do not get it. */
    fun onMapLongClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)

    /** Returns true to consume the move, so the camera stays. */
    fun onMove(detector: MoveGestureDetector): Boolean

    fun onMoveEnd(detector: MoveGestureDetector)
}

/**
 * Keeps the gesture settings and listeners. No touch reaches a map here, so tests fire gestures
 * with [dispatchMapClick], [dispatchMapLongClick] and [dispatchMove].
 */
class GesturesPlugin internal constructor(private val mapView: MapView) {
    var focalPoint: ScreenCoordinate? = null
    var scrollEnabled = true
    var pitchEnabled = true
    private val clickListeners = CopyOnWriteArrayList<OnMapClickListener>()
    private val longClickListeners = CopyOnWriteArrayList<OnMapLongClickListener>()
    private val moveListeners = CopyOnWriteArrayList<OnMoveListener>()
    private val gesturesManager by lazy { AndroidGesturesManager(mapView.context) }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        clickListeners.add(listener)
    }

    fun addOnMapLongClickListener(listener: OnMapLongClickListener) {
        longClickListeners.add(listener)
    }

    fun addOnMoveListener(listener: OnMoveListener) {
        moveListeners.add(listener)
    }

    /** A tap at the point: listeners in the order added, until one consumes it. */
    fun dispatchMapClick(point: Point): Boolean = clickListeners.any { it.onMapClick(point) }

    fun dispatchMapLongClick(point: Point): Boolean = longClickListeners.any { it.onMapLongClick(point) }

    /**
     * A drag that ends with the camera at [cameraOptions]: move begin, move (the camera changes
     * unless a listener consumes it), move end. Nothing happens while scrolling is disabled.
     */
    fun dispatchMove(cameraOptions: CameraOptions) {
        if (!scrollEnabled) return
        val detector = gesturesManager.moveGestureDetector
        moveListeners.forEach { it.onMoveBegin(detector) }
        if (moveListeners.none { it.onMove(detector) }) mapView.mapboxMap.setCamera(cameraOptions)
        moveListeners.forEach { it.onMoveEnd(detector) }
    }
}

val MapView.gestures: GesturesPlugin
    get() = getPlugin(GESTURES_PLUGIN_ID) as GesturesPlugin

fun MapboxMap.addOnMoveListener(listener: OnMoveListener) {
    view.gestures.addOnMoveListener(listener)
}
