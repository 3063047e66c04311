package com.evmebex.models.leaderboard;

import java.util.List;

/**
 * The rankings of all users per statistic, best first, and the signed-in user's own entry in each.
 */
public class Leaderboard {
    public List<LeaderboardEntry> meterssum;
    public List<LeaderboardEntry> durationsum;
    public List<LeaderboardEntry> altitudemaximum;
    public List<LeaderboardEntry> numberofrides;
    public List<LeaderboardEntry> curveCount;

    public LeaderboardEntry meterssumUser;
    public LeaderboardEntry durationsumUser;
    public LeaderboardEntry altitudemaximumUser;
    public LeaderboardEntry numberofridesUser;
    public LeaderboardEntry curveCountUser;
}
