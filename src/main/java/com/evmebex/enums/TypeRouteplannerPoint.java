package com.evmebex.enums;

/**
 * The role of a point handed from the Explore map to the route planner: where the route starts,
 * a point it passes, or where it ends.
 */
public enum TypeRouteplannerPoint {
    START,
    WAYPOINT,
    DESTINATION
}
