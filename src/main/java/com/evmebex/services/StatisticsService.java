package com.evmebex.services;

import com.evmebex.models.Statistics;

import retrofit2.Call;
import retrofit2.http.GET;

public interface StatisticsService {

    /**
     * The signed-in user's statistics over the rides the user has synced.
     */
    @GET("user/statistics")
    Call<Statistics> getStatistics();
}
