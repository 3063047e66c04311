package com.evmebex.utils;

import android.util.Log;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import java.util.List;

/**
 * The cleaning method changes the caller's list in place and needs at least one point, because an
 * empty list throws.
 */
public class UtilsLineString {



    /**
     * 
     * Use if you suspect duplicate points in the line string
     * 
     * @param   coordinates
     * @return  cleaned lineString
     */
    public static LineString cleanedLineStringFromLatLngs(List<Point> coordinates){
        // Remove consecutive duplicate points, iterate from end to 0
        
        Point pLast = coordinates.get(coordinates.size()-1);
        // Walking backwards means removing i+1 never shifts an index still to be visited. For
        // example, A,A,B becomes A,B.
        for (int i = coordinates.size()-2; i >= 0; i--){
            Point pCompare = coordinates.get(i);
            // Exact equality, so only identical consecutive coordinates are removed.
            if ((pCompare.latitude() == pLast.latitude()) && (pCompare.longitude() == pLast.longitude())){
                coordinates.remove(i+1);
            }
            pLast = pCompare;
        }
        
        for (Point p: coordinates){
            Log.e("Motobit", p.latitude() + ", " + p.longitude());
        }

        return LineString.fromLngLats(coordinates);
    }

}
