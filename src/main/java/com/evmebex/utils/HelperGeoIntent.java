package com.evmebex.utils;

/**
 * Reads the destination out of a navigation intent's URI, in the forms Android Auto hands on:
 * "geo:lat,lng", "geo:0,0?q=address" (also "geo:0,0?q=lat,lng(label)") and
 * "google.navigation:q=address".
 */
public class HelperGeoIntent {

    public static class GeoIntentParsed {
        /** The address or place to search for; null when the URI only holds coordinates. */
        public String query;
        public boolean hasCoordinates;
        public double latitude;
        public double longitude;
    }

    public GeoIntentParsed parse(String uri) {
        GeoIntentParsed parsed = new GeoIntentParsed();
        String rest = uri.substring(uri.indexOf(':') + 1);
        String coordinates = rest;
        int questionMark = rest.indexOf('?');
        if (questionMark >= 0) {
            coordinates = rest.substring(0, questionMark);
            rest = rest.substring(questionMark + 1);
        }
        for (String parameter : rest.split("&")) {
            if (parameter.startsWith("q=")) parsed.query = parameter.substring(2).trim();
        }
        readCoordinates(parsed, coordinates);
        if (parsed.query != null) {
            // "lat,lng(label)": the label is what to show, the coordinates where to go
            String label = null;
            String query = parsed.query;
            int bracket = query.indexOf('(');
            if (bracket >= 0 && query.endsWith(")")) {
                label = query.substring(bracket + 1, query.length() - 1);
                query = query.substring(0, bracket);
            }
            if (readCoordinates(parsed, query)) parsed.query = label;
        }
        return parsed;
    }

    /** "lat,lng" other than 0,0 sets the coordinates. */
    private boolean readCoordinates(GeoIntentParsed parsed, String text) {
        String[] parts = text.split(";")[0].split(",");
        if (parts.length != 2) return false;
        try {
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            if (latitude == 0 && longitude == 0) return false;
            parsed.latitude = latitude;
            parsed.longitude = longitude;
            parsed.hasCoordinates = true;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
