/*
 * Shows a season-end premium offer dialog whose wording and purchase path follow an A/B bucket
 * stored in preferences. showPaywall reads the bucket once and logs which variant was shown. It
 * then inflates the layout, wires the close, legal-link and buy listeners, and shows the dialog.
 * hideDialogs dismisses the dialog kept in the field.
 */
package com.evmebex.premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.material.card.MaterialCardView;

public class PaywallSeasonEnd {

    /**
     * Holds only the dialog from the latest showPaywall call, which is the one hideDialogs
     * dismisses.
     */
    Dialog dialogSeasonEndOffer;

    public void showPaywall(Activity activity, PremiumHandler premiumHandler) {
        // Only DICED_POSITIVE_B counts as variant B. Every other stored value gets variant A for
        // logging, button text and SKU choice.
        int diceABSeasonEndOffer = PreferencesManager.getInstance(activity)
                .getABSeasonEndOffer2023();
        if (diceABSeasonEndOffer == PreferencesManager.AB_STATE.DICED_POSITIVE_B.getValue()) {
            AnalyticsUtils.logEventParameterless(activity, "dialog_show_seasonend_b");
        } else {
            AnalyticsUtils.logEventParameterless(activity, "dialog_show_seasonend_a");
        }
        dialogSeasonEndOffer = new Dialog(activity, R.style.AppTheme_DialogPremium);
        View rootView = activity.getLayoutInflater().inflate(
                R.layout.dialog_premium_seasoned_2023, null);

        ImageView btnClose = rootView.findViewById(R.id.imageButtonCancelPremium);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSeasonEndOffer.dismiss();
            }
        });

        // Make "Terms of Service" and "Privacy Policy" clickable
        TextView textTermsOfService = rootView.findViewById(R.id.textPremiumTermsOfService);
        TextView textPrivacyPolicy = rootView.findViewById(R.id.textPremiumPrivacyPolicy);
        // Each legal link opens its URL string resource through an ACTION_VIEW intent, in whatever
        // app handles it.
        textTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = activity.getResources().getString(R.string.url_terms_of_service);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            }
        });
        textPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = activity.getResources().getString(R.string.url_privacy_policy);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            }
        });

        TextView textBuy = rootView.findViewById(R.id.paywall_seasonend_txt_buy_btn);
        TextView textReassurance = rootView.findViewById(R.id.reassurance_trial);
        // Variant B swaps the buy text for the no-trial wording and hides the trial reassurance
        // line. Variant A keeps the layout's own text.
        if (diceABSeasonEndOffer == PreferencesManager.AB_STATE.DICED_POSITIVE_B.getValue()) {
            textBuy.setText(R.string.paywall_seasoned_buy_btn_no_trial);
            textReassurance.setVisibility(View.GONE);
        }

        MaterialCardView cardviewBuy = rootView.findViewById(R.id.cardviewSeasonEndBottomBuy);
        cardviewBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bucket captured at the start decides the SKU, so the purchase matches the
                // wording shown on the button.
                if(diceABSeasonEndOffer == PreferencesManager.AB_STATE.DICED_POSITIVE_B.getValue()) {
                    premiumHandler.setSKUNoTrialSeasonEnd();
                } else {
                    premiumHandler.setSKUTrialSeasonEnd();
                }
            }
        });

        dialogSeasonEndOffer.setContentView(rootView);
        dialogSeasonEndOffer.setCancelable(true);
        dialogSeasonEndOffer.show();
    }

    /**
     * Does nothing if showPaywall has not run yet.
     */
    public void hideDialogs() {
        if(dialogSeasonEndOffer != null) {
            dialogSeasonEndOffer.dismiss();
        }
    }
}
