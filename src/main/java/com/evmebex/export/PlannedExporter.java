/*
 * Builds the whole GPX document in memory and then writes it at once through a UTF-8 writer that
 * also closes the stream. Waypoints come from the application's shared route point list, and track
 * points come from decoding the route's encoded geometry. setOutputStream must be called before
 * writeToFile, and the stream is used up by that single write.
 */
package com.evmebex.export;

import android.content.Context;
import android.util.Log;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.core.constants.Constants;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Writes a planned route as GPX 1.1 to the output stream that was set (the document the user
 * chose): the route's line as one track, and optionally the planner's points as waypoints.
 */
public class PlannedExporter {

    private final Context context;
    private OutputStream outputStream;

    public PlannedExporter(Context context) {
        this.context = context;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /** Writes the route and closes the stream; a failed write is only logged. */
    public void writeToFile(DirectionsRoute route, boolean withWaypoints) {
        // Escaped because the title appears as element text in both the metadata and the track.
        String name = escape(context.getString(R.string.generictitle_planned_tour));
        StringBuilder gpx = new StringBuilder();
        gpx.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gpx version=\"1.1\" creator=\"Motobit\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
                .append(" <metadata><name>").append(name).append("</name></metadata>\n");
        if (withWaypoints) {
            for (RouteplannerPoint point : ((MotobitApplication) context.getApplicationContext()).routePoints) {
                // Slots the user has not set are left out of the waypoints.
                if (!point.isInitialized) continue;
                gpx.append(" <wpt ").append(latLon(point.latitude, point.longitude)).append(">");
                // A point without a geocoded title gets a waypoint without a name element.
                if (point.titleGeocoding != null) gpx.append("<name>").append(escape(point.titleGeocoding)).append("</name>");
                gpx.append("</wpt>\n");
            }
        }
        gpx.append(" <trk><name>").append(name).append("</name><trkseg>\n");
        // The geometry is decoded with six decimal places of precision; decoding it at another
        // precision would scale every coordinate.
        for (Point point : PolylineUtils.decode(route.geometry(), Constants.PRECISION_6)) {
            gpx.append("  <trkpt ").append(latLon(point.latitude(), point.longitude())).append("/>\n");
        }
        gpx.append(" </trkseg></trk>\n</gpx>\n");
        // Try-with-resources closes the writer, and with it the given stream, on success and on
        // failure.
        try (Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {
            writer.write(gpx.toString());
        } catch (IOException e) {
            Log.e("Motobit", "GPX export failed: " + e.getMessage());
        }
    }

    private static String latLon(double latitude, double longitude) {
        // Locale.US keeps the decimal separator a dot, as XML numbers need; a comma locale would
        // write 48,100000 instead of lat="48.100000".
        return String.format(Locale.US, "lat=\"%.6f\" lon=\"%.6f\"", latitude, longitude);
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped twice: "A & <B>" becomes "A &amp; &lt;B&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
