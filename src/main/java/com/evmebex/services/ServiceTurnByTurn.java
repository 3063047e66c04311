/*
 * The static helpers run in the caller's process: they turn a planned route into points, write the
 * backup and start the service, which carries no points in its Intent. onStartCommand reads the
 * backup into a fresh StateTurnByTurn, which it shares through the application, then requests a
 * route and registers for GPS. The route answer fills the geometry and cumulative distances that
 * onLocationChanged uses to advance the progress. Binder calls are posted to the main looper,
 * where location updates also arrive, so skip and stop change the state on the same thread.
 */
package com.evmebex.services;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evmebex.MotobitApplication;
import com.evmebex.activities.ActivityRoutePlanner;
import com.evmebex.aidl.ITBTCallback;
import com.evmebex.aidl.ITBTCommand;
import com.evmebex.dao.TBTBackupDao;
import com.evmebex.enums.TypeRouting;
import com.evmebex.fragments.FragmentRouteplannerMap;
import com.evmebex.models.TBTBackupDB;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.models.routeplanner.StateTurnByTurn;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapbox.api.directions.v5.MapboxDirections;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.core.constants.Constants;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turn-by-turn navigation along a planned route. Started with the route's points, which it backs
 * up through TBTBackupDao (so a restarted service and the planner opened from turn-by-turn find
 * them again); bound by the car session and others through ITBTCommand. It computes the route
 * through the points, follows it from the GPS location updates, keeps the progress in
 * MotobitApplication.stateTurnByTurn and tells every registered ITBTCallback of changes and of
 * the arrival.
 */
public class ServiceTurnByTurn extends Service implements LocationListener {

    /** Within this distance (m) of the destination, it counts as reached. */
    public static final double ARRIVAL_METERS = 30;
    /** Within this distance (m) of a waypoint, it counts as passed. */
    public static final double WAYPOINT_METERS = 50;
    /** The nearest point of the line is searched this many points ahead, so loops are followed in order. */
    static final int SEARCH_AHEAD = 100;

    /**
     * RemoteCallbackList drops callbacks whose process died. broadcast must pair each
     * beginBroadcast with finishBroadcast.
     */
    private final RemoteCallbackList<ITBTCallback> callbacks = new RemoteCallbackList<>();
    /**
     * ITBTCommand methods run on binder threads, so skip and stop are handed to this main-thread
     * handler rather than changing state directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MotobitApplication app;
    private LocationManager locationManager;
    private MapboxDirections directionsCall;
    /**
     * This is null before the first start and after a finish. Each start replaces it, and the
     * route callback uses the identity of this object to reject stale answers.
     */
    private StateTurnByTurn state;

    private final ITBTCommand.Stub binder = new ITBTCommand.Stub() {
        @Override
        public void registerCallback(ITBTCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ITBTCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void skipNextWaypoint() {
            handler.post(() -> skipWaypoint());
        }

        @Override
        public void stopTBT(boolean isFromAndroidAuto) {
            handler.post(() -> stopTurnByTurn(isFromAndroidAuto));
        }
    };

    /** Navigates a saved planned route. */
    public static void startNavigation(Context context, PlannedRoute plannedRoute) {
        startNavigation(context, toRoutePoints(context, plannedRoute));
    }

    /** A saved planned route's waypoints (from the database if not loaded) as route planner points. */
    public static List<RouteplannerPoint> toRoutePoints(Context context, PlannedRoute plannedRoute) {
        MotobitApplication app = (MotobitApplication) context.getApplicationContext();
        List<PlannedWaypoint> waypoints = plannedRoute.waypoints;
        // Waypoints may not be loaded on the route object, so they are read by the route's id.
        if (waypoints == null) {
            waypoints = app.getDatabase().daoPlannedWaypoint().getWaypointsForPlannedRoute(plannedRoute.id);
        }
        List<RouteplannerPoint> points = new ArrayList<>();
        for (PlannedWaypoint waypoint : waypoints) {
            RouteplannerPoint point = new RouteplannerPoint();
            point.latitude = waypoint.latitude;
            point.longitude = waypoint.longitude;
            point.titleGeocoding = waypoint.labeltext;
            point.isGPS = waypoint.isUserPosition;
            point.isGeocoding = !waypoint.isUserPosition;
            point.isInitialized = true;
            // Each point keeps its own mode, but requestRoute routes with the first point's mode
            // only.
            point.routingType = TypeRouting.getTypeFromIntDB(waypoint.routingmode);
            points.add(point);
        }
        return points;
    }

    /**
     * Navigates through the set points of the list, in order. The points are backed up first; a
     * running service takes the new route.
     */
    public static void startNavigation(Context context, List<RouteplannerPoint> routePoints) {
        List<RouteplannerPoint> points = new ArrayList<>();
        for (RouteplannerPoint point : routePoints) {
            // Points that are not set are left out. For example, a start, an unset middle point
            // and a destination give two points.
            if (point.isInitialized) points.add(point);
        }
        // The backup has to be written before startService, because onStartCommand reads the
        // points only from it.
        writeBackup(context, points);
        // If the service is already running, onStartCommand runs again and replaces the state and
        // route with the new points.
        context.startService(new Intent(context, ServiceTurnByTurn.class));
    }

    /**
     * Opens the route planner on the route being navigated, restored from the backup, so that it
     * can be changed (and navigated again) or left unchanged.
     */
    public static void openRouteplannerFromTBT(Context context) {
        MotobitApplication app = (MotobitApplication) context.getApplicationContext();
        app.routePoints = readBackup(context);
        // This needs a backup with at least one point; otherwise the read gives null and get(0)
        // throws.
        app.typeRoutingMode = app.routePoints.get(0).routingType;
        Intent intent = new Intent(context, ActivityRoutePlanner.class);
        intent.putExtra(ActivityRoutePlanner.KEY_OPEN_FROM_TBT, true);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void writeBackup(Context context, List<RouteplannerPoint> points) {
        TBTBackupDao dao = ((MotobitApplication) context.getApplicationContext()).getDatabase().daoTBTBackup();
        TBTBackupDB backup = new TBTBackupDB();
        try {
            backup.routeasjson = new ObjectMapper().writeValueAsString(points);
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, and in that case the old backup is
            // left in place.
            throw new IllegalStateException(e);
        }
        // Deleting before adding keeps a single backup row, which getTheBackup returns.
        dao.deleteAll();
        dao.addBackup(backup);
    }

    /** The backed-up points, or null when no route is being navigated. */
    static List<RouteplannerPoint> readBackup(Context context) {
        TBTBackupDB backup = ((MotobitApplication) context.getApplicationContext()).getDatabase().daoTBTBackup().getTheBackup();
        if (backup == null) return null;
        try {
            return new ObjectMapper().readValue(backup.routeasjson, new TypeReference<List<RouteplannerPoint>>() {});
        } catch (JsonProcessingException e) {
            Log.e("Motobit", "TBT: backup not readable: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MotobitApplication) getApplication();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Starts (or, after the process was killed, resumes) the navigation of the backed-up route. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<RouteplannerPoint> points = readBackup(this);
        // A route needs a start and a destination. Without a backup (for example after
        // finishTurnByTurn deleted it) or with fewer than two points, the service stops.
        if (points == null || points.size() < 2) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A new state object on every start makes any answer still pending for the old route fail
        // the routedState check.
        state = new StateTurnByTurn();
        state.points = points;
        app.stateTurnByTurn = state;
        app.isDestinationReachedForAA = false;
        requestRoute();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Removing first keeps a second start from registering the listener twice.
            locationManager.removeUpdates(this);
            // GPS fixes come every 1000 ms with no minimum distance, delivered on the main looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        }
        notifyStateChanged();
        // START_STICKY lets the system restart the service with a null Intent, and the backup then
        // supplies the route again.
        return START_STICKY;
    }

    private void requestRoute() {
        // Only the newest directions call may deliver, so any earlier one is cancelled.
        if (directionsCall != null) directionsCall.cancelCall();
        final StateTurnByTurn routedState = state;
        directionsCall = FragmentRouteplannerMap.buildDirections(this, state.points, state.points.get(0).routingType);
        directionsCall.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(@NonNull Call<DirectionsResponse> call, @NonNull Response<DirectionsResponse> response) {
                // The answer is dropped if the state was replaced or finished meanwhile, or if no
                // route came back.
                if (routedState != state || response.body() == null || response.body().routes().isEmpty()) return;
                setRoute(response.body().routes().get(0));
                if (state.lastLocation != null) {
                    // Replaying the last fix measures progress on the new geometry at once,
                    // without waiting for the next GPS update.
                    onLocationChanged(state.lastLocation);
                } else {
                    notifyStateChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DirectionsResponse> call, @NonNull Throwable t) {
                // There is no retry: geometry stays null, progress stays put, and only a skip or a
                // new start requests a route again.
                Log.e("Motobit", "TBT: no route: " + t.getMessage());
            }
        });
    }

    private void setRoute(DirectionsRoute route) {
        state.route = route;
        // The route geometry is read as a polyline with precision 6, so the directions request has
        // to ask for that encoding.
        state.geometry = PolylineUtils.decode(route.geometry(), Constants.PRECISION_6);
        // Each entry holds the metres from the first point. For example, segments of 100 m and 50
        // m give [0, 100, 150].
        state.distanceAlongGeometry = new double[state.geometry.size()];
        for (int i = 1; i < state.geometry.size(); i++) {
            state.distanceAlongGeometry[i] = state.distanceAlongGeometry[i - 1]
                    + TurfMeasurement.distance(state.geometry.get(i - 1), state.geometry.get(i), TurfConstants.UNIT_METERS);
        }
        state.indexOnGeometry = 0;
        // Until the first matched fix, the remaining distance is the route's full length.
        state.distanceRemainingMeters = route.distance();
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (state == null || state.isDestinationReached) return;
        state.lastLocation = location;
        // The fix is kept before the geometry check so the route callback can replay it.
        if (state.geometry == null) return;
        Point here = Point.fromLngLat(location.getLongitude(), location.getLatitude());

        int nearest = state.indexOnGeometry;
        double nearestMeters = Double.MAX_VALUE;
        // The search starts at the current index, so the index never moves backward. For example,
        // with index 40 and 500 points, points 40 to 140 are checked.
        int last = Math.min(state.geometry.size() - 1, state.indexOnGeometry + SEARCH_AHEAD);
        for (int i = state.indexOnGeometry; i <= last; i++) {
            double meters = TurfMeasurement.distance(here, state.geometry.get(i), TurfConstants.UNIT_METERS);
            if (meters < nearestMeters) {
                nearest = i;
                nearestMeters = meters;
            }
        }
        state.indexOnGeometry = nearest;
        double[] along = state.distanceAlongGeometry;
        // Remaining distance is the gap to the nearest point plus the line from there to the end.
        // For example, with distances [0, 100, 150, 300], nearest index 2 and a 10 m gap, it is 10
        // + 300 − 150 = 160.
        state.distanceRemainingMeters = nearestMeters + along[along.length - 1] - along[nearest];

        int destination = state.points.size() - 1;
        // At most one waypoint is passed per fix, and the destination is never counted here.
        if (state.indexNextWaypoint < destination && metersTo(here, state.points.get(state.indexNextWaypoint)) < WAYPOINT_METERS) {
            state.indexNextWaypoint++;
        }
        // Arrival counts only once every earlier waypoint has been passed or skipped.
        if (state.indexNextWaypoint == destination && metersTo(here, state.points.get(destination)) < ARRIVAL_METERS) {
            state.isDestinationReached = true;
            state.distanceRemainingMeters = 0;
            app.isDestinationReachedForAA = true;
            // Callbacks see the reached state before tbtServiceWantsToStop(false).
            // app.stateTurnByTurn keeps this object with isDestinationReached set.
            notifyStateChanged();
            finishTurnByTurn(false);
            return;
        }
        notifyStateChanged();
    }

    private static double metersTo(Point here, RouteplannerPoint point) {
        return TurfMeasurement.distance(here, Point.fromLngLat(point.longitude, point.latitude), TurfConstants.UNIT_METERS);
    }

    /** Leaves out the next waypoint, unless it is the destination, and routes through the rest. */
    private void skipWaypoint() {
        // With no navigation running, or with the destination as the next point, there is nothing
        // to skip.
        if (state == null || state.indexNextWaypoint >= state.points.size() - 1) {
            broadcast(callback -> callback.skipNotPossible());
            return;
        }
        state.points.remove(state.indexNextWaypoint);
        // Rewriting the backup means a restart, or the planner opened from turn-by-turn, gets the
        // shortened route.
        writeBackup(this, state.points);
        // Clearing the geometry pauses progress until the new route arrives. The state object
        // stays the same, so its answer passes the routedState check.
        state.geometry = null;
        requestRoute();
        broadcast(callback -> callback.skipSuccessful());
    }

    /** Ends the navigation before the destination. */
    private void stopTurnByTurn(boolean isFromAndroidAuto) {
        app.stateTurnByTurn = null;
        finishTurnByTurn(isFromAndroidAuto);
    }

    private void finishTurnByTurn(boolean isFromAndroidAuto) {
        // With the backup gone, a sticky restart stops in onStartCommand instead of resuming.
        app.getDatabase().daoTBTBackup().deleteAll();
        locationManager.removeUpdates(this);
        if (directionsCall != null) directionsCall.cancelCall();
        // Once the state is null, later fixes and skips do nothing.
        state = null;
        // This broadcast runs before stopSelf because onDestroy kills the callback list.
        broadcast(callback -> callback.tbtServiceWantsToStop(isFromAndroidAuto));
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // onDestroy repeats the cleanup for a service that is destroyed without going through
        // finishTurnByTurn.
        locationManager.removeUpdates(this);
        if (directionsCall != null) directionsCall.cancelCall();
        callbacks.kill();
        super.onDestroy();
    }

    private void notifyStateChanged() {
        broadcast(callback -> callback.stateChangedTBT());
    }

    /**
     * Callback calls throw RemoteException, so broadcast takes its lambdas through this interface
     * instead of a standard one.
     */
    private interface CallbackCall {
        void call(ITBTCallback callback) throws RemoteException;
    }

    private void broadcast(CallbackCall call) {
        // RemoteCallbackList does not allow a broadcast to start while another one is open.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                call.call(callbacks.getBroadcastItem(i));
            } catch (RemoteException e) {
                Log.e("Motobit", "TBT: callback gone");
            }
        }
        callbacks.finishBroadcast();
    }
}
