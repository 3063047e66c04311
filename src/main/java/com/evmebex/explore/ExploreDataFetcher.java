/*
 * Loads explore hotels in two asynchronous steps. First it asks RetrofitFactory for a Retrofit
 * instance, passing itself as the callback. Once that arrives, it enqueues
 * ExploreService.listExploreItems and reports the outcome to the listener given at construction.
 * HTTP 200 reports success with the body, while other codes, network failures and token failures
 * all report a plain error.
 */
package com.evmebex.explore;

import android.util.Log;

import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.ExploreService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ExploreDataFetcher implements RetrofitFactory.RetrofitFactoryListener {

    private ExploreDataListener listener;

    public interface ExploreDataListener {
        void onExploreDataSuccess(ExploreAnswer exploreAnswer);
        void onExploreDataError();
    }

    public ExploreDataFetcher(ExploreDataListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        // This returns immediately, and results come back later through onSuccess or
        // onFirebaseTokenFailure.
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    @Override
    public void onSuccess(Retrofit retrofit) {
        retrofit.create(ExploreService.class).listExploreItems().enqueue(new Callback<ExploreAnswer>() {
            @Override
            public void onResponse(Call<ExploreAnswer> call, Response<ExploreAnswer> response) {
                // Only exactly 200 counts as success, so another 2xx code such as 204 is reported
                // as an error.
                if (response.code() == 200) {
                    Log.e("Motobit", "Explore Items size: " + response.body().hotels.size());
                    ExploreDataFetcher.this.listener.onExploreDataSuccess(response.body());
                } else {
                    Log.e("Motobit", "Fetching Explore items failed");
                    ExploreDataFetcher.this.listener.onExploreDataError();
                }
            }

            @Override
            public void onFailure(Call<ExploreAnswer> call, Throwable t) {
                Log.e("Motobit", "Fetching Explore items failed");

                ExploreDataFetcher.this.listener.onExploreDataError();
            }
        });
    }

    @Override
    public void onFirebaseTokenFailure() {
        Log.e("Motobit", "ExploreDataFetcher: firebasetokenfailure");
        // A token failure ends the request before any network call is made, and it is reported as
        // the same error.
        this.listener.onExploreDataError();
    }
}
