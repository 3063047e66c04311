package com.evmebex;

import android.app.Application;

import androidx.room.Room;

import com.evmebex.models.leaderboard.Leaderboard;

/**
 * The application: holds the one instance of each database. Callers query on the UI thread, so
 * both allow main-thread queries.
 */
public class MotobitApplication extends Application {
    private DatabaseMotobit database;
    private DatabaseSensor databaseSensor;

    /** The leaderboard last fetched, shared by the screens that show it, and when it came. */
    public Leaderboard leaderboard;
    public long leaderboardLastUpdate;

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
