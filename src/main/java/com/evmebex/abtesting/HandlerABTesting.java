package com.evmebex.abtesting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evmebex.PreferencesManager;

import java.util.Random;

/**
 * The app's A/B tests. Each install is diced once per test into group A or B; the group is
 * stored, so the same user always sees the same variant.
 */
public class HandlerABTesting {

    /** One A/B test as diced for this install. */
    public static class ABTest {
        private final int state;

        ABTest(int state) {
            this.state = state;
        }

        public boolean isInGroupA() {
            return state == PreferencesManager.AB_STATE.DICED_NEGATIVE_A.getValue();
        }
    }

    private static final String KEY_NO_TRIAL_AFTER_ONB = "preference_ab_no_trial_after_onb";
    private static final String KEY_REASSURANCE_TRIAL_ONB = "preference_ab_reassurance_trial_onb";
    private static final String KEY_LATE_PAYWALL = "preference_ab_late_paywall";
    private static final String KEY_OFFER_AFTER_ONB = "preference_ab_offer_after_onb";

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final Random random = new Random();

    public HandlerABTesting(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A: the late paywall keeps the free trial; B: it sells the yearly plan without a trial. */
    public ABTest getABTestNoTrialAfterOnb() {
        return getABTest(KEY_NO_TRIAL_AFTER_ONB);
    }

    /** A: the onboarding paywall goes straight to the plans; B: a free-trial reassurance step comes first. */
    public ABTest getABReassuranceTrialOnb() {
        return getABTest(KEY_REASSURANCE_TRIAL_ONB);
    }

    /** A: the long paywall with three plans; B: the two-step paywall. */
    public ABTest getABLatePaywall() {
        return getABTest(KEY_LATE_PAYWALL);
    }

    /** In the first week after sign-up, A: the 20 € first-year offer; B: the starter pack. */
    public ABTest getABOfferAfterOnb() {
        return getABTest(KEY_OFFER_AFTER_ONB);
    }

    /** A: the season-end offer with a free trial; B: without (kept where PaywallSeasonEnd reads it). */
    public ABTest getABSeasonEndOffer2023() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        if (preferencesManager.getABSeasonEndOffer2023() == PreferencesManager.AB_STATE.NOT_DICED.getValue()) {
            preferencesManager.setABSeasonEndOffer2023(dice());
        }
        return new ABTest(preferencesManager.getABSeasonEndOffer2023());
    }

    private ABTest getABTest(String key) {
        int state = sharedPreferences.getInt(key, PreferencesManager.AB_STATE.NOT_DICED.getValue());
        if (state == PreferencesManager.AB_STATE.NOT_DICED.getValue()) {
            state = dice();
            sharedPreferences.edit().putInt(key, state).apply();
        }
        return new ABTest(state);
    }

    private int dice() {
        return random.nextBoolean() ? PreferencesManager.AB_STATE.DICED_NEGATIVE_A.getValue()
                : PreferencesManager.AB_STATE.DICED_POSITIVE_B.getValue();
    }
}
