/*
 * Runs one sync at a time on a single background thread and reports through a listener on the main
 * thread. startSync sets the syncing flag and queues sync(). sync() uploads the missing rides,
 * sensor points, new planned routes, renames and deletions, then downloads the rides and planned
 * routes missing here. finish() clears the flag and hands the outcome to whatever listener is set
 * at that moment. Any exception thrown by sync(), such as no signed-in user or a non-2xx answer in
 * call(), ends the run as a failure. The steps stored before the failure stay stored.
 */
package com.evmebex.rides;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evmebex.Consts;
import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.dao.PlannedRouteDao;
import com.evmebex.dao.PlannedWaypointDao;
import com.evmebex.dao.SensorPointDao;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.retrofit.RetrofitFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Brings the signed-in user's rides and planned routes in line with the server, one sync at a
 * time. Uploads the finished rides the server does not have yet (the ride and its points; the
 * answer is the server's id of the ride), then each ride's sensor points through
 * SensorPointSyncer, the planned routes not synced yet, and the deletions and renames of synced
 * planned routes. Then downloads the rides and planned routes the server holds that this device
 * lacks. The listener hears the outcome on the main thread.
 */
public class RideSyncer {

    /**
     * changesFromServer is true only when sync() added at least one ride or planned route from the
     * server.
     */
    public interface RideSyncListener {
        void onRidesSynced(boolean changesFromServer);

        void onRideSyncFailed();
    }

    /**
     * Paths relative to Consts.SERVER_URL; call() joins them by plain concatenation.
     */
    static final String URL_CREATE_RIDE = "rides/create";
    static final String URL_LIST_RIDES = "rides/list";
    static final String URL_DELETE_RIDE = "rides/delete";
    static final String URL_CREATE_PLANNED = "planned/create";
    static final String URL_UPDATE_PLANNED = "planned/update";
    static final String URL_LIST_PLANNED = "planned/list";
    static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static RideSyncer instance;

    private final Context context;
    /**
     * One thread, so queued syncs and their database writes never run side by side.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Unknown fields in the server's JSON are ignored instead of failing the mapping into Track,
     * TrackData or PlannedRoute.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Volatile because it is set in startSync and cleared in finish's main-thread post, while
     * isSyncing can be read from any thread.
     */
    private volatile boolean syncing = false;
    private RideSyncListener listener;

    private RideSyncer(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized RideSyncer getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a fresh instance, so sync() can always cast context
        // to MotobitApplication.
        if (instance == null || instance.context != appContext) {
            instance = new RideSyncer(appContext);
        }
        return instance;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /** The running sync reports to this listener instead of the one it was started with. */
    public void forceNewListener(RideSyncListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a sync; the listener may be null. While a sync runs, no second one starts, and a
     * given listener hears the running one's outcome.
     */
    public void startSync(RideSyncListener listener) {
        // Only the listener is swapped; a null listener leaves the running sync's listener in
        // place.
        if (syncing) {
            if (listener != null) {
                this.listener = listener;
            }
            return;
        }
        // The flag is set before the work is queued, so a second startSync in between returns
        // early.
        syncing = true;
        this.listener = listener;
        executor.execute(() -> {
            boolean changesFromServer;
            try {
                changesFromServer = sync();
            } catch (Exception e) {
                // Any exception, including no signed-in user, ends in onRideSyncFailed.
                finish(false, false);
                return;
            }
            finish(true, changesFromServer);
        });
    }

    private void finish(boolean succeeded, boolean changesFromServer) {
        mainHandler.post(() -> {
            syncing = false;
            // The listener is read and cleared in the same main-thread step, so it hears exactly
            // one outcome, and the next sync starts with none.
            RideSyncListener syncListener = listener;
            listener = null;
            if (syncListener == null) return;
            if (succeeded) {
                syncListener.onRidesSynced(changesFromServer);
            } else {
                syncListener.onRideSyncFailed();
            }
        });
    }

    /**
     * Returns whether anything was added from the server; every failure is thrown instead.
     */
    private boolean sync() throws Exception {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new IOException("Nobody is signed in");
        }
        String email = user.getEmail();
        MotobitApplication application = (MotobitApplication) context;
        DatabaseMotobit db = application.getDatabase();
        TrackDao daoTrack = db.daoTrack();
        TrackDataDao daoTrackData = db.daoTrackData();
        PlannedRouteDao daoPlannedRoute = db.daoPlannedroute();
        PlannedWaypointDao daoPlannedWaypoint = db.daoPlannedWaypoint();
        SensorPointDao daoSensorPoint = application.getDatabaseSensor().daoSensorPoint();
        // The shared client adds the user's id token to these requests; it can wait for the token
        // because this runs on the executor thread.
        OkHttpClient client = RetrofitFactory.getInstance().getOkHttpClient();

        // Rides, then their sensor points
        Set<Long> serverIDsHere = new HashSet<>();
        for (Track track : daoTrack.getTracksLiveDataFinishedForUser(email).get()) {
            // An id_server of 0 marks a ride the server has not received; the answer's "id" is
            // stored at once, so a later failure does not upload it again.
            if (track.id_server == 0) {
                Map<String, Object> body = new HashMap<>();
                body.put("ride", track);
                body.put("ridePoints", daoTrackData.getTrackDataForID(track.id));
                track.id_server = call(client, URL_CREATE_RIDE, body).get("id").asLong();
                daoTrack.updateTrack(track);
            }
            // Every synced ride's server id is collected, so the download step skips the rides
            // that are already here.
            serverIDsHere.add(track.id_server);
            if (!track.sensorsynced) {
                // A ride without sensor points is marked synced with no call; a failed sensor
                // upload aborts the whole sync and leaves the flag false for the next try.
                if (daoSensorPoint.getCountForRideID(track.id) > 0
                        && !new SensorPointSyncer(daoSensorPoint).run(track.id_server, track.id)) {
                    throw new IOException("Sensor points of ride " + track.id + " were not stored");
                }
                track.sensorsynced = true;
                daoTrack.updateTrack(track);
            }
        }

        // Planned routes: new ones, then deletions and renames
        for (PlannedRoute route : daoPlannedRoute.getPlannedRoutesToSync(email)) {
            // The waypoints are attached before the route is serialised, so they travel in the
            // same request.
            route.waypoints = daoPlannedWaypoint.getWaypointsForPlannedRoute(route.id);
            call(client, URL_CREATE_PLANNED, route);
            // Marked only after call() returned, because a non-2xx answer throws before this line.
            route.syncedtoserver = true;
            daoPlannedRoute.updatePlannedRoute(route);
        }
        for (PlannedRoute route : daoPlannedRoute.getDeletedAndRoutenameDirtyRoutes()) {
            // Routes of other accounts on this device are left for their own sync.
            if (!email.equals(route.email)) continue;
            // A route the server never got is only deleted or cleaned up here, with no request.
            if (route.syncedtoserver) {
                call(client, URL_UPDATE_PLANNED, route);
            }
            if (route.deleted) {
                daoPlannedRoute.fullyDeletePlanned(route);
            } else {
                route.routenamedirty = false;
                daoPlannedRoute.updatePlannedRoute(route);
            }
        }

        // What the server holds and this device lacks
        boolean changesFromServer = false;
        // GET without a body; each entry carries the server id, the ride and its points.
        for (JsonNode entry : call(client, URL_LIST_RIDES, null)) {
            long idServer = entry.get("id").asLong();
            if (serverIDsHere.contains(idServer)) continue;
            Track track = mapper.treeToValue(entry.get("ride"), Track.class);
            // The server's local id is dropped, and the fields the download implies are set, so
            // the ride counts as finished, uploaded and sensor-synced.
            track.id = 0;
            track.id_server = idServer;
            track.email_user = email;
            track.finished = true;
            track.sensorsynced = true;
            List<TrackData> points = mapper.readerForListOf(TrackData.class).readValue(entry.get("ridePoints"));
            // The ride and its points are stored together or not at all.
            db.runInTransaction(() -> {
                long localID = daoTrack.addTrack(track);
                for (TrackData point : points) {
                    point.id = 0;
                    // Each point is pointed at the local id that addTrack returned.
                    point.fk_id_track = localID;
                }
                daoTrackData.addTrackDatas(points);
            });
            changesFromServer = true;
        }
        for (JsonNode entry : call(client, URL_LIST_PLANNED, null)) {
            PlannedRoute route = mapper.treeToValue(entry, PlannedRoute.class);
            // Deduplicated by emailandtimestamp, not by id.
            if (daoPlannedRoute.getPlannedRouteByKey(route.emailandtimestamp) != null) continue;
            route.id = 0;
            route.email = email;
            route.syncedtoserver = true;
            db.runInTransaction(() -> {
                long localID = daoPlannedRoute.addPlannedRoute(route);
                // The waypoint list can be missing from the JSON; the route is then stored without
                // waypoints.
                if (route.waypoints != null) {
                    for (PlannedWaypoint waypoint : route.waypoints) {
                        waypoint.id = 0;
                        waypoint.planned_route = localID;
                    }
                    daoPlannedWaypoint.addWaypoints(route.waypoints);
                }
            });
            changesFromServer = true;
        }
        return changesFromServer;
    }

    /** POSTs the body as JSON, or GETs when it is null; a non-2xx answer throws. */
    JsonNode call(OkHttpClient client, String path, Object body) throws IOException {
        Request.Builder request = new Request.Builder().url(Consts.SERVER_URL + path);
        if (body != null) {
            // Serialises the body with the same mapper and sends it as UTF-8 JSON.
            request.post(RequestBody.create(mapper.writeValueAsString(body), MEDIA_TYPE_JSON));
        }
        // Try-with-resources closes the response, and with it the connection, on both the return
        // path and the throw path.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            // An empty array from a list call yields no loop iterations in sync().
            return mapper.readTree(response.body().string());
        }
    }
}
