/*
 * Holds one GPS fix as four plain mutable fields, each with a getter and a setter; no value is
 * checked or converted, so whatever is set is what is read back.
 */
package at.v2c2.dtraskit.models;

/**
 * A GPS position as the kit sends it: degrees, meters and the fix time in milliseconds.
 */
public class Location {

    private double latitude;
    private double longitude;
    private double altitude;
    private long timestampMs;

    /**
     * Every field stays 0 until its setter runs.
     */
    public Location() {}

    /**
     * Altitude and the fix time stay 0 here.
     */
    public Location(double latitude, double longitude) {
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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public void setTimestampMs(long timestampMs) {
        this.timestampMs = timestampMs;
    }
}
