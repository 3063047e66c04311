/*
 * Checks whether the installed app is too old and shows a force-update dialog if it is. onResume
 * queries two version-check endpoints in parallel, a primary and a fallback, each through its own
 * Retrofit instance. Every reply or failure increments countRequests and calls startCheck, which
 * waits until both have answered. The highest forcevcodelessthan among the successful replies
 * wins, and if the app's versionCode is below it the dialog appears, but only while the activity
 * is between onResume and onPause. The host must call onResume and onPause and must be a
 * FragmentActivity.
 */
package com.evmebex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.evmebex.Consts;
import com.evmebex.dialogs.DialogForceUpdate;
import com.evmebex.models.VersionCheckModel;
import com.evmebex.services.VersionCheckService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForceUpdateChecker {

    private Activity activity;
    /**
     * Counts the answers received from the two endpoints in the current round; it reaches 2 once
     * both have replied or failed, and is then reset to 0.
     */
    private int countRequests = 0;
    Retrofit retrofitOne;
    Retrofit retrofitTwo;
    /**
     * Best reply gathered so far in the round; it is cleared after a decision so a later round
     * compares only its own replies.
     */
    VersionCheckModel version = null;
    boolean isActivityActive = false;
    /**
     * Blocks a second pair of requests while a round is outstanding, so replies from two rounds
     * are never counted together.
     */
    private boolean isFetchInProgress = false;



    public ForceUpdateChecker(Activity activity) {
        this.activity = activity;

        retrofitOne = new Retrofit.Builder()
                .baseUrl(Consts.VERSION_CHECK_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        retrofitTwo = new Retrofit.Builder()
                .baseUrl(Consts.VERSION_CHECK_FALLBACK_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private void startFetchingVersionCheck(Retrofit retrofit) {
        VersionCheckService versionCheckService = retrofit.create(VersionCheckService.class);
        versionCheckService.getVersionCheck().enqueue(new Callback<VersionCheckModel>() {
            @Override
            public void onResponse(Call<VersionCheckModel> call, Response<VersionCheckModel> response) {
                countRequests++;
                if (response.isSuccessful()) {
                    try {


                        Log.e("RideApp", "Version Check Success: " + response.body().forcevcodelessthan);
                        if (version == null) {
                            version = response.body();
                        } else {
                            // For example, replies of 40 and 52 keep 52, so the stricter minimum
                            // applies whichever endpoint answers first.
                            if (version.forcevcodelessthan < response.body().forcevcodelessthan) {
                                version = response.body();
                            }
                        }

                        startCheck();
                    } catch (Exception exc) {
                        startCheck();
                    }


                } else {
                    startCheck();
                }

            }

            @Override
            public void onFailure(Call<VersionCheckModel> call, Throwable t) {
                countRequests++;
                startCheck();
            }
        });
    }

    private void startCheck() {
        if (countRequests < 2) {
            return;
        }

        if (version == null) {
            Log.e("RideApp", "Both version checks failed");
            // Both endpoints failed, so the state is reset and the next onResume tries again.
            countRequests = 0;
            isFetchInProgress = false;
            AnalyticsUtils.logEventParameterless(activity, "bothVersionChecksFailed");
            return;
        }
        countRequests = 0;
        isFetchInProgress = false;
        Log.e("RideApp", "Version Hack Success");
        // The installed version, as the manifest declares it
        int versionCodeApp;
        try {
            versionCodeApp = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, the round ends with no dialog; the in-progress
            // flag is already cleared, so a later onResume can retry.
            return;
        }
        // For example, an installed versionCode of 30 against a forcevcodelessthan of 31 shows the
        // dialog, while 31 against 31 does not.
        if (versionCodeApp < version.forcevcodelessthan) {
            // If the activity paused while the requests were running, no dialog is shown this
            // round; the next onResume starts a new check.
            if (isActivityActive) {
                AnalyticsUtils.logEventParameterless(activity, "dialog_force_update");
                new DialogForceUpdate().show(((FragmentActivity) activity).getSupportFragmentManager(), "DialogForceUpdate");
            }
        }
        version = null;
    }



    public void onResume() {
        isActivityActive = true;
        // A resume during a running round only marks the activity active, and the pending round
        // reads that flag when it decides.
        if (!isFetchInProgress) {
            isFetchInProgress = true;
            startFetchingVersionCheck(retrofitOne);
            startFetchingVersionCheck(retrofitTwo);
        }

    }

    public void onPause() {
        isActivityActive = false;
    }
}
