package com.evmebex.utils;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

/**
 * Derives heading from the last two accepted GPS fixes instead of a sensor, keeping at most
 * QUEUE_SIZE fixes.
 */
public class BetterCompass {

    private static final int QUEUE_SIZE = 5;
    private static final int MINIMAL_DISPLACEMENT_IN_METERS = 15;
    private static final int MINIMUM_SPEED_KM_H = 2;
    private ArrayList<Location> locations =  new ArrayList<Location>(QUEUE_SIZE+1);
    private double bearing;
    private boolean isUsableAsBearing = false;
    private boolean logLoud = false;


    /**
     * Use this method to provide new positions to the BetterCompass
     * 
     * @param   location   the new location.
     */
    public void onLocationChanged(Location location){
        log("onLocationChanged");

        // Add current location and shortened list
        locations.add(location);
        // With a window of five, the oldest fix is dropped when a sixth arrives.
        if (locations.size() > QUEUE_SIZE){
            locations.remove(0);
        }

        // Only do something, if we have enough locations
        if (locations.size() < 2){
            Log.e("Motobit", "locations size <2");
            isUsableAsBearing = false; // not necessary, but here just for better understanding
            return;
        }

        // Check movement: if moved less than x meters, skip and remove last location
        if (distanceInMeters() < MINIMAL_DISPLACEMENT_IN_METERS){
            Location last = locations.remove(locations.size()-1);
            locations.remove(last);
            return;
        }

        // Too slow?
        float speed_km_h = location.getSpeed() * 3.6f;
        log("Speed: " + speed_km_h);
        if (speed_km_h > MINIMUM_SPEED_KM_H){
            calculateBearing();
            isUsableAsBearing = true;
        } else {
            isUsableAsBearing = false;
        }
    }


    /**
     * Call this method to get the bearing calculated (by last coordinates)
     * 
     * @return  true, if you can use the bearing given by getBearing()
     */
    public boolean isUsableAsBearing(){
        return isUsableAsBearing;
    }

    /**
     * Keeps the last computed value even after isUsableAsBearing turns false, and is 0 before the
     * first calculation.
     */
    public double getBearing(){
        return bearing;
    }


    private void calculateBearing(){
        Location lastLocation = locations.get(locations.size()-1);
        LatLng pos1 = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        Location vorLetzte = locations.get(locations.size()-2);
        LatLng pos0 = new LatLng(vorLetzte.getLatitude(), vorLetzte.getLongitude());
        // computeHeading gives degrees clockwise from north, from -180 to 180.
        bearing = SphericalUtil.computeHeading(pos0, pos1); 
    }


    private double distanceInMeters(){
        Location lastLocation = locations.get(locations.size()-1);
        LatLng pos1 = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        Location vorLetzte = locations.get(locations.size()-2);
        LatLng pos0 = new LatLng(vorLetzte.getLatitude(), vorLetzte.getLongitude());
        return SphericalUtil.computeDistanceBetween(pos0, pos1); 
    }   



    private void log(String message){
        if (logLoud){
            Log.e("Motobit", message);
        }
    }


}
