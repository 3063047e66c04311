/*
 * Gson-mapped GeoJSON polygon that DTRASLogEntry fills by parsing Mapbox geometry built from a
 * closed warning arc.
 */
package at.v2c2.dtraskit.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GSKPolygon {

    @SerializedName("type")
    public String type;

    /**
     * A list of rings, each ring a list of [longitude, latitude] pairs.
     */
    @SerializedName("coordinates")
    public List<List<List<Double>>> coordinates;

    public GSKPolygon() {}

    public GSKPolygon(String type, List<List<List<Double>>> coordinates) {
        this.type = type;
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
        return "GSKPolygon{" +
                "type='" + type + '\'' +
                ", coordinates=" + coordinates +
                '}';
    }
}
