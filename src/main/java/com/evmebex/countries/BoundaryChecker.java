/*
 * Loads four regional boundary sets from bundled GeoJSON assets at construction and answers
 * whether a route-planner point lies inside any of them. Each set is a list of rings
 * (List<LatLng>), built by parsing a GeometryCollection with Jackson and keeping the outer ring of
 * each polygon. The first three assets hold a MultiPolygon as their first geometry, while the
 * North America asset holds separate Polygons. Lookups test Europe, New Zealand, Australia and
 * North America in that order and stop at the first hit, checking each ring with
 * GeoHelpers.containsLocation.
 */
package com.evmebex.countries;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.utils.GeoHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.geojson.GeometryCollection;
import org.geojson.LngLatAlt;
import org.geojson.MultiPolygon;
import org.geojson.Polygon;

public class BoundaryChecker {

    /**
     * Each boundary field holds one ring per polygon, outer ring only, as latitude/longitude
     * pairs.
     */
    private List<List<LatLng>> boundaryEurope; // Europe
    private List<List<LatLng>> boundaryNewZealand; // New Zealand
    private List<List<LatLng>> boundaryAustralia; // Australia
    private List<List<LatLng>> boundaryNorthAmerica; // North America

    /**
     * Assets load in sequence inside one try; an exception at any step is logged and skips the
     * remaining loads, leaving those fields unassigned.
     */
    public BoundaryChecker(Activity activity) {
        AssetManager assetManager = activity.getAssets();
        InputStream istr;
        try {
            istr = assetManager.open("europe_geofabrik_borders.json");
            boundaryEurope = processGeoJson(istr);
            istr = assetManager.open("NZ_DP_4P.json");
            boundaryNewZealand = processGeoJson(istr);
            istr = assetManager.open("AU_DP_4P.json");
            boundaryAustralia = processGeoJson(istr);
            istr = assetManager.open("northamerica_geofabrik_borders.json");
            // This asset's collection lists separate Polygon geometries rather than one
            // MultiPolygon, so it needs the second parser.
            boundaryNorthAmerica = processGeoJsonFormatTwo(istr);
        } catch (Exception e) {
            Log.e("Motobit", "Exception opening boundary files: " + e.getMessage());
        }
    }

    /**
     * Copies the point's coordinates into a LatLng and short-circuits once a region contains it;
     * for example, a point in Australia is tested against Europe and New Zealand first, then
     * matches and skips North America.
     */
    public boolean isRouteplannerPointSupported(RouteplannerPoint point) {
        LatLng latLng = new LatLng();
        latLng.setLatitude(point.latitude);
        latLng.setLongitude(point.longitude);
        boolean isIn = isPointInCountry(latLng, boundaryEurope);

        if (!isIn) {
            isIn = isPointInCountry(latLng, boundaryNewZealand);
        }

        if (!isIn) {
            isIn = isPointInCountry(latLng, boundaryAustralia);
        }

        if (!isIn) {
            isIn = isPointInCountry(latLng, boundaryNorthAmerica);
        }

        return isIn;
    }

    /**
     * Returns true as soon as any ring contains the point; an empty boundary list yields false.
     */
    public boolean isPointInCountry(LatLng pointToTest, List<List<LatLng>> boundary) {
        for (List<LatLng> boundaryPart : boundary) {
            if (GeoHelpers.containsLocation(pointToTest, boundaryPart)) {
                return true;
            }
        }
        return false;
    }

    private List<List<LatLng>> processGeoJson(InputStream istr) {
        List<List<List<LngLatAlt>>> boundaries;
        boundaries = parseBoundaries(istr);
        List<List<LatLng>> boundaryCoordinates = new ArrayList<>();
        for (int n = 0; n < boundaries.size(); n++) {
            boundaryCoordinates.add(new ArrayList<>());
            // Only index 0 of each polygon, its outer ring, is kept, so holes are ignored and
            // points inside a hole still count as inside.
            for (int m = 0; m < boundaries.get(n).get(0).size(); m++) {
                LngLatAlt lngLatAlt = boundaries.get(n).get(0).get(m);
                // GeoJSON stores longitude first; the LngLatAlt getters reorder the values for
                // LatLng's latitude-first constructor.
                LatLng latLng = new LatLng(lngLatAlt.getLatitude(), lngLatAlt.getLongitude());
                boundaryCoordinates.get(n).add(latLng);
            }
        }
        return boundaryCoordinates;
    }

    /**
     * Reads the stream as a GeometryCollection and returns only its first geometry's coordinates,
     * nested polygon, then ring, then point; any further geometries are ignored.
     */
    private List<List<List<LngLatAlt>>> parseBoundaries(InputStream istr) {
        GeometryCollection gcGeometry = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            gcGeometry = objectMapper.readValue(istr, GeometryCollection.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MultiPolygon multiPolygon;
        multiPolygon = (MultiPolygon) gcGeometry.getGeometries().get(0);
        return multiPolygon.getCoordinates();
    }

    private List<List<LatLng>> processGeoJsonFormatTwo(InputStream istr) {
        List<List<List<LngLatAlt>>> boundaries;
        boundaries = parseBoundariesFormatTwo(istr);
        List<List<LatLng>> boundaryCoordinates = new ArrayList<>();
        for (int n = 0; n < boundaries.size(); n++) {
            boundaryCoordinates.add(new ArrayList<>());
            for (int m = 0; m < boundaries.get(n).get(0).size(); m++) {
                LngLatAlt lngLatAlt = boundaries.get(n).get(0).get(m);
                LatLng latLng = new LatLng(lngLatAlt.getLatitude(), lngLatAlt.getLongitude());
                boundaryCoordinates.get(n).add(latLng);
            }
        }
        return boundaryCoordinates;
    }

    /**
     * Each geometry is cast to Polygon, and each polygon's ring list becomes one entry, giving the
     * same polygon-ring-point shape as a MultiPolygon so both formats convert identically.
     */
    private List<List<List<LngLatAlt>>> parseBoundariesFormatTwo(InputStream istr) {
        List<List<List<LngLatAlt>>> result = new ArrayList<>();
        GeometryCollection gcGeometry = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            gcGeometry = objectMapper.readValue(istr, GeometryCollection.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Polygon> polygons = gcGeometry.getGeometries().stream().map(geoJsonObject -> (Polygon) geoJsonObject).collect(Collectors.toList());
        for (int n = 0; n < polygons.size(); n++) {
            result.add(polygons.get(n).getCoordinates());
        }
        return result;
    }

}
