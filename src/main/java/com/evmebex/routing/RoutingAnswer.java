/*
 * The result of a routing request: an original route, alternative routes, POIs, and an optional
 * error.
 */
package com.evmebex.routing;

import com.evmebex.models.Poi;

import java.util.List;

public class RoutingAnswer {
    public String error = null;
    public Route originalRoute;
    public List<Route> routes;

    public List<Poi> pois;
}
