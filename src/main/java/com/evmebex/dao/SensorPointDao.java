/*
 * Room data-access interface for sensor samples tied to a ride id. It can insert one point or a
 * batch, read all of a ride's points in timestamp order or one id-ordered page, count a ride's
 * points, and delete all of them.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.evmebex.models.tracking.SensorPoint;

import java.util.List;

@Dao
public interface SensorPointDao {

    @Transaction
    @Insert
    void addSensorPoint(SensorPoint point);

    @Transaction
    @Insert
    void addSensorPoints(List<SensorPoint> points);

    @Query("SELECT * FROM SensorPoint WHERE rideid = :rideID ORDER BY timestampMS")
    List<SensorPoint> getAllSensorPointsForRideID(long rideID);

    /**
     * With limit 100 and offset 200 this returns the ride's 201st to 300th rows by id.
     */
    @Query("SELECT * FROM SensorPoint WHERE rideid = :rideID " +
            "ORDER BY id LIMIT :limit OFFSET :offset")
    List<SensorPoint> getPageForRideID(long rideID, int limit, int offset);

    @Query("SELECT COUNT(*) FROM SensorPoint WHERE rideid = :rideID")
    int getCountForRideID(long rideID);

    @Query("DELETE FROM SensorPoint WHERE rideid = :rideID")
    void deleteAllSensorPointsForRideID(long rideID);
}
