// Part of the replacement for the app's own server: the hazard POIs that users report.
package replacementserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiPaths {

    /** A POI as the app sends and reads it, plus who reported it (not sent back). */
    public static class Poi {
        public long id;
        public double latitude;
        public double longitude;
        public String macroCategory;
        public String subCategory;
        public long timestampCreation;
        public boolean isDtras;
        public transient String reporter;
    }

    private final List<Poi> pois = new ArrayList<>();
    private long nextId = 1;

    PoiPaths(ReplacementServer server) {
        // GET pois/bbox?latmin=..&lngmin=..&latmax=..&lngmax=..: the POIs inside the box.
        server.route("GET", "pois/bbox", true, request -> {
            double latMin = Double.parseDouble(request.query.get("latmin"));
            double lngMin = Double.parseDouble(request.query.get("lngmin"));
            double latMax = Double.parseDouble(request.query.get("latmax"));
            double lngMax = Double.parseDouble(request.query.get("lngmax"));
            List<Poi> inside = new ArrayList<>();
            for (Poi poi : getPois()) {
                if (poi.latitude >= latMin && poi.latitude <= latMax && poi.longitude >= lngMin && poi.longitude <= lngMax) {
                    inside.add(poi);
                }
            }
            return ReplacementServer.Response.json(inside);
        });

        // POST pois/match {latitude, longitude}: the position on the road. No road data is kept
        // here, so the position is its own match.
        server.route("POST", "pois/match", true, request -> {
            Poi position = request.bodyAs(Poi.class);
            Poi matched = new Poi();
            matched.latitude = position.latitude;
            matched.longitude = position.longitude;
            return ReplacementServer.Response.json(matched);
        });

        // POST pois/report {latitude, longitude, macroCategory, subCategory}: stored as the
        // caller's, answered with its id and creation time.
        server.route("POST", "pois/report", true, request -> {
            Poi poi = request.bodyAs(Poi.class);
            if (poi.subCategory == null || poi.subCategory.isEmpty()) return ReplacementServer.Response.status(400);
            poi.reporter = request.caller.email;
            poi.timestampCreation = System.currentTimeMillis();
            poi.isDtras = false;
            synchronized (pois) {
                poi.id = nextId++;
                pois.add(poi);
            }
            return ReplacementServer.Response.json(poi);
        });

        // DELETE pois/poi?id=..: only the reporter may delete a POI.
        server.route("DELETE", "pois/poi", true, request -> {
            long id = Long.parseLong(request.query.get("id"));
            synchronized (pois) {
                for (Poi poi : pois) {
                    if (poi.id == id) {
                        if (!poi.reporter.equals(request.caller.email)) return ReplacementServer.Response.status(403);
                        pois.remove(poi);
                        return ReplacementServer.Response.status(200);
                    }
                }
            }
            return ReplacementServer.Response.status(404);
        });

        // GET pois/user: the caller's POIs, newest first.
        server.route("GET", "pois/user", true, request -> {
            List<Poi> own = new ArrayList<>();
            for (Poi poi : getPois()) {
                if (poi.reporter.equals(request.caller.email)) own.add(poi);
            }
            own.sort(Comparator.comparingLong((Poi poi) -> poi.timestampCreation).thenComparingLong(poi -> poi.id).reversed());
            return ReplacementServer.Response.json(own);
        });
    }

    /** Removes the POIs the user reported (the user's account is deleted). */
    public void removePoisOf(String email) {
        synchronized (pois) {
            pois.removeIf(poi -> poi.reporter.equals(email));
        }
    }

    /** All POIs stored, in the order reported. */
    public List<Poi> getPois() {
        synchronized (pois) {
            return new ArrayList<>(pois);
        }
    }
}
