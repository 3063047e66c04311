// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.bindgen

/** The value of an [Expected] that carries no data. */
object None
