package com.evmebex.events;

import com.evmebex.models.Poi;

/**
 * A hazard ahead (poi, metersDistance away), or, with dismissPoi, that no hazard is ahead any more.
 */
public class MessagePoiWarning {
    public Poi poi;
    public boolean dismissPoi;
    public double metersDistance;
}
