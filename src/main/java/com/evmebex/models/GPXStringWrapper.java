package com.evmebex.models;

/**
 * The whole content of a GPX file, as the body of the map-matching call.
 */
public class GPXStringWrapper {
    public String gpx;
}
