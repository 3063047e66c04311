package com.evmebex.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A hazard point: reported by riders to the server, or made from a D-TRAS event (isDtras). The
 * sub category names the hazard, and also the map icon drawn for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Poi {
    public long id;
    public double latitude;
    public double longitude;
    public String macroCategory;
    public String subCategory;
    public long timestampCreation;
    public boolean isDtras;
}
