// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.plugin.viewport.state

import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateOptions

/** A viewport state whose camera follows the location puck. */
class FollowPuckViewportState internal constructor(val options: FollowPuckViewportStateOptions)
