/*
 * downloadUserprofile hands this object to RetrofitFactory as its callback. onSuccess then builds
 * MemberExtendedService and enqueues the request, while onFirebaseTokenFailure ends without one.
 * Each path ends in one of the three listener calls: new profile, unchanged, or error. The
 * listener and timestamp are fixed at construction, so every download from one instance sends the
 * same timestamp.
 */
package com.evmebex.userprofile;

import com.evmebex.models.MemberExtended;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.MemberExtendedService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetches the user's profile once a token-authorised Retrofit instance is ready. The time of the
 * last change the app holds goes along, so the server can answer that nothing changed.
 */
public class DownloaderUserProfile implements RetrofitFactory.RetrofitFactoryListener {

    private DownloaderUserProfileListener listener;
    private Long timestampLastChange;

    public DownloaderUserProfile(DownloaderUserProfileListener listener, Long timestampLastChange) {
        this.listener = listener;
        this.timestampLastChange = timestampLastChange;
    }

    public void downloadUserprofile() {
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    @Override
    public void onSuccess(Retrofit retrofit) {
        MemberExtendedService service = retrofit.create(MemberExtendedService.class);
        service.getUserprofile(timestampLastChange).enqueue(new Callback<MemberExtended>() {
            @Override
            public void onResponse(Call<MemberExtended> call, Response<MemberExtended> response) {
                // Checked before isSuccessful, which in Retrofit is true only for codes 200 to
                // 299, so a 304 would otherwise fall to the error branch.
                if (response.code() == 304) {
                    listener.onDownloadUserprofileNoChange();
                } else if (response.isSuccessful()) {
                    listener.onDownloadedUserprofile(response.body());
                } else {
                    listener.onDownloadUserprofileError();
                }
            }

            @Override
            public void onFailure(Call<MemberExtended> call, Throwable t) {
                // Reached when no response arrives or it cannot be read; reported the same as an
                // error code.
                listener.onDownloadUserprofileError();
            }
        });
    }

    @Override
    public void onFirebaseTokenFailure() {
        // No request is sent here, so the listener sees the same error as a failed call.
        listener.onDownloadUserprofileError();
    }

    public interface DownloaderUserProfileListener {
        void onDownloadedUserprofile(MemberExtended memberExtended);
        void onDownloadUserprofileError();
        void onDownloadUserprofileNoChange();
    }
}
