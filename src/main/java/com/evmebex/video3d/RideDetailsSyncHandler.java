/*
 * Drives the sync indicator on the ride details screen. onResume hides the text and icon when the
 * ride is already synced or no sync is in progress. Otherwise it shows both, spins the icon and
 * registers itself with the shared RideSyncer. The syncer's completion or failure callback then
 * stops the spin and hides the icon.
 */
package com.evmebex.video3d;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.activities.ActivityRideDetails;
import com.evmebex.rides.RideSyncer;

public class RideDetailsSyncHandler implements RideSyncer.RideSyncListener {


    private TextView textSync;
    private ActivityRideDetails activity;
    private ImageView imageSync;

    public RideDetailsSyncHandler(ActivityRideDetails activity) {
        this.activity = activity;
        this.imageSync= activity.findViewById(R.id.imageDetailsSync);
        this.textSync = activity.findViewById(R.id.textDetailsSyncStatus);


    }

    public void onResume(boolean thisRideIsSynced) {
        if (thisRideIsSynced) {
            textSync.setVisibility(View.INVISIBLE);
            imageSync.setVisibility(View.INVISIBLE);
        } else {
            Log.e("Motobit", "RideDetailsSyncHandler: onResume");

            //is this ride syncing right now??
            RideSyncer syncer = RideSyncer.getInstance(activity);
            Log.e("Motobit", "RideDetailsSyncHandler: flagsyncing: " + syncer.isSyncing());

            if (!syncer.isSyncing()) {

                textSync.setVisibility(View.INVISIBLE);
                imageSync.setVisibility(View.INVISIBLE);
            } else {
                textSync.setVisibility(View.VISIBLE);
                imageSync.setVisibility(View.VISIBLE);
                // Rotates from 0 to 180 degrees about the view's own centre; with a linear
                // interpolator and endless repeats it turns half a circle every 700 ms.
                RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(700);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());


                imageSync.startAnimation(rotate);
                // Registers this handler with the syncer, so onRidesSynced or onRideSyncFailed is
                // what ends the spinner.
                syncer.forceNewListener(this);
            }

        }
    }

    public void onPause() {

    }

    @Override
    public void onRidesSynced(boolean changesFromServer) {

        Log.e("Motobit", "RideDetailsSyncHandler: onRidesSynced");

        // A view with a running animation is still drawn while invisible, so the animation is
        // cleared before the icon is hidden.
        textSync.setVisibility(View.INVISIBLE);
        // A view with a running animation is still drawn when invisible.
        imageSync.clearAnimation();
        imageSync.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRideSyncFailed() {
        // On failure the text stays visible and shows the error, while the icon is stopped and
        // hidden.
        textSync.setText("Error Syncing");
        imageSync.clearAnimation();
        imageSync.setVisibility(View.INVISIBLE);
    }


}
