package at.v2c2.dtraskit.models;

import at.v2c2.dtraskit.utils.DTLog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.gson.GeometryGeoJson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Corresponds to one entry in the D-TRAS Evaluation Log.
 */
@JsonIgnoreProperties(value = {"driversContext"})
public class DTRASLogEntry {

    /**
     * The ID of the GSK from which this log entry originates
     */
    public UUID gskID;

    /**
     * The number of the sequence within the D-TRAS trip.
     */
    public int sequenceID = -1;

    /**
     * The timestamp when this entry occurred in milliseconds.
     */
    public long timestamp;

    /**
     * The source of the log message.
     */
    public String sourceTag;

    /**
     * StringifiedDriversContext
     */
    public String context;

    // Jackson leaves cone out of the JSON while it is null, that is, until setWarningArc has built
    // it.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public GSKPolygon cone;

    /**
     * The list of IDs of which events occurred within this cone.
     */
    public List<Long> eventsInCone = new ArrayList<>();

    /**
     * The list of IDs of the events which were actually shown to the driver.
     */
    public List<Long> eventsShownToDriver = new ArrayList<>();

    /**
     * This field is not (directly) serialized! Instead, when the setter (driversContex) is called
     * with a DriversContext object, this automatically creates the JSON String, which is in
     * the context field.
     */
    private DriversContext driversContext;

    // Builds a GeoJSON Polygon from the arc. Each point is written as [longitude, latitude],
    // because GeoJSON puts longitude first. Three points A, B, C become
    // [[[lngA,latA],[lngB,latB],[lngC,latC],[lngA,latA]]].
    public void setWarningArc(List<Location> warningArcLocationList) {
        // Since all GPS locations are within a list, I must reverse lat + lng to lng + lat.
        // Since it's within a list, I need an array
        JSONArray jsonList = new JSONArray();
        JSONArray jsonLocation = jsonList;
        try {
            jsonLocation = new JSONArray();
            for (Location location : warningArcLocationList) {
                JSONArray mapoxLoc = new JSONArray();
                mapoxLoc.put(location.getLongitude());
                mapoxLoc.put(location.getLatitude());
                jsonLocation.put(mapoxLoc);
            }
            // I must wrap everything into a list
            jsonLocation.put(jsonLocation.get(0)); // Append the first location to close the polygon
            // A Polygon's coordinates are a list of rings, so the single outer ring is wrapped in
            // one more array.
            jsonList = jsonList.put(jsonLocation);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String stringPolygon = "";
        try {
            JSONObject jsonFinalPolygon = new JSONObject();
            jsonFinalPolygon.put("coordinates", jsonList);
            jsonFinalPolygon.put("type", "Polygon");
            stringPolygon = jsonFinalPolygon.toString();
        } catch (Exception e) {
            DTLog.log(e.getMessage());
        }

        // The string is parsed as a Mapbox Geometry and then read back into GSKPolygon, so cone
        // ends up with the same type/coordinates layout.
        Gson gson = new GsonBuilder().serializeNulls().create();
        Geometry geometry = GeometryGeoJson.fromJson(stringPolygon);
        GSKPolygon poly = gson.fromJson(geometry.toJson().toString(), GSKPolygon.class);
        this.cone = poly;
    }

    // Keeps the object and its JSON string in step. Only the string field context is serialized,
    // because driversContext is ignored by Jackson. Null values are written out as null, and the
    // transient appVersion is never included.
    public void setDriversContext(DriversContext driversContext) {
        // When setting the value of the drivers context, I also stringify it at the same time.
        Gson gson = new GsonBuilder().serializeNulls().create();
        this.driversContext = driversContext;
        this.context = gson.toJson(driversContext).toString();
    }

    public DriversContext getDriversContext() {
        return driversContext;
    }
}
