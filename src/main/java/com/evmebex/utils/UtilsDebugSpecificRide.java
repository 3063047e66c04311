/*
 * The finished-ride query returns a future. Its callback runs on the activity's main executor, so
 * the dialog can be built and shown directly inside it.
 */
package com.evmebex.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evmebex.MotobitApplication;
import com.evmebex.activities.ActivityRideDebug;
import com.evmebex.models.tracking.Track;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Debug helper: lists the signed-in user's finished rides (id and start time) and opens the chosen
 * one in ActivityRideDebug.
 */
public class UtilsDebugSpecificRide {

    private final Activity activity;

    public UtilsDebugSpecificRide(Activity activity) {
        this.activity = activity;
    }

    public void showChooseRideDialog() {
        // With no signed-in user there is no email to query, so nothing is shown.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        Futures.addCallback(((MotobitApplication) activity.getApplication()).getDatabase().daoTrack()
                .getTracksLiveDataFinishedForUser(email), new FutureCallback<List<Track>>() {
            @Override
            public void onSuccess(List<Track> rides) {
                // The labels are built in the same order as rides, so the dialog index "which"
                // selects the ride whose label was tapped.
                String[] labels = new String[rides.size()];
                for (int i = 0; i < rides.size(); i++) {
                    labels[i] = rides.get(i).id + ": " + Utils.getReadableTimeAndDate(rides.get(i).timestampStart);
                }
                new AlertDialog.Builder(activity)
                        .setTitle("Debug: choose a ride")
                        .setItems(labels, (dialog, which) -> {
                            Intent intent = new Intent(activity, ActivityRideDebug.class);
                            // Passes the track's id as the ride id that ActivityRideDebug reads.
                            intent.putExtra(ActivityRideDebug.INTENT_KEY_RIDE_ID, rides.get(which).id);
                            activity.startActivity(intent);
                        })
                        .show();
            }

            // A failed query is ignored, and no dialog appears.
            @Override
            public void onFailure(Throwable t) {
            }
        }, ContextCompat.getMainExecutor(activity));
    }
}
