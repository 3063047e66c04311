/*
 * Loads the routes for one ID through a Retrofit service and draws them on a Mapbox style as
 * dotted lines, each with a numbered label. Tapping a label isolates that route and fills an info
 * box with its length, an estimated ride time, a GPX download button and an altitude chart. The
 * flow is fetch(), then the asynchronous RetrofitFactory callback onSuccess(), then the enqueued
 * request. The first response runs initLayer() and later responses run udpateRoutes().
 * hotelRoutes, the two feature lists and the three GeoJSON sources are shared across these calls.
 * The sources exist only after initLayer(), so isLayerInitialized guards every method that writes
 * to them.
 */
package com.evmebex.explore;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evmebex.R;
import com.evmebex.explore.models.HotelRoute;
import com.evmebex.fragments.FragmentExplore;
import com.evmebex.models.curvature.CurveLinestring;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.ExploreService;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.GeoHelpers;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HotelRoutesHandler implements RetrofitFactory.RetrofitFactoryListener {
    /**
     * Stays null until udpateRoutes() has included at least one point; zoomToRoutes() does nothing
     * while it is null.
     */
    LatLngBounds bounds;
    private static final String SOURCE_ID_HOTELROUTES = "geojson_source_id_hotelroutes";
    private static final String LAYER_ID_HOTELROUTES = "layer_id_hotelroutes";
    private static final String SOURCE_ID_LABELS = "geojson_source_id_labels";
    private static final String LAYER_ID_LABELS = "layer_id_labels";
    private static final String SOURCE_ID_SELECTEDROUTE = "geojson_source_id_selectedroute";
    private static final String LAYER_ID_SELECTEDROUTE = "layer_id_selectedroute";
    private static final String[] textFonts = {
            "Roboto Black",
            "Arial Unicode MS Bold"
    };
    Style mapBoxStyle;
    MapboxMap mapBoxMap;
    Resources resources;
    private int hotelID;
    /**
     * The three sources stay null until initLayer() runs, which is why cleanRoutes() and
     * udpateRoutes() check isLayerInitialized before calling setGeoJson.
     */
    private GeoJsonSource sourceHotelRoutes = null;
    private GeoJsonSource sourceLabels = null;
    private GeoJsonSource sourceSelectedRoute = null;
    private LineLayer layerRoutes;
    private SymbolLayer layerLabels;
    private LineLayer layerSelectedRoute;
    /**
     * Positions in this list match the "featureIndex" property of the labels, and clicked() relies
     * on that to find the line for a tapped label.
     */
    private ArrayList<Feature> featuresHotelRoutes;
    private ArrayList<Feature> featuresLabels;
    private View rootView;
    private LinearLayout layoutHotel;
    private LinearLayout layoutRoutes;
    private TextView textLengthRoute;
    private TextView textDurationAverage;
    private LinearLayout layoutContainerExploreChart;
    private LineChart chartAltitude;
    private RelativeLayout layoutNoAltitudeProfile;
    private Drawable drawableGradient;
    private Button buttonDownloadRoute;
    private final int colorPrimary;
    private FragmentExplore fragment;
    /**
     * The last successful response body; loadRouteValues() and the download button index into it
     * by the label's "id".
     */
    List<HotelRoute> hotelRoutes;

    private boolean isLayerInitialized = false;
    /**
     * True from a label hit in clicked() until backClicked() or setRouteDetailsShowing(false).
     */
    private boolean isRouteDetailsShowing = false;

    /**
     * Looks up every info box view once, so rootView must already contain these ids. The primary
     * color and gradient are cached for getLineDataset().
     */
    public HotelRoutesHandler(Style mapBoxStyle, MapboxMap mapBoxMap, Resources resources, View rootView, FragmentExplore fragment) {
        this.mapBoxStyle = mapBoxStyle;
        this.mapBoxMap = mapBoxMap;
        this.resources = resources;
        this.rootView = rootView;
        this.fragment = fragment;
        this.layoutHotel = rootView.findViewById(R.id.layoutExploreInfoBoxHotel);
        this.layoutRoutes = rootView.findViewById(R.id.layoutExploreInfoBoxRoutes);
        this.textLengthRoute = rootView.findViewById(R.id.textExploreInfoboxLength);
        this.chartAltitude = rootView.findViewById(R.id.chartHotelRoute);
        this.textDurationAverage = rootView.findViewById(R.id.textExploreInfoboxDuration);
        this.layoutContainerExploreChart = rootView.findViewById(R.id.layoutContainerExploreChart);
        this.layoutNoAltitudeProfile = rootView.findViewById(R.id.layoutExploreInfoBoxNoAltitudeProfile);
        this.colorPrimary = resources.getColor(R.color.primary);
        this.drawableGradient = resources.getDrawable(R.drawable.chart_gradient);
        this.buttonDownloadRoute = rootView.findViewById(R.id.buttonExploreDownloadRoute);
    }

    /**
     * Resets the info box to the hotel view and empties any drawn routes before the request
     * starts. hotelID is stored first because onSuccess() reads the field and not a parameter, so
     * it must be set before the asynchronous Retrofit request.
     */
    public void fetch(int hotelID) {
        this.layoutHotel.setVisibility(View.VISIBLE);
        this.layoutRoutes.setVisibility(View.GONE);
        this.layoutNoAltitudeProfile.setVisibility(View.GONE);

        cleanRoutes();
        this.hotelID = hotelID;
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    @Override
    public void onSuccess(Retrofit retrofit) {
        // Only status 200 counts as success; any other code, including other 2xx codes, takes the
        // failure branch and shows the sync-failed snackbar. The body is used without a null
        // check.
        ExploreService exploreService = retrofit.create(ExploreService.class);
        exploreService.getRoutes(hotelID).enqueue(new Callback<List<HotelRoute>>() {
            @Override
            public void onResponse(Call<List<HotelRoute>> call, Response<List<HotelRoute>> response) {
                if (response.code() == 200) {
                    Log.e("Motobit", "HotelRoutes size: " + response.body().size());
                    hotelRoutes = response.body();

                    // The first response builds the sources and layers; later responses only
                    // replace the features in the existing sources.
                    if (isLayerInitialized) {
                        udpateRoutes();
                    } else {
                        initLayer();
                    }
                } else {
                    Log.e("Motobit", "Fetching Routes items failed");
                    fragment.showSnackSyncFailed();
                }
            }

            @Override
            public void onFailure(Call<List<HotelRoute>> call, Throwable t) {
                Log.e("Motobit", "Fetching Routes items failed");
                fragment.showSnackSyncFailed();
            }
        });

    }

    @Override
    public void onFirebaseTokenFailure() {
        Log.e("Motobit", "ExploreDataFetcher: firebasetokenfailure");
        this.fragment.showSnackSyncFailed();
    }

    /**
     * udpateRoutes() runs while isLayerInitialized is still false, so it only fills
     * featuresHotelRoutes, featuresLabels and bounds and skips setGeoJson on sources that do not
     * exist yet. The flag is then set and the sources are built from those lists. If every route
     * had zero points, bounds stays null, the sources start empty and zoomToRoutes() returns at
     * once.
     */
    private void initLayer() {
        if (isLayerInitialized) {
            return;
        }

        Log.e("Motobit", "initLayer");
        udpateRoutes();
        isLayerInitialized = true;
        FeatureCollection fcHotelRoutes = FeatureCollection.fromFeatures(featuresHotelRoutes);
        FeatureCollection fcLabels = FeatureCollection.fromFeatures(featuresLabels);

        this.sourceLabels = new GeoJsonSource(SOURCE_ID_LABELS, fcLabels, new GeoJsonOptions().withCluster(false));
        this.sourceHotelRoutes = new GeoJsonSource(SOURCE_ID_HOTELROUTES, fcHotelRoutes, new GeoJsonOptions().withCluster(false));
        mapBoxStyle.addSource(this.sourceHotelRoutes);
        mapBoxStyle.addSource(this.sourceLabels);

        // Add Routes Layer
        this.layerRoutes = new LineLayer(LAYER_ID_HOTELROUTES, SOURCE_ID_HOTELROUTES)
                .withProperties(
                        PropertyFactory.lineDasharray(new Float[] { 0.01f, 2f }),
                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                        PropertyFactory.lineWidth(2f),
                        PropertyFactory.lineOpacity(Expression.get("opacity")),
                        PropertyFactory.lineColor(Expression.get("color")));

        // Add Labels for Routes
        String colorSecondary = String.format("#%06X", (0xFFFFFF & resources.getColor(R.color.secondary)));
        layerLabels = new SymbolLayer(LAYER_ID_LABELS, SOURCE_ID_LABELS)
                .withProperties(
                        PropertyFactory.textField(Expression.get("title")),
                        PropertyFactory.textFont(textFonts),
                        PropertyFactory.textColor(colorSecondary),
                        PropertyFactory.textSize(20F),
                        PropertyFactory.textIgnorePlacement(true),
                        PropertyFactory.textAllowOverlap(true));

        // Add source & layer for Selected Route Layer
        sourceSelectedRoute = new GeoJsonSource(SOURCE_ID_SELECTEDROUTE, FeatureCollection.fromFeatures(new ArrayList<>()), new GeoJsonOptions().withCluster(false));
        // Starts empty; clicked() fills it with the one tapped route.
        mapBoxStyle.addSource(sourceSelectedRoute);

        layerSelectedRoute = new LineLayer(LAYER_ID_SELECTEDROUTE, SOURCE_ID_SELECTEDROUTE).withProperties(
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineWidth(2F),
                PropertyFactory.lineOpacity(Expression.get("opacity")),
                PropertyFactory.lineColor(Expression.get("color")));


        // ORDER MATTERS!
        mapBoxStyle.addLayer(this.layerLabels);
        mapBoxStyle.addLayer(this.layerRoutes);
        mapBoxStyle.addLayer(this.layerSelectedRoute);

        zoomToRoutes();
    }

    /**
     * Rebuilds both feature lists from hotelRoutes and recomputes bounds from every route point.
     * When the layer already exists it also pushes the lists into the sources and zooms.
     * backClicked() relies on this to restore the full route view with fresh, unselected features.
     */
    private void udpateRoutes() {
        Log.e("Motobit", "Update Routes");
        featuresHotelRoutes = new ArrayList<>();
        featuresLabels = new ArrayList<>();
        bounds = null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // j counts every entry in hotelRoutes, including skipped ones, so label numbers and the
        // even/odd color choice follow the server order.
        for (int j = 0; j < hotelRoutes.size(); j++) {
            CurveLinestring curveLinestring = hotelRoutes.get(j).way;
            List<Point> routePoints = new ArrayList<Point>();

            // skip routes with no points
            if (curveLinestring.coordinates.size() == 0) {
                Log.e("Motobit", "ZERO POINTS ROUTE!!! -> hotelID: " + hotelID);
                continue;
            }

            for (int i = 0; i < curveLinestring.coordinates.size(); i++) {
                // Each coordinate is read as [longitude, latitude], the GeoJSON order that
                // Point.fromLngLat expects.
                Point point = Point.fromLngLat(curveLinestring.coordinates.get(i).get(0), curveLinestring.coordinates.get(i).get(1));
                LatLng latLng = new LatLng();
                latLng.setLongitude(point.longitude());
                latLng.setLatitude(point.latitude());
                builder.include(latLng);
                routePoints.add(point);
            }

            // Add labels for index
            Feature label = Feature.fromGeometry(routePoints.get(routePoints.size() / 2));
            label.addStringProperty("title", "Route " + (j + 1));
            // Holds j, the position in hotelRoutes, which loadRouteValues() uses as the route
            // index, and the position of the route's line in featuresHotelRoutes, which differs
            // once a route without points was skipped.
            label.addNumberProperty("id", j);
            label.addNumberProperty("featureIndex", featuresHotelRoutes.size());
            featuresLabels.add(label);

            // Add line
            Feature feature = Feature.fromGeometry(LineString.fromLngLats(routePoints));
            int colorSecondary = resources.getColor(R.color.secondary);
            int colorSecondary300 = resources.getColor(R.color.secondary300);
            // Even and odd j alternate between the two secondary shades so that neighbouring
            // routes are easier to tell apart. Both shades use opacity 0.6, which clicked() raises
            // to 1 for the selected route.
            if (j % 2 == 0) {
                feature.addStringProperty("color", String.format("#%06X", (0xFFFFFF & colorSecondary)));
                feature.addNumberProperty("opacity", 0.6F);
            } else {
                feature.addStringProperty("color", String.format("#%06X", (0xFFFFFF & colorSecondary300)));
                feature.addNumberProperty("opacity", 0.6F);
            }
            featuresHotelRoutes.add(feature);
        }

        try {
            bounds = builder.build();
        } catch (Exception exception) {
            // When all routes have zero points the builder has no LatLng
            // objects and builder.build() throws
            return;
        }

        // If build() threw above, this is skipped and the sources keep their previous contents,
        // which after fetch() are the empty collections set by cleanRoutes().
        if (isLayerInitialized) {
            FeatureCollection fcHotelRoutes = FeatureCollection.fromFeatures(featuresHotelRoutes);
            FeatureCollection fcLabels = FeatureCollection.fromFeatures(featuresLabels);

            sourceHotelRoutes.setGeoJson(fcHotelRoutes);
            sourceLabels.setGeoJson(fcLabels);

            // zoom
            zoomToRoutes();
        }
    }

    /**
     * The padding is 25 px on the left, top and right, with the bottom padding being 300 dp
     * converted to pixels so the routes stay clear of the info box. At a density of 2.0 that is
     * 600 px. The camera eases over 100 ms.
     */
    private void zoomToRoutes() {
        if(bounds == null) {
            return;
        }

        // bottom padding for the info box
        int infoboxDistanceFromTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, resources.getDisplayMetrics());
        mapBoxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 25, 25, 25, infoboxDistanceFromTop), 100);
    }

    /**
     * Before initLayer() there is nothing drawn and the sources are null, so this is a no-op.
     * Afterwards it empties the route, label and selected-route sources.
     */
    public void cleanRoutes() {
        Log.e("Motobit", "cleanRoutes");
        if (isLayerInitialized) {
            featuresHotelRoutes = new ArrayList<>();
            featuresLabels = new ArrayList<>();
            FeatureCollection fcHotelRoutes = FeatureCollection.fromFeatures(featuresHotelRoutes);
            FeatureCollection fcLabels = FeatureCollection.fromFeatures(featuresLabels);

            sourceHotelRoutes.setGeoJson(fcHotelRoutes);
            sourceLabels.setGeoJson(fcLabels);

            List<Feature> selectedRoute = new ArrayList<>();
            sourceSelectedRoute.setGeoJson(FeatureCollection.fromFeatures(selectedRoute));
        }
    }

    public boolean isRouteDetailsShowing() {
        return isRouteDetailsShowing;
    }

    /**
     * Recomputes the features, repopulates the route and label sources, re-zooms and switches the
     * info box back to the hotel view.
     */
    public void backClicked() {
        udpateRoutes();
        this.layoutHotel.setVisibility(View.VISIBLE);
        this.layoutRoutes.setVisibility(View.GONE);
        this.layoutNoAltitudeProfile.setVisibility(View.GONE);
        isRouteDetailsShowing = false;
    }

    /**
     * Only rendered features of the label layer are hit-tested, so taps on route lines are
     * ignored, and only the first hit is used. The method returns false whether or not a label was
     * hit.
     */
    public boolean clicked(PointF screenPoint) {
        List<Feature> featureList = mapBoxMap.queryRenderedFeatures(screenPoint, LAYER_ID_LABELS);
        if (!featureList.isEmpty()) {
            int index = featureList.get(0).getNumberProperty("id").intValue();
            Log.e("Motobit", "Clicked a Label, Index: " + index);
            // This mutates the feature object held in featuresHotelRoutes itself; the change lasts
            // until udpateRoutes() builds new features.
            Feature feature = featuresHotelRoutes.get(featureList.get(0).getNumberProperty("featureIndex").intValue());
            feature.addStringProperty("color", String.format("#%06X", (0xFFFFFF & resources.getColor(R.color.secondary))));
            feature.addNumberProperty("opacity", 1F);
            // Moves the tapped route into the selected source and empties the other two, so only
            // that route stays visible.
            this.sourceSelectedRoute.setGeoJson(FeatureCollection.fromFeature(feature));
            this.sourceHotelRoutes.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>()));
            this.sourceLabels.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>()));
            this.layoutHotel.setVisibility(View.GONE);
            this.layoutRoutes.setVisibility(View.VISIBLE);
            loadRouteValues(index);
            isRouteDetailsShowing = true;

            AnalyticsUtils.logEventParameterless(fragment.getActivity(), "explore_click_route");
        }

        return false;
    }

    /**
     * index is the position in hotelRoutes taken from the label's "id" property. It is not the
     * position in featuresHotelRoutes.
     */
    private void loadRouteValues(int index) {
        // Route Lenght
        String metricUnit = UnitSingleton.getInstance(fragment.getActivity()).getLabelKMOrMilesFrontspace();
        // The int cast truncates, so 12.9 units is shown as 12.
        int lengthInUnit = (int) UnitSingleton.getInstance(fragment.getActivity()).getKmOrMilesFromMeters(hotelRoutes.get(index).lengthmeters.intValue());
        textLengthRoute.setText(lengthInUnit + metricUnit);

        // Ride Duration
        double rideduration = hotelRoutes.get(index).lengthmeters.intValue() / 1000.0 / 50.0;
        String strMinutes = fragment.getActivity().getString(R.string.frontspace_minutes);
        String strHours = fragment.getActivity().getString(R.string.frontspace_hours);
        if (rideduration < 1) {
            textDurationAverage.setText("~" + Utils.round(rideduration * 60, 1) + strMinutes);
        } else {
            textDurationAverage.setText("~" + Utils.round(rideduration, 1) + strHours);
        }

        // Each call replaces the previous listener. The listener captures index and reads
        // hotelRoutes when tapped, not when it is set.
        buttonDownloadRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.logEventParameterless(fragment.getActivity(), "explore_download_gpx");
                Uri uri = Uri.parse(hotelRoutes.get(index).gpxurl);
                fragment.downloadGPX(uri);
            }
        });

        ObjectMapper mapper = new ObjectMapper();
        List<Integer> altitudes = null;
        try {
            // altitudedata is parsed as a JSON array of integers. A parse failure leaves altitudes
            // null, which leads to the no-profile hint below.
            altitudes = mapper.readValue(hotelRoutes.get(index).altitudedata,
                    new TypeReference<List<Integer>>() {
                    });
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        Log.e("Motobit", "Altitudes length: " + (altitudes == null ? 0 : altitudes.size()));


        // When no Altitude Profile SHOW Hint
        if (altitudes == null || altitudes.size() < 2) {
            this.layoutContainerExploreChart.setVisibility(View.GONE);
            this.layoutNoAltitudeProfile.setVisibility(View.VISIBLE);
            return;
        } else {
            this.layoutContainerExploreChart.setVisibility(View.VISIBLE);
            this.layoutNoAltitudeProfile.setVisibility(View.GONE);
        }

        chartAltitude.setBackgroundColor(Color.WHITE);
        chartAltitude.setTouchEnabled(true);
        chartAltitude.setDrawGridBackground(false);
        chartAltitude.setDragEnabled(true);
        chartAltitude.setScaleEnabled(true);
        chartAltitude.setScaleYEnabled(false);
        // Only the right axis shows altitude labels, and it starts at zero. The left axis keeps
        // its labels and grid hidden.
        chartAltitude.getAxisRight().setAxisMinimum(0f);

        // if disabled, scaling can be done on x- and y-axis separately
        chartAltitude.setPinchZoom(false);

        chartAltitude.getAxisLeft().setDrawLabels(false);
        chartAltitude.getAxisLeft().setDrawGridLines(false);
        chartAltitude.getXAxis().setDrawGridLines(true);
        chartAltitude.setDrawBorders(false);
        chartAltitude.setDrawGridBackground(false);
        chartAltitude.getLegend().setEnabled(false);

        XAxis xAxis = chartAltitude.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x values are cumulative meters from getLineDataset(); this formatter converts them
        // to km or miles with the unit label for the five forced labels.
        xAxis.setLabelCount(5, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String metricUnit = UnitSingleton.getInstance(fragment.getActivity()).getLabelKMOrMilesFrontspace();
                return Utils.round(UnitSingleton.getInstance(fragment.getActivity()).getKmOrMilesFromMeters(value), 1) + metricUnit;
            }
        });

        // Converts the altitude meters into meters or feet and truncates the result to a whole
        // number.
        chartAltitude.getAxisRight().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String meterUnit = UnitSingleton.getInstance(fragment.getActivity()).getLabelMetersOrFeetFrontspace();
                int altitudeInUnit = (int) UnitSingleton.getInstance(fragment.getActivity()).getMetersOrFeetFromMeters(value);
                return altitudeInUnit + meterUnit;
            }
        });

        chartAltitude.getXAxis().setDrawAxisLine(true);
        chartAltitude.setData(getLineData(altitudes, hotelRoutes.get(index).way.coordinates));


        // Turns off the description and then removes it, so no description text is drawn in the
        // chart.
        if (chartAltitude.getDescription() != null) {
            chartAltitude.getDescription().setEnabled(false);
        }
        chartAltitude.setDescription(null);
        chartAltitude.invalidate();
    }

    /**
     * Wraps the single altitude series in a LineData, which is the form LineChart.setData() takes.
     */
    private LineData getLineData(List<Integer> altitudes, List<List<Double>> coordinates) {
        ArrayList<ILineDataSet> dataSets = new ArrayList();
        LineDataSet myDataset = getLineDataset(altitudes, coordinates, "");
        dataSets.add(myDataset);

        return new LineData(dataSets);
    }

    /**
     * Builds one entry per altitude from index 1 on. Its x value is the distance walked along the
     * route coordinates so far, and its y value is altitudes[i]. The altitude at index i is paired
     * with coordinate i, so coordinates needs at least as many points as altitudes. For example,
     * consecutive point distances of 100 m and 150 m give entries (100, alt1) and (250, alt2),
     * while alt0 only serves as the starting point.
     */
    private LineDataSet getLineDataset(List<Integer> altitudes, List<List<Double>> coordinates, String label) {
        List<Entry> valueSet1 = new ArrayList<>();

        double incrementAcc = 0;
        double lng1 = coordinates.get(0).get(0);
        double lat1 = coordinates.get(0).get(1);
        double lng2, lat2;
        int altitude;
        for (int i = 1; i < altitudes.size(); i++) {
            altitude = altitudes.get(i);
            lng2 = coordinates.get(i).get(0);
            lat2 = coordinates.get(i).get(1);

            incrementAcc += GeoHelpers.distanceInMeters(lat2, lng2, lat1, lng1);
            Entry entry = new Entry((float) incrementAcc, altitude);
            entry.setData(altitude);
            valueSet1.add(entry);

            // Shifting the current point into the previous slot makes each step add only the
            // distance of one segment.
            lng1 = lng2;
            lat1 = lat2;


        }

        LineDataSet lineDataSet = new LineDataSet(valueSet1, label);
        lineDataSet.setDrawIcons(false);

        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(colorPrimary);

        lineDataSet.setDrawValues(false);

        // The line is filled down to the axis with the cached gradient. Highlighting draws only a
        // vertical marker line, 1.5 wide, in the primary color.
        lineDataSet.setDrawFilled(true);
        lineDataSet.setColor(colorPrimary);
        lineDataSet.setFillDrawable(drawableGradient);
        lineDataSet.setHighLightColor(colorPrimary);
        lineDataSet.setHighlightLineWidth(1.5f);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        return lineDataSet;
    }

    /**
     * Lets the caller change the flag directly without changing any views or map sources.
     */
    public void setRouteDetailsShowing(boolean routeDetailsShowing) {
        this.isRouteDetailsShowing = routeDetailsShowing;
    }
}
