package com.evmebex.models.routeplanner;

import com.evmebex.enums.TypeRouting;

/**
 * One point of the route planner's list (start, waypoint or destination). An empty slot in the
 * list is a point that is not initialized. Stored as JSON when the planner is killed and when a
 * turn-by-turn route is backed up.
 */
public class RouteplannerPoint {
    public double latitude;
    public double longitude;
    public boolean isGeocoding;
    public boolean isGPS;
    public boolean isInitialized;
    public TypeRouting routingType;
    public String titleGeocoding;
}
