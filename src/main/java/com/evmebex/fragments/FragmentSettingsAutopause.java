/*
 * Auto-pause settings screen, inflated from preferences_autopause, that keeps the feature behind
 * premium and discards cached ride statistics when its values change. onResume turns the feature
 * off for users without active premium, records the speed limit, seconds limit and on/off state,
 * rebuilds the screen and intercepts the on/off checkbox. onPause compares the current values with
 * that record and deletes every TrackStats row if any value differs, so each visit must be
 * bracketed by that resume and pause pair.
 */
package com.evmebex.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.premium.PremiumHandler;
import com.evmebex.premium.PremiumUtils;
import com.evmebex.utils.AnalyticsUtils;

/**
 * The shared-preference and premium callbacks are implemented with empty bodies.
 */
public class FragmentSettingsAutopause extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, PremiumHandler.PremiumListener {

    public static final String TAG = "FragmentSettings";

    SharedPreferences sharedPreferences;

    /**
     * Values recorded in onResume; onPause compares the current settings with them.
     */
    private int oldPauseSettingSpeedLimit;
    private int oldPauseSettingSecondsLimit;
    private boolean oldPauseSettingActivate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_autopause);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * OnResume is called directly after the fragment view is created
     * and also if the user went back in and out of the settings UI.
     */
    @Override
    public void onResume() {
        super.onResume();

        PreferencesManager.getInstance(getActivity()).getPurchaseState();
        if (!PremiumUtils.isPremiumFeaturesActive(getActivity())) {
            // Because this runs before the values are recorded below, the forced switch-off is not
            // counted as a change in onPause.
            PreferencesManager.getInstance(getActivity()).setAutopauseActivated(false);
        }

        oldPauseSettingSpeedLimit = PreferencesManager.getInstance(getActivity()).getAutopauseLimitKMH();
        oldPauseSettingSecondsLimit = PreferencesManager.getInstance(getActivity()).getAutopauseLimitSeconds();
        oldPauseSettingActivate = PreferencesManager.getInstance(getActivity()).isAutopauseActivated();

        // Clearing and re-inflating the screen makes the checkbox show the current stored values
        // each time the user returns.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.preferences_autopause);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Disable all premium features if user is not premium
        CheckBoxPreference autopauseActivated = (CheckBoxPreference) getPreferenceScreen().findPreference("preference_autopause_activated");

        // Returning false rejects the toggle, so a user without active premium cannot change
        // auto-pause and sees the premium dialog instead. For premium users the change is stored
        // normally.
        autopauseActivated.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PreferencesManager.getInstance(getActivity()).getPurchaseState();
                if (PremiumUtils.isPremiumFeaturesActive(getActivity())) {
                    return true;
                }
                AnalyticsUtils.logEventParameterless(getActivity(), "premium_dialogshow_autopausesettings");
                new PremiumHandler(getActivity()).showDialogPremium(getActivity(), FragmentSettingsAutopause.this);
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        int newPauseSettingSpeedLimit = PreferencesManager.getInstance(getActivity()).getAutopauseLimitKMH();
        int newPauseSettingSecondsLimit = PreferencesManager.getInstance(getActivity()).getAutopauseLimitSeconds();
        boolean newPauseSettingActivate = PreferencesManager.getInstance(getActivity()).isAutopauseActivated();

        // Example: changing only the seconds limit makes one of the three values differ, which is
        // enough to delete all stored track stats.
        if (oldPauseSettingSpeedLimit != newPauseSettingSpeedLimit ||
                oldPauseSettingSecondsLimit != newPauseSettingSecondsLimit ||
                oldPauseSettingActivate != newPauseSettingActivate) {

            Log.e("Motobit", "Preferences changed -> Delete all TrackStats");
            DatabaseMotobit database = ((MotobitApplication) getActivity().getApplication()).getDatabase();
            (database.daoTrackStats()).deleteAllTrackStats();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sPref, String key) {

    }

    @Override
    public void onPremiumUpdate(boolean isHavingActivePremium) {

    }

}
