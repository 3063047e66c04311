package com.evmebex.models.curvature;

import com.evmebex.mapbox_motobit.LatLng;

import java.util.List;

/**
 * One way split of the road net around the rider: its id and its points in order.
 */
public class WaySplit {
    public long id;
    public List<LatLng> way;
}
