/*
 * Shows a route planner map and computes a driving route through the initialized points in
 * MotobitApplication.routePoints. A long press adds or fills a point, and computeRoute then runs.
 * computeRoute cancels any pending request, clears the old route and checks for two set points and
 * the accepted disclaimer before startRoutingAfterDisclaimerAndSetup asks the server. The response
 * lands in currentDirectionsRoute, which showRouteState turns into texts and button visibility.
 * drawOnMap then draws it into the two GeoJSON sources that onCreateView adds once the style has
 * loaded.
 */
package com.evmebex.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evmebex.Consts;
import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityRoutePlanner;
import com.evmebex.enums.TypeRouting;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.services.ServiceTurnByTurn;
import com.evmebex.utils.Utils;
import com.mapbox.api.directions.v5.DirectionsCriteria;
import com.mapbox.api.directions.v5.MapboxDirections;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.core.constants.Constants;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.generated.CircleLayer;
import com.mapbox.maps.extension.style.layers.generated.LineLayer;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.maps.plugin.gestures.GesturesUtils;
import com.mapbox.geojson.utils.PolylineUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The route planner's map: the route through MotobitApplication.routePoints, computed by the
 * directions service of the app's server, with its distance and duration. A long press on the
 * map adds a point. The route can be saved, exported as GPX and navigated.
 */
public class FragmentRouteplannerMap extends Fragment {

    /**
     * Shared IDs of the two GeoJSON sources, one holding the route line and one the point circles.
     */
    public static final String SOURCE_ROUTE = "source-routeplanner-route";
    public static final String SOURCE_POINTS = "source-routeplanner-points";
    static final String MAP_STYLE = "mapbox://styles/mapbox/streets-v12";

    private MapView mapView;
    private Style style;
    private TextView textDistance, textDuration, textInfo;
    private Button buttonSave, buttonExport, buttonNavigate;

    /**
     * Null while no route exists or one is being computed; showRouteState and drawOnMap branch on
     * it.
     */
    private DirectionsRoute currentDirectionsRoute = null;
    /**
     * The last request built, kept so a new computation or onDestroyView can cancel it before its
     * callback lands.
     */
    private MapboxDirections directionsCall = null;

    /**
     * The directions request through the set points in order, on the app's server. The routing
     * mode leaves out motorways (no highway), also tolls (curvy) and also ferries (curvy sport).
     */
    public static MapboxDirections buildDirections(Context context, List<RouteplannerPoint> points, TypeRouting typeRouting) {
        // Points with isInitialized false are skipped, so empty slots in the list never reach the
        // request. The method needs at least one set point, because coordinates.get(0) fails on an
        // empty list; computeRoute only gets this far with two.
        List<Point> coordinates = new ArrayList<>();
        for (RouteplannerPoint point : points) {
            if (point.isInitialized) coordinates.add(Point.fromLngLat(point.longitude, point.latitude));
        }
        MapboxDirections.Builder builder = MapboxDirections.builder()
                .baseUrl(Consts.SERVER_URL)
                .accessToken(context.getString(R.string.mapbox_access_token))
                .profile(DirectionsCriteria.PROFILE_DRIVING)
                .geometries(DirectionsCriteria.GEOMETRY_POLYLINE6)
                .overview(DirectionsCriteria.OVERVIEW_FULL)
                .origin(coordinates.get(0))
                .destination(coordinates.get(coordinates.size() - 1));
        // Everything between origin and destination becomes a waypoint in list order; with 4 set
        // points, index 0 is the origin, 1 and 2 are waypoints and 3 is the destination, while 2
        // points give no waypoints.
        for (int i = 1; i < coordinates.size() - 1; i++) {
            builder.addWaypoint(coordinates.get(i));
        }
        // Only one of these three checks can match a given mode, so each mode sends a single
        // exclude list; any other mode excludes nothing.
        if (typeRouting == TypeRouting.NO_HIGHWAY) builder.exclude("motorway");
        if (typeRouting == TypeRouting.CURVY) builder.exclude("motorway,toll");
        if (typeRouting == TypeRouting.CURVY_SPORT) builder.exclude("motorway,toll,ferry");
        return builder.build();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routeplanner_map, container, false);
        mapView = view.findViewById(R.id.mapViewRouteplanner);
        textDistance = view.findViewById(R.id.textRouteDistance);
        textDuration = view.findViewById(R.id.textRouteDuration);
        textInfo = view.findViewById(R.id.textRouteInfo);
        buttonSave = view.findViewById(R.id.buttonSaveRoute);
        buttonExport = view.findViewById(R.id.buttonExportGPX);
        buttonNavigate = view.findViewById(R.id.buttonNavigateRoute);

        // Saves the route held at the time of the click; this button is only made visible after a
        // route has arrived.
        buttonSave.setOnClickListener(v -> {
            ActivityRoutePlanner activity = (ActivityRoutePlanner) getActivity();
            activity.saveThisRoute(currentDirectionsRoute);
            activity.setTutorialUserSaved();
        });
        buttonExport.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/gpx+xml");
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.generictitle_planned_tour) + ".gpx");
            // Started from the activity, which handles the result.
            getActivity().startActivityForResult(intent, ActivityRoutePlanner.REQUEST_CODE_EXPORT_GPX_PLANNED);
        });
        // Hands the full point list, including uninitialized slots, to the navigation service and
        // then closes the planner activity.
        buttonNavigate.setOnClickListener(v -> {
            ServiceTurnByTurn.startNavigation(getContext(), ((MotobitApplication) getActivity().getApplication()).routePoints);
            getActivity().finish();
        });
        view.findViewById(R.id.buttonBackToList).setOnClickListener(v -> ((ActivityRoutePlanner) getActivity()).switchToList(false, false));

        // Returning true consumes the long press so it is not handled further.
        GesturesUtils.getGestures(mapView).addOnMapLongClickListener(point -> {
            addPointFromMap(point);
            return true;
        });
        mapView.getMapboxMap().loadStyleUri(MAP_STYLE, loaded -> {
            style = loaded;
            // Both sources start empty so that drawOnMap can replace their feature collections.
            // drawOnMap runs once here because any route or points computed before the style
            // loaded were skipped by its style == null check.
            SourceUtils.addSource(style, new GeoJsonSource.Builder(SOURCE_ROUTE).featureCollection(FeatureCollection.fromFeatures(new Feature[0])).build());
            SourceUtils.addSource(style, new GeoJsonSource.Builder(SOURCE_POINTS).featureCollection(FeatureCollection.fromFeatures(new Feature[0])).build());
            // The line layer is added before the circle layer, so the point circles are drawn on
            // top of the route.
            LayerUtils.addLayer(style, new LineLayer("layer-routeplanner-route", SOURCE_ROUTE).lineColor("#E53935").lineWidth(5.0));
            LayerUtils.addLayer(style, new CircleLayer("layer-routeplanner-points", SOURCE_POINTS).circleColor("#1E88E5").circleRadius(7.0));
            drawOnMap();
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened straight into the map (a planned route to navigate or edit, turn-by-turn)
        if (!isHidden()) {
            computeRoute();
        }
    }

    /** Called when the activity shows the map: the route of the current points. */
    public void setVisibleFromActivity(boolean roundtrip) {
        computeRoute();
    }

    /** The points the planner had when opened from turn-by-turn are back in the application. */
    public void restoreBackupWpsFromTbt() {
        computeRoute();
    }

    public DirectionsRoute getCurrentDirectionsRoute() {
        return currentDirectionsRoute;
    }

    public void blendOutSaveButton() {
        buttonSave.setVisibility(View.GONE);
    }

    /**
     * A long press fills the first empty slot of the list, or adds a new destination, if the
     * point lies in a supported region.
     */
    private void addPointFromMap(Point point) {
        // Points outside a supported region are dropped without changing the list or the route.
        if (!((ActivityRoutePlanner) getActivity()).isPointSupported(point.latitude(), point.longitude(), false)) return;
        MotobitApplication app = (MotobitApplication) getActivity().getApplication();
        if (app.routePoints == null) app.routePoints = new ArrayList<>();
        RouteplannerPoint rp = null;
        // Reuses the first empty slot, so a start or destination the user left blank in the list
        // is filled before a new point is appended at the end.
        for (RouteplannerPoint candidate : app.routePoints) {
            if (!candidate.isInitialized) {
                rp = candidate;
                break;
            }
        }
        if (rp == null) {
            rp = new RouteplannerPoint();
            app.routePoints.add(rp);
        }
        rp.latitude = point.latitude();
        rp.longitude = point.longitude();
        rp.isInitialized = true;
        rp.isGeocoding = true;
        rp.isGPS = false;
        rp.routingType = app.typeRoutingMode;
        // The title shows the coordinates passed through Utils.round with 3, separated by a comma.
        rp.titleGeocoding = Utils.round(rp.latitude, 3) + ", " + Utils.round(rp.longitude, 3);
        computeRoute();
    }

    /**
     * Returns a new list on each call, holding only the initialized points in list order, or an
     * empty list when routePoints is null.
     */
    private List<RouteplannerPoint> getSetPoints() {
        List<RouteplannerPoint> points = new ArrayList<>();
        List<RouteplannerPoint> all = ((MotobitApplication) getActivity().getApplication()).routePoints;
        if (all != null) {
            for (RouteplannerPoint point : all) {
                if (point.isInitialized) points.add(point);
            }
        }
        return points;
    }

    private void computeRoute() {
        // Canceling first keeps a slow answer for the old points from overwriting the new route.
        if (directionsCall != null) directionsCall.cancelCall();
        currentDirectionsRoute = null;
        // With the route cleared, this hides export and navigate and redraws only the points while
        // the new request runs.
        showRouteState();
        if (getSetPoints().size() < 2) {
            textInfo.setText(R.string.rp_map_add_point_hint);
            return;
        }
        // The disclaimer is asked for only once; after it is accepted, the preference lets later
        // computations go straight to routing.
        if (!PreferencesManager.getInstance(getContext()).isRouteplannerDisclaimerAccepted()) {
            showDisclaimer();
            return;
        }
        startRoutingAfterDisclaimerAndSetup();
    }

    private void showDisclaimer() {
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose. OK
        // stores the acceptance and starts routing, and Cancel leaves the route empty with a
        // message.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rp_disclaimer_title)
                .setMessage(R.string.rp_disclaimer_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    PreferencesManager.getInstance(getContext()).setRouteplannerDisclaimerAccepted(true);
                    startRoutingAfterDisclaimerAndSetup();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> textInfo.setText(R.string.rp_disclaimer_needed))
                .show();
    }

    /** Computes the route through the current points on the server. */
    public void startRoutingAfterDisclaimerAndSetup() {
        // Reads the points and routing mode again at call time, so a dialog accepted later still
        // routes the current list.
        MotobitApplication app = (MotobitApplication) getActivity().getApplication();
        textInfo.setText(R.string.rp_map_computing);
        directionsCall = buildDirections(getContext(), getSetPoints(), app.typeRoutingMode);
        directionsCall.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(@NonNull Call<DirectionsResponse> call, @NonNull Response<DirectionsResponse> response) {
                // The fragment may have been detached while the request ran; in that case the UI
                // is not touched.
                if (!isAdded()) return;
                if (response.body() == null || response.body().routes().isEmpty()) {
                    textInfo.setText(R.string.rp_map_no_route);
                    return;
                }
                // Only the first returned route is used.
                currentDirectionsRoute = response.body().routes().get(0);
                ActivityRoutePlanner activity = (ActivityRoutePlanner) getActivity();
                activity.setInitialSavedState(currentDirectionsRoute);
                showRouteState();
                // This must come after showRouteState, which always hides the save button; the
                // activity decides whether this route may be saved.
                buttonSave.setVisibility(activity.shouldShowSaveButton(currentDirectionsRoute) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<DirectionsResponse> call, @NonNull Throwable t) {
                Log.e("Motobit", "Routeplanner: directions failed: " + t.getMessage());
                // A canceled call also ends in onFailure; the no-route message is suppressed then,
                // because a newer computation owns the UI.
                if (isAdded() && !call.isCanceled()) textInfo.setText(R.string.rp_map_no_route);
            }
        });
    }

    /** Texts, buttons and map for the current route, or for none while it is computed. */
    private void showRouteState() {
        boolean hasRoute = currentDirectionsRoute != null;
        textInfo.setVisibility(hasRoute ? View.GONE : View.VISIBLE);
        // The distance and duration from the route are in metres and seconds; the duration is
        // turned into milliseconds for the formatter, so 5400 s becomes 5,400,000 ms.
        textDistance.setText(hasRoute ? Utils.getLengthString(currentDirectionsRoute.distance(), getContext()) : "");
        textDuration.setText(hasRoute ? Utils.getDurationStringMinutes((long) (currentDirectionsRoute.duration() * 1000), getResources()) : "");
        // Always hidden here; only the response handler shows it again, after asking the activity.
        buttonSave.setVisibility(View.GONE);
        buttonExport.setVisibility(hasRoute ? View.VISIBLE : View.GONE);
        buttonNavigate.setVisibility(hasRoute ? View.VISIBLE : View.GONE);
        drawOnMap();
    }

    /** The route's line and the set points, with the camera on the route (or the points). */
    private void drawOnMap() {
        // Until the style has loaded the sources do not exist, so this returns without drawing
        // anything.
        if (style == null || getActivity() == null) return;
        List<Point> points = new ArrayList<>();
        List<Feature> pointFeatures = new ArrayList<>();
        for (RouteplannerPoint rp : getSetPoints()) {
            Point point = Point.fromLngLat(rp.longitude, rp.latitude);
            points.add(point);
            pointFeatures.add(Feature.fromGeometry(point));
        }
        List<Feature> lineFeatures = new ArrayList<>();
        if (currentDirectionsRoute != null) {
            // Once a route exists, its decoded geometry replaces the set points for the camera
            // fit, so the whole road fits and not just the stops. Precision 6 matches the
            // GEOMETRY_POLYLINE6 asked for in buildDirections.
            points = PolylineUtils.decode(currentDirectionsRoute.geometry(), Constants.PRECISION_6);
            lineFeatures.add(Feature.fromGeometry(LineString.fromLngLats(points)));
        }
        SourceUtils.getSource(style, SOURCE_ROUTE).featureCollection(FeatureCollection.fromFeatures(lineFeatures));
        SourceUtils.getSource(style, SOURCE_POINTS).featureCollection(FeatureCollection.fromFeatures(pointFeatures));
        if (points.isEmpty()) return;
        // The bounds start inverted, so the first point sets all four sides; for example, points
        // at longitudes 11.5 and 11.6 give west 11.5 and east 11.6.
        double west = 180, south = 90, east = -180, north = -90;
        for (Point point : points) {
            west = Math.min(west, point.longitude());
            east = Math.max(east, point.longitude());
            south = Math.min(south, point.latitude());
            north = Math.max(north, point.latitude());
        }
        // A single point gives bounds of zero size, and a map not yet laid out has no size to fit
        // bounds into. In both cases the camera simply centres on the middle at zoom 11.
        if (points.size() == 1 || mapView.getWidth() == 0) {
            mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(Point.fromLngLat((west + east) / 2, (south + north) / 2)).zoom(11.0).build());
        } else {
            // Fits the bounds with 80 pixels of padding on each side, so the line and circles do
            // not touch the edges.
            mapView.getMapboxMap().setCamera(mapView.getMapboxMap().cameraForCoordinateBounds(
                    new CoordinateBounds(Point.fromLngLat(west, south), Point.fromLngLat(east, north)),
                    new EdgeInsets(80.0, 80.0, 80.0, 80.0)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView follows the fragment's lifecycle by hand: start and stop here, destroy in
        // onDestroyView.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Canceling before the view goes away keeps the callback from touching views that are
        // being destroyed; the callback's isAdded check covers any answer that still arrives.
        if (directionsCall != null) directionsCall.cancelCall();
        mapView.onDestroy();
    }
}
