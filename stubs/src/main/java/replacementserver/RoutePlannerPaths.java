// Part of the replacement for the app's own server and for the Mapbox Directions API: routes through
// the requested waypoints, and the GPX map-matching of the route planner's import, which refuses a
// route that leaves the app's supported regions.
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers Directions API requests with great-circle lines straight through the given points, added
 * every 500 m or less, and with times from one flat speed per profile, unlike Mapbox, which routes
 * along the road network.
 */
public class RoutePlannerPaths {

    /** At most this many waypoints, as the directions path takes them. */
    static final int MAX_WAYPOINTS = 25;
    /** Geometry points are at most this far apart (m) along each great-circle segment. */
    static final double DENSIFY_METERS = 500;
    static final double EARTH_RADIUS = 6371008.8;

    /**
     * The outer ring ([lng, lat] pairs) of each polygon of the regions the app supports, read from
     * the app's own boundary files, which the build copies beside this class.
     */
    static final List<List<double[]>> REGIONS = new ArrayList<>();

    static {
        for (String file : new String[]{"europe_geofabrik_borders.json", "NZ_DP_4P.json", "AU_DP_4P.json",
                "northamerica_geofabrik_borders.json"}) {
            try (Reader reader = new InputStreamReader(RoutePlannerPaths.class.getResourceAsStream("regions/" + file), StandardCharsets.UTF_8)) {
                for (JsonElement geometry : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("geometries")) {
                    JsonObject object = geometry.getAsJsonObject();
                    JsonArray polygons = object.getAsJsonArray("coordinates");
                    if ("Polygon".equals(object.get("type").getAsString())) {
                        JsonArray single = new JsonArray();
                        single.add(polygons);
                        polygons = single;
                    }
                    for (JsonElement polygon : polygons) {
                        List<double[]> ring = new ArrayList<>();
                        for (JsonElement point : polygon.getAsJsonArray().get(0).getAsJsonArray()) {
                            ring.add(new double[]{point.getAsJsonArray().get(0).getAsDouble(), point.getAsJsonArray().get(1).getAsDouble()});
                        }
                        REGIONS.add(ring);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("region boundary file " + file + " does not load", e);
            }
        }
    }

    /** The GPX routes each user had matched, in order. */
    private final Map<String, List<PlannedRoute>> matchedByEmail = new HashMap<>();

    static class GpxWrapper {
        String gpx;
    }

    static class PlannedWaypoint {
        int orderindex;
        double latitude;
        double longitude;
        String labeltext;
        int routingmode;
    }

    static class PlannedRoute {
        String routename;
        String email;
        long timestampcreated;
        long distancemeters;
        List<PlannedWaypoint> waypoints = new ArrayList<>();
    }

    static class ResponseMatchingGPX {
        int errorcode;
        PlannedRoute plannedRoute;
    }

    RoutePlannerPaths(ReplacementServer server) {
        // GET directions/v5/{user}/{profile}/{lng,lat;lng,lat;...}: the route through the points in
        // order, in the Directions API v5 form.
        server.routePrefix("GET", "directions/v5/", false, request -> {
            String[] parts = request.path.split("/");
            List<Point> waypoints = new ArrayList<>();
            if (parts.length == 5) {
                for (String pair : parts[4].split(";")) {
                    String[] lngLat = pair.split(",");
                    waypoints.add(Point.fromLngLat(Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1])));
                }
            }
            if (waypoints.size() < 2 || waypoints.size() > MAX_WAYPOINTS) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", "InvalidInput");
                error.put("message", "Between 2 and " + MAX_WAYPOINTS + " coordinates are needed");
                return new ReplacementServer.Response(422, ReplacementServer.GSON.toJson(error).getBytes("UTF-8"), "application/json");
            }
            // Only the exclude and geometries query parameters are read. A request without
            // geometries gets polyline6 (precision 6), unlike Mapbox, whose default is polyline
            // (precision 5), and geojson also gets an encoded polyline6 string instead of a
            // GeoJSON line. Other parameters such as steps, alternatives, overview and
            // access_token are ignored.
            return ReplacementServer.Response.json(directions(waypoints, parts[3], request.query.get("exclude"),
                    "polyline".equals(request.query.get("geometries")) ? 5 : 6));
        });

        // POST planned/matchgpx {gpx}: the GPX's route, track or waypoints as a planned route.
        server.route("POST", "planned/matchgpx", true, request -> {
            ResponseMatchingGPX answer = new ResponseMatchingGPX();
            answer.plannedRoute = parseGpx(request.bodyAs(GpxWrapper.class).gpx);
            if (answer.plannedRoute == null) {
                answer.errorcode = 1;
            } else if (answer.plannedRoute.waypoints.size() < 2) {
                answer.errorcode = 2;
                answer.plannedRoute = null;
            } else if (!answer.plannedRoute.waypoints.stream().allMatch(w -> isSupported(w.latitude, w.longitude))) {
                answer.errorcode = 3;
                answer.plannedRoute = null;
            } else {
                answer.plannedRoute.email = request.caller.email;
                answer.plannedRoute.timestampcreated = System.currentTimeMillis();
                synchronized (matchedByEmail) {
                    matchedByEmail.computeIfAbsent(request.caller.email, e -> new ArrayList<>()).add(answer.plannedRoute);
                }
            }
            return ReplacementServer.Response.json(answer);
        });
    }

    /** How many GPX files the user had matched. */
    public int getMatchedCount(String email) {
        synchronized (matchedByEmail) {
            List<PlannedRoute> routes = matchedByEmail.get(email);
            return routes == null ? 0 : routes.size();
        }
    }

    /**
     * Inside one of the regions' outer rings by the even-odd crossing rule, as the app's
     * BoundaryChecker tests a point.
     */
    static boolean isSupported(double latitude, double longitude) {
        for (List<double[]> ring : REGIONS) {
            boolean inside = false;
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                double[] a = ring.get(i), b = ring.get(j);
                if ((a[1] > latitude) != (b[1] > latitude)
                        && longitude < a[0] + (latitude - a[1]) * (b[0] - a[0]) / (b[1] - a[1])) {
                    inside = !inside;
                }
            }
            if (inside) return true;
        }
        return false;
    }

    /** A plain speed (km/h) per routing profile; a route without motorways goes slower. */
    static double speedKmh(String profile, String exclude) {
        // The speed does not depend on roads or traffic, unlike Mapbox, which derives durations
        // from the road network and, for driving-traffic, from live traffic. Excluding motorways
        // only lowers the default driving speed.
        switch (profile) {
            case "walking": return 5;
            case "cycling": return 18;
            case "driving-traffic": return 50;
            default: return exclude != null && exclude.contains("motorway") ? 60 : 80;
        }
    }

    static Map<String, Object> directions(List<Point> waypoints, String profile, String exclude, int precision) {
        double speed = speedKmh(profile, exclude) / 3.6;
        List<Point> geometry = new ArrayList<>();
        List<Object> legs = new ArrayList<>();
        List<Object> waypointAnswers = new ArrayList<>();
        double distance = 0;
        geometry.add(waypoints.get(0));
        for (int i = 0; i < waypoints.size(); i++) {
            Map<String, Object> waypoint = new LinkedHashMap<>();
            waypoint.put("name", "");
            waypoint.put("location", new double[]{waypoints.get(i).longitude(), waypoints.get(i).latitude()});
            waypointAnswers.add(waypoint);
            if (i == 0) continue;
            Point from = waypoints.get(i - 1);
            Point to = waypoints.get(i);
            double legDistance = meters(from, to);
            int steps = (int) Math.ceil(legDistance / DENSIFY_METERS);
            for (int s = 1; s <= steps; s++) {
                geometry.add(s == steps ? to : interpolate(from, to, (double) s / steps));
            }
            Map<String, Object> leg = new LinkedHashMap<>();
            leg.put("distance", legDistance);
            leg.put("duration", legDistance / speed);
            leg.put("summary", "");
            // Steps stay empty even when steps=true is asked for, unlike Mapbox, which then fills
            // in turn-by-turn steps. Names and summaries are also always empty here.
            leg.put("steps", new ArrayList<>());
            legs.add(leg);
            distance += legDistance;
        }
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("distance", distance);
        route.put("duration", distance / speed);
        route.put("weight", distance / speed);
        route.put("weight_name", "routability");
        route.put("geometry", PolylineUtils.encode(geometry, precision));
        route.put("legs", legs);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "Ok");
        answer.put("routes", List.of(route));
        answer.put("waypoints", waypointAnswers);
        answer.put("uuid", UUID.randomUUID().toString());
        return answer;
    }

    /** Great-circle distance in meters. */
    static double meters(Point a, Point b) {
        double lat1 = Math.toRadians(a.latitude()), lat2 = Math.toRadians(b.latitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The point at the fraction f of the great circle from a to b. */
    static Point interpolate(Point a, Point b, double f) {
        double lat1 = Math.toRadians(a.latitude()), lng1 = Math.toRadians(a.longitude());
        double lat2 = Math.toRadians(b.latitude()), lng2 = Math.toRadians(b.longitude());
        double d = meters(a, b) / EARTH_RADIUS;
        double sinD = Math.sin(d);
        double wa = Math.sin((1 - f) * d) / sinD, wb = Math.sin(f * d) / sinD;
        double x = wa * Math.cos(lat1) * Math.cos(lng1) + wb * Math.cos(lat2) * Math.cos(lng2);
        double y = wa * Math.cos(lat1) * Math.sin(lng1) + wb * Math.cos(lat2) * Math.sin(lng2);
        double z = wa * Math.sin(lat1) + wb * Math.sin(lat2);
        return Point.fromLngLat(Math.toDegrees(Math.atan2(y, x)), Math.toDegrees(Math.atan2(z, Math.hypot(x, y))));
    }

    /**
     * The route points (rtept) of a GPX file, else its track points (trkpt), else its waypoints
     * (wpt), thinned evenly to at most 25 with the first and last kept; null for a file that is
     * no GPX.
     */
    static PlannedRoute parseGpx(String gpx) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(gpx))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
        if (!"gpx".equals(root.getLocalName())) return null;
        NodeList points = root.getElementsByTagNameNS("*", "rtept");
        if (points.getLength() == 0) points = root.getElementsByTagNameNS("*", "trkpt");
        if (points.getLength() == 0) points = root.getElementsByTagNameNS("*", "wpt");
        PlannedRoute route = new PlannedRoute();
        NodeList names = root.getElementsByTagNameNS("*", "name");
        if (names.getLength() > 0) route.routename = names.item(0).getTextContent().trim();
        int count = Math.min(points.getLength(), MAX_WAYPOINTS);
        for (int i = 0; i < count; i++) {
            int index = count == 1 ? 0 : (int) Math.round((double) i * (points.getLength() - 1) / (count - 1));
            Element point = (Element) points.item(index);
            PlannedWaypoint waypoint = new PlannedWaypoint();
            waypoint.orderindex = i;
            waypoint.latitude = Double.parseDouble(point.getAttribute("lat"));
            waypoint.longitude = Double.parseDouble(point.getAttribute("lon"));
            NodeList pointNames = point.getElementsByTagNameNS("*", "name");
            if (pointNames.getLength() > 0) waypoint.labeltext = pointNames.item(0).getTextContent().trim();
            if (i > 0) {
                PlannedWaypoint before = route.waypoints.get(i - 1);
                route.distancemeters += (long) meters(Point.fromLngLat(before.longitude, before.latitude),
                        Point.fromLngLat(waypoint.longitude, waypoint.latitude));
            }
            route.waypoints.add(waypoint);
        }
        return route;
    }
}
