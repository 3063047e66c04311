package at.v2c2.dtraskit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a successful generation of a GSK.
 */
public class GSKResponse {

    /**
     * The response we get from the GSK microservice is always in this object! Not as the main
     * object.
     */
    @SerializedName("calculation")
    public Calculation calculation;

    public GSKResponse(Calculation calculation) {
        this.calculation = calculation;
    }

    /**
     * No-arg constructor for Gson. calculation stays null when the response lacks that key.
     */
    public GSKResponse() {}
}
