/*
 * Keeps a Mapbox map's point-of-interest markers in step with two data feeds: server results from
 * POIFetcher while the user browses, and the application-held list announced over EventBus while
 * follow mode is on. Both feeds end in updateMarkersOnMap, which filters the list and turns each
 * POI into a GeoJSON feature carrying "id" and "image" properties. It then either builds the
 * source and symbol layer once or swaps the features on the existing source. setStyle stores the
 * style the first update draws into and wires map taps to a rendered-feature query that opens the
 * POI bottom slider. A nested move listener debounces server refreshes after pans, lengthening its
 * delay as requests pile up, and POIRemover callbacks clear and reload the markers.
 */
package com.evmebex.explore;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evmebex.BottomSliderPoiInfo;
import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.events.MessagePoiNewList;
import com.evmebex.fragments.FragmentExplore;
import com.evmebex.models.Poi;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.POICategoryHelper;
import com.evmebex.utils.POIFetcher;
import com.evmebex.utils.POIRemover;
import com.evmebex.views.ViewMotobitBottomSlider;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.bindgen.Expected;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.QueriedRenderedFeature;
import com.mapbox.maps.QueryRenderedFeaturesCallback;
import com.mapbox.maps.RenderedQueryGeometry;
import com.mapbox.maps.RenderedQueryOptions;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.expressions.generated.Expression;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.maps.plugin.animation.CameraAnimationsUtils;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.gestures.GesturesUtils;
import com.mapbox.maps.plugin.gestures.OnMapClickListener;
import com.mapbox.maps.plugin.gestures.OnMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PoiHandler implements POIFetcher.POIFetcherListener, POIRemover.POIRemoverListener {
    /**
     * Created in the constructor; setNotUsedAnymore cancels its pending call every time it runs.
     */
    public POIFetcher poiFetcher;

    /**
     * The shared source id ties the symbol layer to its data, and the layer id limits tap queries
     * to this layer.
     */
    private static final String SOURCE_ID_GEO_JSON = "geojson_source_id";
    private static final String LAYER_ID_UNCLUSTERED = "layer_id_unclustered";

    private MapboxMap map = null;
    private Fragment fragmentExplore;
    private Style mapBoxStyle = null;
    /**
     * Null until the first marker update builds the source; while it is null, hideAllMarkers and
     * reshowAllMarkers leave the map alone.
     */
    private GeoJsonSource mapBoxGeJsonSource = null;
    private Activity activity;
    private ArrayList<Feature> features = null;
    private Chip chipZoomInCloser;
    /**
     * Last collection built by updateMarkersOnMap; it is kept while hideAllMarkers empties the
     * map, so reshowAllMarkers can put it back.
     */
    private FeatureCollection currentFeatureCollection = null;
    private MapView mapView;
    /**
     * Only setStyle creates it, and only when no initial POI is set, so it stays null in
     * single-POI mode.
     */
    private PoiOnViewportChangeListener poiViewportStatusObserver;
    /**
     * Whole filtered list from the last update, not just the features drawn; tap lookups search it
     * by id.
     */
    private List<Poi> poisOnMap = new ArrayList<Poi>();
    private boolean isMapInitialized = false;
    private LinearProgressIndicator progressLoading;
    private boolean isInitialPositionZoomed = false;
    /**
     * When set, only this POI is drawn, the camera is aimed at it and viewport-driven fetching is
     * not attached.
     */
    private Poi initialFocusPoi = null;
    /**
     * Once true, fetch results and marker updates are ignored.
     */
    private boolean isNotUsedAnymore = false;
    /**
     * In follow mode markers come from the application rather than the server, and both server
     * refresh paths return early.
     */
    private boolean isInFollowMode = false;
    private ViewMotobitBottomSlider bottomSliderPoi;

    public PoiHandler(Fragment _fragment, MapboxMap _mapboxMap, MapView _mapView, ViewMotobitBottomSlider _bottomSliderPoi) {
        this.activity = _fragment.getActivity();
        this.fragmentExplore = _fragment;
        this.map = _mapboxMap;
        this.mapView = _mapView;
        this.bottomSliderPoi = _bottomSliderPoi;

        // The chip may be absent from the layout, so every use of it checks for null; the progress
        // indicator is used without such a check.
        chipZoomInCloser = activity.findViewById(R.id.chipExploreZoomCloserInfo);
        updateZoomInCloserChip(false);
        progressLoading = activity.findViewById(R.id.progressCircleExploreLoading);
        progressLoading.setVisibility(View.GONE);

        if (chipZoomInCloser != null) {
            chipZoomInCloser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double currentBearing = map.getCameraState().getBearing();
                    Point centerOnCamera = map.getCameraState().getCenter();
                    double currentPitch = map.getCameraState().getPitch();
                    // Arms the move listener so the next move gesture turns on viewport-driven
                    // fetching.
                    poiViewportStatusObserver.setForceReactionToChange();

                    // Zoom 11.6 lands just above the 11.5 threshold that refreshPOIsFromServer and
                    // onMoveEnd need before fetching, and the current center, pitch and bearing
                    // are kept.
                    CameraOptions cameraOptions = new CameraOptions.Builder()
                            .zoom((double) 11.6f)
                            .center(centerOnCamera)
                            .pitch(currentPitch)
                            .bearing(currentBearing)
                            .build();
                    CameraAnimationsUtils.easeTo(map, cameraOptions, new MapAnimationOptions.Builder().duration(200).build());
                }
            });
        }

        if (poiFetcher == null) {
            poiFetcher = new POIFetcher(this);
        }

        // The handler stays registered until setNotUsedAnymore(true) unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread. The message content is unused, the list is read from the
     * application instead, and nothing happens outside follow mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPoiLoadedFromCurvatureUpdater(MessagePoiNewList newPoiListMessage){
        updatePoisFromCurveUpdaterDatasource();
    }

    /**
     * Entering follow mode clears the drawn markers, hides the spinner and chip, then draws the
     * application-held list. Leaving only clears the flag, so the markers stay until the next
     * server fetch replaces them.
     */
    public void setIsInFollowMode(boolean _isInFollowMode) {
        isInFollowMode = _isInFollowMode;
        if (isInFollowMode) {
            hideAllMarkers();
            progressLoading.setVisibility(View.GONE);
            updateZoomInCloserChip(false);
            updatePoisFromCurveUpdaterDatasource();
        }
    }

    private void updatePoisFromCurveUpdaterDatasource(){
        if (isInFollowMode) {
            MotobitApplication app = (MotobitApplication) activity.getApplication();
            // Without an application list the map keeps what hideAllMarkers left, which is empty
            // right after entering follow mode.
            if (app.poisForCurveWarnerAndExploreMapInFollow == null) {
                Log.e("Motobit", "PoiHandler: pois = null");
                return;
            }
            Log.e("Motobit", "PoiHandler: show Pois");
            updateMarkersOnMap(app.poisForCurveWarnerAndExploreMapInFollow);
        }
    }

    public void setNotUsedAnymore(boolean _isNotUsedAnyMore) {
        isNotUsedAnymore = _isNotUsedAnyMore;
        // The pending fetch is cancelled on every call, whether the flag is being set or cleared.
        poiFetcher.cancelCurrentCall();
        // A discarded handler hears no more events and is not kept by the event bus.
        if (_isNotUsedAnyMore) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setForceReactionToChange() {
        if (poiViewportStatusObserver != null) {
            poiViewportStatusObserver.setForceReactionToChange();
        }
    }

    @Override
    public void onPOIFetched(ArrayList<Poi> pois) {
        // A detached fragment drops the result and leaves the spinner as it is; a retired handler
        // hides the spinner but draws nothing.
        if (!fragmentExplore.isAdded()) {
            return;
        }
        progressLoading.setVisibility(View.GONE);
        if (!isNotUsedAnymore) {
            updateMarkersOnMap(pois);
        }
    }

    @Override
    public void onPOIFetchFailed() {
        if (!fragmentExplore.isAdded()) {
            return;
        }
        progressLoading.setVisibility(View.GONE);
        // Only a FragmentExplore host is told of the failure; any other fragment just sees the
        // spinner disappear.
        if (fragmentExplore instanceof FragmentExplore) {
            ((FragmentExplore) fragmentExplore).showFetchingPOIsFailed();
        }
    }

    /**
     * Runs once, on the first marker update, and uses the style stored by setStyle. It registers
     * category icons at size 24 and adds a symbol layer that takes each icon name from the
     * feature's "image" property.
     */
    private void initMapboxSource(FeatureCollection featureCollection) {
        isMapInitialized = true;

        GeoJsonSource geoJsonSource = new GeoJsonSource.Builder(SOURCE_ID_GEO_JSON).featureCollection(featureCollection).build();
        this.mapBoxGeJsonSource = geoJsonSource;
        SourceUtils.addSource(mapBoxStyle, geoJsonSource);

        POICategoryHelper.getInstance(activity).addIconToMapboxStyle(mapBoxStyle, 24);

        // Overlap is allowed for both icons and text, so crowded markers are all drawn instead of
        // some being hidden.
        SymbolLayer singlePointLayer = new SymbolLayer(LAYER_ID_UNCLUSTERED, SOURCE_ID_GEO_JSON)
                .iconPadding(0.0)
                .iconAllowOverlap(true)
                .textAllowOverlap(true)
                .iconImage(Expression.string(Expression.get(Expression.literal("image"))));
        LayerUtils.addLayer(mapBoxStyle, singlePointLayer);
    }

    private void updateMarkersOnMap(List<Poi> _pois) {
        if (!fragmentExplore.isAdded()) {
            return;
        }
        if (isNotUsedAnymore) {
            return;
        }
        // In single-POI mode the loop draws only the POI whose id matches initialFocusPoi, while
        // poisOnMap still holds the whole filtered list.
        boolean isInSamePoiMode = initialFocusPoi != null;

        // The category helper filters the incoming list, and its result replaces poisOnMap before
        // any feature is built.
        poisOnMap = POICategoryHelper.getInstance(activity).getFilteredPOIList(_pois);
        Log.e("Motobit", "updateMarkersOnMap, size: " + poisOnMap.size());

        this.features = new ArrayList<>();
        Iterator<Poi> poiIterator = poisOnMap.iterator();

        while (poiIterator.hasNext()) {
            Poi currentPoi = poiIterator.next();
            if (isInSamePoiMode && (currentPoi.id != initialFocusPoi.id)) {
                continue;
            }
            Feature currentFeature = Feature.fromGeometry(Point.fromLngLat(currentPoi.longitude, currentPoi.latitude));
            // The id is stored as a string, and the subcategory names the icon image registered
            // with the style.
            currentFeature.addStringProperty("id", "" + currentPoi.id);
            currentFeature.addStringProperty("image", currentPoi.subCategory);
            features.add(currentFeature);
        }
        FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
        this.currentFeatureCollection = featureCollection;

        // The first call builds the source and layer from this collection; later calls only
        // replace the features on the existing source.
        if (!isMapInitialized) {
            initMapboxSource(featureCollection);
        } else {
            mapBoxGeJsonSource.featureCollection(featureCollection);
        }
    }

    public void setInitialFocusPoi(Poi _initialFocusPoi) {
        this.initialFocusPoi = _initialFocusPoi;
    }

    /**
     * Needs initialFocusPoi to be set, which handleInitialPosition checks before calling it. The
     * isInitialPositionZoomed flag makes it run at most once per handler.
     */
    private void handleInitialPoi() {
        Log.e("Motobit", "zoomMapToInitialPoi: Begin");
        if (isInitialPositionZoomed) {
            return;
        }
        if (map == null) {
            return;
        }
        new BottomSliderPoiInfo(activity).showDialog(initialFocusPoi, this, bottomSliderPoi);

        double zoomLevel = 13;
        CameraOptions cameraOptions = new CameraOptions.Builder()
                .center(Point.fromLngLat(initialFocusPoi.longitude, initialFocusPoi.latitude))
                .zoom(zoomLevel)
                .build();
        // The camera is first centered on the POI, so that pixelForCoordinate measures the
        // marker's screen position at the final zoom.
        map.setCamera(cameraOptions);

        ScreenCoordinate markerPostition = map.pixelForCoordinate(Point.fromLngLat(initialFocusPoi.longitude, initialFocusPoi.latitude));
        // Putting the center one third of the view height below the marker leaves the POI that far
        // above center. With a 1500 px tall view the new center lies 500 px lower on screen, so
        // the POI sits 500 px above it. Integer division drops any remainder.
        ScreenCoordinate mapPosition = new ScreenCoordinate(markerPostition.getX(), markerPostition.getY() + mapView.getHeight() / 3);
        Point correctCameraPoint = map.coordinateForPixel(mapPosition);

        CameraOptions finalCam = new CameraOptions.Builder()
                .center(correctCameraPoint)
                .zoom(zoomLevel)
                .build();
        map.setCamera(finalCam);
        isInitialPositionZoomed = true;

        // The fetch runs after the camera is set, so it asks for POIs around the final view.
        refreshPOIsFromServer();
        Log.e("Motobit", "zoomMapToInitialPoi: End");
    }

    public void handleInitialPosition() {
        Log.e("Motobit", "zoomMapToInitialPosition: Begin");

        // A focused POI takes over completely and moves the camera before fetching; otherwise the
        // camera is left where it is.
        if (initialFocusPoi != null) {
            handleInitialPoi();
            return;
        }

        if (map == null) {
            return;
        }

        refreshPOIsFromServer();
        Log.e("Motobit", "zoomMapToInitialPosition: End");
    }

    /**
     * Needs map to be set. The spinner goes up before the zoom check, and the fetch's success or
     * failure callback hides it again.
     */
    public void refreshPOIsFromServer() {
        Log.e("Motobit", "refreshPOIsFromServer");
        if (isInFollowMode) {
            return;
        }
        progressLoading.setVisibility(View.VISIBLE);
        double currentZoom = map.getCameraState().getZoom();
        // At exactly 11.5 a fetch still starts here, while onMoveEnd needs more than 11.5 before
        // it schedules one.
        if (currentZoom >= 11.5) {
            Log.e("Motobit", "zoom > Max zoom: start fetch");
            poiFetcher.fetchPOIs(mapView, map);
        } else {
            Log.e("Motobit", "zoom < Max zoom");
            // No fetch starts, so no answer would hide the spinner.
            progressLoading.setVisibility(View.GONE);
        }
    }

    public void setStyle(Style _mapBoxStyle) {
        this.mapBoxStyle = _mapBoxStyle;
        GesturesUtils.getGestures(mapView).addOnMapClickListener(new OnMapClickListener() {
            @Override
            public boolean onMapClick(@NonNull Point point) {
                // The tapped point is converted to a screen pixel first; the rendered-feature
                // query over the unclustered layer then runs on the render thread.
                ScreenCoordinate curPoint = PoiHandler.this.map.pixelForCoordinate(point);
                PoiHandler.this.map.executeOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        RenderedQueryGeometry geometry = new RenderedQueryGeometry(curPoint);
                        RenderedQueryOptions options = new RenderedQueryOptions(Collections.singletonList(LAYER_ID_UNCLUSTERED), null);
                        PoiHandler.this.map.queryRenderedFeatures(geometry, options, new QueryRenderedFeaturesCallback() {
                            @Override
                            public void run(@NonNull Expected<String, List<QueriedRenderedFeature>> expected) {
                                // The first hit's "id" is matched against poisOnMap, and if
                                // several POIs share that id, the last one in the list wins.
                                List<QueriedRenderedFeature> features = expected.getValue();
                                if (!features.isEmpty()) {
                                    Integer poiId = features.get(0).getQueriedFeature().getFeature().getNumberProperty("id").intValue();
                                    Log.e("Motobit", "onMapClick: poi son Map size: " + poisOnMap.size() + ", " +
                                            poiIdListasString(poisOnMap));
                                    Poi selectedPoi = null;
                                    for (Poi poi : poisOnMap) {
                                        if (poi.id == poiId) {
                                            selectedPoi = poi;
                                        }
                                    }
                                    if (selectedPoi == null) {
                                        Log.e("Motobit", "Selected POI == null, ID: " + poiId);
                                    } else {
                                        final Poi finalPoi = selectedPoi;
                                        // The slider is opened through runOnUiThread, so its view
                                        // work happens on the main thread whatever thread delivers
                                        // the query callback.
                                        PoiHandler.this.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new BottomSliderPoiInfo(PoiHandler.this.activity).showDialog(finalPoi, PoiHandler.this, PoiHandler.this.bottomSliderPoi);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                });
                // Returning false leaves the click unconsumed, so other map click listeners still
                // receive it.
                return false;
            }
        });

        // Only react to map moves when no initial POI is focused
        if (initialFocusPoi == null) {
            poiViewportStatusObserver = new PoiOnViewportChangeListener();
            GesturesUtils.addOnMoveListener(this.map, poiViewportStatusObserver);
        }
    }

    /**
     * Builds a log string with a separator before every id, so ids 4 and 7 give ", 4, 7" and an
     * empty list gives an empty string.
     */
    private String poiIdListasString(List<Poi> _poisOnMap) {
        Iterator<Poi> it = _poisOnMap.iterator();
        String result = "";
        while (it.hasNext()) {
            Poi poi = it.next();
            result = result + ", " + poi.id;
        }
        return result;
    }

    public void hideAllMarkers() {
        // Only the map source is emptied; currentFeatureCollection and poisOnMap keep their
        // contents.
        ArrayList<Feature> features = new ArrayList<Feature>();
        if (mapBoxGeJsonSource != null) {
            mapBoxGeJsonSource.featureCollection(FeatureCollection.fromFeatures(features));
        }
    }

    public void reshowAllMarkers() {
        if (mapBoxGeJsonSource != null) {
            // Puts back the collection saved by the last marker update.
            mapBoxGeJsonSource.featureCollection(this.currentFeatureCollection);
        } else {
            Log.e("Motobit", "reshowAllMarkers: mapBoxGeoJsonSource = null");
        }
    }

    @Override
    public void onDeleteFailed() {
        progressLoading.setVisibility(View.GONE);
        if (fragmentExplore instanceof FragmentExplore) {
            ((FragmentExplore) fragmentExplore).showDeletingFailed();
        }
    }

    @Override
    public void onDeleteSuccess(Poi deletedPoi) {
        AnalyticsUtils.logEventParameterless(activity, "poi_delete_success");
        // The map is cleared and reloaded so the deleted POI disappears; the reload is skipped in
        // follow mode.
        hideAllMarkers();
        refreshPOIsFromServer();
        bottomSliderPoi.hide();

        // When opened for a single POI, close the activity
        if (initialFocusPoi != null) {
            activity.finish();
        }
    }

    /**
     * Debounces server refreshes after pan gestures. It stays inactive until
     * setForceReactionToChange arms it and a move then begins. From then on, each move end above
     * zoom 11.5 restarts a timer, and the timer's expiry fetches POIs.
     */
    private class PoiOnViewportChangeListener implements OnMoveListener {
        private boolean isActive = false;
        private boolean forcedToReact = false;
        private CountDownTimer waitTimer;
        /**
         * Counts timer expiries in the current burst. It resets when more than 30 minutes pass
         * between requests, and it sets the next wait length.
         */
        private long countRequests = 0;
        private int waitLength = 800;
        private long lastRequest = 0;

        private void stopTimer() {
            Log.e("Motobit", "Timer stopped");
            if (waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
            }
        }

        /**
         * Any running timer is cancelled first, so a quick run of pans ends in a single fetch
         * after the last one.
         */
        private void startRequestTimer() {
            if (waitTimer != null) {
                stopTimer();
            }
            if (isInFollowMode) {
                return;
            }
            progressLoading.setVisibility(View.VISIBLE);
            // Only onFinish does work, and it fires once the current waitLength in milliseconds
            // has passed.
            waitTimer = new CountDownTimer(waitLength, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // lastRequest starts at 0, so the first expiry sees a huge gap and resets the
                    // count to 0. From then on each expiry within 30 minutes of the last adds one.
                    // Once countRequests reaches 21 the next wait is 1100 ms; past 50 it is 1500
                    // ms and past 100 it is 1800 ms.
                    countRequests++;
                    long timedifference = System.currentTimeMillis() - lastRequest;
                    lastRequest = System.currentTimeMillis();

                    if (timedifference > 1000 * 60 * 30) {
                        countRequests = 0;
                    }
                    if (countRequests > 100) {
                        waitLength = 1800;
                    } else if (countRequests > 50) {
                        waitLength = 1500;
                    } else if (countRequests > 20) {
                        waitLength = 1100;
                    } else {
                        waitLength = 800;
                    }
                    // The new wait length only affects the next timer, since this one has already
                    // run out.
                    refreshPOIsFromServer();
                    stopTimer();
                }
            };
            waitTimer.start();
        }


        @Override
        public void onMoveBegin(@NonNull MoveGestureDetector moveGestureDetector) {
            // Consumes the one-shot flag; once active, the listener never becomes inactive again.
            if (forcedToReact) {
                Log.e("Motobit", "Forced Reaction");
                forcedToReact = false;
                isActive = true;
            }
        }

        @Override
        public boolean onMove(@NonNull MoveGestureDetector moveGestureDetector) {
            return false;
        }

        @Override
        public void onMoveEnd(@NonNull MoveGestureDetector moveGestureDetector) {
            // A refresh is attempted on every move end, before the active check; the timed refresh
            // below follows only once the listener is active.
            refreshPOIsFromServer();
            if (!isActive) {
                return;
            }
            double zoom = map.getCameraState().getZoom();
            Log.e("Motobit", "New Camera position, fetching POIs, zoom: " + zoom);
            Log.e("Motobit", "Zoom: " + zoom);
            // Above 11.5 the hint chip hides and a debounced fetch is scheduled. At or below it
            // the spinner hides and the chip is shown.
            if (zoom > 11.5) {
                updateZoomInCloserChip(false);
                startRequestTimer();
            } else {
                progressLoading.setVisibility(View.GONE);
                updateZoomInCloserChip(true);
            }
        }

        /**
         * If this flag is set, the next move gesture activates reacting to viewport changes
         */
        public void setForceReactionToChange() {
            forcedToReact = true;
        }
    }

    /**
     * Shows the zoom-in hint chip when val is true and hides it otherwise; in follow mode it stays
     * hidden. Does nothing when the layout has no chip.
     */
    private void updateZoomInCloserChip(boolean val) {
        if (chipZoomInCloser == null) {
            return;
        }
        if (isInFollowMode) {
            chipZoomInCloser.setVisibility(View.GONE);
            return;
        }
        if (val) {
            chipZoomInCloser.setVisibility(View.VISIBLE);
        } else {
            chipZoomInCloser.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeletePoiStarted() {
        progressLoading.setVisibility(View.VISIBLE);
    }
}
