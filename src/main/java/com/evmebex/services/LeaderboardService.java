package com.evmebex.services;

import com.evmebex.models.leaderboard.Leaderboard;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LeaderboardService {

    /**
     * The rankings of all users per statistic, with the signed-in user's own entries.
     */
    @GET("leaderboard")
    Call<Leaderboard> getLeaderboard();
}
