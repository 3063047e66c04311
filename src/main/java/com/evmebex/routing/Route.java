/*
 * One route's points and figures; the routing adapter treats distance as metres and time as
 * milliseconds.
 */
package com.evmebex.routing;

import com.evmebex.models.LatLngSimple;

import java.util.List;

public class Route {
    public List<LatLngSimple> routePoints;
    public double distance;
    public long time;
    public int poisOnRoute;
    public double ascend;
    public double descent;

}
