/*
 * Shows a season-end paywall by replacing the activity's whole content view with an inflated
 * layout and wiring up its buttons. The close button asks for push permission and the buy card
 * delegates to the PremiumHandler, while the terms and privacy texts open their URLs through an
 * ACTION_VIEW intent. The close button and userBought both cast the stored activity to
 * ActivityPostOnboarding, so showPaywall must run first, and only with that activity type.
 */
package com.evmebex.premium;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.activities.ActivityPostOnboarding;
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.material.card.MaterialCardView;

public class PaywallSeasonEndOnboarding {
    /**
     * Set by showPaywall and read by userBought, so it is null until showPaywall has run.
     */
    Activity activity;
    public void showPaywall(Activity activity, PremiumHandler premHandler) {
        this.activity = activity;
        // Logs an analytics event each time the paywall is shown.
        AnalyticsUtils.logEventParameterless(activity, "premium_seasonend_onb_b");

        Log.e("Motobit", "OFFER: showSeasonEndOffer");
        View dialogSeasonEndYearly = activity.getLayoutInflater().inflate(R.layout.dialog_premium_seasoned_2023, null);
        // setContentView replaces the activity's current content, so the paywall is not an overlay
        // dialog even though the layout is named as one.
        activity.setContentView(dialogSeasonEndYearly);

        ImageView imageButtonCancelPremium = dialogSeasonEndYearly.findViewById(R.id.imageButtonCancelPremium);
        imageButtonCancelPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityPostOnboarding)activity).askPushPerm();
            }
        });

        TextView textPremiumTermsOfService = dialogSeasonEndYearly.findViewById(R.id.textPremiumTermsOfService);
        TextView textPremiumPrivacyPolicy = dialogSeasonEndYearly.findViewById(R.id.textPremiumPrivacyPolicy);
        textPremiumTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = activity.getResources().getString(R.string.url_terms_of_service);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            }
        });
        textPremiumPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = activity.getResources().getString(R.string.url_privacy_policy);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            }
        });




        TextView textViewBuy = dialogSeasonEndYearly.findViewById(R.id.paywall_seasonend_txt_buy_btn);


        MaterialCardView cardviewSeasonEndBottomBuy = dialogSeasonEndYearly.findViewById(R.id.cardviewSeasonEndBottomBuy);
        cardviewSeasonEndBottomBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true to PremiumHandler.handlePremium, which handles the purchase; this
                // class does not handle it.
                premHandler.handlePremium(true);
            }
        });
    }

    public void userBought() {
        ((ActivityPostOnboarding)activity).finishAndNeverShowAgain();
    }

}
