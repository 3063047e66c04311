// Part of the replacement for the app's own server: the curves of the roads around the rider (osm/curves).
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CurvePaths {

    /** Consecutive point triples bending less than this radius (m) the same way form a curve. */
    static final double MAX_CURVE_RADIUS = 300;

    static final double METERS_PER_DEGREE = 111320;

    /** A way of the road data file: its id and its [lng, lat] points. */
    static class Way {
        long id;
        List<double[]> points = new ArrayList<>();
    }

    public static class Position {
        public double lat;
        public double lng;

        Position(double[] point) {
            lat = point[1];
            lng = point[0];
        }
    }

    public static class Linestring {
        public String type = "LineString";
        public List<double[]> coordinates;
    }

    /** A curve as the app reads it (models.curvature.Curve). */
    public static class Curve {
        public long wayid;
        public Linestring way;
        public int indexStart;
        public int indexStop;
        public Position start;
        public Position stop;
        public double radius;
    }

    final List<Way> ways = new ArrayList<>();

    CurvePaths(ReplacementServer server) {
        try (Reader reader = new InputStreamReader(CurvePaths.class.getResourceAsStream("roads.json"), StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("ways")) {
                JsonObject object = element.getAsJsonObject();
                Way way = new Way();
                way.id = object.get("id").getAsLong();
                for (JsonElement point : object.getAsJsonArray("coordinates")) {
                    JsonArray pair = point.getAsJsonArray();
                    way.points.add(new double[]{pair.get(0).getAsDouble(), pair.get(1).getAsDouble()});
                }
                ways.add(way);
            }
        } catch (Exception e) {
            throw new IllegalStateException("road data file does not load", e);
        }

        // GET osm/curves?lng1=..&lat1=..&lng2=..&lat2=..: the curves of every way with a point in the box.
        server.route("GET", "osm/curves", false, request -> {
            double lng1 = Double.parseDouble(request.query.get("lng1"));
            double lat1 = Double.parseDouble(request.query.get("lat1"));
            double lng2 = Double.parseDouble(request.query.get("lng2"));
            double lat2 = Double.parseDouble(request.query.get("lat2"));
            List<Curve> curves = new ArrayList<>();
            for (Way way : ways) {
                for (double[] p : way.points) {
                    if (p[0] >= Math.min(lng1, lng2) && p[0] <= Math.max(lng1, lng2) && p[1] >= Math.min(lat1, lat2) && p[1] <= Math.max(lat1, lat2)) {
                        curves.addAll(curvesOf(way));
                        break;
                    }
                }
            }
            return ReplacementServer.Response.json(curves);
        });
    }

    /**
     * Runs of inner points whose triple (before, point, after) bends the same way with a radius
     * under MAX_CURVE_RADIUS; each curve's radius is the median of its triples' radii.
     */
    static List<Curve> curvesOf(Way way) {
        List<Curve> curves = new ArrayList<>();
        Linestring linestring = new Linestring();
        linestring.coordinates = way.points;
        List<Double> radii = new ArrayList<>();
        int first = -1;
        int lastSign = 0;
        for (int i = 1; i <= way.points.size() - 1; i++) {
            double radius = Double.MAX_VALUE;
            int sign = 0;
            if (i < way.points.size() - 1) {
                double[] a = meters(way.points.get(i - 1), way.points.get(i));
                double[] c = meters(way.points.get(i + 1), way.points.get(i));
                double cross = a[0] * c[1] - a[1] * c[0];
                sign = (int) Math.signum(cross);
                if (cross != 0) {
                    radius = Math.hypot(a[0], a[1]) * Math.hypot(c[0], c[1]) * Math.hypot(c[0] - a[0], c[1] - a[1]) / (2 * Math.abs(cross));
                }
            }
            boolean inCurve = radius < MAX_CURVE_RADIUS;
            if (first >= 0 && (!inCurve || sign != lastSign)) {
                Curve curve = new Curve();
                curve.wayid = way.id;
                curve.way = linestring;
                curve.indexStart = first - 1;
                curve.indexStop = i;
                curve.start = new Position(way.points.get(curve.indexStart));
                curve.stop = new Position(way.points.get(curve.indexStop));
                radii.sort(null);
                curve.radius = radii.get(radii.size() / 2);
                curves.add(curve);
                first = -1;
                radii.clear();
            }
            if (inCurve) {
                if (first < 0) first = i;
                radii.add(radius);
                lastSign = sign;
            }
        }
        return curves;
    }

    /** The point p relative to the origin o in meters (east, north). */
    private static double[] meters(double[] p, double[] o) {
        return new double[]{(p[0] - o[0]) * METERS_PER_DEGREE * Math.cos(Math.toRadians(o[1])), (p[1] - o[1]) * METERS_PER_DEGREE};
    }
}
