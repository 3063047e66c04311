package com.evmebex;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.room.Room;

import com.mapbox.maps.plugin.delegates.MapAttributionDelegate;

/**
 * The application: holds the one instance of each database. Callers query on the UI thread, so
 * both allow main-thread queries.
 */
public class MotobitApplication extends Application {
    private DatabaseMotobit database;
    private DatabaseSensor databaseSensor;

    /** Set by the Explore map; the Android Auto settings show its attributions. */
    public MapAttributionDelegate mapAttributionDelegate;

    @Override
    public void onCreate() {
        super.onCreate();
        applyDayNight();
        database = Room.databaseBuilder(this, DatabaseMotobit.class, "motobit_database")
                .allowMainThreadQueries()
                .build();
        databaseSensor = Room.databaseBuilder(this, DatabaseSensor.class, "motobit_sensor_database")
                .allowMainThreadQueries()
                .build();
    }

    /** The stored theme choice (0 day, 1 night, else follow the system), as the settings store it. */
    private void applyDayNight() {
        int dayNight = PreferencesManager.getInstance(this).getDayNight();
        if (dayNight == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (dayNight == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /**
     * The map styles the Explore map and the map settings offer; the stored map style index points
     * into this list. The order is that of the public ride details' list.
     */
    public String[] getMapStyleList() {
        return new String[]{"mapbox://styles/mapbox/streets-v12",
                "mapbox://styles/mapbox/satellite-v9",
                "mapbox://styles/mapbox/satellite-streets-v12",
                "mapbox://styles/mapbox/traffic-day-v2",
                "mapbox://styles/mapbox/traffic-night-v2"};
    }

    public DatabaseMotobit getDatabase() {
        return database;
    }

    public DatabaseSensor getDatabaseSensor() {
        return databaseSensor;
    }
}
