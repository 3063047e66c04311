// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.module

/** Nothing is sent from here, so the telemetry has nothing to hold yet. */
interface MapTelemetry
