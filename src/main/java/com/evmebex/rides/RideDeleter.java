package com.evmebex.rides;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evmebex.MotobitApplication;
import com.evmebex.models.tracking.Track;
import com.evmebex.retrofit.RetrofitFactory;

import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * Deletes a ride on the server (when it was synced) and then on this device: the Track row, and
 * with it its points and stats, and its sensor points. If the server cannot delete it, the ride
 * stays. The listener hears the outcome on the main thread.
 */
public class RideDeleter {

    public interface RideDeleteListener {
        void onRideDeleted();

        void onRideDeleteFailed();
    }

    private final MotobitApplication application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RideDeleter(Context context) {
        this.application = (MotobitApplication) context.getApplicationContext();
    }

    public void deleteRide(long trackID, RideDeleteListener listener) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Track track = application.getDatabase().daoTrack().getTrackForID(trackID);
                if (track.id_server != 0) {
                    RideSyncer.getInstance(application).call(RetrofitFactory.getInstance().getOkHttpClient(),
                            RideSyncer.URL_DELETE_RIDE, Collections.singletonMap("id", track.id_server));
                }
                application.getDatabase().daoTrack().deleteTrack(track);
                application.getDatabaseSensor().daoSensorPoint().deleteAllSensorPointsForRideID(trackID);
            } catch (Exception e) {
                mainHandler.post(listener::onRideDeleteFailed);
                return;
            }
            mainHandler.post(listener::onRideDeleted);
        });
    }
}
