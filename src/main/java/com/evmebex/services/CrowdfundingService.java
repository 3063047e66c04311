/*
 * Retrofit endpoint fetching crowdfunding info, sending the caller's language as the locale query
 * parameter.
 */
package com.evmebex.services;

import com.evmebex.models.CrowdFundingInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CrowdfundingService {


    @GET("maintenance/crowdfunding")
    Call<CrowdFundingInfo> getCrowdfundingIngo(@Query("locale") String language);


}
