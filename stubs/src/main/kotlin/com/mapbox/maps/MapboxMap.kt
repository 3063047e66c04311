// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Point
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.tan

private const val TILE_SIZE = 512.0
private const val MIN_ZOOM = 0.0
private const val MAX_ZOOM = 22.0
private const val QUERY_RADIUS_PX = 20.0

/**
 * The map of one [MapView]: the camera, the loaded style and Web-Mercator screen math over the
 * view's size. Style loads and query answers arrive on the main looper.
 */
class MapboxMap internal constructor(internal val view: MapView) {
    private val handler = Handler(Looper.getMainLooper())
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var padding = EdgeInsets(0.0, 0.0, 0.0, 0.0)
    private var zoom = 0.0
    private var bearing = 0.0
    private var pitch = 0.0
    private var style: Style? = null
    internal val loadedStyle: Style?
        get() = style
    private var styleLoads = 0
    private val styleWaiters = ArrayList<Style.OnStyleLoaded>()

    val cameraState: CameraState
        get() = CameraState(center, padding, zoom, bearing, pitch)

    fun setCamera(cameraOptions: CameraOptions) {
        cameraOptions.center?.let { center = it }
        cameraOptions.padding?.let { padding = it }
        cameraOptions.zoom?.let { zoom = it.coerceIn(MIN_ZOOM, MAX_ZOOM) }
        cameraOptions.bearing?.let { bearing = it }
        cameraOptions.pitch?.let { pitch = it }
    }

    /**
     * A new load replaces the style; a load that a newer one overtakes never calls back. As with
     * a real renderer, the style is ready only once the view has its size.
     */
    @JvmOverloads
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        style = null
        val load = ++styleLoads
        // Unlike Mapbox, nothing is fetched and no load fails: the style appears after a looper
        // turn and layout, empty of the style's own layers and sources.
        handler.post { afterLayout {
            if (load != styleLoads) return@afterLayout
            val loaded = Style(styleUri)
            style = loaded
            onStyleLoaded?.onStyleLoaded(loaded)
            val waiters = ArrayList(styleWaiters)
            styleWaiters.clear()
            waiters.forEach { it.onStyleLoaded(loaded) }
        } }
    }

    private fun afterLayout(block: () -> Unit) {
        if (view.isLaidOut) {
            block()
            return
        }
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                view.removeOnLayoutChangeListener(this)
                block()
            }
        })
    }

    /** Calls back now if a style is loaded, otherwise once the pending load ends. */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        val loaded = style
        if (loaded != null) onStyleLoaded.onStyleLoaded(loaded) else styleWaiters.add(onStyleLoaded)
    }

    internal fun onDestroy() {
        styleLoads++
        styleWaiters.clear()
    }

    /**
     * Runs the runnable on the main looper, not on a render thread as Mapbox does.
     */
    fun executeOnRenderThread(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * Unlike Mapbox, bearing and pitch are ignored here, so a rotated or tilted camera gives other
     * pixels than the real map.
     */
    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val worldSize = TILE_SIZE * 2.0.pow(zoom)
        val target = project(coordinate, worldSize)
        val middle = project(center, worldSize)
        return ScreenCoordinate(centerX() + target[0] - middle[0], centerY() + target[1] - middle[1])
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val worldSize = TILE_SIZE * 2.0.pow(zoom)
        val middle = project(center, worldSize)
        return unproject(middle[0] + pixel.x - centerX(), middle[1] + pixel.y - centerY(), worldSize)
    }

    /** The camera that shows the bounds as large as fits into the view less the padding. */
    fun cameraForCoordinateBounds(coordinateBounds: CoordinateBounds, padding: EdgeInsets): CameraOptions {
        val southwest = project(coordinateBounds.southwest, TILE_SIZE)
        val northeast = project(coordinateBounds.northeast, TILE_SIZE)
        val width = view.width - padding.left - padding.right
        val height = view.height - padding.top - padding.bottom
        val scale = min(width / (northeast[0] - southwest[0]), height / (southwest[1] - northeast[1]))
        return CameraOptions.Builder()
            .center(unproject((southwest[0] + northeast[0]) / 2, (southwest[1] + northeast[1]) / 2, TILE_SIZE))
            .zoom(log2(scale).coerceIn(MIN_ZOOM, MAX_ZOOM))
            .bearing(0.0)
            .pitch(0.0)
            .padding(padding)
            .build()
    }

    /** Point features of the named layers' GeoJSON sources drawn within 20 px of the point. */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry,
        options: RenderedQueryOptions,
        callback: QueryRenderedFeaturesCallback
    ) {
        val at = geometry.screenCoordinate
        val found = ArrayList<QueriedRenderedFeature>()
        val loaded = style
        if (loaded != null) {
            for (layerId in options.layerIds) {
                val layer = loaded.layers[layerId] ?: continue
                val source = loaded.sources[layer.sourceId] ?: continue
                for (feature in source.featureCollection?.features().orEmpty()) {
                    val point = feature.geometry() as? Point ?: continue
                    val pixel = pixelForCoordinate(point)
                    // Mapbox hit-tests the drawn geometry at the point; this stub counts only
                    // Point features within a fixed 20 px and ignores the options' filter.
                    if (hypot(pixel.x - at.x, pixel.y - at.y) <= QUERY_RADIUS_PX) {
                        found.add(QueriedRenderedFeature(QueriedFeature(feature, source.sourceId), listOf(layerId)))
                    }
                }
            }
        }
        handler.post { callback.run(Expected(null, found)) }
    }

    private fun centerX() = padding.left + (view.width - padding.left - padding.right) / 2

    private fun centerY() = padding.top + (view.height - padding.top - padding.bottom) / 2

    private fun project(point: Point, worldSize: Double): DoubleArray {
        val latitude = Math.toRadians(point.latitude())
        return doubleArrayOf(
            (point.longitude() + 180) / 360 * worldSize,
            (1 - ln(tan(PI / 4 + latitude / 2)) / PI) / 2 * worldSize
        )
    }

    private fun unproject(x: Double, y: Double, worldSize: Double): Point {
        val latitude = 2 * atan(exp(PI * (1 - 2 * y / worldSize))) - PI / 2
        return Point.fromLngLat(x / worldSize * 360 - 180, Math.toDegrees(latitude))
    }
}
