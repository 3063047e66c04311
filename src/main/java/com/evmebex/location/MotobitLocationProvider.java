/*
 * Feeds map location consumers from the device's best available location engine. The first
 * registered consumer starts one-second, high-accuracy updates on the main looper, but only if GPS
 * permission is granted at that moment. Removing the last consumer stops them. Each engine fix is
 * sent as a single point to every registered consumer, and failures are only logged with the tag.
 */
package com.evmebex.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evmebex.utils.GPSUtils;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer;
import com.mapbox.maps.plugin.locationcomponent.LocationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the map's location puck from the device's location engine, once a second, while a
 * consumer is registered and the location permission is granted. The tag names the map in the log.
 */
public class MotobitLocationProvider implements LocationProvider, LocationEngineCallback<LocationEngineResult> {

    private final Context context;
    private final String tag;
    private final LocationEngine locationEngine;
    /**
     * Updates run while this list is non-empty; its size going from 0 to 1 starts them.
     */
    private final List<LocationConsumer> consumers = new ArrayList<>();

    public MotobitLocationProvider(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        this.locationEngine = LocationEngineProvider.getBestLocationEngine(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void registerLocationConsumer(@NonNull LocationConsumer locationConsumer) {
        consumers.add(locationConsumer);
        // Only the first consumer starts the engine, so later registrations share the same stream
        // and do not request it twice.
        if (consumers.size() == 1 && GPSUtils.hasGPSPermission(context)) {
            Log.e("Motobit", "MotobitLocationProvider " + tag + ": start updates");
            // Both the interval and the fastest interval are 1000 ms, which holds updates to at
            // most about one per second.
            LocationEngineRequest request = new LocationEngineRequest.Builder(1000).setFastestInterval(1000)
                    .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY).build();
            locationEngine.requestLocationUpdates(request, this, Looper.getMainLooper());
        }
    }

    @Override
    public void unRegisterLocationConsumer(@NonNull LocationConsumer locationConsumer) {
        // Removing a consumer that is not registered leaves the list unchanged; the engine is
        // stopped whenever the list ends up empty.
        consumers.remove(locationConsumer);
        if (consumers.isEmpty()) {
            locationEngine.removeLocationUpdates(this);
        }
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        // A result without a last location is ignored, and consumers keep their previous position.
        Location location = result.getLastLocation();
        if (location == null) {
            return;
        }
        Point point = Point.fromLngLat(location.getLongitude(), location.getLatitude());
        // Iterates over a copy, so a consumer that unregisters inside its callback does not break
        // the loop.
        for (LocationConsumer consumer : new ArrayList<>(consumers)) {
            consumer.onLocationUpdated(new Point[]{point}, null);
        }
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        Log.e("Motobit", "MotobitLocationProvider " + tag + ": " + exception.getMessage());
    }
}
