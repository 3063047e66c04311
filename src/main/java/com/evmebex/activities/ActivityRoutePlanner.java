/*
 * Hosts a route planner made of two fragments, a point list and a map, both added to one container
 * with only one shown at a time. The planned points are shared through the application object's
 * routePoints. onCreate resets, keeps or restores that list depending on intent extras and saved
 * state, and switching to the map copies the list fragment's points into it. Leaving may ask for
 * confirmation; when opened from TBT, quitting also restores a copy of the points taken at start.
 * The activity also stores the shown route in the database, tracks whether the map differs from
 * the last loaded or saved state, and writes the route to GPX on an export result.
 */
package com.evmebex.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.countries.BoundaryChecker;
import com.evmebex.dao.PlannedRouteDao;
import com.evmebex.dao.PlannedWaypointDao;
import com.evmebex.dialogs.DialogUnsupportedCountry;
import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.export.PlannedExporter;
import com.evmebex.fragments.FragmentRouteplannerList;
import com.evmebex.fragments.FragmentRouteplannerMap;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.rides.RideSyncer;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.GPXImportHandler;
import com.evmebex.utils.TutorialHandler;
import com.evmebex.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.mapbox.api.directions.v5.models.DirectionsRoute;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityRoutePlanner extends AppCompatActivity implements GPXImportHandler.GPXImportSuccessListener {

    /**
     * Together with KEY_LONGITUDE and KEY_LATITUDE: when a point type is present, onCreate reads
     * both coordinates and adds that point to the list if its region is supported; getDouble
     * yields 0.0 for a missing coordinate.
     */
    public static final String KEY_POINT_TYPE = "point_type";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    /**
     * The KEY_OPEN_* extras are only tested for presence (get != null), so any value, even false,
     * turns the mode on.
     */
    public static final String KEY_OPEN_PLANNED_EDIT = "key_open_planned_edit";
    public static final String KEY_OPEN_PLANNED_NAVIGATE = "key_open_planned_navigate";
    public static final String KEY_OPEN_AS_NAVARIDE = "key_open_as_navaride";
    public static final String KEY_OPEN_ROUNDTRIP_DIRECTLY = "key_open_roundtrip_directly";
    public static final String KEY_OPEN_FROM_TBT = "key_open_from_tbt";
    public static final String KEY_OPEN_GPX_FROM_OUTSIDE = "key_open_gpx_from_outside";
    /**
     * Bundle key for the JSON form of the list fragment's points, written in onSaveInstanceState
     * and read back in onCreate.
     */
    private static final String KEY_BUNDLE_RESCUE_STATE = "key_bundle_rescue_state";
    /**
     * onActivityResult matches this code to write the map's current route as GPX to the returned
     * URI.
     */
    public static final int REQUEST_CODE_EXPORT_GPX_PLANNED = 43;

    GPXImportHandler gpxImportHandler;

    private FragmentRouteplannerList fragmentList = null;
    private FragmentRouteplannerMap fragmentMap = null;
    /**
     * True while the map fragment is shown; it decides what back does and which point list the
     * exit check reads.
     */
    private boolean isShowingMap = false;
    boolean openPlannedForEdit = false;
    boolean openPlannedForNavigate = false;
    /**
     * Set when a stored plan is opened for edit or navigate, or after a save; setInitialSavedState
     * only records a baseline while this is true.
     */
    boolean wasLoadedOrSaved = false;
    /**
     * Baseline for shouldShowSaveButton; while null, every state on the map counts as changed.
     */
    private PlannedRoute plannedRouteLoadedOrLastSaved=null;
    /**
     * Field-by-field copies of the app points taken when opened from TBT, so later edits to the
     * app list leave them untouched; they are copied back if the user confirms quitting.
     */
    List<RouteplannerPoint> backupPoints;
    boolean isNavARide = false, isDirectlyOpenRoundtrip=false, isFromTbt = false;

    private TutorialHandler tutorialHandler;
    private BoundaryChecker boundaryChecker;

    PlannedRouteDao plannedRouteDao;
    PlannedWaypointDao plannedWaypointDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routeplanner);

        gpxImportHandler = new GPXImportHandler(this);
        gpxImportHandler.onCreateActivity(this);

        MotobitApplication app = (MotobitApplication) getApplication();
        plannedRouteDao = app.getDatabase().daoPlannedroute();
        plannedWaypointDao = app.getDatabase().daoPlannedWaypoint();

        // After the process was killed, the JSON list replaces app.routePoints and the planner
        // behaves as in edit mode, so the restored points are handed to the list fragment below
        // and are not reset. If parsing fails, only an analytics event is logged and
        // openPlannedForEdit stays false.
        if(savedInstanceState!=null) {
            String serialized = savedInstanceState.getString(KEY_BUNDLE_RESCUE_STATE);
            ObjectMapper mapper = new ObjectMapper();
            try {
                app.routePoints = mapper.readValue(serialized, new TypeReference<List<RouteplannerPoint>>(){});
                openPlannedForEdit = true;
                Log.e("Motobit", "Restored RoutePoint List after Android killed the App");
            } catch (JsonProcessingException e) {
                AnalyticsUtils.logEventParameterless(this, "exception_restorestate_routeplanner");
            }
        }

        tutorialHandler = new TutorialHandler(this);
        boundaryChecker = new BoundaryChecker(this);

        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // NullPointerException from hide is ignored.
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException e) {}

        TypeRouteplannerPoint pointType = null;
        if(getIntent().getExtras() != null) {
            pointType = (TypeRouteplannerPoint) getIntent().getExtras().getSerializable(KEY_POINT_TYPE);
            if(getIntent().getExtras().get(KEY_OPEN_PLANNED_EDIT)!=null) {
                openPlannedForEdit = true;
                wasLoadedOrSaved=true;
            }
            if(getIntent().getExtras().get(KEY_OPEN_PLANNED_NAVIGATE)!=null) {
                openPlannedForNavigate = true;
                wasLoadedOrSaved=true;
            }
            // These checks run in order, so nav-a-ride clears wasLoadedOrSaved even when an
            // earlier key set it; the planner still opens straight into the map.
            if(getIntent().getExtras().get(KEY_OPEN_AS_NAVARIDE)!=null) {
                openPlannedForNavigate = true;
                wasLoadedOrSaved=false;
                isNavARide=true;
            }
            if(getIntent().getExtras().get(KEY_OPEN_ROUNDTRIP_DIRECTLY)!=null) {
                isDirectlyOpenRoundtrip=true;
            }
            // Opening from TBT reads app.routePoints here, so that list must already be non-null
            // when this extra is sent. Each point is copied field by field into backupPoints
            // rather than shared.
            if(getIntent().getExtras().get(KEY_OPEN_FROM_TBT)!=null) {
                openPlannedForNavigate = true;
                isFromTbt = true;
                backupPoints = new ArrayList<>();
                for(int i=0; i<app.routePoints.size(); i++) {
                    RouteplannerPoint p = new RouteplannerPoint();
                    p.latitude         = app.routePoints.get(i).latitude;
                    p.longitude        = app.routePoints.get(i).longitude;
                    p.isGeocoding      = app.routePoints.get(i).isGeocoding;
                    p.isGPS            = app.routePoints.get(i).isGPS;
                    p.isInitialized = app.routePoints.get(i).isInitialized;
                    p.routingType = app.routePoints.get(i).routingType;
                    p.titleGeocoding   = app.routePoints.get(i).titleGeocoding;
                    backupPoints.add(p);
                }
            }
        }

        // The restored-state case also passes through here with openPlannedForEdit true, so
        // restored points survive this reset.
        if(!openPlannedForEdit && !wasLoadedOrSaved && !isNavARide && !isFromTbt) {
            // Normal Routeplanning. Start fresh.
            app.routePoints=null;
        }

        fragmentList = new FragmentRouteplannerList();
        fragmentMap = new FragmentRouteplannerMap();

        // pointType can only be non-null when extras exist, so getExtras below returns a bundle.
        if(pointType != null) {
            double lng = getIntent().getExtras().getDouble(KEY_LONGITUDE);
            double lat = getIntent().getExtras().getDouble(KEY_LATITUDE);
            // false marks a selected location rather than the rider's own position; an unsupported
            // point shows the dialog and is not added.
            if(isPointSupported(lat, lng, false)) {
                fragmentList.addRoutepointFromExplore(lng, lat, pointType, getResources().getString(R.string.rp_your_selected_point));
            }
        }

        // Navigate, nav-a-ride and TBT all set openPlannedForNavigate, so in each of them the list
        // fragment is given the app points and routing mode.
        if(openPlannedForNavigate || openPlannedForEdit) {
            fragmentList.setLoadedListAndRoutingMode(app.routePoints, app.typeRoutingMode);
        }

        // Fragments restored with a saved state give way to the new pair below.
        FragmentTransaction dropRestored = getSupportFragmentManager().beginTransaction();
        // The removals are committed in their own transaction, queued before the adds below, so
        // after recreation the container does not hold old and new fragments together.
        for (Fragment restored : getSupportFragmentManager().getFragments()) dropRestored.remove(restored);
        dropRestored.commit();

        // Both fragments are always added, so later switches are plain show and hide calls and
        // each fragment keeps its state across switches.
        if (openPlannedForNavigate) {
            // Go directly into the map
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragmentList)
                    .add(R.id.container, fragmentMap)
                    .hide(fragmentList)
                    .commit();
            isShowingMap=true;
        } else {
            if(isDirectlyOpenRoundtrip) {
                // Called on the new list fragment before its add transaction is committed.
                fragmentList.directlyStartRoundtrip();
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragmentList)
                    .add(R.id.container, fragmentMap)
                    .hide(fragmentMap)
                    .commit();
        }
    }

    /**
     * The caller decides whether unsaved points exist; when they do, the handler first offers to
     * save instead of opening a file.
     */
    public void openGPX(boolean unsavedPlannedPoints) {
        if(unsavedPlannedPoints) {
            // Offer to save the current plan before importing
            gpxImportHandler.showSaveBeforeImportDialog(this);
        } else {
            gpxImportHandler.openGPX(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("Motobit", "Routeplanner: onSaveInstanceState");
        // The list fragment's points are stored even while the map is shown. Any exception during
        // serialization leaves the key out of the bundle and logs an analytics event.
        List<RouteplannerPoint> toStore = fragmentList.getList();
        try {
            ObjectMapper mapper = new ObjectMapper();
            String serialized = mapper.writeValueAsString(toStore);
            outState.putString(KEY_BUNDLE_RESCUE_STATE, serialized);
        } catch(Exception e) {
            AnalyticsUtils.logEventParameterless(this, "exception_onsaveinstance_routeplanner");
            Log.e("Motobit", "EXCEPTION: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra holds the GPX URI as a string. It is imported once: the extra is dropped,
        // so later resumes keep the user's edits.
        if(getIntent().getExtras()!=null && getIntent().getExtras().get(KEY_OPEN_GPX_FROM_OUTSIDE)!=null) {
            String data = getIntent().getExtras().getString(KEY_OPEN_GPX_FROM_OUTSIDE);
            getIntent().removeExtra(KEY_OPEN_GPX_FROM_OUTSIDE);
            Uri uri = Uri.parse(data);
            gpxImportHandler.openGPXWithPreloadedURI(this, uri);
        }
        // Hides the tutorial preview when the map is already showing; with the list shown nothing
        // changes.
        updateTutorial(false);
    }

    /**
     * Shows the map and hides the list. Does nothing unless the activity is resumed.
     */
    public void switchToMap(boolean roundtrip, boolean keepPlannedRouteFromApplication, boolean comingFromGPXImport) {
        // A call that arrives while paused leaves the app points, fragments and isShowingMap as
        // they were.
        if(getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // Roundtrips and GPX imports keep the points already set on the application; only a plain
        // switch overwrites them with the list's points.
        if(!roundtrip && !keepPlannedRouteFromApplication) {
            // Take the points from the list
            ((MotobitApplication)getApplication()).routePoints = fragmentList.getList();
        }
        fragmentMap.setVisibleFromActivity(roundtrip);
        // The four animations are enter, exit, pop enter and pop exit, in that order.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)
                .show(fragmentMap)
                .hide(fragmentList)
                .commit();
        isShowingMap = true;
        updateTutorial(roundtrip);

    }

    public void switchToList(boolean withRoundtripToLoad, boolean directlyGenerateRoundtrip) {

        if(withRoundtripToLoad) {
            // The list is told about roundtrip points before it refreshes itself from the map.
            fragmentList.notifyRoundtripPointsTouse();
        }
        fragmentList.updateListFromMap();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)
                .show(fragmentList)
                .hide(fragmentMap)
                .commit();
        isShowingMap = false;
        updateTutorial(withRoundtripToLoad);

    }

    private void updateTutorial(boolean isWaitingForMapToGenerateRT) {
        // When the map is shown, the preview image's animation is cleared and the view is set to
        // GONE; while the list is shown nothing is touched.
        if(isShowingMap) {
            // Blinky Preview needs to go
            ImageView vBlinky = findViewById(R.id.imageBlinkyTourPreview);
            vBlinky.clearAnimation();
            vBlinky.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("Motobit", "onBackPressed, ActivityRoutePlanner");
        // From TBT, back always goes to the exit check, even with the map shown; otherwise the map
        // first returns to the list and only the list exits.
        if(isFromTbt) {
            closeActivityAndDialogWithCheck();
        } else if(isShowingMap) {
            switchToList(false, false);
        } else {
            closeActivityAndDialogWithCheck();
        }
    }

    public void closeActivityAndDialogWithCheck() {
        if(!isFromTbt) {
            // While the map is shown the app points are read instead, since switchToMap copied the
            // list into them. Example: three points with two initialized show the dialog; one
            // initialized point plus two empty ones finishes at once.
            List<RouteplannerPoint> pointsToCheck = fragmentList.getRoutePoints();
            if(isShowingMap) {
                pointsToCheck = ((MotobitApplication)getApplication()).routePoints;
            }
            // With fewer than two set points we can finish without asking
            int countInitializedPoints = 0;
            for (int i = 0; i < pointsToCheck.size(); i++) {
                if (pointsToCheck.get(i).isInitialized) {
                    countInitializedPoints++;
                }
            }

            if (countInitializedPoints < 2) {
                // Only one point or less. No question asked.
                finishActivityAndDetachMapview();
            } else {
                // show dialog, ask user to go back
                //Really goes back if he/she pushes a button
                final Dialog dialogQuitPlanner = new Dialog(this, R.style.AppTheme_DialogTutorialV1);
                View view = getLayoutInflater().inflate(R.layout.dialog_generic_two_options, null);

                TextView title = view.findViewById(R.id.dialog_generic_title);
                TextView msg = view.findViewById(R.id.dialog_generic_msg);
                TextView btnRight = view.findViewById(R.id.dialog_generic_btn_right);
                TextView btnLeft = view.findViewById(R.id.dialog_generic_btn_left);

                title.setText(R.string.rp_really_cancel_title);
                msg.setText(R.string.rp_really_cancel_msg);
                btnRight.setText(R.string.cancel);
                btnLeft.setText(R.string.ok);

                // Cancel only dismisses the dialog; OK finishes the planner without restoring
                // anything.
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogQuitPlanner.cancel();
                    }
                });
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivityAndDetachMapview();
                    }
                });

                dialogQuitPlanner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogQuitPlanner.getWindow().setDimAmount(0.3f);
                dialogQuitPlanner.setContentView(view);
                // Taps outside are ignored while the back key can still dismiss the dialog.
                dialogQuitPlanner.setCanceledOnTouchOutside(false);
                dialogQuitPlanner.setCancelable(true);
                dialogQuitPlanner.show();
            }
        } else {
            // If from TBT: show dialog to restore the backed up points
            final Dialog dialogQuitPlanner = new Dialog(this, R.style.AppTheme_DialogTutorialV1);
            View view = getLayoutInflater().inflate(R.layout.dialog_generic_two_options, null);

            TextView title = view.findViewById(R.id.dialog_generic_title);
            TextView msg = view.findViewById(R.id.dialog_generic_msg);
            TextView btnRight = view.findViewById(R.id.dialog_generic_btn_right);
            TextView btnLeft = view.findViewById(R.id.dialog_generic_btn_left);

            title.setText(R.string.rp_from_tbt_quit_title);
            msg.setText(R.string.rp_from_tbt_quit_msg);
            btnRight.setText(R.string.cancel);
            btnLeft.setText(R.string.ok);

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogQuitPlanner.cancel();
                }
            });
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MotobitApplication app = (MotobitApplication) getApplication();
                    // The old list is cleared in place before a fresh list of copies takes its
                    // place on the application.
                    if(app.routePoints!=null) {
                        app.routePoints.clear();
                    }
                    app.routePoints = new ArrayList<>();
                    // The same seven fields copied into backupPoints in onCreate are copied back
                    // here; get(0) below needs the backup to hold at least one point.
                    for(int i=0; i<backupPoints.size(); i++) {
                        RouteplannerPoint p = new RouteplannerPoint();
                        p.latitude         = backupPoints.get(i).latitude;
                        p.longitude        = backupPoints.get(i).longitude;
                        p.isGeocoding      = backupPoints.get(i).isGeocoding;
                        p.isGPS            = backupPoints.get(i).isGPS;
                        p.isInitialized = backupPoints.get(i).isInitialized;
                        p.routingType = backupPoints.get(i).routingType;
                        p.titleGeocoding   = backupPoints.get(i).titleGeocoding;
                        app.routePoints.add(p);
                    }
                    // Whichever fragment is visible rebuilds its own view from the backup.
                    if(isShowingMap) {
                        fragmentMap.restoreBackupWpsFromTbt();
                    } else {
                        fragmentList.restoreWpListFromBackup();
                    }
                    // The app-wide routing mode is taken from the first restored point, and the
                    // list GUI is updated to match it. Then the planner closes.
                    app.typeRoutingMode = app.routePoints.get(0).routingType;
                    fragmentList.updateGUIRoutingTypeFromAppSingleton();
                    dialogQuitPlanner.cancel();
                    finishActivityAndDetachMapview();
                }
            });

            dialogQuitPlanner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogQuitPlanner.getWindow().setDimAmount(0.3f);
            dialogQuitPlanner.setContentView(view);
            dialogQuitPlanner.setCanceledOnTouchOutside(false);
            dialogQuitPlanner.setCancelable(true);
            dialogQuitPlanner.show();
        }
    }

    private void finishActivityAndDetachMapview() {
        // Remove the map fragment before leaving
        Log.e("Motobit", "finishAcitivityAndDetachMapview");
        // fragmentMap is set in onCreate, so the map fragment is normally removed before
        // finishing.
        if(fragmentMap!=null){
            Log.e("Motobit", "KILLING THE FUCKING MAPBOX FRAGMENT");
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragmentMap)
                    .commit();
        }

        // No fragment was added to a back stack, so the inherited back handling finishes the
        // activity.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("Motobit", "ActivityRouteplanner: onDestroy");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Motobit", "Routeplanner: onActivityResult");
        // A result with request code 5236 restarts routing on the map fragment whatever its result
        // code.
        if(requestCode == 5236) {
            fragmentMap.startRoutingAfterDisclaimerAndSetup();
        }
        // Only RESULT_OK writes; the URI from the result is opened as a stream and the map's
        // current route is written to it. A FileNotFoundException from opening the stream logs an
        // event and writes nothing.
        if(requestCode == REQUEST_CODE_EXPORT_GPX_PLANNED) {
            if(resultCode == RESULT_OK) {
                PlannedExporter exporter = new PlannedExporter(this);
                try {
                    OutputStream outputStream = getContentResolver().openOutputStream(data.getData());
                    exporter.setOutputStream(outputStream);
                    exporter.writeToFile(fragmentMap.getCurrentDirectionsRoute(), true);
                    AnalyticsUtils.logEventParameterless(this, "exported_ride_successfully");
                    exporter.setOutputStream(null);
                } catch (FileNotFoundException e) {
                    AnalyticsUtils.logEventParameterless(this, "export_ride_filenotfound_exception");
                    e.printStackTrace();
                }
                exporter.setOutputStream(null);
            } else {
                Log.e("Motobit", "Error when generating GPX");
                AnalyticsUtils.logEventParameterless(this, "export_planned_result_code_zero");
            }
        }
    }

    /**
     * The route row is inserted first because the id returned by addPlannedRoute becomes each
     * waypoint's planned_route. The waypoints built here follow the same rules as
     * getCurrentStateOfPlannedRoute, so the baseline set at the end compares equal right after
     * saving.
     */
    public void saveThisRoute(DirectionsRoute currentDirectionsRoute) {
        MotobitApplication app = (MotobitApplication) getApplication();
        DatabaseMotobit db = app.getDatabase();
        PlannedRouteDao plannedRouteDao = db.daoPlannedroute();
        PlannedWaypointDao plannedWaypointDao = db.daoPlannedWaypoint();

        PlannedRoute pr = new PlannedRoute();
        pr.deleted = false;
        pr.routename = getString(R.string.generictitle_planned_tour);
        pr.timestampcreated = System.currentTimeMillis();
        pr.email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        pr.filenamemap = null;
        // The directions duration is in seconds; intValue drops the fraction before scaling, so
        // 3600.7 s is stored as 3,600,000 ms.
        pr.durationms = currentDirectionsRoute.duration().intValue() * 1000;
        pr.distancemeters = currentDirectionsRoute.distance().intValue();
        // Plain string concatenation of the email and the millisecond value.
        pr.emailandtimestamp = pr.email + pr.timestampcreated;

        long addedRoute = plannedRouteDao.addPlannedRoute(pr);
        // Now the waypoints:
        List<PlannedWaypoint> pwps = new ArrayList<>();

        int indexRP = 0;
        // Uninitialized points are skipped and orderindex counts only stored ones, so points [set,
        // empty, set] get indexes 0 and 1.
        for(RouteplannerPoint rp : app.routePoints) {
            if(!rp.isInitialized) {continue;}
            PlannedWaypoint pwp = new PlannedWaypoint();
            pwp.isUserPosition = rp.isGPS;
            pwp.latitude = rp.latitude;
            pwp.longitude = rp.longitude;
            pwp.planned_route = addedRoute;
            if(rp.isGPS) {
                // GPS points have no geocoded title, so their label is built from both coordinates
                // passed through Utils.round with 3 places.
                pwp.labeltext = "" + Utils.round(pwp.latitude, 3) + ", " + Utils.round(pwp.longitude, 3);
            } else {
                pwp.labeltext = rp.titleGeocoding;
            }
            // Every waypoint gets the app-wide routing mode, not the point's own routingType.
            pwp.routingmode = app.typeRoutingMode.getIntForDBFromType();
            pwp.orderindex = indexRP++;
            pwps.add(pwp);
        }

        pr.waypoints = pwps;
        plannedWaypointDao.addWaypoints(pwps);
        wasLoadedOrSaved=true;
        // The saved route becomes the baseline, then the save button is hidden and a sync is
        // started.
        plannedRouteLoadedOrLastSaved=pr;
        fragmentMap.blendOutSaveButton();

        RideSyncer.getInstance(this).startSync(null);

    }

    /**
     * Records the current map state as the baseline without writing to the database.
     */
    public void wasJustSaved(DirectionsRoute currentDirectionsRoute) {
        plannedRouteLoadedOrLastSaved=getCurrentStateOfPlannedRoute(currentDirectionsRoute, this);
        wasLoadedOrSaved=true;
    }

    public boolean wasLoadedOrSavedInThePast() {
        return wasLoadedOrSaved;
    }

    public void setInitialSavedState(DirectionsRoute currentDirectionsRoute) {
        // A baseline is taken only for routes that came from a stored plan or were saved, and only
        // the first time; later calls keep it.
        if(!wasLoadedOrSaved) {return;}
        if(plannedRouteLoadedOrLastSaved!=null) {return;}
        plannedRouteLoadedOrLastSaved=getCurrentStateOfPlannedRoute(currentDirectionsRoute,this);
    }

    public boolean shouldShowSaveButton(DirectionsRoute directionsRoute) {
        // Check if state differs from the last loaded or saved state
        PlannedRoute prNowOnMap=getCurrentStateOfPlannedRoute(directionsRoute, this);
        if(plannedRouteLoadedOrLastSaved ==null) return true;
        if(prNowOnMap.distancemeters!= plannedRouteLoadedOrLastSaved.distancemeters) return true;
        if(prNowOnMap.durationms!= plannedRouteLoadedOrLastSaved.durationms) return true;
        if(prNowOnMap.waypoints.size()!= plannedRouteLoadedOrLastSaved.waypoints.size()) return true;
        for(int i=0; i<prNowOnMap.waypoints.size(); i++) {
            PlannedWaypoint pwplastSaved = plannedRouteLoadedOrLastSaved.waypoints.get(i);
            PlannedWaypoint pwpnowOnMap = prNowOnMap.waypoints.get(i);
            if(pwplastSaved.latitude!=pwpnowOnMap.latitude) return true;
            if(pwplastSaved.longitude!=pwpnowOnMap.longitude) return true;
            if(pwplastSaved.routingmode!=pwpnowOnMap.routingmode) return true;
        }
        return false;
    }

    /**
     * Builds the same route shape as saveThisRoute but without email, deleted flag or route id. It
     * iterates app.routePoints, so that list must be non-null.
     */
    public static PlannedRoute getCurrentStateOfPlannedRoute(DirectionsRoute currentDirectionsRoute, Context context) {
        MotobitApplication app = (MotobitApplication) context.getApplicationContext();

        PlannedRoute pr = new PlannedRoute();
        pr.routename = context.getString(R.string.generictitle_planned_tour);
        pr.timestampcreated = System.currentTimeMillis();
        pr.durationms = currentDirectionsRoute.duration().intValue() * 1000;
        pr.distancemeters = currentDirectionsRoute.distance().intValue();

        // Now the waypoints:
        List<PlannedWaypoint> pwps = new ArrayList<>();

        int indexRP = 0;
        for(RouteplannerPoint rp : app.routePoints) {
            if(!rp.isInitialized) {continue;}
            PlannedWaypoint pwp = new PlannedWaypoint();
            pwp.isUserPosition = rp.isGPS;
            pwp.latitude = rp.latitude;
            pwp.longitude = rp.longitude;
            if(rp.isGPS) {
                pwp.labeltext = "" + Utils.round(pwp.latitude, 3) + ", " + Utils.round(pwp.longitude, 3);
            } else {
                pwp.labeltext = rp.titleGeocoding;
            }
            pwp.routingmode = app.typeRoutingMode.getIntForDBFromType();
            pwp.orderindex = indexRP++;
            pwps.add(pwp);
        }
        pr.waypoints = pwps;
        return pr;
    }

    /**
     * A point entering the planner must lie in a supported region; otherwise the rider is told
     * (isUserLocation for the rider's own location) and the point is not to be added.
     */
    public boolean isPointSupported(double latitude, double longitude, boolean isUserLocation) {
        // The coordinates are wrapped in a RouteplannerPoint because the boundary check takes that
        // type.
        RouteplannerPoint point = new RouteplannerPoint();
        point.latitude = latitude;
        point.longitude = longitude;
        if(boundaryChecker.isRouteplannerPointSupported(point)) return true;
        // null is passed as the second argument; the dialog is told whether the point is the
        // rider's own location.
        new DialogUnsupportedCountry().showDialogUnsupportedCountry(this, null, isUserLocation);
        return false;
    }

    public void setRouteplannerValidSelection() {
        // A valid selection stops the planner's blinking hints and switches the tutorial to its
        // preview state.
        tutorialHandler.stopAllBlinkiesRouteplanner();
        tutorialHandler.setStateShowBlinkyPreview();
    }

    public void setTutorialUserSaved() {
        tutorialHandler.stopAllBlinkiesRouteplanner();

    }

    public boolean isNavARide() {
        return isNavARide;
    }

    @Override
    public void onSuccessGPXImport() {
        AnalyticsUtils.logEventParameterless(this, "gpx_import_success");
        MotobitApplication app = (MotobitApplication) getApplication();

        // An imported track is set to the fastest mode and the list takes the application's
        // points; then switchToMap keeps those points instead of overwriting them with the list.
        // switchToMap does nothing unless the activity is resumed.
        fragmentList.forceFastest();
        fragmentList.notifyApplicationPointsToUse();
        switchToMap(false, true, true);

    }
}
