/*
 * Keeps an ordered list of route points whose first slot is the start and last slot the
 * destination, and redraws one row per point after each change. Points arrive from Explore or from
 * a loaded plan. The list can also be replaced by the application's shared routePoints after the
 * map or a round trip changed them. Choosing a chip writes the routing mode to the application and
 * to every point. Once two points are set the activity hears the selection is valid, and a round
 * trip is generated into the shared list before the map opens.
 */
package com.evmebex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.activities.ActivityRoutePlanner;
import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.enums.TypeRouting;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;
import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;

import java.util.ArrayList;
import java.util.List;

/**
 * The route planner's list of points, from start to destination (empty slots are points not set
 * yet), with the routing mode, a GPX import and a round trip through the start. The map shows
 * the route; both share MotobitApplication.routePoints while the map is shown.
 */
public class FragmentRouteplannerList extends Fragment {

    /**
     * Kept in the same order as TypeRouting's constants, so a mode's ordinal picks its chip and a
     * chip's index gives its mode; reordering either list breaks this mapping.
     */
    private static final int[] CHIP_IDS = {R.id.chipRoutingHighway, R.id.chipRoutingNoHighway,
            R.id.chipRoutingCurvy, R.id.chipRoutingCurvySport};

    private List<RouteplannerPoint> points = new ArrayList<>();
    /**
     * Set before the view exists and used up once in onCreateView.
     */
    private boolean startRoundtripDirectly = false;

    private LinearLayout layoutPoints;
    private ChipGroup chipGroupRouting;
    private Slider sliderRoundtripKm;
    private TextView textHint;

    /**
     * Two unset slots exist from construction, so the first and last index can be used before any
     * view is built.
     */
    public FragmentRouteplannerList() {
        points.add(new RouteplannerPoint());
        points.add(new RouteplannerPoint());
    }

    /** A point chosen in Explore: the start, the destination or a waypoint before it. */
    public void addRoutepointFromExplore(double lng, double lat, TypeRouteplannerPoint type, String title) {
        RouteplannerPoint point;
        if (type == TypeRouteplannerPoint.START) {
            point = points.get(0);
        } else if (type == TypeRouteplannerPoint.DESTINATION) {
            point = points.get(points.size() - 1);
        } else {
            point = new RouteplannerPoint();
            // Inserted before the last slot so the destination stays last: [start, destination]
            // becomes [start, waypoint, destination].
            points.add(points.size() - 1, point);
        }
        point.longitude = lng;
        point.latitude = lat;
        point.titleGeocoding = title;
        point.isGeocoding = true;
        point.isGPS = false;
        point.isInitialized = true;
        // Does nothing until the view exists; onCreateView draws the list then.
        refreshList();
    }

    /** A planned route opened for editing or navigating, in the routing mode of the application. */
    public void setLoadedListAndRoutingMode(List<RouteplannerPoint> loadedPoints, TypeRouting typeRouting) {
        // The fragment now works on the passed list object itself.
        points = loadedPoints;
    }

    public void directlyStartRoundtrip() {
        startRoundtripDirectly = true;
    }

    /**
     * Both getters hand out the live list, so a caller's changes affect this fragment's points.
     */
    public List<RouteplannerPoint> getList() {
        return points;
    }

    public List<RouteplannerPoint> getRoutePoints() {
        return points;
    }

    /** The round trip generated into MotobitApplication.routePoints becomes the list. */
    public void notifyRoundtripPointsTouse() {
        notifyApplicationPointsToUse();
    }

    /** Back from the map, which may have added points. */
    public void updateListFromMap() {
        notifyApplicationPointsToUse();
    }

    /**
     * Same as the two methods above: adopts the application's shared list and redraws.
     */
    public void restoreWpListFromBackup() {
        notifyApplicationPointsToUse();
    }

    public void notifyApplicationPointsToUse() {
        List<RouteplannerPoint> appPoints = ((MotobitApplication) getActivity().getApplication()).routePoints;
        // A null shared list keeps the current points. Otherwise the fragment and the application
        // share one list object, so later edits here change the application's list too.
        if (appPoints != null) points = appPoints;
        refreshList();
    }

    public void updateGUIRoutingTypeFromAppSingleton() {
        if (chipGroupRouting != null) {
            // A null chip group means the view is not built yet, and the chip is then set in
            // onCreateView.
            chipGroupRouting.check(CHIP_IDS[((MotobitApplication) getActivity().getApplication()).typeRoutingMode.ordinal()]);
        }
    }

    /** The fastest routing (highways allowed), as after a GPX import. */
    public void forceFastest() {
        ((MotobitApplication) getActivity().getApplication()).typeRoutingMode = TypeRouting.HIGHWAY;
        updateGUIRoutingTypeFromAppSingleton();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routeplanner_list, container, false);
        layoutPoints = view.findViewById(R.id.layoutRoutePoints);
        chipGroupRouting = view.findViewById(R.id.chipGroupRouting);
        sliderRoundtripKm = view.findViewById(R.id.sliderRoundtripKm);
        textHint = view.findViewById(R.id.textListHint);
        // Points added before the list was shown take the routing mode now
        for (RouteplannerPoint point : points) {
            if (point.routingType == null) point.routingType = ((MotobitApplication) getActivity().getApplication()).typeRoutingMode;
        }

        updateGUIRoutingTypeFromAppSingleton();
        // Only the chip matching checkedId changes anything; an unmatched id, such as -1 when the
        // selection is cleared, leaves mode and points as they were.
        chipGroupRouting.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < CHIP_IDS.length; i++) {
                if (CHIP_IDS[i] != checkedId) continue;
                TypeRouting typeRouting = TypeRouting.values()[i];
                ((MotobitApplication) getActivity().getApplication()).typeRoutingMode = typeRouting;
                for (RouteplannerPoint point : points) point.routingType = typeRouting;
            }
        });
        view.findViewById(R.id.buttonShowRouteOnMap).setOnClickListener(v ->
                ((ActivityRoutePlanner) getActivity()).switchToMap(false, false, false));
        view.findViewById(R.id.buttonImportGPX).setOnClickListener(v -> {
            ActivityRoutePlanner activity = (ActivityRoutePlanner) getActivity();
            // Passes true only when some point is already set and the plan was never loaded or
            // saved.
            activity.openGPX(countSetPoints() > 0 && !activity.wasLoadedOrSavedInThePast());
        });
        view.findViewById(R.id.buttonRoundtrip).setOnClickListener(v -> generateRoundtrip());
        refreshList();
        if (startRoundtripDirectly) {
            startRoundtripDirectly = false;
            // Cleared first so a recreated view starts no second round trip; posted so it runs
            // after this view has been returned.
            view.post(this::generateRoundtrip);
        }
        return view;
    }

    private int countSetPoints() {
        int count = 0;
        for (RouteplannerPoint point : points) {
            if (point.isInitialized) count++;
        }
        return count;
    }

    private void refreshList() {
        // Skipped while no view exists.
        if (layoutPoints == null) return;
        layoutPoints.removeAllViews();
        for (RouteplannerPoint point : points) {
            View row = getLayoutInflater().inflate(R.layout.item_routeplanner_point, layoutPoints, false);
            TextView title = row.findViewById(R.id.textRoutePointTitle);
            // An unset slot shows a placeholder instead of a title.
            title.setText(point.isInitialized ? point.titleGeocoding : getString(R.string.rp_point_not_set));
            row.findViewById(R.id.buttonRemoveRoutePoint).setOnClickListener(v -> {
                // Two slots, start and destination, always stay
                if (points.size() > 2) {
                    points.remove(point);
                } else {
                    // Only the flag and title are reset; coordinates and routing type stay in the
                    // slot.
                    point.isInitialized = false;
                    point.titleGeocoding = null;
                }
                refreshList();
            });
            layoutPoints.addView(row);
        }
        // Fewer than two set points makes no call to the activity.
        if (countSetPoints() >= 2) {
            ((ActivityRoutePlanner) getActivity()).setRouteplannerValidSelection();
        }
    }

    /**
     * A round trip of the slider's length from the start: three waypoints on a circle through
     * the start, then back to the start.
     */
    private void generateRoundtrip() {
        // The start is the first set point in list order, not necessarily slot 0.
        RouteplannerPoint start = null;
        for (RouteplannerPoint point : points) {
            if (point.isInitialized) {
                start = point;
                break;
            }
        }
        // With no set point only a hint is shown, and the map is not opened.
        if (start == null) {
            textHint.setText(R.string.rp_roundtrip_needs_start);
            return;
        }
        MotobitApplication app = (MotobitApplication) getActivity().getApplication();
        // The slider value is taken as the circle's circumference in km, so the radius is value /
        // 2π: 100 km gives about 15.9 km.
        double radiusKm = sliderRoundtripKm.getValue() / (2 * Math.PI);
        Point startPoint = Point.fromLngLat(start.longitude, start.latitude);
        // The centre lies one radius northeast of the start at bearing 45, so the start sits on
        // the circle at bearing 225 from the centre.
        Point center = TurfMeasurement.destination(startPoint, radiusKm, 45, TurfConstants.UNIT_KILOMETERS);
        List<RouteplannerPoint> roundtrip = new ArrayList<>();
        roundtrip.add(copyPoint(start, start.titleGeocoding, app.typeRoutingMode));
        for (int i = 1; i <= 3; i++) {
            // Bearings 315, 405 (that is, 45) and 495 (that is, 135) from the centre. With the
            // start at 225, the waypoints are a quarter circle apart, going clockwise back to the
            // start.
            Point onCircle = TurfMeasurement.destination(center, radiusKm, 225 + 90 * i, TurfConstants.UNIT_KILOMETERS);
            RouteplannerPoint waypoint = new RouteplannerPoint();
            waypoint.longitude = onCircle.longitude();
            waypoint.latitude = onCircle.latitude();
            roundtrip.add(copyPoint(waypoint, getString(R.string.roundtrip_waypoint) + " " + i, app.typeRoutingMode));
        }
        // The last point repeats the start's position under the round-trip title, which closes the
        // loop.
        roundtrip.add(copyPoint(start, getString(R.string.roundtrip_stop), app.typeRoutingMode));
        // Written to the shared application list, not to points; notifyRoundtripPointsTouse can
        // adopt it into this list later.
        app.routePoints = roundtrip;
        ((ActivityRoutePlanner) getActivity()).switchToMap(true, true, false);
    }

    /**
     * Builds a new point holding the copied position and fresh flags, so the round trip holds none
     * of the list's own point objects.
     */
    private static RouteplannerPoint copyPoint(RouteplannerPoint from, String title, TypeRouting typeRouting) {
        RouteplannerPoint point = new RouteplannerPoint();
        point.latitude = from.latitude;
        point.longitude = from.longitude;
        point.isGeocoding = true;
        point.isInitialized = true;
        point.routingType = typeRouting;
        point.titleGeocoding = title;
        return point;
    }
}
