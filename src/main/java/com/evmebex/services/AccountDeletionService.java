package com.evmebex.services;

import com.evmebex.models.ResponseAccountDeletion;

import retrofit2.Call;
import retrofit2.http.DELETE;

public interface AccountDeletionService {

    /**
     * Deletes the signed-in user's account and data on the server.
     */
    @DELETE("user")
    Call<ResponseAccountDeletion> deleteUserAccount();
}
