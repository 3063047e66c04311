package com.evmebex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.dao.SensorPointDao;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.events.MessageNewTrackdata;
import com.evmebex.models.tracking.SensorPoint;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.sensormocking.MotobitSensorEvent;
import com.evmebex.sensormocking.MotobitSensorEventListener;
import com.evmebex.sensormocking.MotobitSensorManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a ride while it runs (foreground, with an ongoing notification). On creation it adds a
 * Track for the signed-in user; every location MotobitSensorManager hands on becomes a TrackData
 * of it plus a MessageNewTrackdata, and accelerometer and gyroscope readings become SensorPoints
 * in the sensor database. Autopause: slower than the set limit for longer than the set seconds
 * pauses the ride (points are then neither stored nor posted) until a faster point comes.
 * Stopping the service finishes the Track.
 */
public class TrackingService extends Service implements MotobitSensorEventListener {

    public static final String CHANNEL_ID = "com.evmebex";
    private static final int NOTIFICATION_ID = 538;
    /** Sensor samples are written in batches of this size (and the rest on stop). */
    private static final int SENSOR_BATCH = 100;
    /** 10 Hz, in microseconds. */
    private static final int SENSOR_PERIOD_US = 100000;

    public static boolean isRidePaused = false;
    private static Long trackID = null;

    private TrackDao daoTrack;
    private TrackDataDao daoTrackData;
    private SensorPointDao daoSensorPoint;
    private MotobitSensorManager sensorManager;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    private final List<SensorPoint> sensorPoints = new ArrayList<>();
    private TrackData lastStoredTrackData;
    private double distanceMeters;
    /** Time of the first point of the current slow stretch, 0 while not slow. */
    private long timestampSlowSince;

    /**
     * The id of the ride being recorded, null when none runs.
     */
    public static Long getTrackID() {
        return trackID;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, buildNotification());

        MotobitApplication app = (MotobitApplication) getApplication();
        daoTrack = app.getDatabase().daoTrack();
        daoTrackData = app.getDatabase().daoTrackData();
        daoSensorPoint = app.getDatabaseSensor().daoSensorPoint();

        Track track = new Track();
        track.email_user = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        track.timestampStart = System.currentTimeMillis();
        track.finished = false;
        track.devicemodel = Build.MODEL;
        track.deviceversion = Build.VERSION.RELEASE;
        track.devicebrand = Build.BRAND;
        trackID = daoTrack.addTrack(track);
        isRidePaused = false;

        sensorManager = MotobitSensorManager.getInstance(this, this);
        sensorManager.registerListener(this, Sensor.TYPE_ACCELEROMETER, SENSOR_PERIOD_US);
        sensorManager.registerListener(this, Sensor.TYPE_GYROSCOPE, SENSOR_PERIOD_US);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                sensorManager.onLocationResult(locationResult);
            }
        };
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build();
        fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

        // Tapping the notification brings the app's start screen back.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(getPackageName());
        intent.putExtra("extra_key_intent_by_ride_notification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.tracking_notification_text))
                .setSmallIcon(R.drawable.ic_tracking_notification)
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();
    }

    /**
     * Called by MotobitSensorManager with each fix (real or replayed).
     */
    public void onLocationResult(Location location) {
        // Replayed fixes already posted to the main thread can arrive after onDestroy.
        if (trackID == null) {
            return;
        }
        updateAutopause(location);
        if (isRidePaused) {
            return;
        }

        TrackData td = new TrackData();
        td.fk_id_track = trackID;
        td.latitude = location.getLatitude();
        td.longitude = location.getLongitude();
        td.accuracy = location.getAccuracy();
        td.hasBearing = location.hasBearing();
        td.bearing = location.getBearing();
        td.hasBearingAccuracy = location.hasBearingAccuracy();
        td.bearingAccuracy = location.getBearingAccuracyDegrees();
        td.hasSpeed = location.hasSpeed();
        td.speed = location.getSpeed();
        td.hasSpeedAccuracy = location.hasSpeedAccuracy();
        td.speedAccuracy = location.getSpeedAccuracyMetersPerSecond();
        td.hasAltitude = location.hasAltitude();
        td.altitude = location.getAltitude();
        td.timestamp = System.currentTimeMillis();
        td.gpsTime = location.getTime();

        if (lastStoredTrackData != null) {
            float[] results = new float[1];
            Location.distanceBetween(lastStoredTrackData.latitude, lastStoredTrackData.longitude,
                    td.latitude, td.longitude, results);
            distanceMeters += results[0];
        }
        td.id = daoTrackData.addTrackData(td);
        lastStoredTrackData = td;

        MessageNewTrackdata msg = new MessageNewTrackdata();
        msg.trackData = td;
        msg.distanceMeters = distanceMeters;
        EventBus.getDefault().post(msg);
    }

    /**
     * E.g. limit 5 km/h and 10 s: fixes below 5 km/h from 12:00:00 on pause the ride with the
     * first one after 12:00:10; the next fix at 5 km/h or more resumes it.
     */
    private void updateAutopause(Location location) {
        PreferencesManager prefs = PreferencesManager.getInstance(this);
        if (!prefs.isAutopauseActivated()) {
            isRidePaused = false;
            return;
        }
        if (location.getSpeed() * 3.6 < prefs.getAutopauseLimitKMH()) {
            if (timestampSlowSince == 0) {
                timestampSlowSince = location.getTime();
            } else if (location.getTime() - timestampSlowSince > prefs.getAutopauseLimitSeconds() * 1000L) {
                isRidePaused = true;
            }
        } else {
            timestampSlowSince = 0;
            isRidePaused = false;
        }
    }

    @Override
    public void onSensorChanged(MotobitSensorEvent event) {
        SensorPoint sp = new SensorPoint();
        sp.rideid = trackID;
        // Hardware events carry nanoseconds since boot, replayed ones wall-clock milliseconds:
        // both arrive at once, so the arrival time is stored.
        sp.timestampMS = System.currentTimeMillis();
        sp.val1 = event.values[0];
        sp.val2 = event.values[1];
        sp.val3 = event.values[2];
        sp.type = event.typeAndroid == Sensor.TYPE_ACCELEROMETER ? 0 : 1;
        sensorPoints.add(sp);
        if (sensorPoints.size() >= SENSOR_BATCH) {
            flushSensorPoints();
        }
    }

    private void flushSensorPoints() {
        daoSensorPoint.addSensorPoints(new ArrayList<>(sensorPoints));
        sensorPoints.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fusedLocationClient.removeLocationUpdates(locationCallback);
        sensorManager.unregisterListener(this);
        MotobitSensorManager.destroyInstance();
        flushSensorPoints();

        Track track = daoTrack.getTrackForID(trackID);
        track.finished = true;
        track.timestampStop = System.currentTimeMillis();
        daoTrack.updateTrack(track);

        trackID = null;
        isRidePaused = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
