package com.evmebex.models.curvature;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A GeoJSON LineString as the server sends it: coordinates are [longitude, latitude] pairs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurveLinestring {
    public String type = "LineString";
    public List<List<Double>> coordinates;
}
