/*
 * Static helpers that apply Mapbox Maps SDK calls, plugin settings and style expressions to a
 * MapView, MapboxMap, Style or SymbolLayer passed in by the caller. The wrapper holds no state of
 * its own, so each call acts only on the object it receives. The access token is a process-wide
 * option, so it needs to be set before maps are created.
 */
package com.evmebex.mapbox_motobit

import android.view.Gravity
import com.evmebex.R
import com.mapbox.common.MapboxOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.ImageHolder
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.module.MapTelemetry
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearing
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.delegates.MapAttributionDelegate
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.scalebar.scalebar
import com.mapbox.maps.plugin.viewport.viewport
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateBearing
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateOptions
import java.util.Locale

class KotlinWrapper {

    companion object {

        /**
         * Writes the global option, so every map created afterwards uses this token.
         */
        fun setMapboxToken(token: String) {
            MapboxOptions.accessToken = token
        }

        fun getTelemetryFromMapView(mapView: MapView): MapTelemetry {
            return mapView.attribution.mapAttributionDelegate.telemetry()
        }

        fun getMapAttributionDelegateFromMapView(mapView: MapView): MapAttributionDelegate {
            return mapView.attribution.mapAttributionDelegate
        }

        /**
         * Icon size grows exponentially with base 1.5 between zoom stops; at zoom 11 the step
         * fraction is (1.5^1 - 1) / (1.5^2 - 1) = 0.4, giving 0.8 + 0.4 * 0.5 = 1.0.
         */
        fun setWaypointSymbolLayerProperties(symbolLayer: SymbolLayer) {
            symbolLayer.iconSize(
                    interpolate {
                        exponential {
                            literal(1.5)
                        }
                        zoom()
                        stop {
                            literal(0)
                            literal(0.6)
                        }
                        stop {
                            literal(10)
                            literal(0.8)
                        }
                        stop {
                            literal(12)
                            literal(1.3)
                        }
                        stop {
                            literal(22)
                            literal(2.8)
                        }
                    }
            )

            // Builds match(to-string(get waypoint), "originMarker", "originMarker",
            // "destinationMarker"): a feature whose waypoint reads "originMarker" gets that image,
            // and anything else, including a missing property, falls back to destinationMarker.
            symbolLayer.iconImage(
                    match {
                        toString {
                            get("waypoint")
                        }
                        literal("originMarker")
                        stop {
                            literal("originMarker")
                        }
                        stop {
                            literal("destinationMarker")
                        }
                    }
            )
        }

        /**
         * Only computes the camera that fits the bounds inside the insets; the map does not move
         * until the result is applied.
         */
        fun cameraForCoordinateBounds(mapboxMap: MapboxMap, coordinateBounds: CoordinateBounds, edgeInsets: EdgeInsets): CameraOptions {
            return mapboxMap.cameraForCoordinateBounds(coordinateBounds, edgeInsets)
        }

        fun localizeLabels(style: Style, locale: Locale) {
            style.localizeLabels(locale)
        }

        fun removeLayer(style: Style, layerID: String) {
            style.removeStyleLayer(layerID)
        }

        /**
         * Turns the location component on and adds the pulsing ring around the puck.
         */
        fun enableLocationPulsing(style: Style, mapView: MapView) {
            mapView.location.updateSettings {
                this@updateSettings.enabled = true
                this@updateSettings.pulsingEnabled = true
            }
        }

        /**
         * Pinch and rotate gestures anchor at this screen point, and null clears the fixed point.
         */
        fun setFocalPoint(mapView: MapView, screenCoordinate: ScreenCoordinate?) {
            mapView.gestures.focalPoint = screenCoordinate
        }

        fun getFocalPoint(mapView: MapView): ScreenCoordinate? {
            return mapView.gestures.focalPoint
        }

        fun setScrollEnabled(mapView: MapView, enabled: Boolean) {
            mapView.gestures.scrollEnabled = enabled
        }

        fun setPitchEnabled(mapView: MapView, enabled: Boolean) {
            mapView.gestures.pitchEnabled = enabled
        }

        /**
         * Only the horizontal gravity is set, so the vertical placement comes from the plugin's
         * own default.
         */
        fun setCompassGravityLeft(mapView: MapView) {
            mapView.compass.position = Gravity.LEFT
        }

        fun setScalebarCenterHorizontal(mapView: MapView) {
            mapView.scalebar.position = Gravity.CENTER_HORIZONTAL
        }

        /**
         * Hides the scale bar entirely, which makes any position set on it have no visible effect.
         */
        fun disableScaleBar(mapView: MapView) {
            mapView.scalebar.enabled = false
        }

        /**
         * Animates into a state that keeps the puck in view at the given zoom, rotates the map
         * with the puck's bearing and offsets the puck by the padding.
         */
        fun setViewportFollowPuck(mapView: MapView, edgeInsets: EdgeInsets, zoomLevel: Int) {
            mapView.viewport.transitionTo(
                    mapView.viewport.makeFollowPuckViewportState(
                            FollowPuckViewportStateOptions.Builder()
                                    .zoom(zoomLevel.toDouble())
                                    .bearing(FollowPuckViewportStateBearing.SyncWithLocationPuck)
                                    .padding(edgeInsets)
                                    .build()
                    )
            )
        }

        /**
         * Shows a 2D puck whose arrow follows the device heading rather than the direction of
         * travel. Its scale expression grows linearly from 0.6 at zoom 0 to 1.0 at zoom 20, so at
         * zoom 10 the puck draws at 0.8.
         */
        fun useLocationPuck2DForNavigationAndTracking(mapView: MapView) {
            mapView.location.apply {
                this.enabled = true
                this.puckBearingEnabled = true
                this.puckBearing = PuckBearing.HEADING
                this.locationPuck = LocationPuck2D(
                        bearingImage = ImageHolder.from(R.drawable.mapbox_user_puck_icon),
                        scaleExpression = "[\n    \"interpolate\",\n    [\"linear\"],\n    [\"zoom\"],\n    0.0, 0.6,\n    20.0, 1.0\n]"
                )
            }
        }


    }

}
