/*
 * Shows one public ride, fetched from the server by the id passed in the intent, as statistics and
 * a line with markers on a Mapbox map, and lets the user import it into their planned rides.
 * onResume calls fetchRide, which shows a progress dialog and waits for RetrofitFactory to hand
 * back a Retrofit instance. onSuccess then requests the ride details. On a 200 response the ride
 * is stored, the map style is loaded so that onStyleLoaded can build the layers and move the
 * camera, and the statistic views are filled in. Each failure path ends in a dialog that closes
 * the activity.
 */
package com.evmebex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.Consts;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.mapbox_motobit.KotlinWrapper;
import com.evmebex.maps.MapLayerRidePublicLine;
import com.evmebex.maps.MapLayerRidePublicMarkers;
import com.evmebex.models.RidePublicNetwork;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.rides.RideDetailsView;
import com.evmebex.rides.RideSyncer;
import com.evmebex.services.PublicRidesService;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.PublicRideToPlannedImporter;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;
import com.evmebex.utils.UtilsFont;
import com.evmebex.utils.UtilsMapLocalization;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.animation.CameraAnimationsUtils;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own listener for three async results: Retrofit being ready, a map style finishing
 * loading, and the outcome of the import.
 */
public class ActivityPublicRideDetails extends AppCompatActivity implements RetrofitFactory.RetrofitFactoryListener, Style.OnStyleLoaded, PublicRideToPlannedImporter.Listener {
    /**
     * Intent extra holding the ride id; when it is absent the id defaults to -1, and onResume
     * shows the error dialog instead of fetching.
     */
    public static final String INTENT_KEY_RIDE_ID = "activitypublicridedetails_ride_id";

    protected MapboxMap mapboxMap;
    protected MapView mapView;
    FloatingActionButton toggleMapboxStyle;
    RideDetailsView detailsDistance, detailsCurves, detailsDuration, detailsMaxAltitude;
    public MaterialButton buttonPublicRidesImport,buttonPublicRidesGotoPlanned;
    public LinearLayout layoutPublicDetailsImportRideToYourself;
    LinearLayout layoutPublicDetailsGoToPlanned,layoutPublicDetailsCouldNotBeImported;
    private MapLayerRidePublicLine mapLayerRideLine;
    private MapLayerRidePublicMarkers mapLayerRidePublicMarkers;
    private Style mapBoxStyle = null;
    private int rideID;
    /**
     * Stays null until a successful response arrives; updateViews returns early while it is null.
     */
    RidePublicNetwork ridePublicNetwork = null;
    /**
     * While true, taps on the style toggle are ignored. It is set in onCreate, cleared in onResume
     * when the id is valid, set again when a style load starts, and cleared in onStyleLoaded.
     */
    boolean changingMapstyleBlocked = true;
    /**
     * Index into styles that the toggle cycles through; it starts from the persisted preference.
     */
    private int currentStyleIndex = 0;
    ProgressDialog dialogProgress = null;

    /**
     * The persisted preference stores a position in this array, so reordering it changes which
     * style a saved index selects; for example, a saved index of 2 means satellite-v9.
     */
    private String[] styles = {Consts.MAPBOX_STYLE_MOTOBIT,
            "mapbox://styles/mapbox/streets-v12",
            "mapbox://styles/mapbox/satellite-v9",
            "mapbox://styles/mapbox/satellite-streets-v12",
            "mapbox://styles/mapbox/traffic-day-v2",
            "mapbox://styles/mapbox/traffic-night-v2"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEventParameterless(this, "publicrides_oncreate_details");
        setContentView(R.layout.activity_public_rides_details);
        changingMapstyleBlocked = true;

        rideID = getIntent().getIntExtra(INTENT_KEY_RIDE_ID, -1);
        mapView = findViewById(R.id.mapView);
        mapboxMap = mapView.getMapboxMap();
        // Restoring the saved index lets the toggle continue cycling from the style the user last
        // chose.
        currentStyleIndex = PreferencesManager.getInstance(this).getMapStyleSelectedIndex();
        detailsDistance = findViewById(R.id.details_distance);
        detailsCurves = findViewById(R.id.details_curvecount);
        detailsDuration = findViewById(R.id.details_duration);
        detailsMaxAltitude = findViewById(R.id.details_maxaltitude);
        buttonPublicRidesImport = findViewById(R.id.buttonPublicRidesImport);
        layoutPublicDetailsImportRideToYourself = findViewById(R.id.layoutPublicDetailsImportRideToYourself);
        buttonPublicRidesGotoPlanned = findViewById(R.id.buttonPublicRidesGotoPlanned);
        layoutPublicDetailsGoToPlanned = findViewById(R.id.layoutPublicDetailsGoToPlanned);
        layoutPublicDetailsCouldNotBeImported = findViewById(R.id.layoutPublicDetailsCouldNotBeImported);

        // The progress dialog is shown before the import starts; onImportSuccess or
        // onImportFailure dismisses it.
        buttonPublicRidesImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(ActivityPublicRideDetails.this, "publicrides_click_import");
                showProgressImportingRideToPlanned();
                importRideToPlanned();
            }
        });

        buttonPublicRidesGotoPlanned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(ActivityPublicRideDetails.this, "publicrides_click_to_planned");
                Intent data = new Intent();
                // Result code telling the caller to switch to the planned rides
                setResult(MainActivity.REQUEST_CODE_PUBLIC_RIDES, data);
                finish();
            }
        });
        toggleMapboxStyle = findViewById(R.id.buttonRideMapstyle);
        toggleMapboxStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a style load is still pending, so loads do not overlap.
                if (changingMapstyleBlocked) return;
                currentStyleIndex++;
                // Wraps around the array: with six styles, index 5 becomes 6 and then resets to 0.
                if (currentStyleIndex >= styles.length) currentStyleIndex = 0;

                Log.e("Motobit", "mapboxMap.setStyle");
                changingMapstyleBlocked = true;
                // Passing this as the callback routes the new style into onStyleLoaded, which
                // re-adds the ride layers to it.
                mapboxMap.loadStyleUri(styles[currentStyleIndex], ActivityPublicRideDetails.this);
                // Persisting the index means setupMapboxMap, which reads the preference, loads the
                // same style later.
                PreferencesManager.getInstance(ActivityPublicRideDetails.this).setMapStyleSelectedIndex(currentStyleIndex);
            }
        });
        // Shows a zero distance as a placeholder until the ride has been loaded.
        detailsDistance.setValues(Utils.getLengthString(0, this), R.drawable.ic_figma_distance);

        // The curve icon carries its own gradient, so tinting is turned off for this view.
        detailsCurves.setNotUsingTint();
        detailsCurves.setValues(this.getString(R.string.curvecounter_frontspace_curves), R.drawable.ic_curve_count_with_gradient);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the activity comes back to the foreground, so the ride is
        // fetched again and the progress dialog reappears every time.
        if (rideID == -1) {
            showErrorLoading();
        } else {
            fetchRide();
            changingMapstyleBlocked = false;
        }

    }

    public void setupMapboxMap() {
        KotlinWrapper.Companion.setCompassGravityLeft(mapView);

        // Reads the index from preferences rather than from currentStyleIndex; the toggle keeps
        // the two equal by writing the preference on every change.
        int style = PreferencesManager.getInstance(this).getMapStyleSelectedIndex();
        mapboxMap.loadStyleUri(styles[style], this);
    }


    @Override
    public void onStyleLoaded(@NonNull Style style) {
        Log.e("Motobit", "onStyleLoaded outer");
        // Without a valid ride there is nothing to draw, so the layers are left unbuilt.
        if (rideID == -1) return;

        mapBoxStyle = style;
        UtilsMapLocalization.setMapLocalization(mapboxMap,getResources());



        // The layer objects are created once and reused. Loading a new Mapbox style drops layers
        // added at runtime, so each new Style is handed to them again.
        if (mapLayerRideLine == null) {
            mapLayerRideLine = new MapLayerRidePublicLine(ridePublicNetwork, this, mapboxMap);
        }
        mapLayerRideLine.onStyleLoaded(mapBoxStyle);
        mapLayerRideLine.showGeneralLine(false);

        if (mapLayerRidePublicMarkers == null) {
            mapLayerRidePublicMarkers = new MapLayerRidePublicMarkers();
        }
        // Markers are rebuilt or refreshed on every style load, using the current ride data.
        mapLayerRidePublicMarkers.initializeOrRefresh(mapBoxStyle, this, ridePublicNetwork);
        initRouteAndCamera();
        changingMapstyleBlocked = false;
    }

    /**
     * Fits the camera to the bounds of the whole route with a 500 ms ease; nothing happens if the
     * line layer reports no bounds.
     */
    private void initRouteAndCamera() {
        if (mapboxMap != null && mapLayerRideLine != null) {

            CameraOptions camera = mapLayerRideLine.getCameraBoundsFull();
            if(camera==null) return;
            CameraAnimationsUtils.easeTo(mapView.getMapboxMap(), camera,  new MapAnimationOptions.Builder().duration(500L).build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateViews() {
        if (ridePublicNetwork == null) return;
        // Each statistic is formatted from the ride's raw fields and paired with its icon.
        detailsDistance.setValues(Utils.getLengthString(ridePublicNetwork.distanceMeters, this), R.drawable.ic_figma_distance);

        detailsCurves.setValues(ridePublicNetwork.curveCount + this.getString(R.string.curvecounter_frontspace_curves), R.drawable.ic_curve_count_with_gradient);

        String extraLabel = UnitSingleton.getInstance(this).getLabelMetersOrFeetFrontspace();
        // The cast truncates the altitude, so 1234.9 is shown as 1234, followed by the unit label
        // and the max-altitude text.
        detailsMaxAltitude.setValues((int) ridePublicNetwork.maximumAltitudeMeters + extraLabel + " " + getString(R.string.max_altitude), RideDetailsView.TYPE.ALTITUDE_MAX);

        detailsDuration.setValues(Utils.getDurationStringMinutes(ridePublicNetwork.durationMS, getResources()), R.drawable.ic_figma_progress_clock);
        // The title is chosen in order: the route name first, then the start geocoding text, then
        // the default ride name.
        if (ridePublicNetwork.routeName != null) {
            updateRoutenameText(ridePublicNetwork.routeName);
        } else if (ridePublicNetwork.geocodingStart != null) {
            updateRoutenameText(ridePublicNetwork.geocodingStart);
        } else {
            updateRoutenameText(this.getResources().getString(R.string.default_name_ride));
        }


    }


    /**
     * The response arrives later, in onSuccess or onFirebaseTokenFailure; both paths dismiss this
     * progress dialog.
     */
    private void fetchRide() {
        showProgressLoadingRide();
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    @Override
    public void onSuccess(Retrofit retrofit) {
        PublicRidesService publicRidesService = retrofit.create(PublicRidesService.class);
        publicRidesService.getDetails(rideID).enqueue(new Callback<RidePublicNetwork>() {
            @Override
            public void onResponse(Call<RidePublicNetwork> call, Response<RidePublicNetwork> response) {
                // Only status 200 counts as success; any other status, including other 2xx codes,
                // shows the error dialog.
                if (response.code() == 200) {
                    Log.e("Motobit", "onResponse for fetching PUblic Ride Details, length ridepoints: " + response.body().ridePoints.size());

                    ridePublicNetwork = response.body();
                    // The ride is stored before the map is set up so that onStyleLoaded builds its
                    // layers from the loaded data, and the progress dialog is dismissed last.
                    setupMapboxMap();
                    updateViews();
                    hideProgressDialog();
                } else {
                    showErrorLoading();
                    Log.e("Motobit", "onfailure loading Public Ride");
                }
            }

            @Override
            public void onFailure(Call<RidePublicNetwork> call, Throwable t) {
                Log.e("Motobit", "onfailure loading Public Ride");
                showErrorLoading();
            }
        });
    }


    @Override
    public void onFirebaseTokenFailure() {
        Log.e("Motobit", "onfailure loading Public Ride");
        showErrorLoading();
    }

    private void updateRoutenameText(String routeName) {

        int maxNumberCharactersTitle = 32;

        // Titles longer than 32 characters keep only their first 31 characters; for example, a
        // 40-character name is shown as 31 characters.
        if (routeName.length() > maxNumberCharactersTitle) {
            routeName = routeName.substring(0, maxNumberCharactersTitle - 1);
        }
        UtilsFont.setTitleActivity(this, routeName);
    }

    private void importRideToPlanned() {
        // A new importer is created for each tap, with this activity as the listener for its
        // result.
        PublicRideToPlannedImporter importer = new PublicRideToPlannedImporter(this);
        importer.startImport(rideID);
    }


    @Override
    public void onImportSuccess() {
        // After a successful import a sync is started, and the import panel is swapped for the
        // go-to-planned panel.
        RideSyncer.getInstance(this).startSync(null);
        layoutPublicDetailsGoToPlanned.setVisibility(View.VISIBLE);
        layoutPublicDetailsImportRideToYourself.setVisibility(View.GONE);
        hideProgressDialog();
    }

    @Override
    public void onImportFailure() {
        hideProgressDialog();
        // On failure the import panel is hidden and the could-not-be-imported panel is shown
        // instead, so no import button remains.
        layoutPublicDetailsImportRideToYourself.setVisibility(View.GONE);
        layoutPublicDetailsCouldNotBeImported.setVisibility(View.VISIBLE);
    }

    private void showProgressLoadingRide(){
        // Any open progress dialog is dismissed first, because showProgressGeneral overwrites the
        // field without closing the previous dialog.
        hideProgressDialog();
        showProgressGeneral(getString(R.string.publicrides_details_progressmessage));
    }

    private void showProgressImportingRideToPlanned(){
        hideProgressDialog();
        showProgressGeneral(getString(R.string.publicrides_details_progressimportmessage));
    }
    private void showProgressGeneral(String message) {
        dialogProgress = new ProgressDialog(this);
        dialogProgress.setMessage(message);
        // The dialog cannot be cancelled, so it stays on screen until a response, an import
        // result, or the error path calls hideProgressDialog.
        dialogProgress.setCancelable(false);
        dialogProgress.show();
    }

    /**
     * Clearing the field turns a second call into a no-op, so every result path can call this
     * without checking first.
     */
    private void hideProgressDialog() {
        if (dialogProgress != null) {
            dialogProgress.dismiss();
            dialogProgress = null;
        }
    }


    /**
     * Dismisses any progress dialog and shows a dialog that cannot be cancelled; its only button
     * closes the dialog and finishes the activity.
     */
    private void showErrorLoading(){
        hideProgressDialog();
        Dialog dialogGenericOneButton = new Dialog(this, R.style.AppTheme_DialogTutorialV1);
        View convertView = getLayoutInflater().inflate(R.layout.dialog_generic_one_option, null);
        TextView title, titleContent, btn;

        title = convertView.findViewById(R.id.dialog_generic_one_opt_title);
        titleContent = convertView.findViewById(R.id.dialog_generic_one_opt_msg);
        btn = convertView.findViewById(R.id.dialog_generic_one_opt_btn);

        btn.setText(getString(R.string.ok));
        title.setText(R.string.publicrides_details_title_error);
        titleContent.setText(R.string.publicrides_details_errormessage);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialogGenericOneButton.dismiss();
               finish();
            }
        });

        // The transparent window background lets the inflated layout supply its own background,
        // and the screen behind is dimmed at 0.3.
        dialogGenericOneButton.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogGenericOneButton.getWindow().setDimAmount(0.3f);
        dialogGenericOneButton.setContentView(convertView);
        dialogGenericOneButton.setCanceledOnTouchOutside(false);
        dialogGenericOneButton.setCancelable(false);
        dialogGenericOneButton.show();
    }




}
