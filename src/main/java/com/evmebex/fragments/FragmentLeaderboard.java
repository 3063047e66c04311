/*
 * Shows a ranked leaderboard list plus the user's own rank and value for one statistic, picked by
 * tab. onResume reuses the leaderboard cached on the MotobitApplication object while it is under
 * five minutes old; otherwise refreshLeaderboard shows a spinner and asks RetrofitFactory for a
 * client asynchronously. onSuccess hands that client to fetchLeaderboard. A successful response is
 * stored in the field and in the application cache, and then drawn by updateViewsToStats followed
 * by loadingDone. A token failure, an HTTP error or a network failure ends in showError, whose
 * retry button starts refreshLeaderboard again.
 */
package com.evmebex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.adapters.AdapterLeaderboard;
import com.evmebex.models.leaderboard.Leaderboard;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.LeaderboardService;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.Utils;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FragmentLeaderboard extends Fragment implements AdapterLeaderboard.Callback,
        RetrofitFactory.RetrofitFactoryListener {
    /**
     * Null until onResume finds a cached copy or a response arrives; updateViewsToStats does
     * nothing while it is null.
     */
    Leaderboard leaderboard = null;

    private LinearLayout layoutLeaderboardRideMore;
    private LinearLayout layoutLeaderboardStatUser;
    private LinearLayout layoutErrorRetry;
    private TextView textUserStat;
    private TextView textUserRanking;
    private CircularProgressIndicator circularProgress;
    AdapterLeaderboard adapter;
    RecyclerView recyclerView;
    private Button buttonRetry;

    /**
     * The tab listener maps no tab to MAXALTITUDE, so its branch in updateViewsToStats runs only
     * if selectedStat is set elsewhere.
     */
    public enum LeaderboardStat {DISTANCE, DURATION, MAXALTITUDE, NUMBERRIDES, CURVECOUNT}
    /**
     * Starts as DISTANCE, so the first draw after loading shows the user's distance entry.
     */
    private LeaderboardStat selectedStat = LeaderboardStat.DISTANCE;

    private View rootView;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Motobit", "FragmentLeaderboard created");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        layoutLeaderboardRideMore = view.findViewById(R.id.layoutLeaderboardRideMore);
        layoutLeaderboardStatUser = view.findViewById(R.id.layoutLeaderboardStatUser);
        buttonRetry = view.findViewById(R.id.buttonLeaderboardRetry);

        // The retry button is the only way back from the error layout; it reruns the full
        // token-and-fetch sequence.
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLeaderboard();
            }
        });

        layoutErrorRetry = view.findViewById(R.id.layoutLeaderboardRetry);
        textUserStat = view.findViewById(R.id.textLeaderboardUserStat);
        textUserRanking = view.findViewById(R.id.textLeaderboardUserRank);
        circularProgress = view.findViewById(R.id.circularProgressLeaderboard);
        circularProgress.setIndeterminate(true);

        TabLayout tabLayout = view.findViewById(R.id.tablayoutLeaderboard);

        // Adapter indices follow the enum ordinals, not the tab positions: tab 2 passes 3
        // (NUMBERRIDES) and tab 3 passes 4 (CURVECOUNT), skipping MAXALTITUDE's 2. Any position
        // above 3 changes nothing.
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_click_tab_distance");
                    selectedStat = LeaderboardStat.DISTANCE;
                    // If no leaderboard has loaded yet, updateViewsToStats returns at once, but
                    // selectedStat and the adapter index are already set, so the next load draws
                    // the chosen tab.
                    adapter.setActivatedStat(0);
                    updateViewsToStats();
                }
                if (tab.getPosition() == 1) {
                    AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_click_tab_duration");
                    selectedStat = LeaderboardStat.DURATION;
                    adapter.setActivatedStat(1);
                    updateViewsToStats();
                }
                if (tab.getPosition() == 2) {
                    AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_click_tab_numberrides");
                    selectedStat = LeaderboardStat.NUMBERRIDES;
                    adapter.setActivatedStat(3);
                    updateViewsToStats();
                }
                if (tab.getPosition() == 3) {
                    AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_click_tab_curvecount");
                    selectedStat = LeaderboardStat.CURVECOUNT;
                    adapter.setActivatedStat(4);
                    updateViewsToStats();
                }
            }

            // Only a change of selection matters; reselecting a tab keeps the current stat and
            // does not redraw.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        tabLayout.addOnTabSelectedListener(listener);

        recyclerView = view.findViewById(R.id.recyclerPoiHistory);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data; updateViewsToStats supplies it later through
        // setLeaderboard.
        adapter = new AdapterLeaderboard(null, this, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        rootView = view;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Motobit", "FragmentLeaderboard: onDetroy");
    }

    /**
     * Hides every content and error layout and leaves only the spinner. The result arrives later
     * through onSuccess or onFirebaseTokenFailure on this fragment.
     */
    private void refreshLeaderboard() {
        layoutLeaderboardRideMore.setVisibility(View.GONE);
        layoutErrorRetry.setVisibility(View.GONE);

        circularProgress.setIndeterminate(true);
        circularProgress.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);
        layoutLeaderboardStatUser.setVisibility(View.GONE);

        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    /**
     * Without a leaderboard or a distance entry of the user, the user counts as under the
     * threshold.
     */
    private void loadingDone() {
        layoutErrorRetry.setVisibility(View.GONE);
        circularProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The threshold compares the raw distance value: 99999 shows the ride-more hint, and
        // 100000 or more shows the user's stat row. The list stays visible in both cases.
        if (leaderboard == null || leaderboard.meterssumUser == null || leaderboard.meterssumUser.value < 100000) {
            layoutLeaderboardRideMore.setVisibility(View.VISIBLE);
            layoutLeaderboardStatUser.setVisibility(View.GONE);
            AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_under_100km");
        } else {
            layoutLeaderboardStatUser.setVisibility(View.VISIBLE);
            layoutLeaderboardRideMore.setVisibility(View.GONE);
            AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_over_100km");
        }
    }

    /**
     * Hides the spinner, list and both user rows, so only the retry layout stays visible.
     */
    private void showError() {
        AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_show_error");

        circularProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        layoutLeaderboardStatUser.setVisibility(View.GONE);
        layoutLeaderboardRideMore.setVisibility(View.GONE);
        layoutErrorRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Each branch first checks the user entry for the selected stat. If it is missing, it returns
     * without touching the texts, so the previous rank and value stay on screen while the adapter
     * still gets the new leaderboard.
     */
    private void updateViewsToStats() {
        if (leaderboard == null) {
            AnalyticsUtils.logEventParameterless(getActivity(), "leadboard_null_onupdateviews");
            return;
        }

        adapter.setLeaderboard(leaderboard);

        if (selectedStat == LeaderboardStat.DISTANCE) {
            if (leaderboard.meterssumUser == null) {
                AnalyticsUtils.logEventParameterless(getActivity(), "leadboard_userentry_null");
                return;
            }

            textUserRanking.setText("" + leaderboard.meterssumUser.rank);
            // The value is truncated to int before formatting, so any fractional part is dropped.
            textUserStat.setText(Utils.getLengthString((int)leaderboard.meterssumUser.value, getActivity()));
        } else if (selectedStat == LeaderboardStat.DURATION) {
            if (leaderboard.durationsumUser == null) {
                AnalyticsUtils.logEventParameterless(getActivity(), "leadboard_userentry_null");
                return;
            }

            textUserRanking.setText("" + leaderboard.durationsumUser.rank);
            // The duration is cast to long, truncating any fraction, before it is rounded to hours
            // for display.
            textUserStat.setText(Utils.getDurationStringAsRoundedHours((long)leaderboard.durationsumUser.value, getActivity()));
        } else if (selectedStat == LeaderboardStat.MAXALTITUDE) {
            if (leaderboard.meterssumUser == null) {
                AnalyticsUtils.logEventParameterless(getActivity(), "leadboard_userentry_null");
                return;
            }

            textUserRanking.setText("" + leaderboard.altitudemaximumUser.rank);
            // The meters string is appended straight after the number with no space added here,
            // unlike the rides text below.
            textUserStat.setText((int)leaderboard.altitudemaximumUser.value + getActivity().getResources().getString(R.string.meters));
        } else if (selectedStat == LeaderboardStat.NUMBERRIDES) {
            if (leaderboard.numberofridesUser == null) {
                AnalyticsUtils.logEventParameterless(getActivity(), "leadboard_userentry_null");
                return;
            }

            textUserRanking.setText("" + leaderboard.numberofridesUser.rank);
            textUserStat.setText((int)leaderboard.numberofridesUser.value + " " + getResources().getString(R.string.rides));
        } else {
            if (leaderboard.curveCountUser == null) {
                AnalyticsUtils.logEventParameterless(getActivity(), "leadboard_userentry_null");
                return;
            }

            textUserRanking.setText("" + leaderboard.curveCountUser.rank);
            textUserStat.setText((int)leaderboard.curveCountUser.value + getResources().getString(R.string.curvecounter_frontspace_curves));
        }
    }

    @Override
    public void onResume() {
        Log.e("Motobit", "FragmentLeaderboard: onResume");
        AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_onresume");

        super.onResume();

        // The cache lives on the application object, so it outlives this fragment and is shared by
        // every instance of it.
        MotobitApplication application = (MotobitApplication) getActivity().getApplication();
        leaderboard = application.leaderboard;

        if (leaderboard != null) {
            // 1000*60*5 = 300000 ms, so a cached copy older than five minutes is dropped and
            // refetched. The timestamp is reset here before the request starts; a successful
            // response sets it again.
            if (System.currentTimeMillis() - application.leaderboardLastUpdate > 1000*60*5) {
                leaderboard = application.leaderboard = null;
                application.leaderboardLastUpdate = System.currentTimeMillis();
                refreshLeaderboard();
            }
        } else {
            refreshLeaderboard();
        }


        // After a refresh has started, leaderboard is null here, so only a fresh cached copy is
        // drawn at once; a fetched one is drawn in the response callback.
        if (leaderboard != null) {
            Log.e("Motobit", "leaderboard filled");
            updateViewsToStats();
            loadingDone();
        } else {
            Log.e("Motobit", "leaderboard == null");
        }
    }

    @Override
    public void onSuccess(Retrofit retrofit) {
        fetchLeaderboard(retrofit);
    }

    @Override
    public void onFirebaseTokenFailure() {
        Log.e("Motobit", "onFirebaseTokenFailure, FragmentTest");
        showError();
    }

    private void fetchLeaderboard(Retrofit retrofit) {
        LeaderboardService leaderboardService = retrofit.create(LeaderboardService.class);
        Call<Leaderboard> call;

        call = leaderboardService.getLeaderboard();

        call.enqueue(new Callback<Leaderboard>() {
            @Override
            public void onResponse(@NonNull Call<Leaderboard> call, @NonNull Response<Leaderboard> response) {
                if (response.isSuccessful()) {
                    // The field is set before the lifecycle checks, but the application cache is
                    // only written when the fragment is still attached.
                    leaderboard = response.body();

                    Activity activity = getActivity();

                    // The callback can arrive after the user has left. getActivity is null once
                    // the fragment is detached, and the view calls below need a live, added
                    // fragment.
                    if (activity == null) {
                        return;
                    }

                    if (activity.isFinishing()) {
                        return;
                    }

                    if (!isAdded()) {
                        return;
                    }

                    MotobitApplication application = (MotobitApplication) getActivity().getApplication();

                    application.leaderboard = leaderboard;
                    application.leaderboardLastUpdate = System.currentTimeMillis();

                    // A successful response with an empty body is still cached and drawn:
                    // updateViewsToStats returns early and loadingDone shows the ride-more hint.
                    if (leaderboard == null) {
                        AnalyticsUtils.logEventParameterless(getActivity(), "leaderboard_null_onresponsesuccess");
                    }

                    updateViewsToStats();
                    loadingDone();
                } else {
                    Log.e("Motobit", "onFailure, FragmentTest");
                    showError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Leaderboard> call, @NonNull Throwable t) {
                Log.e("Motobit", "onFailure, FragmentTest");
                showError();
            }
        });
    }

    @Override
    public void onLeaderboardClicked() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getString(R.string.leaderboard_dialog_title_future));
        dialog.setMessage(getString(R.string.leaderboard_dialog_text_future));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }
}
