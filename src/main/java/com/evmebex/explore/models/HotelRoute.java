/*
 * Plain data holder pairing an Integer hotel field with a route's length in meters, line geometry,
 * altitude string and GPX URL.
 */
package com.evmebex.explore.models;

import com.evmebex.models.curvature.CurveLinestring;

public class HotelRoute {
    public Integer hotel;
    public Integer lengthmeters;
    public CurveLinestring way;
    public String altitudedata;
    public String gpxurl;
}
