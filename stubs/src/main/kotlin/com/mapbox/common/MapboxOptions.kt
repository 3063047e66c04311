// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.common

object MapboxOptions {
    /** Process-wide; nothing is fetched here, so it is only kept. */
    @JvmStatic
    var accessToken: String? = null
}
