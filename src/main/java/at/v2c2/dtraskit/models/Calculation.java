package at.v2c2.dtraskit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the calculation returned for a generated GSK.
 */
public class Calculation {

    /**
     * The ID of the current planned trip instance.
     */
    @SerializedName("id")
    public String id;
}
