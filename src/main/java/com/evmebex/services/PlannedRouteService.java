package com.evmebex.services;

import com.evmebex.models.GPXStringWrapper;
import com.evmebex.models.gpx.ResponseMatchingGPX;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's planned-route calls: a GPX file, sent as one string, comes back matched as a
 * planned route with its waypoints.
 */
public interface PlannedRouteService {

    @POST("planned/matchgpx")
    Call<ResponseMatchingGPX> getMapMatchinWithGPX(@Body GPXStringWrapper gpxStringWrapper);
}
