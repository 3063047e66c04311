/*
 * Fetches the settings document asynchronously through the shared simple-HTML Retrofit instance.
 * The call returns at once, and the result arrives later in one of two callbacks. Error responses
 * and failed requests are only logged.
 */
package com.evmebex.utils;

import android.app.Activity;
import android.util.Log;

import com.evmebex.models.SettingsMotobitNW;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.SettingsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SettingsHandler {

    private Activity activity;

    public void fetchSettings(Activity activity){
        this.activity = activity;

        Retrofit retrofitSimpleHTML = RetrofitFactory.getInstance().getRetrofitSimpleHTML();

        // enqueue runs the request in the background, so fetchSettings itself never blocks or
        // throws for network problems.
        Call<SettingsMotobitNW> call = retrofitSimpleHTML.create(SettingsService.class).getSettings();
        call.enqueue(new Callback<SettingsMotobitNW>() {
            @Override
            public void onResponse(Call<SettingsMotobitNW> call, Response<SettingsMotobitNW> response) {
                // isSuccessful is true only for HTTP status codes 200 to 299.
                if (response.isSuccessful()) {
                   
                } else {
                    Log.e("Motobit", "Error onResponse: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<SettingsMotobitNW> call, Throwable t) {
                // Reached when no HTTP response was obtained, for example on a network error.
                Log.e("Motobit", "onFailure");
            }
        });

    }

}
