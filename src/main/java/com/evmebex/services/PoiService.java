package com.evmebex.services;

import com.evmebex.models.Poi;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server's hazard POIs. All calls need a signed-in user.
 */
public interface PoiService {

    /** The POIs inside the box. */
    @GET("pois/bbox")
    Call<List<Poi>> listPoisInBoundingBox(@Query("latmin") double latMin, @Query("lngmin") double lngMin,
                                          @Query("latmax") double latMax, @Query("lngmax") double lngMax);

    /** The position the POI gets on the road (latitude and longitude of the answer); 404 when no road is near. */
    @POST("pois/match")
    Call<Poi> matchToRoad(@Body Poi poi);

    /** Stores the POI as reported by the caller and answers it with its id and creation time. */
    @POST("pois/report")
    Call<Poi> reportPoi(@Body Poi poi);

    /** Deletes a POI the caller reported. */
    @DELETE("pois/poi")
    Call<Void> deletePoi(@Query("id") long id);

    /** The POIs the caller reported, newest first. */
    @GET("pois/user")
    Call<List<Poi>> listPoisForUser();
}
