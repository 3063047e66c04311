/*
 * Fetches coupon data for the device language in two asynchronous steps: startFetch asks
 * RetrofitFactory for a Firebase-backed Retrofit, and the work continues in the onSuccess or
 * onFirebaseTokenFailure callback. The listener gets a result for an HTTP 200 reply, and an error
 * for any other code, a network failure or a token failure.
 */
package com.evmebex.premium;

import android.app.Activity;

import com.evmebex.models.ResponseCoupon;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.CouponService;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CouponFetcher implements RetrofitFactory.RetrofitFactoryListener {
    private Activity activity;
    private CouponFetchListener listener;

    public interface CouponFetchListener {
        void onResultCouponRefresh(ResponseCoupon result);
        void onErrorCouponRefresh();
    }

    public CouponFetcher(Activity activity, CouponFetchListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startFetch() {
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    @Override
    public void onSuccess(Retrofit r) {
        CouponService service = r.create(CouponService.class);

        // Only the language part of the default locale is sent, for example "de" for a German
        // locale.
        String langCode = Locale.getDefault().getLanguage();

        Call<ResponseCoupon> call = service.refreshInfo(langCode);

        call.enqueue(new Callback<ResponseCoupon>() {
            @Override
            public void onResponse(Call<ResponseCoupon> call, Response<ResponseCoupon> response) {
                // Only exactly 200 counts as success, so other 2xx codes such as 204 are reported
                // as errors.
                if (response.code() == 200) {
                    listener.onResultCouponRefresh(response.body());
                } else {
                    listener.onErrorCouponRefresh();
                }
            }

            @Override
            public void onFailure(Call<ResponseCoupon> call, Throwable t) {
                listener.onErrorCouponRefresh();
            }
        });
    }

    @Override
    public void onFirebaseTokenFailure() {
        listener.onErrorCouponRefresh();
    }
}
