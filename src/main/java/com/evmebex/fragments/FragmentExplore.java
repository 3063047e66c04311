/*
 * Runs the explore map screen. onCreateView inflates the layout and wires its buttons,
 * onViewCreated takes the MapboxMap and loads the map style saved in preferences, and
 * onStyleLoaded rebuilds the PoiHandler, the location puck and the camera for each style that
 * finishes loading. Location comes from LocationEngine requests whose results arrive in onSuccess,
 * which stores currentLocation, recenters the camera and stops the updates. Whether
 * TrackingService is running drives a follow mode: updateTrackingState runs on resume and after
 * every style load, switching the viewport to follow the puck and setting the tracking buttons and
 * header views. POIReporter, route-planner and premium callbacks are answered with snackbars and
 * MainActivity calls, and POI warnings arrive over EventBus between onStart and onStop.
 */
package com.evmebex.fragments;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityChat;
import com.evmebex.activities.ActivityUserProfile;
import com.evmebex.activities.MainActivity;
import com.evmebex.curvature.PoiWarnerGUI;
import com.evmebex.dao.UserProfileDao;
import com.evmebex.dialogs.RouteplannerDialogLongclick;
import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.events.MessagePoiWarning;
import com.evmebex.explore.PoiHandler;
import com.evmebex.interfaces.OnClickRoutePlannerAddOrReport;
import com.evmebex.location.MotobitLocationProvider;
import com.evmebex.mapbox_motobit.KotlinWrapper;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.models.Poi;
import com.evmebex.models.UserProfileDB;
import com.evmebex.premium.PremiumHandler;
import com.evmebex.services.TrackingService;
import com.evmebex.userprofile.UserProfileUtils;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.GPSUtils;
import com.evmebex.utils.POIReporter;
import com.evmebex.utils.TutorialHandler;
import com.evmebex.utils.Utils;
import com.evmebex.utils.UtilsMapLocalization;
import com.evmebex.views.ViewMotobitBottomSlider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.LocationPuck;
import com.mapbox.maps.plugin.delegates.MapAttributionDelegate;
import com.mapbox.maps.plugin.gestures.GesturesUtils;
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin;
import com.mapbox.maps.plugin.viewport.ViewportPlugin;
import com.mapbox.maps.plugin.viewport.ViewportUtils;
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateBearing;
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateOptions;
import com.mapbox.maps.plugin.viewport.state.FollowPuckViewportState;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class FragmentExplore extends Fragment implements Style.OnStyleLoaded, POIReporter.POIReporterListener, LocationEngineCallback<LocationEngineResult>, OnClickRoutePlannerAddOrReport, PremiumHandler.PremiumListener {

    /**
     * Found in onCreateView. The fragment lifecycle runs onCreateView before onViewCreated, so
     * mapView is set by the time onViewCreated reads the map from it.
     */
    protected MapView mapView;
    protected MapboxMap mapboxMap;
    /**
     * The last style handed to onStyleLoaded, passed on to each new PoiHandler.
     */
    private Style mapboxStyle;
    private View rootView;
    public ImageView imageAvatar;
    TutorialHandler tutorialHandler;
    FloatingActionButton toggleMapboxStyle, floatingStopTracking, floatingSwitchToDashboard, floatingPauseSecondButton;
    private FloatingActionButton floatingChat;
    private Snackbar barPleaseWait;
    /**
     * The last fix stored by onSuccess. It is null until a result arrives, or when the result had
     * no location, and centerUser then asks for updates instead of moving the camera.
     */
    public LatLng currentLocation;
    /**
     * Replaced on every style load. Before each new style load starts, the old instance is flagged
     * with setNotUsedAnymore(true).
     */
    PoiHandler poiHandler;
    private LinearLayout layoutInfobox;
    ViewportPlugin viewPortPlugin = null;

    EditText editRouting;
    /**
     * A pending camera position set by returningForProvokingUserToPOIReport. While it is non-null,
     * centerUser does nothing, and onStyleLoaded applies it as its last step. onPause clears it.
     */
    CameraOptions cameraUpdateProvokePoiEntry;
    private ViewMotobitBottomSlider bottomSliderPoi;
    private ActionBar actionBar;
    /**
     * Vertical distance of the current drag on the info box, end minus start, so it is positive
     * when dragging down. The touch listener reads it on ACTION_UP.
     */
    private float slideDifferenceY = 0;
    private ImageButton buttonCenter;
    /**
     * Cleared by onBackPressed and by a downward swipe. While it is set, back presses close the
     * info box instead of leaving the screen.
     */
    public boolean isShowingInfoBox = false;
    LocationEngine locationEngine;
    LocationEngineRequest locationRequest;
    /**
     * Set when a style load starts and cleared at the end of onStyleLoaded, so style-toggle taps
     * are ignored until the current load finishes.
     */
    private boolean changingMapstyleBlocked = false;
    RelativeLayout relativeButtonStartRouteplanner;
    /**
     * Set through setInitialFocusPoi before the view is created. It hides the routing controls,
     * shows the back button, skips auto-centering and suppresses the long-click dialog. onPause
     * resets it.
     */
    private Poi initialFocusPoi;
    /**
     * Becomes true once centerUser has moved the camera to the user. onStyleLoaded auto-centers
     * only while it is still false.
     */
    boolean userInitiallyCentered = false;
    /**
     * True while the viewport follows the puck. It is restored from the saved state and saved
     * again only when true. centerUser returns early while it is set.
     */
    private boolean followEnabled = false;
    private LocationComponentPlugin locationComponentPlugin = null;
    /**
     * The puck captured right after the location plugin is enabled, so
     * resetCameraAndPuckModeToNonFollowing can put it back after the navigation puck was used.
     */
    private LocationPuck normalLocationPuck = null;
    /**
     * Index of the style last requested. onResumed compares it with the preference to detect a
     * style changed elsewhere.
     */
    private int currentMapStyleIndex = 0;
    private PoiWarnerGUI poiWarnerGUI;
    private Button buttonNewTour, buttonNewRoundtrip;
    private ImageView imageBadgePromotion, iconPaywall;
    private ValueAnimator colorAnimation;
    private static final String KEY_INSTANCESTATE_FOLLOWMODE_FLAG = "key_instancestate_followmode_flag";

    public FragmentExplore() {
    }

    /**
     * Runs after onCreateView has set mapView. It hands the map's attribution delegate to the
     * application object and then starts the style load through setupMap.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("Motobit", "MAPBOX: onCreate");
        mapboxMap = mapView.getMapboxMap();
        MapAttributionDelegate mapAttributionDelegate = KotlinWrapper.Companion.getMapAttributionDelegateFromMapView(mapView);
        ((MotobitApplication) getActivity().getApplication()).mapAttributionDelegate = mapAttributionDelegate;
        setupMap();
        // The follow flag exists only when onSaveInstanceState stored it. The default false covers
        // a bundle without the key.
        if (savedInstanceState != null) {
            Log.e("Motobit", "ExploreFragment: onCreate, onsavedInstance state != null");
            followEnabled = savedInstanceState.getBoolean(KEY_INSTANCESTATE_FOLLOWMODE_FLAG, false);
        }
     }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e("Motobit", "ExploreFragment: onCreateView");
        // Besides inflating, this builds the location engine and request, finds every view,
        // attaches all click and touch handlers, and keeps the root view for later snackbars and
        // lookups.
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        MotobitApplication app = (MotobitApplication) getActivity().getApplication();
        locationEngine = LocationEngineProvider.getBestLocationEngine(getActivity());
        // Requests a fix every 200 ms at balanced power. onSuccess removes the updates after the
        // first result, so each request acts as a single lookup.
        locationRequest = new LocationEngineRequest.Builder(200).setFastestInterval(200).setPriority(LocationEngineRequest.PRIORITY_BALANCED_POWER_ACCURACY).build();
        AnalyticsUtils.logEventParameterless(getActivity(), "explore_fragment_oncreateview");

        floatingStopTracking = view.findViewById(R.id.fab_explore_stop_tracking);
        // Sets the initial visibility. updateTrackingState sets it again on every resume.
        if (Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
            floatingStopTracking.setVisibility(View.VISIBLE);
        } else {
            floatingStopTracking.setVisibility(View.GONE);
        }
        // floating button to switch to dashboard
        floatingSwitchToDashboard = view.findViewById(R.id.fab_explore_switch_to_dashboard);
        floatingSwitchToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(getActivity(), "click_btn_switchtodashboard");
                ((MainActivity) getActivity()).switchToDashboard();
            }
        });
        // floating button to stop tracking
        floatingStopTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onStopTrackingButton();
            }
        });
        floatingPauseSecondButton = view.findViewById(R.id.fab_explore_pausebutton_second);
        floatingPauseSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickResumeSecondButton();
            }
        });
        floatingChat = view.findViewById(R.id.poi_fragment_chat);
        floatingChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ActivityChat.class);
                getActivity().startActivity(i);
            }
        });
        editRouting = view.findViewById(R.id.editExploreRouting);
        editRouting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(getActivity(), "click_startrouteplanner_searchfield");
                openRouteplanner(false);
            }
        });
        relativeButtonStartRouteplanner = view.findViewById(R.id.relativeExploreStartRouteplanner);
        // Focus-POI mode: the whole padding is dropped and both entry points to the route planner
        // are hidden.
        if (initialFocusPoi != null) {
            view.setPadding(0,0,0,0);
            editRouting.setVisibility(View.GONE);
            relativeButtonStartRouteplanner.setVisibility(View.GONE);
        }
        imageAvatar = view.findViewById(R.id.imageHeaderAvatar);
        imageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(getActivity(), "enter_userprofile");
                Intent intent = new Intent(getActivity(), ActivityUserProfile.class);
                startActivity(intent);
            }
        });
        mapView = view.findViewById(R.id.mapView);
        viewPortPlugin = ViewportUtils.getViewport(mapView);
        KotlinWrapper.Companion.disableScaleBar(mapView);
        layoutInfobox = view.findViewById(R.id.layout_explore_infobox);
        bottomSliderPoi = view.findViewById(R.id.bottomSliderMotobitExplore);
        buttonCenter = view.findViewById(R.id.poi_fragment_button_center);
        toggleMapboxStyle = view.findViewById(R.id.buttonRideMapstyle);
        toggleMapboxStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap during a load would start a new load and retire the PoiHandler that
                // the pending onStyleLoaded is about to replace.
                if (changingMapstyleBlocked) {
                    Log.e("Motobit", "");
                    return;
                }
                // Advances the stored style index by one and resets it to 0 at the bound checked
                // below.
                int mapStyleIndex = PreferencesManager.getInstance(getActivity()).getMapStyleSelectedIndex();
                mapStyleIndex = mapStyleIndex + 1;
                if (mapStyleIndex >= app.getMapStyleList().length - 1) {
                    mapStyleIndex = 0;
                }
                // Saved first, so setupMap and onResumed later read the same index that is loaded
                // here.
                PreferencesManager.getInstance(getActivity()).setMapStyleSelectedIndex(mapStyleIndex);
                Log.e("Motobit", "mapboxMap.setStyle");
                currentMapStyleIndex = mapStyleIndex;
                changingMapstyleBlocked = true;
                // Flags the current handler before the style changes; onStyleLoaded creates its
                // replacement.
                if (poiHandler != null) {
                    poiHandler.setNotUsedAnymore(true);
                }
                // loadStyleUri is called without a callback, so getStyle(this) on the next line is
                // what routes the finished style to onStyleLoaded.
                mapboxMap.loadStyleUri(app.getMapStyleList()[mapStyleIndex]);
                mapboxMap.getStyle(FragmentExplore.this);
             }
        });
        buttonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While tracking, a tap returns to follow mode. Otherwise centerUser(true) asks
                // for a fresh fix before moving the camera.
                if (Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
                    enableLocationComponentFollow();
                } else {
                    centerUser(true);
                }
            }
        });
        final GestureDetector gestureDetector = new
                GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Example: a press at y=300 dragged to y=380 gives 80 and moves the box 80 px
                // down. Upward drags give a negative value and keep the box at 0, so it only ever
                // moves downward.
                slideDifferenceY = e2.getY() - e1.getY();
                if (slideDifferenceY < 0) {
                    layoutInfobox.setTranslationY(0);
                } else {
                    layoutInfobox.setTranslationY(e2.getY() - e1.getY());
                }
                return true;
            }
        });
        layoutInfobox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release, a downward drag of more than 50 px (say 80) hides the box and
                // restores the markers. A shorter one (say 30) snaps the box back to its place.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    Log.e("Motobit", "Slide difference: " + slideDifferenceY);
                    if (slideDifferenceY > 50) {
                        isShowingInfoBox = false;
                        v.setVisibility(View.GONE);
                        v.setTranslationY(0);
                        poiHandler.reshowAllMarkers();
                    } else {
                        v.setTranslationY(0);
                    }
                } else {
                    // Events other than ACTION_UP go to the gesture detector, which updates
                    // slideDifferenceY and the translation.
                    gestureDetector.onTouchEvent(event);
                }
                // Returning true for ACTION_DOWN is what keeps the rest of the gesture coming to
                // this listener.
                return true;
            }
        });

        // buttons start tour and roundtrip
        buttonNewRoundtrip = view.findViewById(R.id.buttonExploreNewRoundtrip);
        buttonNewTour = view.findViewById(R.id.buttonExploreNewTour);

        buttonNewTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(getActivity(), "click_startrouteplanner_newtourbtn");
                openRouteplanner(false);
                // progress next tutorials
                Boolean[] states = PreferencesManager.getInstance(getActivity()).getTutorialStates();
                // Marks tutorial entry 3 only while entry 4 is unset. The roundtrip button below
                // does the mirror: it marks entries 4 and 5 only while entry 3 is unset.
                if (!states[4]) {
                    states[3] = true;
                    PreferencesManager.getInstance(getActivity()).setTutorialStates(states);
                }
            }
        });

        buttonNewRoundtrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(getActivity(), "click_startrouteplanner_newroundtripbtn");
                openRouteplanner(true);
                // progress next tutorials
                Boolean[] states = PreferencesManager.getInstance(getActivity()).getTutorialStates();
                if (!states[3]) {
                    states[4] = true;
                    states[5] = true;
                    PreferencesManager.getInstance(getActivity()).setTutorialStates(states);
                }
            }
        });

        /**
         * User icon paywall
         */
        iconPaywall = (ImageView) view.findViewById(R.id.imagePremiumExplore);
        iconPaywall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPremium = PreferencesManager.getInstance(getActivity()).getPurchaseState().isPremium;
                if (false) {
                    PremiumHandler premiumHandler = new PremiumHandler(getActivity());
                    AnalyticsUtils.logEventParameterless(getActivity(), "click_paywall_icon_explore");
                    premiumHandler.showDialogPremium(getActivity(), FragmentExplore.this);
                }
            }
        });

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // A focus POI opens with the action bar visible and an up arrow; hideBackButton hides it
        // again when the info box closes.
        if (initialFocusPoi != null) {
            showBackButton();
        }
        // The warner works on this view and is reset when the view is built. onMessagePOIWarning
        // feeds it the messages that arrive over EventBus.
        poiWarnerGUI = new PoiWarnerGUI(view, getActivity());
        poiWarnerGUI.reset();
        // Kept for the snackbars and for the later findViewById calls in the avatar, badge and
        // landscape methods.
        rootView = view;
        return view;
    }

    @SuppressLint("MissingPermission")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePOIWarning(MessagePoiWarning messagePoiWarning){
        poiWarnerGUI.newMessagePoiWarning(messagePoiWarning);
    }

    /**
     * Takes effect only when called before onCreateView and onStyleLoaded, which read it. onPause
     * clears it, so it applies to one showing only.
     */
    public void setInitialFocusPoi(Poi poi) {
        initialFocusPoi = poi;
        Log.e("Motobit", "FragmentExplore, setInitialFocusPoi");
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Motobit", "Explore: onResume");
        AnalyticsUtils.logEventParameterless(getActivity(), "explore_fragment_resume");

        // Check for GPS
        if (initialFocusPoi == null) {
            Log.e("Motobit", "Explore: inititialFocusPoi == null: Showcase resume");
        }
        // In focus mode the user's position is not looked up. If the permission is granted but GPS
        // is off, the user is only prompted to turn it on.
        if (initialFocusPoi != null) {
            Log.e("Motobit", "Explore: initialFocusPoi != null");
            if (GPSUtils.hasGPSPermission(getActivity())) {
                Log.e("Motobit", "Explore: has GPS Permission");
                if (!GPSUtils.isGPSEnabled(getActivity())) {
                    Log.e("Motobit", "Explore: !isGPSEnabled, show Dialog");
                    GPSUtils.showTurnOnGPSDialog(getActivity());
                }
            }
        }

        // In normal mode the last known location is requested. Its result goes to onSuccess, which
        // stores it and calls centerUser.
        if (GPSUtils.hasGPSPermission(getActivity()) && (initialFocusPoi == null)) {
            Log.e("Motobit", "Explore: initialFocusPoi = null");
            if (locationEngine == null) {
                Log.e("Motobit", "Explore: LOCATION ENGINE NULL");
            }
            locationEngine.getLastLocation(this);
        }

        // tutorials
        tutorialHandler = new TutorialHandler(getActivity());
        Boolean[] states = PreferencesManager.getInstance(getActivity()).getTutorialStates();
        if (!states[0]) {
            tutorialHandler.showTutorialAsk(getActivity());
        }
        if (states[0] && !states[1]) {
            tutorialHandler.showTutorialExplore(getActivity());
        }
        if (states[0] && states[8] && !states[9]) {
            tutorialHandler.showTutorialTrack();
        }

        // The tracking service may have started or stopped while the fragment was paused, so the
        // follow mode, the buttons and the landscape layout are recomputed here.
        updateTrackingState();
        updateViewsForTrackingInLandscape();
        updateRouteAndRoundtripButtonsVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Motobit", "Explore: onStart");
        // MapView lifecycle calls are forwarded in matching pairs: onStart with onStop here, and
        // onDestroy in onDestroyView.
        mapView.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Motobit", "Explore: onStop");
        mapView.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Motobit", "Explore: onPause");
        // Stops any pending location request, so no onSuccess reaches a paused fragment.
        locationEngine.removeLocationUpdates(this);
        // Together with the next line, this makes the next resume act as a normal explore screen,
        // without the focus POI or a pending camera move.
        initialFocusPoi = null; // Reset focus poi
        cameraUpdateProvokePoiEntry = null;

        if (tutorialHandler != null) {
            tutorialHandler.onPause();
        }
        try {
            ((MainActivity) getActivity()).hideBlinkingBottomNav();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.e("Motobit", "ExploreFragment: onSaveInstanceState, Bundle: " + bundle);
        // Writes the key only when follow mode is on. onViewCreated reads a missing key as false.
        if (followEnabled) {
            bundle.putBoolean(KEY_INSTANCESTATE_FOLLOWMODE_FLAG, true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("Motobit", "MAPBOX: onLowMemory");
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("Motobit", "MAPBOX: onDestroy");

        // Paired with the view's destruction, not the fragment's, because a new MapView comes with
        // each onCreateView.
        mapView.onDestroy();
        // The next resume of the activity starts the blinking again.
        if (colorAnimation != null) {
            colorAnimation.cancel();
        }
    }

    /**
     * Installs the long-press handler and loads the style stored in preferences. The finished
     * style arrives in onStyleLoaded through the callback passed to loadStyleUri.
     */
    public void setupMap() {
        GesturesUtils.getGestures(mapView).addOnMapLongClickListener(new OnMapLongClickListener() {
            @Override
            public boolean onMapLongClick(@NonNull Point point) {
                // In focus-POI mode a long press does nothing. In both cases the handler returns
                // false, so the press is reported as not consumed.
                if (initialFocusPoi != null) {
                    return false;
                }
                RouteplannerDialogLongclick dialogLongclick = new RouteplannerDialogLongclick();
                // The dialog reports back through onReportClicked or onNewRouteplannerPoint of
                // this fragment.
                dialogLongclick.showDialog(getActivity(), FragmentExplore.this, new LatLng(point.latitude(), point.longitude()));
                return false;
            }
        });
        Log.e("Motobit", "Explore: setStyle");

        MotobitApplication motobitApplication = (MotobitApplication) getActivity().getApplication();
        int mapStyleIndex = PreferencesManager.getInstance(getActivity()).getMapStyleSelectedIndex();
        currentMapStyleIndex = mapStyleIndex;
        String mapStyle = motobitApplication.getMapStyleList()[mapStyleIndex];
        mapboxMap.loadStyleUri(mapStyle, this);
    }

    @Override
    public void onStyleLoaded(@NonNull Style style) {
        Log.e("Motobit", "Explore: onStyleLoaded");
        mapboxStyle = style;
        // Runs on every load, because each new style needs its labels localized again.
        UtilsMapLocalization.setMapLocalization(mapboxMap, getResources());
        if (poiHandler != null) {
            poiHandler.setNotUsedAnymore(true);
        }
        poiHandler = new PoiHandler(this, mapboxMap, mapView, bottomSliderPoi);
        poiHandler.setInitialFocusPoi(initialFocusPoi);
        poiHandler.setStyle(mapboxStyle);
        // Follow mode is handed to the new handler when it was restored from saved state, or when
        // a ride is being tracked and is not paused.
        if (followEnabled) {
            poiHandler.setIsInFollowMode(true);
        }
        if (Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
            if (!TrackingService.isRidePaused) {
                poiHandler.setIsInFollowMode(true);
            }
        }

        // Center user
        if ((userInitiallyCentered == false) && (initialFocusPoi == null)) {
            Log.e("Motobit", "!userINitiallyCentered -> centerUser");
            centerUser(false);
        } else {
            poiHandler.setForceReactionToChange();
            poiHandler.handleInitialPosition();
        }
        // enable location pulsing
        KotlinWrapper.Companion.enableLocationPulsing(style, mapView);

        // The plugin gets the app's own location provider and is enabled. Its puck is kept as the
        // normal puck for later restoring.
        locationComponentPlugin = (LocationComponentPlugin) mapView.getPlugin("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID");
        locationComponentPlugin.setLocationProvider(new MotobitLocationProvider(getActivity(), "ExploreFollow"));
        locationComponentPlugin.setEnabled(true);
        normalLocationPuck = locationComponentPlugin.getLocationPuck();
        // Releases the block set by the style toggle and by onResumed.
        changingMapstyleBlocked = false;

        // A new style starts without the follow viewport, so it is applied again here.
        if (followEnabled) {
            enableLocationComponentFollow();
        }

        updateTrackingState();

        // The handler is told to react before the camera jumps, so the move triggers its update.
        if (cameraUpdateProvokePoiEntry != null) {
            if (poiHandler != null){
                poiHandler.setForceReactionToChange();
            }
            mapboxMap.setCamera(cameraUpdateProvokePoiEntry);
        }
    }

    public void hideBackButton() {
        actionBar.hide();
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    public void showBackButton() {
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns true when the press was used to close the info box, which restores the markers and
     * hides the action bar. Returns false when there was nothing to close.
     */
    public boolean onBackPressed() {
        if (isShowingInfoBox) {
            hideBackButton();
            layoutInfobox.setVisibility(View.GONE);
            isShowingInfoBox = false;
            poiHandler.reshowAllMarkers();
            return true;
        }
        return false;
    }

    @Override
    public void onMatchingFailed() {
        // Each end of a matching or reporting run dismisses the progress snackbar shown by
        // onReportClicked or onReportingStart.
        hideProgressSnack();
        showSnackbarMatchingFailed();
    }

    @Override
    public void onMatchingFinished() {
        hideProgressSnack();
    }

    @Override
    public void onReportingStart() {
        showProgressSnack();
    }

    @Override
    public void onReportingFinished(Poi poi) {
        hideProgressSnack();
        showReportingSuccess();
        // After a successful report the POIs are fetched again, so the new one appears on the map.
        poiHandler.refreshPOIsFromServer();
    }

    @Override
    public void onReportingFailed() {
        hideProgressSnack();
        showReportingFailed();
    }

    public void showFetchingPOIsFailed() {
        showSnackGeneric(R.string.fetching_pois_failed, true);
    }

    public void showDeletingFailed() {
        showSnackGeneric(R.string.deleting_poi_failed, true);
    }

    public void showReportingSuccess() {
        showSnackGeneric(R.string.reported_successfully, false);
    }

    public void showReportingFailed() {
        showSnackGeneric(R.string.reporting_failed, true);
    }

    public void showSnackbarMatchingFailed() {
        showSnackGeneric(R.string.matching_failed, true);
    }

    public void showSnackSyncFailed() {
        showSnackGeneric(R.string.syncing_with_server_failed, true);
    }

    /**
     * toast true makes an indefinite snackbar with an OK button that dismisses it, and false makes
     * a short one without an action. Nothing is shown once the fragment is detached, since the
     * resources and the activity lookup below need it attached.
     */
    private void showSnackGeneric(int stringId, boolean toast) {
        if (isAdded() == false) {
            return;
        }
        int duration = toast ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_SHORT;
        final Snackbar snackbar = Snackbar.make(rootView, getResources().getString(stringId), duration);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSnackbarBackground));
        snackbar.setActionTextColor(getResources().getColor(R.color.primary));
        if (toast) {
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
        }
        // Anchored to the activity's tracking button, so the snackbar is drawn above it.
        snackbar.setAnchorView(getActivity().findViewById(R.id.fab_tracking));
        snackbar.show();
    }

    private void showProgressSnack() {
        // An indefinite snackbar with a ProgressBar added into its layout. It stays until
        // hideProgressSnack dismisses the reference kept in barPleaseWait.
        barPleaseWait = Snackbar.make(rootView, R.string.match_to_road,
                Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) barPleaseWait.getView();
        ProgressBar bar = new ProgressBar(getActivity());
        layout.addView(bar);
        layout.setBackgroundColor(getResources().getColor(R.color.colorSnackbarBackground));
        View viewAnchor = getActivity().findViewById(R.id.fab_tracking);
        barPleaseWait.setAnchorView(viewAnchor);
        barPleaseWait.show();
    }

    private void hideProgressSnack() {
        if (barPleaseWait != null) {
            barPleaseWait.dismiss();
        }
    }

    /**
     * Continues with the reporter that onReportClicked stored in the application object.
     */
    public void returningForPOIReporting() {
        MotobitApplication application = (MotobitApplication) getActivity().getApplication();
        application.poiReporter.reportPOI();
    }

    public void returningForProvokingUserToPOIReport(double longitude, double latitude, double zoom) {
        Log.e("Motobit", "FragmentExplore: " + longitude + ", " + latitude + ", " + zoom);

        // The arguments come in longitude, latitude order, as Point.fromLngLat expects. The camera
        // is applied at the next onStyleLoaded, and it blocks centerUser until onPause clears it.
        cameraUpdateProvokePoiEntry = new CameraOptions.Builder().zoom(zoom).center(Point.fromLngLat(longitude, latitude)).build();
    }

    @SuppressLint("MissingPermission")
    void centerUser(boolean animate) {

        if (followEnabled) {
            return;
        }

        Log.e("Motobit", "centerUser");

        if (mapboxMap == null) {
            return;
        }

        if (cameraUpdateProvokePoiEntry != null) {
            return;
        }

        if (isAdded() == false) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // The current bearing is carried into the new camera, so centering does not rotate the
        // map.
        double currentCameraBearing = mapboxMap.getCameraState().getBearing();

        if (currentLocation == null || animate) {
            // Since we have no location-live-data, get location as needed.
            if (locationEngine == null) {
                Log.e("Motobit", "Location engine == null");
            }
            FragmentExplorePermissionsDispatcher.requestLocationUpdatesCheckedWithPermissionCheck(this);
        } else {
            if (!GPSUtils.hasGPSPermission(getActivity())) {
                return;
            }
            // Centers at zoom 11.7 with the map flat (pitch 0).
            CameraOptions cameraUpdateToLocation = new CameraOptions.Builder().pitch(0.0).center(Point.fromLngLat(currentLocation.getLongitude(), currentLocation.getLatitude())).zoom(11.7).bearing(currentCameraBearing).build();
            if (poiHandler != null){
                poiHandler.setForceReactionToChange();
            }
            // Set before the camera moves, so later style loads skip auto-centering.
            userInitiallyCentered = true;
            mapboxMap.setCamera(cameraUpdateToLocation);
            if (poiHandler != null) {
                poiHandler.handleInitialPosition();
            }
        }
    }

    // Called through the permissions dispatcher once the location permission is granted.
    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void requestLocationUpdatesChecked() {
        if (locationEngine == null) {
            Log.e("Motobit", "Location engine == null");
        }
        locationEngine.requestLocationUpdates(locationRequest, this, null);
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void onShowRationale(PermissionRequest request) {
        AnalyticsUtils.logEventParameterless(getActivity(), "explore_showrationale");
        // No rationale is shown; the permission request goes ahead at once.
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void onShowNeverAskAgain() {
        AnalyticsUtils.logEventParameterless(getActivity(), "explore_neveraskagain");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls requestLocationUpdatesChecked
        // when the permission was granted.
        FragmentExplorePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        Log.e("Motobit", "onSuccess, LocationEngineResult");
        Location location = result.getLastLocation();
        if (location == null) {
            currentLocation = null;
        } else {
            currentLocation = Utils.getLatLngFromLocation(location);
        }
        centerUser(false);
        locationEngine.removeLocationUpdates(this);
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        locationEngine.removeLocationUpdates(this);
    }

    @Override
    public void onReportClicked(com.evmebex.mapbox_motobit.LatLng latLng) {
        // The reporter is kept in the application object so returningForPOIReporting can resume it
        // later. It fails when no match is found, shows a details dialog, and reports back through
        // the POIReporterListener methods above.
        showProgressSnack();
        POIReporter poiReporter = new POIReporter(getActivity());
        ((MotobitApplication) getActivity().getApplication()).poiReporter = poiReporter;
        poiReporter.setPOIReporterListener(this);
        poiReporter.setFailOnNoMatchingFound(true);
        poiReporter.setLocationLatLng(latLng);
        poiReporter.setShowDetailsDialog(true);
        poiReporter.startMatching();
    }

    @Override
    public void onNewRouteplannerPoint(TypeRouteplannerPoint typeRouteplannerPoint, LatLng point, String label) {
        ((MainActivity) getActivity()).onNewRouteplannerPoint(typeRouteplannerPoint, point);
    }

    private void openRouteplanner(boolean roundtrip) {
        ((MainActivity) getActivity()).openRouteplanner(roundtrip);
    }

    /**
     * Update Explore fragment according to tracking service state
     */
    public void updateTrackingState() {
        Log.e("Motobit", "ExploreFragment: updateTrackingState");
        // While tracking, the viewport follows the puck. When the ride is paused, the handler
        // leaves follow mode, but followEnabled stays set.
        if (Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
            floatingStopTracking.setVisibility(View.VISIBLE);
            try {
                enableLocationComponentFollow();
            } catch (Exception e) {
            }
            if (TrackingService.isRidePaused) {
                if (poiHandler != null){
                    poiHandler.setIsInFollowMode(false);
                }
            } else {
                if (poiHandler != null) {
                    poiHandler.setIsInFollowMode(true);
                }
            }
        } else {
            floatingStopTracking.setVisibility(View.GONE);
            // Tracking ended while following. The flag is cleared first, because centerUser
            // returns early while it is set. Then the viewport and puck are reset and the handler
            // leaves follow mode.
            if (followEnabled) {
                followEnabled = false;
                centerUser(false);
                resetCameraAndPuckModeToNonFollowing();
                if (poiHandler != null) {
                    poiHandler.setIsInFollowMode(false);
                }
            }
        }
        updateViewsForTrackingInLandscape();
        updateRouteAndRoundtripButtonsVisibility();
    }

    private void enableLocationComponentFollow() {
        Log.e("Motobit", "enableLocationComponentFollow");
        if (mapboxMap == null) {
            Log.e("Motobit", "enableLocationComponent: mapboxMap == null, returning");
            return;
        }

        // Inset mapview, almost to upper end
        KotlinWrapper.Companion.setViewportFollowPuck(mapView, new EdgeInsets(getVerticalTopInset(), 0, 0, 0), 17);

        KotlinWrapper.Companion.useLocationPuck2DForNavigationAndTracking(mapView);

        followEnabled = true;
        if (poiHandler != null) {
            poiHandler.setIsInFollowMode(true);
        }
    }

    private void resetCameraAndPuckModeToNonFollowing() {
        // Moves to a follow-puck viewport at zoom 16 with bearing and pitch at 0, then puts back
        // the puck captured in onStyleLoaded.
        FollowPuckViewportStateOptions options = new FollowPuckViewportStateOptions.Builder().zoom(16.0)
                .bearing(new FollowPuckViewportStateBearing.Constant(0.0))
                .pitch(0.0).build();

        FollowPuckViewportState viewportState = viewPortPlugin.makeFollowPuckViewportState(options);
        viewPortPlugin.transitionTo(viewportState, null, null);

        if (locationComponentPlugin != null) {
            locationComponentPlugin.setLocationPuck(normalLocationPuck);
        }
    }

    /**
     * The inset is a share of the screen height. Portrait uses 0.6, so 2000 px gives 1200.
     * Landscape uses 0.4 while the ride is paused and 0.7 otherwise, so 1080 px gives 432 or 756.
     */
    private int getVerticalTopInset() {
        int orientation = getResources().getConfiguration().orientation;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        double yEdgeInset;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            yEdgeInset = displayMetrics.heightPixels * 0.6;
        } else {
            if (TrackingService.isRidePaused) {
                yEdgeInset = displayMetrics.heightPixels * 0.4;
            } else {
                yEdgeInset = displayMetrics.heightPixels * 0.7;
            }
        }
        return (int) yEdgeInset;
    }

    /**
     * Reloads the map when the saved style index no longer matches the one last requested here.
     * The load is blocked and the handler retired exactly as for the style toggle.
     */
    public void onResumed() {
        // check if the selected map style changed
        int mapStyleIndex = PreferencesManager.getInstance(getActivity()).getMapStyleSelectedIndex();
        Log.e("Motobit", "onResumed before Mapbox set style");
        if (mapStyleIndex != currentMapStyleIndex) {
            Log.e("Motobit", "mapboxMap.setStyle");
            changingMapstyleBlocked = true;
            poiHandler.setNotUsedAnymore(true);
            MotobitApplication app = (MotobitApplication) getActivity().getApplication();
            mapboxMap.loadStyleUri(app.getMapStyleList()[mapStyleIndex]);
            mapboxMap.getStyle(this);
            currentMapStyleIndex = mapStyleIndex;
        }
    }

    public void onResumedOnceAfterCreation() {
        updateAvatarHeader();
    }

    public void updateAvatarHeader() {
        MotobitApplication app = (MotobitApplication) getActivity().getApplication();
        final UserProfileDao userProfileDao = app.getDatabase().daoUserProfile();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        final String emailUser = currentUser.getEmail();
        // The profile is looked up by the signed-in user's email. The callback runs on a
        // single-thread executor made for this call and shut down in both branches.
        ListenableFuture<List<UserProfileDB>> listenableFuture = userProfileDao.getUserProfileListenableFuture(emailUser);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        Futures.addCallback(listenableFuture, new FutureCallback<List<UserProfileDB>>() {
            @Override
            public void onSuccess(@Nullable final List<UserProfileDB> result) {
                // The executor serves this one lookup.
                executor.shutdown();
                if (result == null || result.size() == 0) {
                    Log.e("Motobit", "Avatar: Result size 0");
                    return;
                }
                // Posted to the main looper rather than through getActivity(), which is null on
                // this thread once the fragment has detached.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() == false) {
                            Log.e("Motobit", "Explore: avatar !isAdded");
                            return;
                        }
                        ImageView imageView = rootView.findViewById(R.id.imageHeaderAvatar);
                        if (imageView == null) return;
                        // Only the first profile in the list is used. Its avatar bytes are decoded
                        // and drawn as a circle with a border in the primary color.
                        UserProfileDB profile = result.get(0);
                        if (profile.avatar != null) {
                            Bitmap profilePic = BitmapFactory.decodeByteArray(profile.avatar, 0, profile.avatar.length);
                            if (isAdded() == false) return;
                            imageView.setImageBitmap(UserProfileUtils.getCircularBitmapWithPrimaryBorder(profilePic, 0, getResources().getColor(R.color.primary)));
                        } else {
                            Log.e("Motobit", "Explore: profile.avatar == null, email: " + emailUser);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                executor.shutdown();
            }
        }, executor);
    }

    /**
     * Looks the badge up in rootView each time and returns if it is absent. true shows the badge
     * and starts blinking; false hides it.
     */
    public void activateBlinkingBadge(boolean blink) {
        imageBadgePromotion = rootView.findViewById(R.id.imageviewBadgePromotion);
        if (imageBadgePromotion == null) {
            return;
        }
        // Each call replaces the blinking of the one before.
        if (colorAnimation != null) {
            colorAnimation.cancel();
        }
        if (blink==true) {
            imageBadgePromotion.setVisibility(View.VISIBLE);
            // BLINKING BADGE COLOR ANIMATION
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), 0xffff8080, 0xffffffff);
            colorAnimation.setDuration(500); // milliseconds
            colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    imageBadgePromotion.getDrawable().setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
                }
            });
            colorAnimation.start();
        } else {
            imageBadgePromotion.setVisibility(View.GONE);
        }
    }

    // Method to hide header and badge or not depending current screen orientation and tracking state
    public void updateViewsForTrackingInLandscape() {
        Log.e("Motobit", "updateViewsForTrackingInLandscape");
        int orientation = getResources().getConfiguration().orientation;
        boolean isOrientationLandscape = false;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isOrientationLandscape = true;
        }

        boolean isRidePaused = TrackingService.isRidePaused;
        boolean isRecording = Utils.isMyServiceRunning(TrackingService.class, getActivity());

        // The second pause button shows only while a ride is recorded, not paused, and in
        // landscape. The slider then loses its padding; in every other case it gets 56 dp of
        // bottom padding.
        if (isRecording && isOrientationLandscape && !isRidePaused) {
            floatingPauseSecondButton.setVisibility(View.VISIBLE);
            RelativeLayout relativeLayout = rootView.findViewById(R.id.bottomSliderMotobitExplore);
            relativeLayout.setPadding(0,0,0,0);
        } else {
            floatingPauseSecondButton.setVisibility(View.GONE);
            int padding = Utils.dpToPx(56, getActivity());
            RelativeLayout relativeLayout = rootView.findViewById(R.id.bottomSliderMotobitExplore);
            relativeLayout.setPadding(0,0,0,padding);
        }

        // This is the same condition as above: the avatar, search field and badge are hidden only
        // in landscape during an active, unpaused recording.
        if (isRecording && !isRidePaused && isOrientationLandscape) {
            hideViewsForTrackingInLandscape();
        } else {
            resetViewsForTrackingInLandscape();
        }
    }

    private void hideViewsForTrackingInLandscape() {
        Log.e("Motobit", "hideViewsForTrackingInLandscape");
        imageAvatar.setVisibility(View.GONE);
        editRouting.setVisibility(View.GONE);
        // The badge is hidden here, but resetViewsForTrackingInLandscape does not show it again;
        // only activateBlinkingBadge sets it visible.
        imageBadgePromotion = rootView.findViewById(R.id.imageviewBadgePromotion);
        imageBadgePromotion.setVisibility(View.GONE);
    }

    private void resetViewsForTrackingInLandscape() {
        Log.e("Motobit", "resetViewsForTrackingInLandscape");
        imageAvatar.setVisibility(View.VISIBLE);
        editRouting.setVisibility(View.VISIBLE);
    }

    // Helper to call Main Activity to notify tracking service about this action.
    private void onClickResumeSecondButton() {
        ((MainActivity) getActivity()).onClickResumeSecondButton();
    }

    private void updateRouteAndRoundtripButtonsVisibility() {
        boolean isRecording = Utils.isMyServiceRunning(TrackingService.class, getActivity());
        boolean isRidePaused = TrackingService.isRidePaused;
        // While recording, the new-tour and roundtrip buttons are hidden. Without a recording,
        // both buttons and the chat button are shown.
        if (isRecording) {
            buttonNewTour.setVisibility(View.GONE);
            buttonNewRoundtrip.setVisibility(View.GONE);
            // while tracking, chat button only shown if the ride is paused
            if (isRidePaused) {
                floatingChat.setVisibility(View.VISIBLE);
            } else {
                floatingChat.setVisibility(View.GONE);
            }
        } else {
            buttonNewTour.setVisibility(View.VISIBLE);
            buttonNewRoundtrip.setVisibility(View.VISIBLE);
            floatingChat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * React to premium state, i.e. remove paywall icon.
     */
    @Override
    public void onPremiumUpdate(boolean isPremium) {
        // Hides the icon on every call, whatever isPremium says.
        iconPaywall.setVisibility(View.GONE);
    }
}
