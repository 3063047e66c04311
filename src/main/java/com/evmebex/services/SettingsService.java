/*
 * Declares the single HTTP call that downloads the app settings document.
 */
package com.evmebex.services;

import com.evmebex.models.SettingsMotobitNW;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SettingsService {
    @GET("settings_v2.json")
    Call<SettingsMotobitNW> getSettings();
}
