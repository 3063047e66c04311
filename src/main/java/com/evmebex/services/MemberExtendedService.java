package com.evmebex.services;

import com.evmebex.models.MemberExtended;
import com.evmebex.models.ResponseMemberExtended;
import com.evmebex.models.UpdateAvatarRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MemberExtendedService {

    /**
     * The signed-in user's profile. With the time of the last change the app holds, the server
     * answers 304 when nothing changed since.
     */
    @GET("user/profile")
    Call<MemberExtended> getUserprofile(@Query("timestampLastChange") Long timestampLastChange);

    @POST("user/avatar")
    Call<ResponseMemberExtended> updateAvatar(@Body UpdateAvatarRequest request);

    /**
     * The name is sent as plain text; a status other than 0 means another user holds it.
     */
    @POST("user/username")
    Call<ResponseMemberExtended> updateUsername(@Body String username);
}
