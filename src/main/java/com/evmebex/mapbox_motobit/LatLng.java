/*
 * A mutable degree pair that stores latitude before longitude; the no-argument constructor leaves
 * both at 0.0 until the setters fill them.
 */
package com.evmebex.mapbox_motobit;

/**
 * A position in degrees, latitude first (Mapbox's Point takes longitude first).
 */
public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
