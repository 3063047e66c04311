package com.evmebex;

import android.app.Application;

import androidx.room.Room;

/**
 * The application: holds the one instance of each database. Callers query on the UI thread, so
 * both allow main-thread queries.
 */
public class MotobitApplication extends Application {
    private DatabaseMotobit database;
    private DatabaseSensor databaseSensor;

    @Override
    public void onCreate() {
        super.onCreate();
        database = Room.databaseBuilder(this, DatabaseMotobit.class, "motobit_database")
                .allowMainThreadQueries()
                .build();
        databaseSensor = Room.databaseBuilder(this, DatabaseSensor.class, "motobit_sensor_database")
                .allowMainThreadQueries()
                .build();
    }

    public DatabaseMotobit getDatabase() {
        return database;
    }

    public DatabaseSensor getDatabaseSensor() {
        return databaseSensor;
    }
}
