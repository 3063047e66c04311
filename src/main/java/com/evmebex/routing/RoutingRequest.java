/*
 * Request body that RoutingService posts: the points on the route plus numeric routing options.
 */
package com.evmebex.routing;

import com.evmebex.models.LatLngSimple;

import java.util.List;

public class RoutingRequest {
    public List<LatLngSimple> pointsOnRoute;

    public int boundingBoxMeters;
    public double maxWeight;
    public int maxPaths;

    public double avoidPrio;
}
