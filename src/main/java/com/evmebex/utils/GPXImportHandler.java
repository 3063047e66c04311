/*
 * Imports a GPX route: the user picks a document, or a Uri is passed in, and its text is read as
 * UTF-8 after a size check. A Retrofit instance is then fetched asynchronously from
 * RetrofitFactory and the text is posted to PlannedRouteService for matching. A matched route
 * replaces the application's route points and mode, and then the listener is called.
 * onCreateActivity must run before openGPX or showSaveBeforeImportDialog, because only it creates
 * the launcher. stringGPX, retrofitCall, progressDialog and the cancel flag carry one import's
 * state across these asynchronous steps, and each error path closes the progress dialog and shows
 * an OK-only message.
 */
package com.evmebex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.enums.TypeRouting;
import com.evmebex.models.GPXStringWrapper;
import com.evmebex.models.gpx.ResponseMatchingGPX;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.planned.PlannedWaypoint;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PlannedRouteService;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own RetrofitFactory listener, so onSuccess and onFirebaseTokenFailure continue the
 * work that loadUriContent starts.
 */
public class GPXImportHandler implements RetrofitFactory.RetrofitFactoryListener {

    /**
     * Supplies the content resolver, strings, the dialogs and the MotobitApplication instance.
     */
    AppCompatActivity activity;

    /**
     * Called only after the matched route has been written into MotobitApplication.
     */
    public interface GPXImportSuccessListener {
        void onSuccessGPXImport();
    }

    /**
     * Stays null until onCreateActivity runs, and openGPX launches the picker through it.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher;
    /**
     * Replaced by every openGPX or openGPXWithPreloadedURI call; onResponse calls whichever
     * listener was set last.
     */
    GPXImportSuccessListener listener = null;

    Dialog progressDialog = null;
    /**
     * Holds the matching request of the current import so the progress dialog's Cancel button can
     * cancel it.
     */
    Call<ResponseMatchingGPX> retrofitCall = null;

    public GPXImportHandler(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * AndroidX requires registerForActivityResult before the activity is started, so this belongs
     * in onCreate. The callback uses the activity passed here for its strings, not the field.
     */
    public void onCreateActivity(@NonNull AppCompatActivity activity) {
        someActivityResultLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A result other than RESULT_OK, such as backing out of the picker, gets
                        // the same no-file message as a result without data.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (result.getData() != null) {
                                Uri selectedGPXFile = data.getData();
                                loadUriContent(selectedGPXFile);
                            } else {
                                Log.e("Motobit", "File uri not found {}, did user cancel?");
                                showError(activity.getString(R.string.gpximport_nofilewasselected));
                                AnalyticsUtils.logEventParameterless(activity, "gpx_import_nofileselected");
                            }
                        } else {
                            showError(activity.getString(R.string.gpximport_nofilewasselected));
                            AnalyticsUtils.logEventParameterless(activity, "gpx_import_nofileselected");
                        }
                    }
                });
    }


    public void openGPX(GPXImportSuccessListener listener) {
        this.listener = listener;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        someActivityResultLauncher.launch(intent);
    }

    /**
     * Starts from a Uri obtained elsewhere and skips the picker, so it does not need the launcher.
     */
    public void openGPXWithPreloadedURI(GPXImportSuccessListener listener, Uri uriToLoad){
        this.listener = listener;
        loadUriContent(uriToLoad);
    }

    private void loadUriContent(Uri uri) {
        // The call of an earlier import is done; a cancel before this import's call exists must
        // not mark a failure to ignore.
        retrofitCall = null;
        // Shown first so every later showError call, including the size and read failures below,
        // has a dialog to dismiss.
        showProgressDialog();
        try {
            // Reads only OpenableColumns.SIZE from the provider's first row to judge the file
            // before opening it.
            Cursor returnCursor =
                    activity.getContentResolver().query(uri, null, null, null, null);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            Long size = returnCursor.getLong(sizeIndex);
            returnCursor.close();
            // The limit is 10,000,000 bytes: a 12,000,000-byte file is rejected here before any
            // read or network call, while 9,500,000 bytes goes on.
            if (size > 10000000) { // > 10MB reject
                showError(activity.getString(R.string.gpximport_filetoolarge));
                AnalyticsUtils.logEventParameterless(activity, "gpx_import_toolarge");
                return;
            }

            // The whole file is held in memory as one string, in a field, because sendGPXToServer
            // runs later from the factory callback.
            InputStream stream = activity.getContentResolver().openInputStream(uri);
            stringGPX = IOUtils.toString(stream, StandardCharsets.UTF_8.name());
            stream.close();
            // Returns before the request starts; the flow continues in onSuccess or
            // onFirebaseTokenFailure.
            RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);

        } catch (Exception e){
            Log.e("Motobit", "Exception: "+e.getMessage());
            showError(activity.getString(R.string.gpximport_couldnotopenfile));
            AnalyticsUtils.logEventParameterless(activity, "gpx_import_failure");
        }

    }

    String stringGPX;

    private void sendGPXToServer(@NonNull Retrofit retrofit) {
        PlannedRouteService plannedRouteService = retrofit.create(PlannedRouteService.class);
        GPXStringWrapper gpxStringWrapper = new GPXStringWrapper();
        gpxStringWrapper.gpx = stringGPX;
        // Stored before enqueue so that a Cancel tap while waiting finds the call.
        retrofitCall = plannedRouteService.getMapMatchinWithGPX(gpxStringWrapper);
        retrofitCall.enqueue(new Callback<ResponseMatchingGPX>() {
            @Override
            public void onResponse(Call<ResponseMatchingGPX> call, Response<ResponseMatchingGPX> response) {
                if (response.isSuccessful()) {
                    PlannedRoute plannedRoute = response.body().plannedRoute;

                    // Error code 3 means an unsupported country and any other non-zero code is a
                    // generic failure. Both return before app state is touched, so the current
                    // route points stay.
                    if(response.body().errorcode != 0){
                        if(response.body().errorcode == 3){
                            showError(activity.getString(R.string.gpximport_countrynotsupported));
                            AnalyticsUtils.logEventParameterless(activity, "gpx_import_failure");
                        }else{
                            showError(activity.getString(R.string.gpximport_notpossibletoprocessfile));
                            AnalyticsUtils.logEventParameterless(activity, "gpx_import_failure");
                        }
                        return;
                    }

                    MotobitApplication app = (MotobitApplication) activity.getApplication();
                    // Existing route points are dropped here, which is the overwrite that
                    // showSaveBeforeImportDialog warns about.
                    app.routePoints = new ArrayList<>(); // clear current points

                    List<PlannedWaypoint> pointsWaypoints = plannedRoute.waypoints;

                    // Set routing type of first element
                    if (pointsWaypoints.size() > 0) {
                        int routingType = pointsWaypoints.get(0).routingmode;
                        if (routingType == 0) app.typeRoutingMode = TypeRouting.HIGHWAY;
                        else if (routingType == 1) app.typeRoutingMode = TypeRouting.NO_HIGHWAY;
                        else if (routingType == 2) app.typeRoutingMode = TypeRouting.CURVY;
                        else app.typeRoutingMode = TypeRouting.CURVY_SPORT;
                    }

                    for (int i = 0; i < pointsWaypoints.size(); i++) {
                        PlannedWaypoint pointWalypoint = pointsWaypoints.get(i);
                        RouteplannerPoint point = new RouteplannerPoint();
                        // Each point gets the single route-wide mode, whatever its own routingmode
                        // is.
                        point.routingType = app.typeRoutingMode;
                        point.isInitialized = true;
                        point.latitude = pointWalypoint.latitude;
                        point.longitude = pointWalypoint.longitude;
                        point.titleGeocoding = pointWalypoint.labeltext;
                        point.isGeocoding = true;
                        // Unlabelled points get fallback titles: index 0 is start, the last index
                        // is stop, and others are the waypoint text plus the index. With four
                        // waypoints, index 2 becomes "<waypoint> 2". A single waypoint counts as
                        // start.
                        if (pointWalypoint.labeltext == null) {
                            if (i == 0) point.titleGeocoding = activity.getString(R.string.roundtrip_start);
                            else if (pointsWaypoints.size() - 1 == i)
                                point.titleGeocoding = activity.getString(R.string.roundtrip_stop);
                            else
                                point.titleGeocoding = activity.getString(R.string.roundtrip_waypoint) + " " + i;
                        }

                        app.routePoints.add(point);
                    }

                    // Set before the progress dialog closes and the listener runs, so the listener
                    // can read the new route and points.
                    app.plannedRouteToOpen = plannedRoute;
                    hideProgressLoading();
                    listener.onSuccessGPXImport();

                } else {
                    // A non-2xx HTTP response gets the same generic message as a non-zero error
                    // code.
                    showError(activity.getString(R.string.gpximport_notpossibletoprocessfile));
                    AnalyticsUtils.logEventParameterless(activity, "gpx_import_failure");
                }
            }

            @Override
            public void onFailure(Call<ResponseMatchingGPX> call, Throwable t) {
                // Set by the Cancel button, so the failure that cancel() produces shows no error,
                // and only that one failure is swallowed.
                if(ignoreOneFailureBecauseUserCancel){
                    ignoreOneFailureBecauseUserCancel = false;
                    return; // ignore failure because of user cancel
                }
                showError(activity.getString(R.string.gpximport_noanswerfromserver));
                AnalyticsUtils.logEventParameterless(activity, "gpx_import_failure");
            }
        });
    }

    @Override
    public void onSuccess(@NonNull Retrofit retrofit) {
        sendGPXToServer(retrofit);
    }

    @Override
    public void onFirebaseTokenFailure() {
        // A token failure means no request was sent, and it gets the same no-answer message as a
        // network failure.
        showError(activity.getString(R.string.gpximport_noanswerfromserver));
        AnalyticsUtils.logEventParameterless(activity, "gpx_import_failure");
    }

    private void showError(String errorString) {
        hideProgressLoading();
        genericDialog(errorString);
    }

    private void genericDialog(String message) {
        // Showing a dialog on a finishing activity is skipped; the progress dialog has already
        // been dismissed by showError.
        if (activity.isFinishing()) return;
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setMessage(message);
        // Only the OK button closes the message.
        ad.setCancelable(false);
        ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.create().show();
    }

    private void hideProgressLoading() {
        // The reference is kept after dismiss, so a later call reaches the same dialog again.
        if (progressDialog != null) progressDialog.dismiss();
    }


    private boolean ignoreOneFailureBecauseUserCancel = false;
    /**
     * The dialog cannot be dismissed by back or an outside tap; Cancel is the only way out. Before
     * the request exists, Cancel only closes the dialog while the read or Retrofit fetch goes on.
     */
    public void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_progress_gpx, null));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(retrofitCall != null){
                    ignoreOneFailureBecauseUserCancel = true;
                    retrofitCall.cancel();
                }
                dialogInterface.dismiss();
            }
        });
        // builder.show() creates and shows the dialog in one step, and the returned dialog is kept
        // for hideProgressLoading.
        progressDialog = builder.show();
    }


    /**
     * Uses the framework AlertDialog builder. OK goes through openGPX, so onCreateActivity must
     * already have registered the launcher.
     */
    public void showSaveBeforeImportDialog(GPXImportSuccessListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.gpximport_title_gpxwilloverwrite);
        builder.setMessage(R.string.gpximport_message_gpxwilloverwrite);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openGPX(listener);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

}
