package com.evmebex.models;

/**
 * Part of Ride json Response Object
 * */

public class CreateSensorAnswer {
    /**
     * Stays 0 when the server sends no status; SensorPointSyncer treats 0 as a failed upload.
     */
    public int status = 0;
}
