/*
 * Shows the signed-in user's finished rides or planned routes in one RecyclerView, switching
 * between two adapters with a pair of tab layouts, and keeps the list in step with a server sync.
 * onResume drives most of the work: it either opens ride details for a ride that just ended, or
 * rebuilds both adapters, loads data and starts a sync when more than 600 minutes have passed
 * since the last one, using a timestamp held by the application. updateDataForAdapter reads
 * planned routes directly but reads rides asynchronously on a single-thread executor, then hands
 * them to the UI thread. updateViewVisibilities then picks whether the list, the no-rides text or
 * the plan-now help is visible. RideSyncer callbacks clear the refresh spinner and reload the data
 * when rides changed.
 */
package com.evmebex.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityPublicRides;
import com.evmebex.activities.ActivityRideDetails;
import com.evmebex.activities.MainActivity;
import com.evmebex.adapters.AdapterPlanned;
import com.evmebex.adapters.AdapterRides;
import com.evmebex.dao.PlannedRouteDao;
import com.evmebex.dao.PlannedWaypointDao;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.dialogs.DialogShareUsPlease;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.tracking.Track;
import com.evmebex.rides.RideDeleter;
import com.evmebex.rides.RideSyncer;
import com.evmebex.services.ServiceReverseGeocoding;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.TutorialHandler;
import com.evmebex.utils.UtilsDebugSpecificRide;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Receives sync results from RideSyncer, deletion results from RideDeleter and the removal of
 * every planned route from AdapterPlanned; only the sync and planned-route callbacks do any work.
 */
public class FragmentRides extends Fragment implements RideSyncer.RideSyncListener, RideDeleter.RideDeleteListener, AdapterPlanned.DeletedAllListener {

    /**
     * Holds which tab is active. It is a field so that onCreateView restores the same tab when the
     * view is rebuilt while the fragment instance survives.
     */
    private boolean isSetToPlanned = false;
    /**
     * Set from outside through shouldStartRideDetails and used once by the next onResume, which
     * opens ActivityRideDetails for this track and clears the flag.
     */
    private long trackIDIfCameFromRideLive;
    private boolean shouldStartRideDetails = false;
    private boolean justStoppedTurnByTurn = false;
    /**
     * Used once by onResume, which clears it and switches to the planned tab.
     */
    private boolean shouldGoToPlannedRoutes;
    /**
     * True while a sync started by onResume runs; updateSyncviewState shows it in the refresh
     * spinner. A pull-to-refresh sync does not set it.
     */
    private boolean isSyncing = false;
    /**
     * Holds the last non-empty rides result from the background query; the runnable posted to the
     * UI thread reads it.
     */
    private List<Track> currentRides;
    private List<PlannedRoute> currentPlannedRoutes;
    /**
     * Set from outside when returning after a ride deletion, so the next onResume reloads even
     * though the adapter reports a visit to ride details.
     */
    public boolean cameFromDeletedRide = false;

    /**
     * Stores the track for the next resume; justStoppedTurnByTurn adds one more extra to that
     * details intent.
     */
    public void shouldStartRideDetails(long trackID, boolean justStoppedTurnByTurn) {
        this.trackIDIfCameFromRideLive = trackID;
        this.shouldStartRideDetails = true;
        this.justStoppedTurnByTurn = justStoppedTurnByTurn;
    }
    public void shouldGotoPlannedRoutes() {
        this.shouldGoToPlannedRoutes = true;
    }

    private AdapterRides adapterRides;
    private AdapterPlanned adapterPlanned;
    private RecyclerView recyclerView;
    private Button buttonDebugRide;
    private Button buttonPlanNow;
    private LinearLayout layoutNoPlannedRoutesYet;
    private TextView textNoRidesYet;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Single thread that runs the ride-query callbacks and is also handed to AdapterRides. It is
     * created in onCreate and shut down in onDestroy, so it outlives any view recreation.
     */
    private ScheduledExecutorService backgroundExecutor;

    private LinearLayout linearRideListeBannerWebviewer;

    // DAOs
    TrackDao daoTrack;
    TrackDataDao daoTrackData;
    PlannedRouteDao daoPlannedRoute;
    PlannedWaypointDao daoPlannedWaypoint;

    private LinearLayout layoutButtonRides;
    private LinearLayout layoutButtonPlanned;
    private TextView textRides;
    private TextView textPlanned;
    private View viewRides;
    private View viewPlanned;

    /**
     * Email of the current FirebaseAuth user, set in onResume. Both the ride query and the
     * planned-route query filter by it, so it stays null until a full resume with a signed-in
     * user.
     */
    String email;

    View rootView;
    private LinearLayout layoutPublicRides;
    private TutorialHandler tutorialHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backgroundExecutor = Executors.newSingleThreadScheduledExecutor();

        // Assumes the host activity's application is a MotobitApplication; the cast fails
        // otherwise.
        MotobitApplication application = (MotobitApplication) getActivity().getApplication();
        DatabaseMotobit database = application.getDatabase();
        daoTrack = database.daoTrack();
        daoTrackData = database.daoTrackData();
        daoPlannedRoute = database.daoPlannedroute();
        daoPlannedWaypoint = database.daoPlannedWaypoint();
    }

    /**
     * Public so the host can switch tabs. It touches view fields, so onCreateView must have run
     * before it is called.
     */
    public void setToPlannedView() {
        isSetToPlanned = true;
        // The active tab gets the primary colour on both its label and its underline view, and the
        // other tab gets the neutral colour.
        setRidesOrPlannedColors(textRides, viewRides, getResources().getColor(R.color.antracitis100));
        setRidesOrPlannedColors(textPlanned, viewPlanned, getResources().getColor(R.color.primary));
        // Reloads from the database without the after-sync path. It does nothing until onResume
        // has created the adapters.
        updateDataForAdapter(false);
    }

    private void setToRidesView() {
        isSetToPlanned = false;
        setRidesOrPlannedColors(textRides, viewRides, getResources().getColor(R.color.primary));
        setRidesOrPlannedColors(textPlanned, viewPlanned, getResources().getColor(R.color.antracitis100));
        updateDataForAdapter(false);
    }

    private void setRidesOrPlannedColors(TextView textview, View view, int newColor) {
        textview.setTextColor(newColor);
        view.setBackgroundColor(newColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rides, container, false);

        /* Debug helper button */
        buttonDebugRide = rootView.findViewById(R.id.buttonDebugFetchRide);

        layoutNoPlannedRoutesYet = rootView.findViewById(R.id.layoutRidesNoPlannedRoutesYet);
        // Stays hidden until updateViewVisibilities finds the planned tab empty.
        layoutNoPlannedRoutesYet.setVisibility(View.GONE);
        buttonPlanNow = rootView.findViewById(R.id.buttonRidesPlanNow);
        buttonPlanNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the explore screen through a cast to MainActivity, so this fragment must
                // be hosted by MainActivity.
                AnalyticsUtils.logEventParameterless(getActivity(), "clicked_plannow_notplannedyet");
                ((MainActivity)getActivity()).openExploreView(true);
            }
        });

        textNoRidesYet = rootView.findViewById(R.id.text_listrides_no_rides_yet);

        recyclerView = rootView.findViewById(R.id.recycler_rides);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager rLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(rLayoutManager);
        setHasOptionsMenu(true);

        // Setup refresh listener which triggers a sync
        swipeRefresh = rootView.findViewById(R.id.rideslistSwipeToRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull does not set isSyncing. The layout shows its own spinner, and
                // onRidesSynced or onRideSyncFailed turns it off.
                RideSyncer.getInstance(getActivity()).startSync(FragmentRides.this);
            }
        });

        buttonDebugRide.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reachable only when debug mode has made the button visible in onResume.
                UtilsDebugSpecificRide debugHelper = new UtilsDebugSpecificRide(getActivity());
                debugHelper.showChooseRideDialog();
            }
        });

        layoutButtonRides = rootView.findViewById(R.id.layoutRidesAll);
        layoutButtonPlanned = rootView.findViewById(R.id.layoutRidesRecent);
        textRides = rootView.findViewById(R.id.textRidesAll);
        textPlanned = rootView.findViewById(R.id.textRidesRecent);
        viewRides = rootView.findViewById(R.id.viewRidesAll);
        viewPlanned = rootView.findViewById(R.id.viewRidesRecent);

        layoutButtonRides.setOnClickListener(view -> setToRidesView());
        layoutButtonPlanned.setOnClickListener(view -> setToPlannedView());

        linearRideListeBannerWebviewer = rootView.findViewById(R.id.linearRideListeBannerWebviewer);
        // The banner shows until it is tapped once. A tap hides it, opens a browser and stores the
        // flag so that later views skip the banner.
        if (PreferencesManager.getInstance(getActivity()).isWebviewerBannerShown()) {
            linearRideListeBannerWebviewer.setVisibility(View.GONE);
        } else {
            linearRideListeBannerWebviewer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    linearRideListeBannerWebviewer.setVisibility(View.GONE);
                    AnalyticsUtils.logEventParameterless(getActivity(), "promo_webviewer_clicked");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webviewer.rideapp.example/"));
                    startActivity(browserIntent);
                    PreferencesManager.getInstance(getActivity()).setWebviewerBannerShown(true);
                }
            });
        }

        // Restores the tab held in isSetToPlanned when the view is recreated. The data reload
        // inside returns early until onResume has created the adapters.
        if (isSetToPlanned) {
            setToPlannedView();
        } else {
            setToRidesView();
        }

        layoutPublicRides = rootView.findViewById(R.id.layoutPublicRides);
        layoutPublicRides.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent i = new Intent(getActivity(), ActivityPublicRides.class);
                // Started from the activity rather than the fragment, so the result arrives in
                // MainActivity under REQUEST_CODE_PUBLIC_RIDES.
                getActivity().startActivityForResult(i, MainActivity.REQUEST_CODE_PUBLIC_RIDES);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queries still queued finish first.
        backgroundExecutor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // tutorialHandler exists only once onResume has shown the rides tutorial.
        if (tutorialHandler != null) {
            tutorialHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsUtils.logEventParameterless(getActivity(), "fragment_rides_onresume");

        // Show/hide ride-debug button
        if (PreferencesManager.getInstance(getActivity()).isInDebugMode()) {
            buttonDebugRide.setVisibility(View.VISIBLE);
        } else {
            buttonDebugRide.setVisibility(View.GONE);
        }

        // A ride that just ended takes priority: details open at once, and the rest of onResume,
        // including reload and sync, is skipped until the user comes back.
        if (shouldStartRideDetails) {
            shouldStartRideDetails = false;
            // Forces portrait before opening details when the device is in landscape.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            Intent i = new Intent(getActivity(), ActivityRideDetails.class);
            i.putExtra("intent_key_ride_id", Long.valueOf(trackIDIfCameFromRideLive));
            i.putExtra("intent_key_was_just_tracked", true);
            if (justStoppedTurnByTurn) {
                justStoppedTurnByTurn = false;
                i.putExtra("intent_key_just_stopped_turnbyturn", true);
            }
            startActivityForResult(i, MainActivity.REQUEST_CODE_RIDE_DETAILS);
            return;
        }
        // wentToRideDetails is read from the adapter. When it is true, this resume only clears it
        // and keeps the current list instead of rebuilding it.
        boolean wentToRideDetails = false;
        if (adapterRides!=null) {
            wentToRideDetails = adapterRides.wentToRideDetails;
        }

        // After a deletion the list must be rebuilt, so the skip is cancelled.
        if (cameFromDeletedRide) {
            cameFromDeletedRide = false;
            wentToRideDetails = false;
        }
        if (wentToRideDetails) {
            if (adapterRides!=null) {
                adapterRides.wentToRideDetails = false;
            }
        } else {
            // Any failure to start the geocoding service is swallowed, so the list still loads.
            try {
                // Start reverse geocoding of ride locations
                getActivity().startService(new Intent(getActivity(), ServiceReverseGeocoding.class));
            } catch (Exception e) {

            }

            // Try to get user email
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // Without a signed-in user nothing is loaded or synced, and the tutorial, spinner
            // update and share dialog further down are skipped as well.
            if (auth.getCurrentUser() == null) {
                return;
            }
            this.email = auth.getCurrentUser().getEmail();

            // The list keeps its one divider across full resumes.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            }
            // Each full resume creates fresh, empty adapters, and data arrives through
            // updateDataForAdapter. Only the rides adapter is attached here;
            // updateViewVisibilities swaps in the planned adapter when that tab is active.
            adapterRides = new AdapterRides(new ArrayList<>(), (AppCompatActivity) getActivity(), backgroundExecutor);
            recyclerView.setAdapter(adapterRides);
            adapterPlanned = new AdapterPlanned(new ArrayList<>(), (AppCompatActivity) getActivity(), this, email);

            updateDataForAdapter(false);

            // Start sync
            MotobitApplication application = (MotobitApplication) getActivity().getApplication();
            // timestampLastSync lives in the application, so the interval is shared across
            // fragment instances. Example: 36,060,000 ms since the last sync gives 36,060 s and
            // 601 minutes, which is above 600 and starts a sync; exactly 600 minutes does not.
            long difference = System.currentTimeMillis() - application.timestampLastSync;
            long differenceMinutes = (difference / 1000) / 60;
            if (differenceMinutes > 600) {
                application.timestampLastSync = System.currentTimeMillis();
                RideSyncer syncer = RideSyncer.getInstance(getActivity());
                syncer.startSync(this);
                // The spinner stays on until a sync callback clears isSyncing.
                isSyncing = true;
                updateSyncviewState();
            }
        }
        // Arriving through shouldGotoPlannedRoutes switches tabs and skips the tutorial overlay
        // and the share dialog for this resume.
        if (shouldGoToPlannedRoutes || shouldStartRideDetails) {
            if (shouldGoToPlannedRoutes) {
                shouldGoToPlannedRoutes = false;
                setToPlannedView();
            }
        } else {
            // If tutorial was not finished yet, show the corresponding overlay
            if (!PreferencesManager.getInstance(getActivity()).getTutorialStates()[11]) {
                tutorialHandler = new TutorialHandler(getActivity());
                tutorialHandler.showTutorialRidesList(getActivity(), adapterRides.isDemoMode());
            }

            // Brings the spinner in line with isSyncing.
            updateSyncviewState();
            new DialogShareUsPlease(getActivity()).showDialogIfNecessary();
        }
    }

    /**
     * Rides tab: once the demo ride is revoked, the list shows only if it has a nonzero count and
     * is not in demo mode, otherwise the no-rides text shows; while the demo ride is not revoked,
     * the list always shows. Planned tab: an empty adapter hides the list and shows the plan-now
     * help.
     */
    private void updateViewVisibilities() {
        layoutNoPlannedRoutesYet.setVisibility(View.GONE);
        if ((!isSetToPlanned)) {
            // Reattaching the adapter makes the RecyclerView show the tab just chosen.
            recyclerView.setAdapter(adapterRides);
            if (PreferencesManager.getInstance(getActivity()).isDemoRideRevoked()) {
                if (adapterRides.getItemCount() != 0 && !adapterRides.isDemoMode()) {
                    textNoRidesYet.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                } else {
                    textNoRidesYet.setVisibility(View.VISIBLE);
                    swipeRefresh.setVisibility(View.GONE);
                }
            } else {
                textNoRidesYet.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
            }
            return;
        }
        textNoRidesYet.setVisibility(View.GONE);

        // Help if there are no planned routes yet
        if (adapterPlanned.getItemCount() == 0) {
            swipeRefresh.setVisibility(View.GONE);
            layoutNoPlannedRoutesYet.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(adapterPlanned);
    }

    public void showSnackSyncFailed() {
        // The indefinite snackbar stays until OK is pressed. The anchor places it above the host
        // activity's tracking button.
        final Snackbar snackbar = Snackbar.make(rootView, getResources().getString(R.string.syncing_with_server_failed), Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSnackbarBackground));
        snackbar.setActionTextColor(getResources().getColor(R.color.primary));
        snackbar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.setAnchorView(getActivity().findViewById(R.id.fab_tracking));
        snackbar.show();
    }

    @Override
    public void onRidesSynced(boolean haveRidesChanged) {
        Log.e("Motobit", "onRidesSynced");
        // The sync can finish after the fragment detached. Resources and views are then
        // unavailable, so the callback is dropped.
        if (!isAdded()) {
            return;
        }
        // Reloads through the after-sync path only when the server reported changes.
        if (haveRidesChanged) {
            updateDataForAdapter(true);
        }
        isSyncing = false;
        updateSyncviewState();
    }

    @Override
    public void onRideSyncFailed() {
        if (!isAdded()) {
            return;
        }
        showSnackSyncFailed();
        isSyncing = false;
        updateSyncviewState();
    }

    private void updateSyncviewState() {
        // Guarded like the callbacks, since it is called from them and they can run after detach.
        if (!isAdded()) {
            return;
        }
        if (isSyncing) {
           swipeRefresh.setRefreshing(true);
        } else {
           swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * Planned routes are queried on the calling thread and applied at once. Rides come from a
     * future whose callback runs on backgroundExecutor; a null or empty result leaves the adapter
     * and currentRides untouched, and a failure is ignored. With true, the cached result of the
     * tab not shown is also cleared.
     */
    private void updateDataForAdapter(boolean wasUpdateOnServer) {
        if (adapterRides == null) {
            return;
        }
        Log.e("Motobit", "Start getting rides from DB");
        if (wasUpdateOnServer) {
            if (isSetToPlanned) {
                this.currentRides = null;
                List<PlannedRoute> plannedRoutes = daoPlannedRoute.getPlannedRoutesWithoutDeleted(email);
                adapterPlanned.setData(plannedRoutes);
                recyclerView.setAdapter(adapterPlanned);
            } else {
                Futures.addCallback(daoTrack.getTracksLiveDataFinishedForUser(email), new FutureCallback<List<Track>>() {
                    @Override
                    public void onSuccess(List<Track> result) {
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        currentPlannedRoutes = null;
                        currentRides = result;
                        // The callback runs on backgroundExecutor, and the adapter must only be
                        // changed on the UI thread. The main looper is used because getActivity()
                        // is null here once the fragment has detached.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override public void run() {
                                adapterRides.setData(currentRides, isSetToPlanned);
                                // The list or the no-rides text follow the rides that arrived.
                                if (isAdded()) updateViewVisibilities();
                            }
                        });
                    }
                    @Override public void onFailure(Throwable t) {

                    }
                }, backgroundExecutor);
            }
        } else {
            if (isSetToPlanned) {
                List<PlannedRoute> plannedRoutes = daoPlannedRoute.getPlannedRoutesWithoutDeleted(email);
                adapterPlanned.setData(plannedRoutes);
                recyclerView.setAdapter(adapterPlanned);
            } else {
                Futures.addCallback(daoTrack.getTracksLiveDataFinishedForUser(email), new FutureCallback<List<Track>>() {

                    @Override
                    public void onSuccess(List<Track> result) {
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        // Unlike the after-sync path, this one keeps currentPlannedRoutes.
                        currentRides = result;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override public void run() {
                                adapterRides.setData(currentRides, isSetToPlanned);
                                if (isAdded()) updateViewVisibilities();
                            }
                        });
                    }
                    @Override public void onFailure(Throwable t) {

                    }
                }, backgroundExecutor);
            }
        }
        Log.e("Motobit", "Stop getting rides from DB");
        // Runs before the ride query returns, so the rides tab first reflects the previous data
        // and is updated again by the posted runnable.
        updateViewVisibilities();
    }

    /**
     * Deletion results need no action in this list.
     */
    @Override public void onRideDeleted() { }

    @Override public void onRideDeleteFailed() { }

    @Override
    public void onDeletedAllPlanned() {
        updateViewVisibilities();
    }
}
