/*
 * Turns the device's rotation-vector sensor into compass bearings and pushes them to registered
 * listeners. The sensor is registered only in onResume and released in onPause, so no events
 * arrive until onResume has been called. Each event, at most one per second, becomes a rotation
 * matrix and then orientation angles. The azimuth is converted with GeoHelpers.toDeg and passed to
 * every listener in the order they were added.
 */
package com.evmebex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

public class CompassManager implements SensorEventListener {
    private SensorManager mSensorManager;
    private SensorEventListener sensorEventListener = this;
    private ArrayList<CompassManagerListener> listeners =  new ArrayList<CompassManagerListener>();

    /**
     * Set at construction, so events in the first second after creating the manager are dropped as
     * well.
     */
    private long lastUpdateArcMillis = System.currentTimeMillis();

    public CompassManager(Context c){
        mSensorManager = (SensorManager)c.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void addCompassManagerListener(CompassManagerListener cml){
        listeners.add(cml);
    }


    public void removeCompassManagerListener(CompassManagerListener cml){
        listeners.remove(cml);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // Once Every 1000 ms is used for triggering
        if (lastUpdateArcMillis + 1000 > System.currentTimeMillis()){ 
            // Example: last update at 5000 ms and an event at 5600 ms gives 6000 > 5600, so the
            // event is skipped; an event at 6000 ms passes, because 6000 > 6000 is false.
            return;
        }
        lastUpdateArcMillis = System.currentTimeMillis();


        // A 16-element (4x4) matrix is one of the sizes accepted by both
        // getRotationMatrixFromVector and getOrientation.
        float[] rotationMatrix = new float[16];
        mSensorManager.getRotationMatrixFromVector(
                rotationMatrix, event.values);

        // Express the updated rotation matrix as three orientation angles.
        float[] orientationAngles = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // orientationAngles[0] is the azimuth around the vertical axis, in radians from -π to π.
        double bearing = GeoHelpers.toDeg(orientationAngles[0]); 
        Log.d("Motobit", "Current bearing changed to: " + bearing);
        
        for(int i = 0; i < listeners.size(); i++){
            listeners.get(i).onNewBearing(bearing);
        }    

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    public void onPause(){
        mSensorManager.unregisterListener(sensorEventListener);
    }

    /**
     * Must run before any bearing can be delivered; it is paired with onPause so the sensor is
     * released while the screen is paused.
     */
    public void onResume(){
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mSensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    public interface CompassManagerListener {
        void onNewBearing(double bearing);    
    }
}
