// Part of the replacement for the app's own server: the users' synced rides, their sensor points,
// their planned routes and the rides' preview pictures.
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Rides are kept per user as the app sent them: the ride (the app's Track as JSON), its points
 * (TrackData as JSON) and the sensor events sent for it later. Planned routes are kept per user
 * by their key emailandtimestamp, as the app's PlannedRoute JSON with its waypoints. A new ride
 * also becomes a public ride (PublicRidePaths), and the user's imports of public rides join the
 * user's planned routes.
 */
public class RidePaths {

    /** The salt of the preview file names (the app's AdapterRides.getHashedFilename). */
    static final String PREVIEW_SALT = "PREVIEW_HASH_SALT_PLACEHOLDER";
    static final int PREVIEW_SIZE = 256;

    /** One synced ride. */
    public static class StoredRide {
        public final long id;
        public final String email;
        public final JsonObject ride;
        public final JsonArray ridePoints;
        public final JsonArray sensorEvents = new JsonArray();

        StoredRide(long id, String email, JsonObject ride, JsonArray ridePoints) {
            this.id = id;
            this.email = email;
            this.ride = ride;
            this.ridePoints = ridePoints;
        }

        public long timestampStart() {
            return ride.get("timestampStart").getAsLong();
        }

        public long durationMs() {
            return ride.get("timestampStop").getAsLong() - timestampStart();
        }

        /** The sum of the great-circle distances of consecutive points. */
        public double lengthMeters() {
            double meters = 0;
            for (int i = 1; i < ridePoints.size(); i++) {
                JsonObject a = ridePoints.get(i - 1).getAsJsonObject();
                JsonObject b = ridePoints.get(i).getAsJsonObject();
                double lat1 = Math.toRadians(a.get("latitude").getAsDouble());
                double lat2 = Math.toRadians(b.get("latitude").getAsDouble());
                double sinLat = Math.sin((lat2 - lat1) / 2);
                double sinLon = Math.sin(Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble()) / 2);
                double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
                meters += 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
            }
            return meters;
        }

        /** The largest value of a numeric point field (e.g. "altitude", "speed"), 0 without points. */
        public double maximumOf(String pointField) {
            double maximum = 0;
            for (JsonElement point : ridePoints) {
                maximum = Math.max(maximum, point.getAsJsonObject().get(pointField).getAsDouble());
            }
            return maximum;
        }

        /** The ride's curve count as the app stored it, or null. */
        public Integer curvecount() {
            JsonElement count = ride.get("curvecount");
            return count == null || count.isJsonNull() ? null : count.getAsInt();
        }
    }

    private final ReplacementServer server;
    private final Map<String, List<StoredRide>> ridesByEmail = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> plannedByEmail = new LinkedHashMap<>();
    /** How many of each user's public-ride imports are among the planned routes already. */
    private final Map<String, Integer> importsTaken = new HashMap<>();
    private long nextRideID = 1;

    RidePaths(ReplacementServer server) {
        this.server = server;
        // POST rides/create {ride, ridePoints}: stores the ride (once per start time) and answers its id.
        server.route("POST", "rides/create", true, request -> {
            JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            JsonObject ride = body.getAsJsonObject("ride");
            synchronized (this) {
                List<StoredRide> rides = ridesByEmail.computeIfAbsent(request.caller.email, e -> new ArrayList<>());
                StoredRide stored = null;
                for (StoredRide r : rides) {
                    if (r.timestampStart() == ride.get("timestampStart").getAsLong()) stored = r;
                }
                if (stored == null) {
                    stored = new StoredRide(nextRideID++, request.caller.email, ride, body.getAsJsonArray("ridePoints"));
                    rides.add(stored);
                    List<double[]> points = new ArrayList<>();
                    for (JsonElement point : stored.ridePoints) {
                        JsonObject p = point.getAsJsonObject();
                        points.add(new double[]{p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble(), p.get("altitude").getAsDouble()});
                    }
                    server.publicRides.addSyncedRide(request.caller.email, text(ride, "routename"), text(ride, "startAdress"),
                            stored.durationMs(), stored.curvecount() == null ? 0 : stored.curvecount(), points);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("id", stored.id);
                return ReplacementServer.Response.json(answer);
            }
        });
        // POST rides/createsensordata {rideid, events}: status 1 when the caller's ride took them.
        server.route("POST", "rides/createsensordata", true, request -> {
            JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            StoredRide ride = findRide(request.caller.email, body.get("rideid").getAsLong());
            if (ride != null) {
                synchronized (this) {
                    ride.sensorEvents.addAll(body.getAsJsonArray("events"));
                }
            }
            return status(ride != null ? 1 : 0);
        });
        // GET rides/list: the caller's rides with their points.
        server.route("GET", "rides/list", true, request -> {
            JsonArray answer = new JsonArray();
            for (StoredRide ride : getRides(request.caller.email)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", ride.id);
                entry.add("ride", ride.ride);
                entry.add("ridePoints", ride.ridePoints);
                answer.add(entry);
            }
            return ReplacementServer.Response.json(answer);
        });
        // POST rides/delete {id}: removes the caller's ride; status 0 when there was none.
        server.route("POST", "rides/delete", true, request -> {
            long id = JsonParser.parseString(request.bodyText()).getAsJsonObject().get("id").getAsLong();
            StoredRide ride = findRide(request.caller.email, id);
            synchronized (this) {
                if (ride != null) ridesByEmail.get(request.caller.email).remove(ride);
            }
            return status(ride != null ? 1 : 0);
        });
        // GET preview/<hash>.png: the ride's points drawn as a line, 404 for no ride.
        server.routePrefix("GET", "preview/", false, request -> {
            String file = request.path.substring("preview/".length());
            for (StoredRide ride : getAllRides()) {
                if (previewFileName(ride.email, ride.timestampStart()).equals(file)) {
                    return new ReplacementServer.Response(200, drawPreview(ride.ridePoints), "image/png");
                }
            }
            return ReplacementServer.Response.status(404);
        });
        // POST planned/create {PlannedRoute}: keeps the route under its key.
        server.route("POST", "planned/create", true, request -> {
            addPlannedRoute(request.caller.email, JsonParser.parseString(request.bodyText()).getAsJsonObject());
            return status(1);
        });
        // POST planned/update {PlannedRoute}: a deleted route is removed, otherwise renamed.
        server.route("POST", "planned/update", true, request -> {
            JsonObject route = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            synchronized (this) {
                Map<String, JsonObject> routes = plannedByEmail.get(request.caller.email);
                JsonObject stored = routes == null ? null : routes.get(route.get("emailandtimestamp").getAsString());
                if (stored == null) return status(0);
                if (route.get("deleted").getAsBoolean()) {
                    routes.remove(route.get("emailandtimestamp").getAsString());
                } else {
                    stored.add("routename", route.get("routename"));
                }
            }
            return status(1);
        });
        // GET planned/list: the caller's planned routes, with the routes imported from public rides.
        server.route("GET", "planned/list", true, request -> {
            takeImports(request.caller.email);
            JsonArray answer = new JsonArray();
            for (JsonObject route : getPlannedRoutes(request.caller.email)) answer.add(route);
            return ReplacementServer.Response.json(answer);
        });
    }

    /** The user's synced rides, in the order they came. */
    public synchronized List<StoredRide> getRides(String email) {
        return new ArrayList<>(ridesByEmail.getOrDefault(email, new ArrayList<>()));
    }

    /** Every user's synced rides. */
    public synchronized List<StoredRide> getAllRides() {
        List<StoredRide> all = new ArrayList<>();
        for (List<StoredRide> rides : ridesByEmail.values()) all.addAll(rides);
        return all;
    }

    public synchronized List<JsonObject> getPlannedRoutes(String email) {
        return new ArrayList<>(plannedByEmail.getOrDefault(email, new LinkedHashMap<>()).values());
    }

    /**
     * Keeps a planned route for the user (PlannedRoute JSON: routename, email, timestampcreated,
     * durationms, distancemeters, emailandtimestamp and waypoints with latitude, longitude,
     * orderindex, labeltext, routingmode); the app's next sync downloads it.
     */
    public synchronized void addPlannedRoute(String email, JsonObject route) {
        plannedByEmail.computeIfAbsent(email, e -> new LinkedHashMap<>())
                .put(route.get("emailandtimestamp").getAsString(), route);
    }

    /** The users who have synced rides. */
    public synchronized Set<String> getUsers() {
        return new LinkedHashSet<>(ridesByEmail.keySet());
    }

    /** Forgets everything the user synced. */
    public synchronized void removeUser(String email) {
        ridesByEmail.remove(email);
        plannedByEmail.remove(email);
    }

    /** The public-ride imports (PublicRidePaths) become planned routes of the user once. */
    private synchronized void takeImports(String email) {
        List<PublicRidePaths.ImportedPlannedRoute> imported = server.publicRides.plannedRoutesOf(email);
        for (int i = importsTaken.getOrDefault(email, 0); i < imported.size(); i++) {
            PublicRidePaths.ImportedPlannedRoute route = imported.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("routename", route.routename);
            json.addProperty("email", email);
            json.addProperty("timestampcreated", route.timestampcreated);
            json.addProperty("durationms", route.durationms);
            json.addProperty("distancemeters", route.distancemeters);
            json.addProperty("emailandtimestamp", email + route.timestampcreated);
            JsonArray waypoints = new JsonArray();
            for (double[] point : route.waypoints) {
                JsonObject waypoint = new JsonObject();
                waypoint.addProperty("latitude", point[0]);
                waypoint.addProperty("longitude", point[1]);
                waypoint.addProperty("orderindex", waypoints.size());
                waypoint.addProperty("labeltext", String.format(Locale.ROOT, "%.3f, %.3f", point[0], point[1]));
                waypoints.add(waypoint);
            }
            json.add("waypoints", waypoints);
            addPlannedRoute(email, json);
        }
        importsTaken.put(email, imported.size());
    }

    private synchronized StoredRide findRide(String email, long id) {
        for (StoredRide ride : ridesByEmail.getOrDefault(email, new ArrayList<>())) {
            if (ride.id == id) return ride;
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static ReplacementServer.Response status(int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return ReplacementServer.Response.json(answer);
    }

    static String previewFileName(String email, long timestampStart) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((PREVIEW_SALT + email + timestampStart).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        return hex + ".png";
    }

    /** The points as a line on white, scaled to fit with a margin (longitude shrunk by cos(the start's latitude)). */
    static byte[] drawPreview(JsonArray points) throws Exception {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double[][] xy = new double[points.size()][];
        double shrink = Math.cos(Math.toRadians(points.get(0).getAsJsonObject().get("latitude").getAsDouble()));
        for (int i = 0; i < points.size(); i++) {
            JsonObject point = points.get(i).getAsJsonObject();
            xy[i] = new double[]{point.get("longitude").getAsDouble() * shrink, -point.get("latitude").getAsDouble()};
            minX = Math.min(minX, xy[i][0]);
            maxX = Math.max(maxX, xy[i][0]);
            minY = Math.min(minY, xy[i][1]);
            maxY = Math.max(maxY, xy[i][1]);
        }
        double margin = PREVIEW_SIZE * 0.1;
        double scale = (PREVIEW_SIZE - 2 * margin) / Math.max(1e-9, Math.max(maxX - minX, maxY - minY));
        BufferedImage image = new BufferedImage(PREVIEW_SIZE, PREVIEW_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, PREVIEW_SIZE, PREVIEW_SIZE);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE6, 0x51, 0x00));
        g.setStroke(new BasicStroke(4));
        for (int i = 1; i < xy.length; i++) {
            g.drawLine((int) (margin + (xy[i - 1][0] - minX) * scale), (int) (margin + (xy[i - 1][1] - minY) * scale),
                    (int) (margin + (xy[i][0] - minX) * scale), (int) (margin + (xy[i][1] - minY) * scale));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
