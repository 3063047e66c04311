// Part of the replacement for the app's own server: the D-TRAS user id of each signed-in user.
package replacementserver;

import java.util.HashMap;
import java.util.Map;

public class DtrasPaths {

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
