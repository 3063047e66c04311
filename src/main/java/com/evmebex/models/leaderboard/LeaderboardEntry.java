package com.evmebex.models.leaderboard;

/**
 * One user's place in the ranking of one statistic.
 */
public class LeaderboardEntry {
    public int rank;
    public double value;
    public String username;
    public byte[] avatar;
}
