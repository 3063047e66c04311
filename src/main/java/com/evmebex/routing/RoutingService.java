/*
 * Retrofit interface that POSTs a RoutingRequest as the JSON body to routing/route and returns a
 * RoutingAnswer call.
 */
package com.evmebex.routing;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Interface to retrofit
 * */

public interface RoutingService {
    @POST("routing/route")
    Call<RoutingAnswer> getRoute(
            @Body RoutingRequest request
            );
}
