// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.bindgen

/** Either an error or a value. */
class Expected<E, V> internal constructor(val error: E?, val value: V?)
