/*
 * Foreground service that streams high-accuracy location fixes into a CurvatureUpdater. onCreate
 * starts location updates and posts the persistent notification, and onStartCommand creates and
 * starts the updater once per running instance. onSuccess forwards the newest fix of each batch,
 * and onDestroy removes the location callback and stops the updater. The static start and stop
 * helpers check whether the service is already running before acting. The static
 * serviceShuttingDown flag links the stop helper to the callbacks, so fixes that arrive after a
 * stop is requested are dropped.
 */
package com.evmebex.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.activities.MainActivity;
import com.evmebex.curvature.CurvatureUpdater;
import com.evmebex.models.curvature.Curve;
import com.evmebex.utils.Utils;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

public class CurvatureWarnerService extends Service implements CurvatureUpdater.CurvatureUpdaterListener, LocationEngineCallback<LocationEngineResult> {

    /**
     * Static so stopCurvatureWarner can set it before the service instance is torn down; onSuccess
     * checks it, and onCreate and every start command reset it to false.
     */
    public static boolean serviceShuttingDown = false;

    /**
     * Guards onStartCommand so that repeated or redelivered start commands do not build a second
     * updater over the running one.
     */
    public boolean serviceRunning = false;
    LocationEngine locationEngine;

    LocationEngineRequest locationRequest;

    private CurvatureUpdater updater;

    @Override
    public void onCreate() {
        super.onCreate();

        fetchLocation();

        serviceShuttingDown = false;


        ((MotobitApplication) this.getApplication()).getDatabase();


        // A service launched through startForegroundService must call startForeground promptly or
        // the system stops it, so this runs during creation.
        this.startServiceWithNotification();


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();




    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the location callback first means no further fix reaches the updater once it
        // has been stopped on the next line.
        locationEngine.removeLocationUpdates(this);
        updater.stopUpdating();


        serviceRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Motobit", "onStartCommand(): Curvature Service");

        serviceShuttingDown = false;

        if(!serviceRunning){
            // The service is passed in as listener, so curve warnings and errors come back to
            // onCurvatureWarn and onCurvatureError.
            updater = new CurvatureUpdater(CurvatureWarnerService.this, 1);
            updater.startUpdating();
            this.onStart();

            serviceRunning = true;
        }

        // If the process is killed, the system restarts the service and redelivers the last start
        // intent, which lands here again.
        return Service.START_REDELIVER_INTENT;
    }

    private void startServiceWithNotification() {
        // Bring the user back to the activity, tapping on the notification
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("extra_key_intent_by_ride_notification", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // FLAG_UPDATE_CURRENT with request code 0 reuses an existing PendingIntent and replaces
        // its extras; the notification's channel is made before the notification is posted.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("com.evmebex", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

        Notification notification = new NotificationCompat.Builder(this, "com.evmebex")
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name))
                .setContentText("Analyzing Curvebehaviour - Stay safe!")
                .setSmallIcon(R.drawable.ic_motobit_white_notext_squarebox)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_motobit_white_notext_squarebox))
                .setContentIntent(pendingIntent)
                .setOngoing(true).setAutoCancel(false).build();
        // FLAG_NO_CLEAR, together with setOngoing, keeps the notification from being removed by a
        // clear-all while the service runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;


        startForeground(539, notification);
    }

    public void onStart() {
    }

    protected void fetchLocation() {


        locationEngine = LocationEngineProvider.getBestLocationEngine(this);

        // Both the requested and the fastest interval are 200 ms, so updates may arrive at up to
        // about five fixes per second.
        locationRequest = new LocationEngineRequest.Builder(200)
                .setFastestInterval(200)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY).build();

        locationEngine.requestLocationUpdates(locationRequest, this, null);

    }



    public static void startCurvatureWarner(Activity activity){
        // Starts only when no instance is running; from Android O on, a background start must go
        // through startForegroundService.
        if(!Utils.isMyServiceRunning(CurvatureWarnerService.class, activity)){
            Intent startIntent = new Intent(activity, CurvatureWarnerService.class);
            startIntent.setAction("action_start_overlay_service");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(startIntent);
            } else {
                activity.startService(startIntent);
            }
        }
    }

    public static void stopCurvatureWarner(Activity activity){
        // The flag is raised before stopService, so a fix delivered during teardown is ignored
        // instead of reaching the updater.
        serviceShuttingDown = true;
        if (Utils.isMyServiceRunning(CurvatureWarnerService.class, activity)) {
            activity.stopService(new Intent(activity, CurvatureWarnerService.class));
        }
    }

    @Override
    public void onSuccess(LocationEngineResult locationEngineResult) {
        if(serviceShuttingDown) return;
        // A result can batch several fixes; only the last in the list, the most recent, is passed
        // to the updater.
        Location location = locationEngineResult.getLocations().get(locationEngineResult.getLocations().size() - 1);

        updater.onNewLocation(location);

    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onCurvatureWarn(Curve curve, double cost, int TTCms, double leanangle) {

    }

    @Override
    public void onCurvatureError() {

    }


}
