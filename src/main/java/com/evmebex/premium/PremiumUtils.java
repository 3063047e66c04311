package com.evmebex.premium;

import android.content.Context;

import com.evmebex.PreferencesManager;

/**
 * The one check for premium features: the purchase state that PremiumHandler stored from the
 * store's answer.
 */
public class PremiumUtils {

    public static boolean isPremiumFeaturesActive(Context context) {
        return PreferencesManager.getInstance(context).getPurchaseState().isPremium;
    }
}
