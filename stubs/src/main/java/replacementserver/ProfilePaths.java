// Part of the replacement for the app's own server: user profiles (username, avatar), statistics
// over the synced rides, the leaderboard and account deletion.
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

public class ProfilePaths {

    /** The longest list of one ranking the leaderboard hands out. */
    static final int LEADERBOARD_SIZE = 100;

    /** One user's profile as the server keeps it. */
    public static class Member {
        public String username;
        public byte[] avatar;
        public long timestampLastChange;
        public String displayName;
    }

    /** The totals of one synced ride that the statistics add up. */
    public static class RideTotals {
        public double meters;
        public long durationMs;
        public double maximumSpeedKMH;
        public double maximumAltitude;
        public Integer curveCount;
    }

    /** The statistics of one user, summed over the user's rides. */
    public static class Totals {
        public long metersSum;
        public long durationSum;
        public long maximumAltitude;
        public long maximumSpeedKMH;
        public long numberOfRides;
        public Integer curvecount;
    }

    private final Map<String, Member> members = new HashMap<>();
    private final ReplacementServer server;

    ProfilePaths(ReplacementServer server) {
        this.server = server;
        // GET user/profile?timestampLastChange=...: the caller's profile, or 304 when the caller
        // already holds its last change.
        server.route("GET", "user/profile", true, request -> {
            Member member = member(request.caller);
            String known = request.query.get("timestampLastChange");
            synchronized (members) {
                if (known != null && Long.parseLong(known) == member.timestampLastChange) {
                    return ReplacementServer.Response.status(304);
                }
                JsonObject answer = new JsonObject();
                answer.add("avatar", member.avatar == null ? JsonNull.INSTANCE : ReplacementServer.GSON.toJsonTree(member.avatar));
                answer.addProperty("username", member.username);
                answer.addProperty("timestampLastChange", member.timestampLastChange);
                answer.addProperty("displayName", member.displayName);
                return ReplacementServer.Response.json(answer);
            }
        });
        // POST user/avatar {"avatar": base64 PNG}: stores the caller's avatar.
        server.route("POST", "user/avatar", true, request -> {
            JsonElement avatar = JsonParser.parseString(request.bodyText()).getAsJsonObject().get("avatar");
            if (avatar == null || avatar.isJsonNull()) return ReplacementServer.Response.status(400);
            Member member = member(request.caller);
            synchronized (members) {
                member.avatar = Base64.getDecoder().decode(avatar.getAsString());
                changed(member);
                return changeAnswer(member, 0);
            }
        });
        // POST user/username (plain text): takes the name unless another user holds it (any case);
        // then status 1 and nothing changes.
        server.route("POST", "user/username", true, request -> {
            String username = request.bodyText().trim();
            if (username.isEmpty()) return ReplacementServer.Response.status(400);
            Member member = member(request.caller);
            synchronized (members) {
                if (isTaken(username, member)) {
                    return changeAnswer(member, 1);
                }
                member.username = username;
                changed(member);
                return changeAnswer(member, 0);
            }
        });
        // GET user/statistics: the caller's totals over the rides the caller has synced.
        server.route("GET", "user/statistics", true, request -> {
            Totals totals = totals(request.caller.email);
            JsonObject answer = ReplacementServer.GSON.toJsonTree(totals).getAsJsonObject();
            answer.addProperty("hasRealRiderskill", totals.numberOfRides > 0);
            return ReplacementServer.Response.json(answer);
        });
        // GET leaderboard: every user ranked per statistic, best first, and the caller's entries.
        server.route("GET", "leaderboard", true, request -> {
            member(request.caller);
            Set<String> users = new LinkedHashSet<>();
            synchronized (members) {
                users.addAll(members.keySet());
            }
            users.addAll(rideOwners());
            Map<String, Totals> totals = new HashMap<>();
            for (String user : users) {
                totals.put(user, totals(user));
            }
            JsonObject answer = new JsonObject();
            ranking(answer, "meterssum", request.caller.email, totals, t -> t.metersSum);
            ranking(answer, "durationsum", request.caller.email, totals, t -> t.durationSum);
            ranking(answer, "altitudemaximum", request.caller.email, totals, t -> t.maximumAltitude);
            ranking(answer, "numberofrides", request.caller.email, totals, t -> t.numberOfRides);
            ranking(answer, "curveCount", request.caller.email, totals, t -> t.curvecount == null ? 0 : t.curvecount);
            return ReplacementServer.Response.json(answer);
        });
        // DELETE user: removes the caller's profile, the POIs the caller reported and the synced rides.
        server.route("DELETE", "user", true, request -> {
            synchronized (members) {
                members.remove(request.caller.email);
            }
            server.pois.removePoisOf(request.caller.email);
            server.rides.removeUser(request.caller.email);
            return ReplacementServer.Response.json(new JsonObject());
        });
    }

    /** Whether a user other than the member holds the name (in any case). */
    private boolean isTaken(String username, Member member) {
        for (Member other : members.values()) {
            if (other != member && username.equalsIgnoreCase(other.username)) return true;
        }
        return false;
    }

    /**
     * The caller's profile; the first request of a user creates it, changed now, with the name of
     * the sign-in account as username unless another user holds it.
     */
    private Member member(ReplacementServer.Caller caller) {
        synchronized (members) {
            Member member = members.get(caller.email);
            if (member == null) {
                member = new Member();
                member.displayName = caller.name;
                if (caller.name != null && !caller.name.isEmpty() && !isTaken(caller.name, member)) {
                    member.username = caller.name;
                }
                changed(member);
                members.put(caller.email, member);
            }
            return member;
        }
    }

    /** Every change gets a later time than the one before, also within one millisecond. */
    private static void changed(Member member) {
        member.timestampLastChange = Math.max(System.currentTimeMillis(), member.timestampLastChange + 1);
    }

    private static ReplacementServer.Response changeAnswer(Member member, int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("timestampLastChanged", member.timestampLastChange);
        answer.addProperty("status", status);
        return ReplacementServer.Response.json(answer);
    }

    /** The rides a user has synced, as the ride sync paths keep them. */
    private List<RideTotals> ridesOf(String email) {
        List<RideTotals> rides = new ArrayList<>();
        for (RidePaths.StoredRide stored : server.rides.getRides(email)) {
            RideTotals ride = new RideTotals();
            ride.meters = stored.lengthMeters();
            ride.durationMs = stored.durationMs();
            ride.maximumSpeedKMH = stored.maximumOf("speed") * 3.6;
            ride.maximumAltitude = stored.maximumOf("altitude");
            ride.curveCount = stored.curvecount();
            rides.add(ride);
        }
        return rides;
    }

    /** The users who have synced rides. */
    private Set<String> rideOwners() {
        return server.rides.getUsers();
    }

    public Totals totals(String email) {
        Totals totals = new Totals();
        for (RideTotals ride : ridesOf(email)) {
            totals.numberOfRides++;
            totals.metersSum += Math.round(ride.meters);
            totals.durationSum += ride.durationMs;
            totals.maximumSpeedKMH = Math.max(totals.maximumSpeedKMH, Math.round(ride.maximumSpeedKMH));
            totals.maximumAltitude = Math.max(totals.maximumAltitude, Math.round(ride.maximumAltitude));
            if (ride.curveCount != null) {
                totals.curvecount = (totals.curvecount == null ? 0 : totals.curvecount) + ride.curveCount;
            }
        }
        return totals;
    }

    /**
     * Adds the ranking "name" (best first, equal values share a rank) and the caller's own entry
     * "nameUser".
     */
    private void ranking(JsonObject answer, String name, String caller, Map<String, Totals> totals, ToDoubleFunction<Totals> stat) {
        List<String> users = new ArrayList<>(totals.keySet());
        users.sort(Comparator.comparingDouble((String user) -> stat.applyAsDouble(totals.get(user))).reversed());
        JsonArray list = new JsonArray();
        int rank = 0;
        double previous = Double.NaN;
        for (int i = 0; i < users.size(); i++) {
            double value = stat.applyAsDouble(totals.get(users.get(i)));
            if (value != previous) rank = i + 1;
            previous = value;
            JsonObject entry = entry(users.get(i), rank, value);
            if (i < LEADERBOARD_SIZE) list.add(entry);
            if (users.get(i).equals(caller)) answer.add(name + "User", entry);
        }
        answer.add(name, list);
    }

    private JsonObject entry(String user, int rank, double value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("rank", rank);
        entry.addProperty("value", value);
        synchronized (members) {
            Member member = members.get(user);
            if (member != null) {
                entry.addProperty("username", member.username != null ? member.username : member.displayName);
                if (member.avatar != null) entry.add("avatar", ReplacementServer.GSON.toJsonTree(member.avatar));
            }
        }
        return entry;
    }

    public Member getMember(String email) {
        synchronized (members) {
            return members.get(email);
        }
    }
}
