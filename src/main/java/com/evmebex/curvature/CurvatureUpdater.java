package com.evmebex.curvature;

import android.app.Service;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import at.v2c2.dtraskit.DTRASKit;
import at.v2c2.dtraskit.listeners.EventsListener;
import at.v2c2.dtraskit.models.DriversContext;
import at.v2c2.dtraskit.models.Event;
import at.v2c2.dtraskit.models.EventsResponse;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.acoustics.MotobitAcousticManager;
import com.evmebex.events.MessageCurveWarning;
import com.evmebex.events.MessagePoiNewList;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.models.Poi;
import com.evmebex.models.curvature.Curve;
import com.evmebex.models.curvature.WaySplit;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.CurveService;
import com.evmebex.services.DTRASService;
import com.evmebex.services.PoiService;

import org.geojson.LngLatAlt;
import org.geojson.Point;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The curve assistant's engine. From each new location it keeps the curves (osm/curves) and hazard
 * POIs of a box around the rider, matches the rider to the way ahead and, once per check interval,
 * feeds the PoiWarner and the DTRASWarner and warns (MessageCurveWarning, sound, listener) when
 * the rider is too fast for the curve ahead. The D-TRAS kit rides along for the signed-in rider.
 */
public class CurvatureUpdater {

    public interface CurvatureUpdaterListener {
        void onCurvatureWarn(Curve curve, double cost, int TTCms, double leanangle);

        void onCurvatureError();
    }

    /** The next curve on the rider's way, and the meters along the way to its entry (0 inside it). */
    public static class RelevantCurve {
        public Curve curve;
        public double metersToCurve;
    }

    private static final double G = 9.81;

    /**
     * Max. safe speed in km/h by radius in m, rows 10 m apart from 0 to 250 m like
     * CurvatureRatioCalculator's factor tables: the speed at which the rider leans 30 degrees,
     * v = sqrt(g * r * tan 30°).
     */
    static final Double[][] RADIUS_TO_SPEED = new Double[26][];

    static {
        for (int i = 0; i < RADIUS_TO_SPEED.length; i++) {
            double radius = i * 10.0;
            RADIUS_TO_SPEED[i] = new Double[]{radius, Math.sqrt(G * radius * Math.tan(Math.toRadians(30))) * 3.6};
        }
    }

    /** The speed ratio that warns, by the speed-ratio setting: 0 low, 1 medium, 2 high. */
    private static final double[] WARN_RATIOS = {1.0, 1.1, 1.2};

    /** Seconds ahead and time-to-curve interval, by the notification timing: 0 early, 1 normal, 2 late. */
    private static final int[] LOOKAHEAD_SECONDS = {5, 4, 3};
    private static final CurvatureRatioCalculator.TTCInterval[] TTC_INTERVALS = {
            CurvatureRatioCalculator.TTCInterval.TTC45,
            CurvatureRatioCalculator.TTCInterval.TTC34,
            CurvatureRatioCalculator.TTCInterval.TTC23};

    /** Half the side of the box fetched around the rider; a new box once the rider is half of it away. */
    static final double BOX_METERS = 2000;
    /** The rider is on a way only within this distance of it. */
    static final double MAX_MATCH_METERS = 30;
    /** A D-TRAS event is on the rider's way within this distance ahead, at most 45 degrees off the heading. */
    static final double DTRAS_AHEAD_METERS = 300;

    private final Service service;
    private final CurvatureUpdaterListener listener;
    private final int checkIntervalSeconds;
    private final PoiWarner poiWarner;
    private final DTRASWarner dtrasWarner;
    private final DTRASKit dtrasKit;
    private List<Event> dtrasEvents;

    private boolean updating;
    private List<Curve> curves;
    private List<WaySplit> ways;
    private Location boxCenter;
    private Location lastMoveLocation;
    private Double heading;
    private long lastCheckTime;
    private Curve lastWarnedCurve;

    /**
     * The service is also the listener. Checks run at most once per checkIntervalSeconds of fix
     * time.
     */
    public <S extends Service & CurvatureUpdaterListener> CurvatureUpdater(S service, int checkIntervalSeconds) {
        this.service = service;
        this.listener = service;
        this.checkIntervalSeconds = checkIntervalSeconds;
        this.poiWarner = new PoiWarner(service);
        this.dtrasWarner = new DTRASWarner(service);
        this.dtrasKit = new DTRASKit(service);
    }

    /** Starts the checks, and the D-TRAS kit once the app's server has the rider's kit uuid. */
    public void startUpdating() {
        updating = true;
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit retrofit) {
                retrofit.create(DTRASService.class).sendUUIDForDTrasUser(dtrasKit.getUUID().toString()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful() && updating) {
                            dtrasKit.start(new EventsListener() {
                                @Override
                                public void onSuccess(EventsResponse eventsResponse, List<Event> individualEvents) {
                                    dtrasEvents = individualEvents;
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.e("Motobit", "D-TRAS: " + message);
                                    dtrasEvents = null;
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFirebaseTokenFailure() {
            }
        });
    }

    /** Stops the checks and the D-TRAS kit; a hazard banner still shown goes. */
    public void stopUpdating() {
        updating = false;
        dtrasKit.stop();
        poiWarner.onlyUpdate();
    }

    public void onNewLocation(Location location) {
        if (!updating) {
            return;
        }
        if (boxCenter == null || boxCenter.distanceTo(location) > BOX_METERS / 2) {
            fetch(location);
        }
        // The heading is the direction of the last move of at least 3 m, else the fix's bearing.
        if (lastMoveLocation == null || lastMoveLocation.distanceTo(location) >= 3) {
            if (lastMoveLocation != null) {
                heading = (double) lastMoveLocation.bearingTo(location);
            } else if (location.hasBearing()) {
                heading = (double) location.getBearing();
            }
            lastMoveLocation = location;
        }
        if (location.getTime() - lastCheckTime < checkIntervalSeconds * 1000L) {
            return;
        }
        lastCheckTime = location.getTime();
        check(location);
    }

    private void check(Location location) {
        BestWay bestWay = heading == null ? null : matchBestWay(location, heading);

        TrackData trackData = new TrackData();
        trackData.latitude = location.getLatitude();
        trackData.longitude = location.getLongitude();
        trackData.speed = location.getSpeed();
        trackData.timestamp = location.getTime();
        dtrasKit.onNewDriversContext(driversContext(location));
        // D-TRAS dismisses before and warns after the PoiWarner, so neither hides the other's warning.
        List<Event> eventsAhead = new ArrayList<>();
        if (dtrasEvents != null) {
            for (Event event : dtrasEvents) {
                if (isOnTheWay(location, event)) eventsAhead.add(event);
            }
        }
        if (eventsAhead.isEmpty()) {
            dtrasWarner.onlyUpdate();
        }
        poiWarner.check(bestWay, trackData, ways);
        for (Event event : eventsAhead) {
            dtrasWarner.check(trackData, event);
        }

        if (bestWay == null) {
            return;
        }
        PreferencesManager prefs = PreferencesManager.getInstance(service);
        int timing = prefs.getCurveAssistantNotificationTiming();
        RelevantCurve relevantCurve = findRelevantCurve(bestWay, location);
        if (relevantCurve == null || relevantCurve.metersToCurve > location.getSpeed() * LOOKAHEAD_SECONDS[timing]) {
            return;
        }
        double ratio = new CurvatureRatioCalculator(RADIUS_TO_SPEED, TTC_INTERVALS[timing]).getRatio(relevantCurve, location.getSpeed());
        if (ratio < WARN_RATIOS[prefs.getCurveAssistantSpeedratioSetting()] || relevantCurve.curve == lastWarnedCurve) {
            return;
        }
        lastWarnedCurve = relevantCurve.curve;
        int ttcMs = (int) (relevantCurve.metersToCurve / location.getSpeed() * 1000);
        double leanangle = Math.toDegrees(Math.atan(location.getSpeed() * location.getSpeed() / (G * relevantCurve.curve.radius)));
        Log.e("Motobit", "Curve warning: radius " + relevantCurve.curve.radius + ", ratio " + ratio + ", " + ttcMs + " ms ahead");

        listener.onCurvatureWarn(relevantCurve.curve, ratio, ttcMs, leanangle);
        EventBus.getDefault().post(new MessageCurveWarning());
        MotobitAcousticManager.getInstance(service).warnCurve();
    }

    private DriversContext driversContext(Location location) {
        at.v2c2.dtraskit.models.Location position = new at.v2c2.dtraskit.models.Location(location.getLatitude(), location.getLongitude());
        position.setAltitude(location.getAltitude());
        position.setTimestampMs(location.getTime());
        DriversContext driversContext = new DriversContext();
        driversContext.setLocation(position);
        driversContext.setSpeed(location.getSpeed());
        if (heading != null) {
            driversContext.setBearing(heading);
        }
        return driversContext;
    }

    /** An event independent of the route or without a point always is; one at a point when it lies within DTRAS_AHEAD_METERS ahead. */
    private boolean isOnTheWay(Location location, Event event) {
        if (Boolean.TRUE.equals(event.isIndependent) || !(event.position instanceof Point)) {
            return true;
        }
        LngLatAlt point = ((Point) event.position).getCoordinates();
        float[] results = new float[2];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), point.getLatitude(), point.getLongitude(), results);
        return heading != null && results[0] <= DTRAS_AHEAD_METERS && Math.abs(((results[1] - heading) % 360 + 540) % 360 - 180) < 45;
    }

    /** The nearest segment of all ways within MAX_MATCH_METERS, its direction from the heading. */
    private BestWay matchBestWay(Location location, double heading) {
        if (ways == null) {
            return null;
        }
        BestWay best = null;
        for (WaySplit way : ways) {
            for (int k = 0; k + 1 < way.way.size(); k++) {
                LatLng a = way.way.get(k);
                LatLng b = way.way.get(k + 1);
                double distance = distanceToSegment(location, a, b);
                if (distance <= MAX_MATCH_METERS && (best == null || distance < best.distance)) {
                    best = new BestWay();
                    best.wayid = way.id;
                    best.index = k + 1;
                    best.distance = distance;
                    double bearing = bearing(a, b);
                    double diff = Math.abs(((heading - bearing) % 360 + 540) % 360 - 180);
                    best.direction = diff < 90 ? BestWay.WayDirection.FORWARD : BestWay.WayDirection.BACKWARD;
                }
            }
        }
        return best;
    }

    /** Of the curves on the rider's way that are not behind, the one whose entry comes first. */
    private RelevantCurve findRelevantCurve(BestWay bestWay, Location location) {
        List<LatLng> points = null;
        for (WaySplit way : ways) {
            if (way.id == bestWay.wayid) {
                points = way.way;
            }
        }
        RelevantCurve relevant = null;
        for (Curve curve : curves) {
            if (curve.wayid != bestWay.wayid) {
                continue;
            }
            double meters;
            if (bestWay.direction == BestWay.WayDirection.FORWARD) {
                if (curve.indexStop < bestWay.index) continue;
                meters = curve.indexStart < bestWay.index ? 0
                        : distance(location, points.get(bestWay.index)) + lengthAlong(points, bestWay.index, curve.indexStart);
            } else {
                if (curve.indexStart > bestWay.index - 1) continue;
                meters = curve.indexStop > bestWay.index - 1 ? 0
                        : distance(location, points.get(bestWay.index - 1)) + lengthAlong(points, curve.indexStop, bestWay.index - 1);
            }
            if (relevant == null || meters < relevant.metersToCurve) {
                relevant = new RelevantCurve();
                relevant.curve = curve;
                relevant.metersToCurve = meters;
            }
        }
        return relevant;
    }

    private static double lengthAlong(List<LatLng> points, int from, int to) {
        double meters = 0;
        for (int i = from; i < to; i++) {
            meters += distance(points.get(i), points.get(i + 1));
        }
        return meters;
    }

    private static double distance(LatLng a, LatLng b) {
        float[] results = new float[2];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }

    private static double distance(Location a, LatLng b) {
        float[] results = new float[2];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }

    private static double bearing(LatLng a, LatLng b) {
        float[] results = new float[2];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[1];
    }

    /** Meters from the location to the segment a-b, in a local flat frame around a. */
    private static double distanceToSegment(Location location, LatLng a, LatLng b) {
        double metersPerDegLat = 111320;
        double metersPerDegLng = 111320 * Math.cos(Math.toRadians(a.getLatitude()));
        double bx = (b.getLongitude() - a.getLongitude()) * metersPerDegLng;
        double by = (b.getLatitude() - a.getLatitude()) * metersPerDegLat;
        double px = (location.getLongitude() - a.getLongitude()) * metersPerDegLng;
        double py = (location.getLatitude() - a.getLatitude()) * metersPerDegLat;
        double lengthSquared = bx * bx + by * by;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / lengthSquared));
        return Math.hypot(px - t * bx, py - t * by);
    }

    /** Fetches the curves and the hazard POIs of the box around the location. */
    private void fetch(final Location location) {
        boxCenter = location;
        final double dLat = BOX_METERS / 111320;
        final double dLng = dLat / Math.cos(Math.toRadians(location.getLatitude()));
        final double lat1 = location.getLatitude() - dLat;
        final double lng1 = location.getLongitude() - dLng;
        final double lat2 = location.getLatitude() + dLat;
        final double lng2 = location.getLongitude() + dLng;
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit retrofit) {
                retrofit.create(CurveService.class).getSegments(lng1, lat1, lng2, lat2).enqueue(new Callback<List<Curve>>() {
                    @Override
                    public void onResponse(Call<List<Curve>> call, Response<List<Curve>> response) {
                        if (!response.isSuccessful()) {
                            listener.onCurvatureError();
                            return;
                        }
                        setCurves(response.body());
                    }

                    @Override
                    public void onFailure(Call<List<Curve>> call, Throwable t) {
                        listener.onCurvatureError();
                    }
                });
                retrofit.create(PoiService.class).listPoisInBoundingBox(lat1, lng1, lat2, lng2).enqueue(new Callback<List<Poi>>() {
                    @Override
                    public void onResponse(Call<List<Poi>> call, Response<List<Poi>> response) {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        MotobitApplication app = (MotobitApplication) service.getApplication();
                        app.poisForCurveWarnerAndExploreMapInFollow = response.body();
                        poiWarner.setPoiList(app.poisForCurveWarnerAndExploreMapInFollow);
                        EventBus.getDefault().post(new MessagePoiNewList());
                    }

                    @Override
                    public void onFailure(Call<List<Poi>> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFirebaseTokenFailure() {
                listener.onCurvatureError();
            }
        });
    }

    /** Keeps the curves and builds one WaySplit per way they lie on. */
    private void setCurves(List<Curve> newCurves) {
        List<WaySplit> newWays = new ArrayList<>();
        for (Curve curve : newCurves) {
            boolean known = false;
            for (WaySplit way : newWays) {
                known |= way.id == curve.wayid;
            }
            if (known) {
                continue;
            }
            WaySplit way = new WaySplit();
            way.id = curve.wayid;
            way.way = new ArrayList<>();
            for (List<Double> coordinate : curve.way.coordinates) {
                way.way.add(new LatLng(coordinate.get(1), coordinate.get(0)));
            }
            newWays.add(way);
        }
        curves = newCurves;
        ways = newWays;
    }
}
