package com.evmebex.utils;

import com.evmebex.mapbox_motobit.LatLng;

import java.util.List;

/**
 * Geometry on the earth as a sphere of radius 6371 km.
 */
public class GeoHelpers {

    private static final double EARTH_RADIUS_METERS = 6371000;

    /** Great-circle (haversine) distance between two positions given in degrees. */
    public static double distanceInMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Whether the point lies inside the polygon (its corners in order; closing it is optional),
     * by counting the edges that a ray from the point eastwards crosses.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon) {
        boolean inside = false;
        int size = polygon.size();
        for (int i = 0, j = size - 1; i < size; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.getLatitude() > point.getLatitude()) != (b.getLatitude() > point.getLatitude())) {
                double crossingLng = a.getLongitude() + (point.getLatitude() - a.getLatitude())
                        * (b.getLongitude() - a.getLongitude()) / (b.getLatitude() - a.getLatitude());
                if (point.getLongitude() < crossingLng) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /** Radians to degrees. */
    public static double toDeg(double radians) {
        return Math.toDegrees(radians);
    }

    /**
     * The position reached from start after distanceMeters on the initial bearing (degrees
     * clockwise from north).
     */
    public static LatLng getPointInDirection(LatLng start, double bearingDegrees, double distanceMeters) {
        double angular = distanceMeters / EARTH_RADIUS_METERS;
        double bearing = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(start.getLatitude());
        double lng1 = Math.toRadians(start.getLongitude());
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
