// Part of the replacement for the app's own server: the D-TRAS user id of each signed-in user.
package replacementserver;

import java.util.HashMap;
import java.util.Map;

public class DtrasPaths {

    private final Map<String, String> uuidByEmail = new HashMap<>();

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
    }

    public String getUuid(String email) {
        synchronized (uuidByEmail) {
            return uuidByEmail.get(email);
        }
    }
}
