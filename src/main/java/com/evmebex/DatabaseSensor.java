package com.evmebex;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.evmebex.dao.SensorPointDao;
import com.evmebex.models.tracking.SensorPoint;

/**
 * Raw sensor readings of rides, kept apart from DatabaseMotobit. DatabaseSensor_Impl implements it.
 */
@Database(entities = SensorPoint.class, version = 1)
public abstract class DatabaseSensor extends RoomDatabase {
    public abstract SensorPointDao daoSensorPoint();
}
