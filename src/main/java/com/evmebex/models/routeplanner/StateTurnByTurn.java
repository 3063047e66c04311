package com.evmebex.models.routeplanner;

import android.location.Location;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;

import java.util.List;

/**
 * The state of a running turn-by-turn navigation, kept in MotobitApplication.stateTurnByTurn by
 * ServiceTurnByTurn: the waypoints followed, the route through them and the progress along it.
 */
public class StateTurnByTurn {
    public List<RouteplannerPoint> points;
    /** Null until the route through the points has been computed. */
    public DirectionsRoute route;
    /** The route's line, and the distance from its start to each of its points (m). */
    public List<Point> geometry;
    public double[] distanceAlongGeometry;
    /** The point of the line the rider was last nearest to. */
    public int indexOnGeometry = 0;
    /** The index in points of the next waypoint to reach; the first one is the start. */
    public int indexNextWaypoint = 1;
    public double distanceRemainingMeters;
    public Location lastLocation;
    public boolean isDestinationReached = false;
}
