package at.v2c2.dtraskit.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the list of kit logs s.t. they can be uploaded to the Logging endpoint as an object.
 */
public class DTRASLogList {

    /**
     * This SerializedName must be kitlogs and NOT kit_logs!! This must comply with the
     * name of the field on the server.
     */
    @SerializedName("kitlogs")
    public List<DTRASLogEntry> kitlogs;

    /**
     * No-arg constructor for deserialization. kitlogs stays null until it is set.
     */
    public DTRASLogList() {}

    /**
     * Stores the given list itself; no copy is made.
     */
    public DTRASLogList(List<DTRASLogEntry> kitlogs) {
        this.kitlogs = kitlogs;
    }
}
