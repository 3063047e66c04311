/*
 * Sends one server request per startImport call for the given public ride id, using an
 * authenticated Retrofit from RetrofitFactory. The outcome goes to the listener passed at
 * construction, and each call ends in exactly one of onImportSuccess or onImportFailure.
 */
package com.evmebex.utils;

import androidx.annotation.NonNull;

import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PublicRidesService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Asks the server to make a planned route of the signed-in user from a public ride's points. The
 * route reaches the app's planned list with the next ride sync.
 */
public class PublicRideToPlannedImporter {

    public interface Listener {
        void onImportSuccess();

        void onImportFailure();
    }

    private final Listener listener;

    public PublicRideToPlannedImporter(Listener listener) {
        this.listener = listener;
    }

    public void startImport(int rideID) {
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit retrofit) {
                // The response body is Void, so only the HTTP status decides the outcome.
                retrofit.create(PublicRidesService.class).importToPlanned(rideID).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            listener.onImportSuccess();
                        } else {
                            // Any non-2xx status, such as 404 or 500, is reported as a failure
                            // without detail.
                            listener.onImportFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        listener.onImportFailure();
                    }
                });
            }

            @Override
            public void onFirebaseTokenFailure() {
                // Without a token no request is sent; the caller sees the same failure as for a
                // network error.
                listener.onImportFailure();
            }
        });
    }
}
