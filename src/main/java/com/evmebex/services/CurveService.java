/*
 * Declares the HTTP endpoint for fetching curve segments inside the box spanned by two
 * longitude/latitude corner points, returning a list of curves.
 */
package com.evmebex.services;

import com.evmebex.models.curvature.Curve;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CurveService {

    /**
     * Each corner is sent as a query parameter, with longitude before latitude.
     */
    @GET("osm/curves")
    Call<List<Curve>> getSegments(
        @Query("lng1") double lng1, 
        @Query("lat1") double lat1,
        @Query("lng2") double lng2,
        @Query("lat2") double lat2
    );

}
