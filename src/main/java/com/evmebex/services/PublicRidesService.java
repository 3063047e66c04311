package com.evmebex.services;

import com.evmebex.models.RidePublicNetwork;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The rides that riders share: a filtered list, one ride with its points, and the import of a
 * ride into the caller's planned routes.
 */
public interface PublicRidesService {

    /**
     * Without a position (null) the distance limit is not applied.
     */
    @GET("publicrides/list")
    Call<List<RidePublicNetwork>> getPublicRides(@Query("latitude") Double latitude,
                                                 @Query("longitude") Double longitude,
                                                 @Query("maxDistanceMeters") double maxDistanceMeters,
                                                 @Query("minLengthMeters") double minLengthMeters,
                                                 @Query("maxDurationMS") long maxDurationMS,
                                                 @Query("minCurves") int minCurves);

    @GET("publicrides/details")
    Call<RidePublicNetwork> getDetails(@Query("id") int id);

    /**
     * The server makes a planned route of the caller from the ride's points; the next ride sync
     * brings it to the planned list.
     */
    @POST("publicrides/import")
    Call<Void> importToPlanned(@Query("id") int id);
}
