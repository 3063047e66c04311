/*
 * Runs the geocoding on one background thread per start, since Geocoder lookups block.
 * geocodeRides walks the finished rides, reads each ride's points through TrackDataDao and writes
 * the looked-up names back through TrackDao. Each start ends with stopSelf for its own startId.
 */
package com.evmebex.services;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.IBinder;

import com.evmebex.MotobitApplication;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Fills the start and stop addresses of the signed-in user's finished rides that have none yet,
 * from their first and last point, with the platform's Geocoder (the place's locality, else its
 * first address line). Stops itself when done.
 */
public class ServiceReverseGeocoding extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a user there is no email to select rides by, and without a Geocoder there is
        // nothing to look up; either way this start ends at once.
        if (FirebaseAuth.getInstance().getCurrentUser() == null || !Geocoder.isPresent()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                geocodeRides(email);
            } catch (Exception e) {
                // Without a network or a geocoder answer, the next start tries again.
            }
            // stopSelf(startId) stops the service only if no later start came in, so a newer
            // start's run is not cut short.
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    private void geocodeRides(String email) throws Exception {
        MotobitApplication application = (MotobitApplication) getApplication();
        TrackDao daoTrack = application.getDatabase().daoTrack();
        TrackDataDao daoTrackData = application.getDatabase().daoTrackData();
        Geocoder geocoder = new Geocoder(this);
        for (Track track : daoTrack.getTracksLiveDataFinishedForUser(email).get()) {
            // Rides that already have a start address are skipped, so repeated starts only look up
            // what is still missing.
            if (track.startAdress != null) continue;
            List<TrackData> points = daoTrackData.getTrackDataForID(track.id);
            if (points.isEmpty()) continue;
            track.startAdress = getPlaceName(geocoder, points.get(0));
            track.stopAddress = getPlaceName(geocoder, points.get(points.size() - 1));
            // With no start name the ride is not saved, so it is tried again on a later start. A
            // ride with a start name but no stop name is saved as it is.
            if (track.startAdress != null) {
                daoTrack.updateTrack(track);
            }
        }
    }

    private static String getPlaceName(Geocoder geocoder, TrackData point) throws Exception {
        List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
        // With no match (null or empty list) the name is null.
        if (addresses == null || addresses.isEmpty()) return null;
        Address address = addresses.get(0);
        return address.getLocality() != null ? address.getLocality() : address.getAddressLine(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
