/*
 * Retrofit call sending a UUID as a query parameter, answered with a string.
 */
package com.evmebex.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DTRASService {

    @GET("dtras/uuid")
    Call<String> sendUUIDForDTrasUser(@Query("uuid") String uuid);

}
