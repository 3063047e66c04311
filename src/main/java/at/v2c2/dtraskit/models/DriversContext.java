package at.v2c2.dtraskit.models;

import java.util.UUID;

/**
 * Represents all the data that is to be sent to the server to represent the driver's context including
 * location and all other context-specific data (speed, bearing...)
 */
public class DriversContext {

    /**
     * Fields are boxed, so a value that was never set stays null and is written as null under
     * serializeNulls.
     */
    private Double speed;

    private Double bearing;

    private Double distraction;

    private Double drivingStyle;

    /**
     * Location object containing the GPS data.
     */
    private Location location;

    // System ID, becomes ID of the vehicle.
    private UUID deviceID;

    /**
     * The version of the DTRASKit. This field is NOT part of the Driver's Context: it is
     * transient, so GSON never transmits it with the context.
     */
    private transient String appVersion;

    // -<----------------------------------------------------------------------------- Getter/Setter
    public Double getSpeed() {
        return speed;
    }

    /**
     * This setter takes a primitive, as do those for bearing and distraction, so none of the three
     * can be reset to null. setDrivingStyle takes a Double and can.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public Double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public Double getDistraction() {
        return distraction;
    }

    public void setDistraction(double distraction) {
        this.distraction = distraction;
    }

    public Double getDrivingStyle() {
        return drivingStyle;
    }

    public void setDrivingStyle(Double drivingStyle) {
        this.drivingStyle = drivingStyle;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public UUID getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(UUID deviceID) {
        this.deviceID = deviceID;
    }

    public String getAppVersion() { return appVersion; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    // -<----------------------------------------------------------------------------- Constructors
    public DriversContext() {}

    /**
     * Leaves location, deviceID and appVersion null. EventTemplate reads location and deviceID, so
     * a context built this way cannot be passed there as the start context.
     */
    public DriversContext(Double speed, Double bearing, Double distraction, Double drivingStyle) {
        this.speed = speed;
        this.bearing = bearing;
        this.distraction = distraction;
        this.drivingStyle = drivingStyle;
    }

    /**
     * The only constructor that sets every field. appVersion is kept locally but is never
     * serialized, because it is transient.
     */
    public DriversContext(Double speed, Double bearing, Double distraction, Double drivingStyle,
                          Location location, UUID deviceID, String appVersion) {
        this.speed = speed;
        this.bearing = bearing;
        this.distraction = distraction;
        this.drivingStyle = drivingStyle;
        this.location = location;
        this.deviceID = deviceID;
        this.appVersion = appVersion;
    }
}
