package at.v2c2.dtraskit.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the response we get from the GSK server.
 */
public class EventsResponse {

    /**
     * The status of the current GSK.
     */
    @SerializedName("status")
    public String status;

    /**
     * The GSK being represented.
     */
    @SerializedName("gsk")
    public GSK gsk;

    /**
     * The timestamp in milliseconds.
     */
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("createdDateTime")
    public long createdDateTime;

    /**
     * When the JSON has no events key, Gson keeps this empty list, because the no-arg constructor
     * runs. An explicit null in the JSON still sets it to null.
     */
    @SerializedName("events")
    public List<Event> events = new ArrayList<>();

    // <---------------------------------------------------------------------- Constructor and Getter/Setter

    /**
     * Normal empty constructor.
     */
    public EventsResponse() {}

    public EventsResponse(long timestamp, GSK gsk, String status, List<Event> events) {
        // createdDateTime is left at 0, and the events list is stored as given, not copied.
        this.timestamp = timestamp;
        this.gsk = gsk;
        this.status = status;
        this.events = events;
    }

    /**
     * This returns a copy of this EventsResponse without the list of events.
     */
    public EventsResponse copyWithoutEventsList() {
        // The copy shares the same gsk instance. Its events field is a fresh empty list, not null.
        EventsResponse newERObject = new EventsResponse();
        newERObject.status = this.status;
        newERObject.gsk = this.gsk;
        newERObject.timestamp = this.timestamp;
        newERObject.createdDateTime = this.createdDateTime;
        return newERObject;
    }
}
