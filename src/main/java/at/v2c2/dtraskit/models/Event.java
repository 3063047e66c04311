package at.v2c2.dtraskit.models;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.geojson.GeoJsonObject;

/**
 * Represents a single event.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Event {

    /**
     * ID of the event. Every warning has an event ID, to mark which event caused it.
     */
    public long eventID;

    /**
     * Human-readable description of this event.
     */
    public String eventDescription;

    /**
     * The position of the event as a GeoJsonObject.
     */
    public GeoJsonObject position;

    /**
     * Whether the event is independent of the route and therefore doesn't need a vector.
     */
    public Boolean isIndependent;

    /**
     * The influencing factors of this event.
     */
    public InfluencingFactors influencingFactors;

    /**
     * The time at which this event can expected to be passed.
     */
    public long eventTimestamp;

    /**
     * Neither constructor sets these three fields. Under the class-level NON_NULL rule,
     * eventMetaData is omitted while null, but the primitive floats are always written, as 0 by
     * default.
     */
    public float eventValue;
    public float eventDirection;
    public String eventMetaData;

    // <---------------------------------------------------------------------- Constructor and Getter/Setter
    public Event() {}

    /**
     * @param eventID ID of the event. Every warning has an event ID, to mark which event caused it.
     * @param eventDescription Human-readable description of this event.
     * @param position The position of the event as a GeoJsonObject.
     * @param isIndependent Whether the event is independent of the route and therefore doesn't need a vector.
     * @param influencingFactors The influencing factors of this event.
     * @param eventTimestamp The time at which this event can expected to be passed.
     */
    public Event(long eventID, String eventDescription, GeoJsonObject position,
                 Boolean isIndependent, InfluencingFactors influencingFactors, long eventTimestamp) {
        // eventValue, eventDirection and eventMetaData keep their defaults of 0, 0 and null here.
        this.eventID = eventID;
        this.eventDescription = eventDescription;
        this.position = position;
        this.isIndependent = isIndependent;
        this.influencingFactors = influencingFactors;
        this.eventTimestamp = eventTimestamp;
    }
}
