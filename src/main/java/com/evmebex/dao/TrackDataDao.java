/*
 * Room data access for the stored points of recorded rides. It inserts one point, many points, or
 * many with replacement; updates one row's analysis columns (speed ratio, curve membership,
 * cornering status) by id; and reads or counts a ride's points by its track key.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.evmebex.models.tracking.TrackData;

import java.util.List;

@Dao
public interface TrackDataDao {

    /**
     * Returns the new row id. With Room's default abort strategy, a key conflict throws instead of
     * replacing the row.
     */
    @Insert
    long addTrackData(TrackData trackData);

    @Insert
    void addTrackDatas(List<TrackData> trackData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(List<TrackData> trackData);

    @Query("UPDATE TrackData SET speedratio = :speedratio, isPartOfCurve=:isPartOfCurve, curveID=:curveID WHERE id=:id")
    void updateSpeedRatio(long id, double speedratio, boolean isPartOfCurve, int curveID);

    @Query("UPDATE TrackData SET corneringstatus = :corneringstatus WHERE id=:id")
    void updateCorneringStatus(long id, int corneringstatus);

    @Query("UPDATE TrackData SET isPartOfCurve=:isPartOfCurve, curveID=:curveID WHERE id=:id")
    void updateCurveID(long id, boolean isPartOfCurve, int curveID);

    /**
     * Points come back sorted by timestamp, not by insertion order; an unknown track gives an
     * empty list.
     */
    @Query("SELECT * FROM TrackData WHERE fk_id_track = :id ORDER BY timestamp")
    List<TrackData> getTrackDataForID(long id);

    @Query("SELECT COUNT(*) FROM TrackData WHERE fk_id_track = :id")
    int getCountTrackDataForID(long id);
}
