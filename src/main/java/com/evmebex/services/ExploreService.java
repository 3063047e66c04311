/*
 * Retrofit endpoints for hotels: one lists every explore item, the other fetches the routes of one
 * hotel by its id.
 */
package com.evmebex.services;

import com.evmebex.explore.ExploreAnswer;
import com.evmebex.explore.models.HotelRoute;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ExploreService {

    @GET("hotels/hotels")
    Call<ExploreAnswer> listExploreItems();

    @GET("hotels/getroutes")
    Call<List<HotelRoute>> getRoutes(@Query("id") int hotel_id);

}
