// Part of the replacement for the app's own server: the D-TRAS user id of each signed-in user,
// and the D-TRAS service the bundled kit calls (GSK, events, heartbeat).
package replacementserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DtrasPaths {

    /** A curve is an event while its middle point lies this near ahead of the driver. */
    static final double EVENTS_AHEAD_METERS = 500;

    /** A GSK as the kit reads it: its id and its current sequence. */
    public static class Gsk {
        public String id;
        public int sequenceID;
        transient long created;
    }

    public static class GeoPoint {
        public String type = "Point";
        public double[] coordinates;
    }

    /** An event as the kit reads it (models.Event). */
    public static class Event {
        public long eventID;
        public String eventDescription;
        public GeoPoint position;
        public boolean isIndependent;
    }

    /** The answer to an events request, as the kit reads it (models.EventsResponse). */
    public static class EventsAnswer {
        public String status = "active";
        public Gsk gsk;
        public long timestamp;
        public long createdDateTime;
        public List<Event> events = new ArrayList<>();
    }

    private final Map<String, Gsk> gsks = new HashMap<>();
    private final Map<String, String> uuidByEmail = new HashMap<>();
    private final Map<String, Integer> heartbeatsByGsk = new HashMap<>();
    private final Map<String, String> lastGpsByGsk = new HashMap<>();

    DtrasPaths(ReplacementServer server) {
        // GET dtras/uuid?uuid=...: keeps the caller's D-TRAS id and answers it back.
        server.route("GET", "dtras/uuid", true, request -> {
            String uuid = request.query.get("uuid");
            if (uuid == null || uuid.isEmpty()) return ReplacementServer.Response.status(400);
            synchronized (uuidByEmail) {
                uuidByEmail.put(request.caller.email, uuid);
            }
            return ReplacementServer.Response.text(uuid);
        });

        // POST dtraskit/gsk {DriversContext}: a new GSK with a fresh id, at sequence 0.
        server.route("POST", "dtraskit/gsk", false, request -> {
            if (!JsonParser.parseString(request.bodyText()).getAsJsonObject().has("location")) return ReplacementServer.Response.status(400);
            Gsk gsk = new Gsk();
            gsk.id = UUID.randomUUID().toString();
            gsk.created = System.currentTimeMillis();
            synchronized (gsks) {
                gsks.put(gsk.id, gsk);
            }
            JsonObject answer = new JsonObject();
            answer.add("calculation", new JsonObject());
            answer.getAsJsonObject("calculation").addProperty("id", gsk.id);
            return ReplacementServer.Response.json(answer);
        });

        // POST dtraskit/events/<GSK id> {DriversContext}: the GSK's next sequence, with an event for
        // each curve of the road data whose middle point lies within EVENTS_AHEAD_METERS of the
        // driver and at most 60 degrees off the driver's bearing (any way while it has none).
        server.routePrefix("POST", "dtraskit/events/", false, request -> {
            EventsAnswer answer = new EventsAnswer();
            synchronized (gsks) {
                answer.gsk = gsks.get(request.path.substring("dtraskit/events/".length()));
                if (answer.gsk == null) return ReplacementServer.Response.status(404);
                answer.gsk.sequenceID++;
            }
            JsonObject context = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            double lat = context.getAsJsonObject("location").get("latitude").getAsDouble();
            double lng = context.getAsJsonObject("location").get("longitude").getAsDouble();
            answer.timestamp = System.currentTimeMillis();
            answer.createdDateTime = answer.gsk.created;
            for (CurvePaths.Way way : server.curves.ways) {
                List<CurvePaths.Curve> curves = CurvePaths.curvesOf(way);
                for (int i = 0; i < curves.size(); i++) {
                    double[] point = way.points.get((curves.get(i).indexStart + curves.get(i).indexStop) / 2);
                    double east = (point[0] - lng) * CurvePaths.METERS_PER_DEGREE * Math.cos(Math.toRadians(lat));
                    double north = (point[1] - lat) * CurvePaths.METERS_PER_DEGREE;
                    double off = context.has("bearing") ? Math.abs(((Math.toDegrees(Math.atan2(east, north)) - context.get("bearing").getAsDouble()) % 360 + 540) % 360 - 180) : 0;
                    if (Math.hypot(east, north) <= EVENTS_AHEAD_METERS && off <= 60) {
                        Event event = new Event();
                        event.eventID = way.id * 100 + i;
                        event.eventDescription = "Curve, radius " + Math.round(curves.get(i).radius) + " m";
                        event.position = new GeoPoint();
                        event.position.coordinates = point;
                        answer.events.add(event);
                    }
                }
            }
            return ReplacementServer.Response.json(answer);
        });

        // POST dtraskit/heartbeat {gskID, sequenceID, gps}: the D-TRAS kit's "still there" for a
        // GSK; keeps its last position and answers how many heartbeats the GSK has sent.
        server.route("POST", "dtraskit/heartbeat", false, request -> {
            com.google.gson.JsonObject heartbeat = com.google.gson.JsonParser.parseString(request.bodyText()).getAsJsonObject();
            if (!heartbeat.has("gskID") || heartbeat.get("gskID").isJsonNull()) return ReplacementServer.Response.status(400);
            String gsk = heartbeat.get("gskID").getAsString();
            synchronized (heartbeatsByGsk) {
                heartbeatsByGsk.merge(gsk, 1, Integer::sum);
                lastGpsByGsk.put(gsk, heartbeat.get("gps").getAsString());
                return ReplacementServer.Response.text(String.valueOf(heartbeatsByGsk.get(gsk)));
            }
        });
    }

    /** The gps text of the GSK's last heartbeat, null if none came. */
    public String getLastHeartbeatGps(String gskID) {
        synchronized (heartbeatsByGsk) {
            return lastGpsByGsk.get(gskID);
        }
    }

    public String getUuid(String email) {
        synchronized (uuidByEmail) {
            return uuidByEmail.get(email);
        }
    }
}
