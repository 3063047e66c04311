/*
 * deletePOI tells the listener it has started, waits for a Retrofit instance from RetrofitFactory
 * and sends the delete by the POI's id, ending in onDeleteSuccess or onDeleteFailed. Nothing
 * tracks calls in flight, so each call starts its own deletion.
 */
package com.evmebex.utils;

import androidx.annotation.NonNull;

import com.evmebex.models.Poi;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PoiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Deletes a POI on the server; the server allows it only to the user who reported it.
 */
public class POIRemover {

    public interface POIRemoverListener {
        void onDeleteFailed();

        void onDeleteSuccess(Poi poi);

        void onDeletePoiStarted();
    }

    private final POIRemoverListener listener;

    public POIRemover(POIRemoverListener listener) {
        this.listener = listener;
    }

    public void deletePOI(final Poi poi) {
        // Called at once on the caller's thread, before any network work.
        listener.onDeletePoiStarted();
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit retrofit) {
                retrofit.create(PoiService.class).deletePoi(poi.id).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            // Hands back the same Poi instance that was passed in, so the listener
                            // can tell which deletion finished.
                            listener.onDeleteSuccess(poi);
                        } else {
                            listener.onDeleteFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        listener.onDeleteFailed();
                    }
                });
            }

            @Override
            public void onFirebaseTokenFailure() {
                // No request is sent; the listener gets the same failure as a refused or failed
                // delete.
                listener.onDeleteFailed();
            }
        });
    }
}
