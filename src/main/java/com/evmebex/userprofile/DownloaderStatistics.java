/*
 * Fetches a Statistics object from the server and reports the outcome to a listener.
 * downloadStatistics asks the RetrofitFactory singleton for a Retrofit instance asynchronously and
 * passes itself as the callback. onSuccess then builds a StatisticsService and enqueues the
 * request, while onFirebaseTokenFailure ends the attempt before any request is made. Token
 * failure, an HTTP error status and a network failure all go to the same error callback, so the
 * listener cannot tell them apart.
 */
package com.evmebex.userprofile;

import com.evmebex.models.Statistics;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.StatisticsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloaderStatistics implements RetrofitFactory.RetrofitFactoryListener {

    private DownloaderStatisticsListener listener;

    public DownloaderStatistics(DownloaderStatisticsListener listener) {
        this.listener = listener;
    }

    public void downloadStatistics() {
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    @Override
    public void onSuccess(Retrofit retrofit) {
        StatisticsService service = retrofit.create(StatisticsService.class);
        service.getStatistics().enqueue(new Callback<Statistics>() {
            @Override
            public void onResponse(Call<Statistics> call, Response<Statistics> response) {
                if (response.isSuccessful()) {
                    Statistics statistics = response.body();
                    // The body is forwarded exactly as Retrofit returns it, so the listener must
                    // cope with whatever the converter produced.
                    listener.onDownloadedStatistics(statistics);
                } else {
                    listener.onDownloadStatisticsError();
                }
            }

            @Override
            public void onFailure(Call<Statistics> call, Throwable t) {
                listener.onDownloadStatisticsError();
            }
        });
    }

    @Override
    public void onFirebaseTokenFailure() {
        listener.onDownloadStatisticsError();
    }


    public interface DownloaderStatisticsListener {
        void onDownloadedStatistics(Statistics statistics);
        void onDownloadStatisticsError();
    }

}
