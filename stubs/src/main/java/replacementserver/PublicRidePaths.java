// Part of the replacement for the app's own server: public rides, made from the rides users synced, and their import into planned routes.
package replacementserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rides users synced (addSyncedRide, called by the ride sync paths) are listed to every
 * signed-in user, filtered as the app asks; the import makes a planned route of the caller from a
 * ride's points (plannedRoutesOf, read by the planned-route sync paths).
 */
public class PublicRidePaths {

    /** Most waypoints an imported planned route gets from a ride's points. */
    static final int MAX_IMPORT_WAYPOINTS = 25;

    /** A synced ride; points are {latitude, longitude, altitude metres}. */
    public static class SyncedRide {
        public final int id;
        public final String email;
        public final String routeName;
        public final String geocodingStart;
        public final long durationMS;
        public final int curveCount;
        public final List<double[]> points;

        SyncedRide(int id, String email, String routeName, String geocodingStart, long durationMS, int curveCount, List<double[]> points) {
            this.id = id;
            this.email = email;
            this.routeName = routeName;
            this.geocodingStart = geocodingStart;
            this.durationMS = durationMS;
            this.curveCount = curveCount;
            this.points = points;
        }
    }

    /** A planned route the import made: its name, length, duration and waypoints {latitude, longitude}. */
    public static class ImportedPlannedRoute {
        public final String routename;
        public final long distancemeters;
        public final long durationms;
        public final long timestampcreated;
        public final List<double[]> waypoints;

        ImportedPlannedRoute(String routename, long distancemeters, long durationms, long timestampcreated, List<double[]> waypoints) {
            this.routename = routename;
            this.distancemeters = distancemeters;
            this.durationms = durationms;
            this.timestampcreated = timestampcreated;
            this.waypoints = waypoints;
        }
    }

    static class LatLngSimple {
        double latitude;
        double longitude;

        LatLngSimple(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** As the app reads it (models.RidePublicNetwork); ridePoints only in the details. */
    static class RidePublicNetwork {
        int id;
        String routeName;
        String geocodingStart;
        double distanceMeters;
        long durationMS;
        int curveCount;
        double maximumAltitudeMeters;
        List<LatLngSimple> ridePoints;
    }

    private final List<SyncedRide> rides = new ArrayList<>();
    private final Map<String, List<ImportedPlannedRoute>> plannedByEmail = new HashMap<>();

    PublicRidePaths(ReplacementServer server) {
        // GET publicrides/list?latitude&longitude&maxDistanceMeters&minLengthMeters&maxDurationMS&minCurves:
        // the rides within the limits, nearest first when a position is given (no distance limit without one).
        server.route("GET", "publicrides/list", true, request -> {
            Map<String, String> q = request.query;
            boolean positioned = q.containsKey("latitude") && q.containsKey("longitude");
            double latitude = positioned ? Double.parseDouble(q.get("latitude")) : 0;
            double longitude = positioned ? Double.parseDouble(q.get("longitude")) : 0;
            double maxDistance = Double.parseDouble(q.getOrDefault("maxDistanceMeters", "Infinity"));
            double minLength = Double.parseDouble(q.getOrDefault("minLengthMeters", "0"));
            long maxDuration = Long.parseLong(q.getOrDefault("maxDurationMS", String.valueOf(Long.MAX_VALUE)));
            int minCurves = Integer.parseInt(q.getOrDefault("minCurves", "0"));
            List<SyncedRide> matching = new ArrayList<>();
            synchronized (rides) {
                for (SyncedRide ride : rides) {
                    if (ride.points.isEmpty() || lengthMeters(ride) < minLength || ride.durationMS > maxDuration
                            || ride.curveCount < minCurves) continue;
                    if (positioned && distanceToStart(ride, latitude, longitude) > maxDistance) continue;
                    matching.add(ride);
                }
            }
            if (positioned) matching.sort(Comparator.comparingDouble(ride -> distanceToStart(ride, latitude, longitude)));
            List<RidePublicNetwork> answer = new ArrayList<>();
            for (SyncedRide ride : matching) answer.add(toNetwork(ride, false));
            return ReplacementServer.Response.json(answer);
        });
        // GET publicrides/details?id=: one ride with its points.
        server.route("GET", "publicrides/details", true, request -> {
            SyncedRide ride = find(request.query.get("id"));
            if (ride == null) return ReplacementServer.Response.status(404);
            return ReplacementServer.Response.json(toNetwork(ride, true));
        });
        // POST publicrides/import?id=: a planned route of the caller through evenly spaced points of the ride.
        server.route("POST", "publicrides/import", true, request -> {
            SyncedRide ride = find(request.query.get("id"));
            if (ride == null) return ReplacementServer.Response.status(404);
            List<double[]> waypoints = new ArrayList<>();
            int count = Math.min(MAX_IMPORT_WAYPOINTS, ride.points.size());
            for (int i = 0; i < count; i++) {
                double[] p = ride.points.get(count == 1 ? 0 : (int) Math.round(i * (ride.points.size() - 1) / (double) (count - 1)));
                waypoints.add(new double[]{p[0], p[1]});
            }
            ImportedPlannedRoute planned = new ImportedPlannedRoute(name(ride), Math.round(lengthMeters(ride)),
                    ride.durationMS, System.currentTimeMillis(), waypoints);
            synchronized (plannedByEmail) {
                plannedByEmail.computeIfAbsent(request.caller.email, e -> new ArrayList<>()).add(planned);
            }
            return ReplacementServer.Response.status(200);
        });
    }

    /** Keeps a ride a user synced; it is listed from now on. Returns its public id. */
    public int addSyncedRide(String email, String routeName, String geocodingStart, long durationMS, int curveCount, List<double[]> points) {
        synchronized (rides) {
            SyncedRide ride = new SyncedRide(rides.size() + 1, email, routeName, geocodingStart, durationMS, curveCount, points);
            rides.add(ride);
            return ride.id;
        }
    }

    /** The planned routes the user imported from public rides, oldest first. */
    public List<ImportedPlannedRoute> plannedRoutesOf(String email) {
        synchronized (plannedByEmail) {
            return new ArrayList<>(plannedByEmail.getOrDefault(email, new ArrayList<>()));
        }
    }

    private SyncedRide find(String id) {
        synchronized (rides) {
            for (SyncedRide ride : rides) if (String.valueOf(ride.id).equals(id)) return ride;
        }
        return null;
    }

    private static String name(SyncedRide ride) {
        return ride.routeName != null ? ride.routeName : ride.geocodingStart != null ? ride.geocodingStart : "Ride " + ride.id;
    }

    private static RidePublicNetwork toNetwork(SyncedRide ride, boolean withPoints) {
        RidePublicNetwork network = new RidePublicNetwork();
        network.id = ride.id;
        network.routeName = ride.routeName;
        network.geocodingStart = ride.geocodingStart;
        network.distanceMeters = lengthMeters(ride);
        network.durationMS = ride.durationMS;
        network.curveCount = ride.curveCount;
        for (int i = 0; i < ride.points.size(); i++) {
            double altitude = ride.points.get(i)[2];
            if (i == 0 || altitude > network.maximumAltitudeMeters) network.maximumAltitudeMeters = altitude;
        }
        if (withPoints) {
            network.ridePoints = new ArrayList<>();
            for (double[] p : ride.points) network.ridePoints.add(new LatLngSimple(p[0], p[1]));
        }
        return network;
    }

    private static double lengthMeters(SyncedRide ride) {
        double length = 0;
        for (int i = 1; i < ride.points.size(); i++) {
            double[] a = ride.points.get(i - 1), b = ride.points.get(i);
            length += ChatSocket.distanceMeters(a[0], a[1], b[0], b[1]);
        }
        return length;
    }

    private static double distanceToStart(SyncedRide ride, double latitude, double longitude) {
        double[] start = ride.points.get(0);
        return ChatSocket.distanceMeters(latitude, longitude, start[0], start[1]);
    }
}
