package com.evmebex;

import android.app.Application;
import android.location.Location;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.room.Room;

import com.evmebex.aa.MotobitCarSessionJavaVersion;
import com.evmebex.models.Poi;
import com.evmebex.models.leaderboard.Leaderboard;
import com.evmebex.utils.POIReporter;
import com.mapbox.maps.plugin.delegates.MapAttributionDelegate;
import com.evmebex.enums.TypeRouting;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.models.routeplanner.StateTurnByTurn;

import java.util.List;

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
    /** The Explore map's attribution, for the screens that show it. */
    public MapAttributionDelegate mapAttributionDelegate;
    /** The POI report in progress, kept while the user leaves Explore in the middle of it. */
    public POIReporter poiReporter;
    /** The POIs around the rider, shared by the curve warner and the Explore map in follow mode. */
    public List<Poi> poisForCurveWarnerAndExploreMapInFollow;
    private Poi initialFocusPoi;
    /** When the rides list last started an automatic sync (0: not yet in this run). */
    public long timestampLastSync;
    /** The route planner's points, shared by its list and map, the GPX import and turn-by-turn. */
    public List<RouteplannerPoint> routePoints;
    public TypeRouting typeRoutingMode = TypeRouting.CURVY;
    /** The planned route of the last GPX import. */
    public PlannedRoute plannedRouteToOpen;
    /** The running turn-by-turn navigation (ServiceTurnByTurn); null when none runs. */
    public StateTurnByTurn stateTurnByTurn;
    /** Set by ServiceTurnByTurn on arrival; the car session shows the arrival once and clears it. */
    public boolean isDestinationReachedForAA;
    /** The rider's last position, fed by the car session, where car navigation starts. */
    public Location routeplannerUserLocation;
    /** True while an Android Auto session is alive. */
    public boolean isAndroidAutoConnected;
    /** The car session (set by MotobitCarAppService); the session binds turn-by-turn with its connection. */
    public MotobitCarSessionJavaVersion carSessionMotobit;

    @Override
    public void onCreate() {
        super.onCreate();
        // 0 day, 1 night, 2 follow the system, as the general settings store it.
        int dayNight = PreferencesManager.getInstance(this).getDayNight();
        AppCompatDelegate.setDefaultNightMode(dayNight == 0 ? AppCompatDelegate.MODE_NIGHT_NO
                : dayNight == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        database = Room.databaseBuilder(this, DatabaseMotobit.class, "motobit_database")
                .allowMainThreadQueries()
                .build();
        databaseSensor = Room.databaseBuilder(this, DatabaseSensor.class, "motobit_sensor_database")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * The map styles the Explore map and the map settings offer; the stored map style index points
     * into this list. The list is that of the public ride details.
     */
    public String[] getMapStyleList() {
        return new String[]{Consts.MAPBOX_STYLE_MOTOBIT,
                "mapbox://styles/mapbox/streets-v12",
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

    /** The POI the next Explore map opens focused on. */
    public void setInitialFocusPoi(Poi poi) {
        initialFocusPoi = poi;
    }

    public Poi getInitialFocusPoi() {
        return initialFocusPoi;
    }
}
