/*
 * Declares the Room schema over seven entity tables at version 24, with one DAO accessor per
 * table. A change to any listed entity needs a higher version; the builder in MotobitApplication
 * adds no migrations, so Room will not open a database file left at an older version.
 */
package com.evmebex;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.evmebex.dao.PlannedRouteDao;
import com.evmebex.dao.PlannedWaypointDao;
import com.evmebex.dao.TBTBackupDao;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.dao.TrackStatsDao;
import com.evmebex.dao.UserProfileDao;
import com.evmebex.models.TBTBackupDB;
import com.evmebex.models.UserProfileDB;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.models.tracking.TrackStats;

/**
 * The app's main database: rides, planned routes, the user profile and the turn-by-turn backup.
 * DatabaseMotobit_Impl implements it; MotobitApplication builds the one instance.
 */
@Database(entities = {Track.class, TrackData.class, UserProfileDB.class, TrackStats.class,
        PlannedRoute.class, PlannedWaypoint.class, TBTBackupDB.class}, version = 24)
public abstract class DatabaseMotobit extends RoomDatabase {
    // Each accessor returns the DAO the implementing class builds for this database instance.
    public abstract TrackDao daoTrack();

    public abstract TrackDataDao daoTrackData();

    public abstract UserProfileDao daoUserProfile();

    public abstract TrackStatsDao daoTrackStats();

    public abstract PlannedRouteDao daoPlannedroute();

    public abstract PlannedWaypointDao daoPlannedWaypoint();

    public abstract TBTBackupDao daoTBTBackup();
}
