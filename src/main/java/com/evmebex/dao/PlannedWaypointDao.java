/*
 * Room DAO that inserts PlannedWaypoint rows one at a time or as a batch, and returns a route's
 * waypoints by planned_route id, sorted by orderindex ascending.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.evmebex.models.planned.PlannedWaypoint;

import java.util.List;

@Dao
public interface PlannedWaypointDao {

    @Insert
    void addWaypoint(PlannedWaypoint wayPoint);

    @Insert
    void addWaypoints(List<PlannedWaypoint> wayPoints);

    @Query("SELECT * FROM PlannedWaypoint WHERE planned_route = :id ORDER BY orderindex ASC")
    List<PlannedWaypoint> getWaypointsForPlannedRoute(long id);
}
