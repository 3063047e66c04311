/*
 * Flattens a start and an end DriversContext into one Gson-serialized record of start and end
 * position, altitude, speed and timestamp, along with the trip ID and event type. The constructor
 * dereferences the start context's device UUID and both contexts' locations and speeds, so none of
 * them may be null.
 */
package at.v2c2.dtraskit.models;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * This is the template that is accepted by the Events Log endpoint.
 */

public class EventTemplate {
    @SerializedName("driverID")
    public int driverId;
    @SerializedName("vehicleID")
    public int vehicleId;
    @SerializedName("eventType")
    public String eventType;
    @SerializedName("tripID")
    public UUID tripId;
    @SerializedName("startLatitude")
    public double startLatitude;
    @SerializedName("startLongitude")
    public double startLongitude;
    @SerializedName("startAltitude")
    public double startAltitude;
    @SerializedName("startSpeed")
    public double startSpeed;
    @SerializedName("startTimestamp")
    public long startTimestamp;
    @SerializedName("endLatitude")
    public double endLatitude;
    @SerializedName("endLongitude")
    public double endLongitude;
    @SerializedName("endAltitude")
    public double endAltitude;
    @SerializedName("endSpeed")
    public double endSpeed;
    @SerializedName("endTimestamp")
    public long endTimestamp;

    public EventTemplate(String _eventType, UUID _tripId, DriversContext _eventStartContext, DriversContext _eventEndContext) {
        // To convert long to int, I xor all the bits.
        long lsb = _eventStartContext.getDeviceID().getLeastSignificantBits();
        long msb = _eventStartContext.getDeviceID().getMostSignificantBits();
        // Shifts bind tighter than XOR, and the int cast keeps the low 32 bits, so the result is
        // the XOR of the UUID's four 32-bit halves. For example, msb 0x0000000100000002 and lsb
        // 0x0000000300000004 give 1^2^3^4 = 4 for both IDs.
        this.driverId = this.vehicleId = (int) (lsb ^ lsb >> 32 ^ msb >> 32 ^ msb);

        this.eventType = _eventType;
        this.tripId = _tripId;

        this.startLatitude = _eventStartContext.getLocation().getLatitude();
        this.startLongitude = _eventStartContext.getLocation().getLongitude();
        this.startAltitude = _eventStartContext.getLocation().getAltitude();
        // getSpeed returns a Double that is unboxed here, so a context with no speed set throws.
        this.startSpeed = _eventStartContext.getSpeed();
        // Both timestamps come from the location fix, not from any time stored on the context.
        this.startTimestamp = _eventStartContext.getLocation().getTimestampMs();

        this.endLatitude = _eventEndContext.getLocation().getLatitude();
        this.endLongitude = _eventEndContext.getLocation().getLongitude();
        this.endAltitude = _eventEndContext.getLocation().getAltitude();
        this.endSpeed = _eventEndContext.getSpeed();
        this.endTimestamp = _eventEndContext.getLocation().getTimestampMs();
    }
}
