package com.evmebex.services;

import com.evmebex.models.VersionCheckModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VersionCheckService {

    /** The lowest version code that may still run; older versions must update. */
    @GET("check")
    Call<VersionCheckModel> getVersionCheck();
}
