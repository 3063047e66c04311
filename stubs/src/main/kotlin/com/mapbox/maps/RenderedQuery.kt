// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps

import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature
import com.mapbox.maps.extension.style.expressions.generated.Expression

/** The screen point a rendered-feature query looks at. */
class RenderedQueryGeometry(val screenCoordinate: ScreenCoordinate)

/** The layers a query looks in; the filter is kept but not applied. */
class RenderedQueryOptions(val layerIds: List<String>, val filter: Expression?)

class QueriedFeature(val feature: Feature, val source: String)

class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String>)

fun interface QueryRenderedFeaturesCallback {
    fun run(features: Expected<String, List<QueriedRenderedFeature>>)
}
