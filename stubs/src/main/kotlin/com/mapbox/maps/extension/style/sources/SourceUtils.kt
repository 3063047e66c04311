// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("SourceUtils")

package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

fun Style.addSource(source: GeoJsonSource) {
    sources[source.sourceId] = source
}

fun Style.getSource(sourceId: String): GeoJsonSource? = sources[sourceId]
