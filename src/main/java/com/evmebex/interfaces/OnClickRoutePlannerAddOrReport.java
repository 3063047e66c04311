package com.evmebex.interfaces;

import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.mapbox_motobit.LatLng;

/**
 * The choices of the long-press dialog on the map.
 */
public interface OnClickRoutePlannerAddOrReport {
    void onReportClicked(LatLng latLng);

    void onNewRouteplannerPoint(TypeRouteplannerPoint typeRouteplannerPoint, LatLng point, String label);
}
