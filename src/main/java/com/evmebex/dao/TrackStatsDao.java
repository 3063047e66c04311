/*
 * Room access to per-ride statistics keyed by fk_id_track: written with replacement of any row
 * that has the same key, read blocking or as a future, summed over all rides for a curve total, or
 * all deleted.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.evmebex.models.tracking.TrackStats;
import com.google.common.util.concurrent.ListenableFuture;

@Dao
public interface TrackStatsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addTrackStats(TrackStats trackStats);

    @Query("DELETE FROM TrackStats")
    void deleteAllTrackStats();

    /**
     * Room returns null here when no row exists for the ride.
     */
    @Query("SELECT * FROM TrackStats WHERE fk_id_track = :fk_id_track")
    TrackStats getTrackStats(long fk_id_track);

    @Query("SELECT sum(curvecount) FROM TrackStats")
    int getSumOfCurves();

    @Query("SELECT * FROM TrackStats WHERE fk_id_track = :fk_id_track")
    ListenableFuture<TrackStats> getTrackStatsLiveData(long fk_id_track);
}
