package com.evmebex.models.curvature;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A curve of a road as the server (osm/curves) sends it: the way split it lies on, its first and
 * last point (indexStart, indexStop in the way's coordinates) and its radius in meters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Curve {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Position {
        public double lat;
        public double lng;
    }

    public long wayid;
    public CurveLinestring way;
    public int indexStart;
    public int indexStop;
    public Position start;
    public Position stop;
    public double radius;
}
