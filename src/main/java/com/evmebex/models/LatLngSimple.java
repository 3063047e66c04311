package com.evmebex.models;

/**
 * A plain position as the server sends and takes it.
 */
public class LatLngSimple {
    public double latitude;
    public double longitude;
}
