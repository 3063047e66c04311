package com.evmebex.services;

import com.evmebex.models.ResponseCoupon;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CouponService {

    /** The coupon the server currently holds for the language. */
    @GET("coupons/refresh")
    Call<ResponseCoupon> refreshInfo(@Query("lang") String languageCode);
}
