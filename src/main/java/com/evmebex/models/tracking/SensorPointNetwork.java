package com.evmebex.models.tracking;

/**
 * One sensor point as SensorPointSyncer sends it to the server; the field names are the JSON keys.
 */
public class SensorPointNetwork {
    public long timestamp;
    public int type;
    public float val1;
    public float val2;
    public float val3;
}
