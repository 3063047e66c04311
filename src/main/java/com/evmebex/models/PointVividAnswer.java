/*
 * Holds a coordinate pair and a type; getLatitude reads index 0, getLongitude reads index 1, and
 * getLatLng copies both into a new LatLng.
 */
package com.evmebex.models;

import com.evmebex.mapbox_motobit.LatLng;

public class PointVividAnswer {
    public double[] coordinates;
    public String type;

    public double getLongitude() { return coordinates[1]; }

    public double getLatitude() { return coordinates[0]; }

    public LatLng getLatLng() {
        LatLng l = new LatLng();
        l.setLatitude(getLatitude());
        l.setLongitude(getLongitude());
        return l;
    }
}
