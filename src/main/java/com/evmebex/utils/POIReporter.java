/*
 * Matches a position to a road on the server and then sends it as a hazard point, reporting each
 * stage to one listener. Both network steps first get an authenticated Retrofit from
 * RetrofitFactory and then enqueue the call. The matched result is kept in the poi field. The
 * category dialog fills in that field, and reportPOI sends it, so reportPOI relies on an earlier
 * successful match. Set the location and the listener before calling startMatching.
 */
package com.evmebex.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evmebex.R;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.models.Poi;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PoiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Reports a hazard POI in two steps. startMatching has the server match the position to the road;
 * with the details dialog the user then picks the hazard's category and the POI is reported.
 * Without it the matched POI waits until the caller calls reportPOI.
 */
public class POIReporter {

    /**
     * Matching ends in exactly one of onMatchingFailed or onMatchingFinished. Reporting calls
     * onReportingStart first and then exactly one of onReportingFinished or onReportingFailed.
     */
    public interface POIReporterListener {
        void onMatchingFailed();

        void onMatchingFinished();

        void onReportingStart();

        void onReportingFinished(Poi poi);

        void onReportingFailed();
    }

    private final Activity activity;
    private POIReporterListener listener;
    /**
     * With the default false, a 404 from the matcher keeps the unmatched position instead of
     * failing.
     */
    private boolean failOnNoMatchingFound = false;
    private boolean showDetailsDialog = false;
    /**
     * Must be set before startMatching, because its latitude is read there at once.
     */
    private LatLng locationLatLng;
    /** The POI to report: the matched position, and the category once chosen. */
    private Poi poi;

    public POIReporter(Activity activity) {
        this.activity = activity;
    }

    public void setPOIReporterListener(POIReporterListener listener) {
        this.listener = listener;
    }

    /** When set, a position with no road near fails; otherwise the POI stays where it was given. */
    public void setFailOnNoMatchingFound(boolean failOnNoMatchingFound) {
        this.failOnNoMatchingFound = failOnNoMatchingFound;
    }

    public void setLocationLatLng(LatLng locationLatLng) {
        this.locationLatLng = locationLatLng;
    }

    public void setShowDetailsDialog(boolean showDetailsDialog) {
        this.showDetailsDialog = showDetailsDialog;
    }

    public void startMatching() {
        // A new Poi holding only the coordinates is sent as the match request. The same object is
        // reused as the fallback POI on a 404.
        final Poi request = new Poi();
        request.latitude = locationLatLng.getLatitude();
        request.longitude = locationLatLng.getLongitude();
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit retrofit) {
                retrofit.create(PoiService.class).matchToRoad(request).enqueue(new Callback<Poi>() {
                    @Override
                    public void onResponse(Call<Poi> call, Response<Poi> response) {
                        if (response.isSuccessful()) {
                            // The server's matched POI replaces the request as the POI to report.
                            onMatched(response.body());
                        } else if (response.code() == 404 && !failOnNoMatchingFound) {
                            onMatched(request);
                        } else {
                            listener.onMatchingFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<Poi> call, Throwable t) {
                        // Network or parse errors end matching the same way as a rejected request.
                        listener.onMatchingFailed();
                    }
                });
            }

            @Override
            public void onFirebaseTokenFailure() {
                // No token was obtained, so no request was sent.
                listener.onMatchingFailed();
            }
        });
    }

    /**
     * The POI is stored before the listener is told, so a listener that calls reportPOI from
     * onMatchingFinished sends the matched POI.
     */
    private void onMatched(Poi matched) {
        poi = matched;
        listener.onMatchingFinished();
        if (showDetailsDialog) {
            showCategoryDialog();
        }
    }

    /** One row per hazard category; choosing one reports the POI with it. */
    private void showCategoryDialog() {
        // The names array is built in the same order as entries, so the dialog's index "which"
        // picks the matching category pair.
        final List<POIListEntry> entries = POICategoryHelper.getInstance(activity).getEntries();
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = POICategoryHelper.getInstance(activity).getSubcatString(entries.get(i).subCategory);
        }
        new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .setTitle(R.string.poi_report_choose_category)
                .setItems(names, (dialog, which) -> {
                    // Both category fields are written to the stored POI before reportPOI sends
                    // it.
                    poi.macroCategory = entries.get(which).category;
                    poi.subCategory = entries.get(which).subCategory;
                    reportPOI();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends the POI stored by the last match, with whatever category it carries. onReportingStart
     * fires before the token is fetched.
     */
    public void reportPOI() {
        listener.onReportingStart();
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit retrofit) {
                retrofit.create(PoiService.class).reportPoi(poi).enqueue(new Callback<Poi>() {
                    @Override
                    public void onResponse(Call<Poi> call, Response<Poi> response) {
                        if (response.isSuccessful()) {
                            // Hands the server's returned Poi to the listener, not the one that
                            // was sent.
                            listener.onReportingFinished(response.body());
                        } else {
                            listener.onReportingFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<Poi> call, Throwable t) {
                        listener.onReportingFailed();
                    }
                });
            }

            @Override
            public void onFirebaseTokenFailure() {
                listener.onReportingFailed();
            }
        });
    }
}
