/*
 * Room DAO for PlannedRoute rows. It can insert a row and get the new row id, remove a row
 * outright, or update it. Its queries filter by the user's email and the deleted and
 * syncedtoserver flags, or look up a single route by its emailandtimestamp key.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.evmebex.models.planned.PlannedRoute;

import java.util.List;

@Dao
public interface PlannedRouteDao {

    @Insert
    long addPlannedRoute(PlannedRoute plannedRoute);

    @Delete
    void fullyDeletePlanned(PlannedRoute plannedRoute);

    @Update
    void updatePlannedRoute(PlannedRoute plannedRoute);

    /**
     * Only the user's routes with deleted=0, newest timestampcreated first.
     */
    @Query("SELECT * FROM PlannedRoute WHERE deleted=0 AND email=:email ORDER BY timestampcreated DESC")
    List<PlannedRoute> getPlannedRoutesWithoutDeleted(String email);

    @Query("SELECT * FROM PlannedRoute WHERE deleted=0 AND syncedtoserver=0 AND email=:email")
    List<PlannedRoute> getPlannedRoutesToSync(String email);

    @Query("SELECT * FROM PlannedRoute WHERE emailandtimestamp=:emailandtimestamp")
    PlannedRoute getPlannedRouteByKey(String emailandtimestamp);

    /**
     * Has no email filter, so this returns the flagged rows of every user. A row with both flags
     * set is still returned only once.
     */
    @Query("SELECT * FROM PlannedRoute WHERE routenamedirty=1 OR deleted=1")
    List<PlannedRoute> getDeletedAndRoutenameDirtyRoutes();
}
