package com.evmebex.rides;

import android.content.Context;

import com.evmebex.R;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo ride that the ride list shows while the user has none: generated, not recorded. A point
 * a second for half an hour along a winding road: the heading swings 70 degrees either side every
 * two minutes, the speed between 40 and 70 km/h, the altitude climbs 250 m and comes back down.
 */
public class DemoRideGenerator {

    /** The demo ride's id; no Track row has it. */
    public static final long DEMO_RIDE_ID = -1;

    private static final long START = 1718431200000L;
    private static final int SECONDS = 1800;
    private static final double START_LATITUDE = 47.05;
    private static final double START_LONGITUDE = 11.05;
    private static final double METERS_PER_DEGREE_LATITUDE = 111195;

    private static DemoRideGenerator instance;

    private Track track;
    private List<TrackData> trackpoints;

    public static synchronized DemoRideGenerator getInstance() {
        if (instance == null) {
            instance = new DemoRideGenerator();
        }
        return instance;
    }

    public synchronized List<Track> getFakeTrackList(Context context) {
        if (track == null) {
            track = new Track();
            track.id = DEMO_RIDE_ID;
            track.timestampStart = START;
            track.timestampStop = START + SECONDS * 1000L;
            track.finished = true;
        }
        track.routename = context.getString(R.string.demo_ride_name);
        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        return tracks;
    }

    public synchronized List<TrackData> getFakeTrackpoints(Context context) {
        if (trackpoints == null) {
            trackpoints = new ArrayList<>();
            double latitude = START_LATITUDE;
            double longitude = START_LONGITUDE;
            for (int second = 0; second <= SECONDS; second++) {
                double headingDegrees = 60 + 70 * Math.sin(2 * Math.PI * second / 120);
                double speed = (55 + 15 * Math.sin(2 * Math.PI * second / 300)) / 3.6;
                TrackData point = new TrackData();
                point.fk_id_track = DEMO_RIDE_ID;
                point.latitude = latitude;
                point.longitude = longitude;
                point.timestamp = START + second * 1000L;
                point.gpsTime = point.timestamp;
                point.accuracy = 4;
                point.hasSpeed = true;
                point.speed = (float) speed;
                point.hasBearing = true;
                point.bearing = (float) headingDegrees;
                point.hasAltitude = true;
                point.altitude = 600 + 125 * (1 - Math.cos(2 * Math.PI * second / SECONDS));
                trackpoints.add(point);

                double heading = Math.toRadians(headingDegrees);
                latitude += speed * Math.cos(heading) / METERS_PER_DEGREE_LATITUDE;
                longitude += speed * Math.sin(heading) / (METERS_PER_DEGREE_LATITUDE * Math.cos(Math.toRadians(latitude)));
            }
        }
        return trackpoints;
    }
}
