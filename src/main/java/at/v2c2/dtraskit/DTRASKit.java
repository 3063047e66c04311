package at.v2c2.dtraskit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import at.v2c2.dtraskit.listeners.EventsListener;
import at.v2c2.dtraskit.models.DriversContext;
import at.v2c2.dtraskit.models.EventsResponse;
import at.v2c2.dtraskit.models.GSKResponse;
import at.v2c2.dtraskit.models.Heartbeat;
import at.v2c2.dtraskit.models.Location;
import at.v2c2.dtraskit.utils.APIClient;
import at.v2c2.dtraskit.utils.APIInterface;
import at.v2c2.dtraskit.utils.DTLog;
import at.v2c2.dtraskit.utils.SphericalUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The kit's core. For one trip it asks the D-TRAS service for a GSK with the driver's context,
 * then for the GSK's events each time the driver has moved ASK_DISTANCE_METERS, and keeps the GSK
 * alive with a heartbeat every HEARTBEAT_INTERVAL_MS. The kit's uuid, the driver's device id,
 * stays the same from trip to trip.
 */
public class DTRASKit {

    static final double ASK_DISTANCE_METERS = 50;
    static final long HEARTBEAT_INTERVAL_MS = 5000;

    private final UUID uuid;
    private final HashMap<String, String> headers = new HashMap<>();
    private final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PublishSubject<String> gskStatus = PublishSubject.create();
    private final PublishSubject<Boolean> heartbeatObservable = PublishSubject.create();

    private EventsListener listener;
    private boolean running;
    /** A GSK or events request is on its way. */
    private boolean asking;
    private Location askedAt;
    private Location lastLocation;
    private UUID gskID;
    private int sequenceID;

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (gskID != null) {
                Heartbeat._sendHeartbeat(headers, gskID, sequenceID, lastLocation, gskStatus, heartbeatObservable);
            }
            handler.postDelayed(this, HEARTBEAT_INTERVAL_MS);
        }
    };

    public DTRASKit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("dtraskit", Context.MODE_PRIVATE);
        String stored = preferences.getString("uuid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", stored).apply();
        }
        uuid = UUID.fromString(stored);
        gskStatus.subscribe(DTLog::log);
        // A lost connection makes the next ask a new GSK.
        heartbeatObservable.subscribe(alive -> {
            if (!alive) gskID = null;
        });
    }

    public UUID getUUID() {
        return uuid;
    }

    /** Starts a trip: the GSK's events go to the listener, failures to its onFailure. */
    public void start(EventsListener listener) {
        this.listener = listener;
        running = true;
        handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL_MS);
    }

    /** Ends the trip: no more requests or heartbeats; answers still on their way are dropped. */
    public void stop() {
        running = false;
        handler.removeCallbacks(heartbeat);
        gskID = null;
        askedAt = null;
    }

    /**
     * The driver's context (location, speed, bearing) as the driver moves: the first asks for a
     * GSK, and then for its events once the driver has moved ASK_DISTANCE_METERS since the last ask.
     */
    public void onNewDriversContext(DriversContext driversContext) {
        lastLocation = driversContext.getLocation();
        if (!running || asking || (askedAt != null && SphericalUtils.distanceMeters(askedAt, lastLocation) < ASK_DISTANCE_METERS)) {
            return;
        }
        askedAt = lastLocation;
        asking = true;
        driversContext.setDeviceID(uuid);
        if (gskID == null) {
            requestGSK(driversContext);
        } else {
            requestEvents(driversContext);
        }
    }

    private void requestGSK(final DriversContext driversContext) {
        apiInterface.requestGSK(headers, driversContext).enqueue(new Callback<GSKResponse>() {
            @Override
            public void onResponse(Call<GSKResponse> call, Response<GSKResponse> response) {
                asking = false;
                if (!running) return;
                if (!response.isSuccessful() || response.body().calculation == null) {
                    listener.onFailure("GSK request returned " + response.code());
                    return;
                }
                gskID = UUID.fromString(response.body().calculation.id);
                sequenceID = 0;
                asking = true;
                requestEvents(driversContext);
            }

            @Override
            public void onFailure(Call<GSKResponse> call, Throwable t) {
                asking = false;
                if (running) listener.onFailure("GSK request failed: " + t.getMessage());
            }
        });
    }

    /** The events answer is read with Jackson, since an event's position is a GeoJSON object. */
    private void requestEvents(DriversContext driversContext) {
        apiInterface.requestEvents(headers, gskID, driversContext).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                asking = false;
                if (!running) return;
                if (!response.isSuccessful()) {
                    listener.onFailure("events request returned " + response.code());
                    return;
                }
                EventsResponse eventsResponse;
                try {
                    eventsResponse = new ObjectMapper().readValue(response.body(), EventsResponse.class);
                } catch (IOException e) {
                    listener.onFailure("events unreadable: " + e.getMessage());
                    return;
                }
                sequenceID = eventsResponse.gsk.sequenceID;
                listener.onSuccess(eventsResponse, eventsResponse.events);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                asking = false;
                if (running) listener.onFailure("events request failed: " + t.getMessage());
            }
        });
    }
}
