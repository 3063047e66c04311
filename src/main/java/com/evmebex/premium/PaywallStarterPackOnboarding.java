package com.evmebex.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityPostOnboarding;
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;

/** Class responsible for showing the starter pack offer and monthly subscription to the user within onboarding*/
public class PaywallStarterPackOnboarding {

    // Pricing
    private String priceSKUStarterFullPrice30E;
    private String priceSKUStarterIntro1E;
    private String priceSKUMonthly8E;
    private TextView priceStarterIntro1E, priceStarterMonthly8E;
    private TextView paywallStarterAnswer1;
    private TextView paywallStarterPriceReminder;
    /**
     * Set by showPaywall. userBought and getCorrectPricesAndCurrencies both read it, so
     * showPaywall must have run first.
     */
    Activity activity;

    /** Shows the paywall to the user
     Requires the calling activity as input for the paywall to show and the parent click handler class
     in order to be able to call the parent's starting purchase method when a sku is chosen*/

    public void showPaywall(Activity activity, PremiumHandler premiumHandler){

        // Must come before getCorrectPricesAndCurrencies, which reads this field rather than
        // taking a parameter.
        this.activity = activity;

        // Prepare paywall from layout
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_paywall_starter_offer, null);
        // Replaces the whole content of the activity instead of opening a dialog. This variant
        // shows no time-left countdown.
        activity.setContentView(dialogLayout);

        getCorrectPricesAndCurrencies();

        //Log
        AnalyticsUtils.logEventParameterless(activity, "premium_dialogshow_starter_pack_onb");

        // Identify elements
        ImageView cancelButton = dialogLayout.findViewById(R.id.imageButtonCancelPremium);
        MaterialCardView buyCard = dialogLayout.findViewById(R.id.layoutPaywallStartStarterPack);
        priceStarterIntro1E = dialogLayout.findViewById(R.id.paywall_starter_intro_price);
        priceStarterMonthly8E = dialogLayout.findViewById(R.id.paywall_starter_monthly_price);
        paywallStarterAnswer1 = dialogLayout.findViewById(R.id.paywall_starter_answer_1);
        paywallStarterPriceReminder = dialogLayout.findViewById(R.id.paywall_starter_price_reminder);

        // Set prices and adjust their look
        priceStarterIntro1E.setText(String.format(activity.getString(R.string.paywall_starter_price),priceSKUStarterIntro1E));
        priceStarterMonthly8E.setText(String.format(activity.getString(R.string.paywall_starter_monthly_price),priceSKUMonthly8E));
        // The monthly price is struck through; OR-ing keeps the existing paint flags.
        int flags = priceStarterMonthly8E.getPaintFlags();
        flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        priceStarterMonthly8E.setPaintFlags(flags);
        // Both strings take the intro price first and the full price second, matching the resource
        // placeholders.
        paywallStarterAnswer1.setText(String.format(activity.getString(R.string.paywall_starter_answer1),priceSKUStarterIntro1E,priceSKUStarterFullPrice30E));
        paywallStarterPriceReminder.setText(String.format(activity.getString(R.string.paywall_starter_price_reminder),priceSKUStarterIntro1E,priceSKUStarterFullPrice30E));

        //Listener for cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            // The activity must be an ActivityPostOnboarding or this cast throws
            // ClassCastException. Closing moves on to the push permission step.
            @Override
            public void onClick(View view) {

                ((ActivityPostOnboarding) activity).askPushPerm();

            }
        });

        // Set listener for buy button
        buyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Check if user is signed in.
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                // Without a signed-in user no purchase starts; the activity is finished instead.
                if (mAuth.getCurrentUser() == null){
                    activity.finish();
                    return;
                }
                // Unlike the other paywalls, this passes true to handlePremium instead of choosing
                // a SKU through a setter.
                premiumHandler.handlePremium(true);
            }
        });


        //Set texts to open ToS and privacy policy in browser
        TextView tosText = dialogLayout.findViewById(R.id.textPremiumTermsOfService);
        TextView ppText = dialogLayout.findViewById(R.id.textPremiumPrivacyPolicy);
        tosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = activity.getResources().getString(R.string.url_terms_of_service);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);

            }
        });
        ppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = activity.getResources().getString(R.string.url_privacy_policy);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });

        // Set html content for refund reassuring
        TextView refundText = dialogLayout.findViewById(R.id.textLongPaywallRefund);
        refundText.setText(Html.fromHtml(activity.getString(R.string.long_paywall_3_FAQ_answer), Html.FROM_HTML_MODE_COMPACT));
        // Needed so links inside the HTML answer react to taps.
        refundText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    // Shows the thank-you dialog within onboarding after a purchase
    public void userBought(){
        ((ActivityPostOnboarding)activity).showThankYouDialog();
    }

    /**Populates the fields priceSKUStarterFullPrice30E, priceSKUStarterIntro1E, priceSKUMonthly8E
     with the data stored in the preference manager*/
    private void getCorrectPricesAndCurrencies(){
        // Get and store correct pricing strings
        priceSKUStarterFullPrice30E = PreferencesManager.getInstance(activity).getPriceSKUStarterFullPrice30Euro();
        // Relies on the activity field, so calling this before showPaywall would use a null
        // activity.
        priceSKUStarterIntro1E = PreferencesManager.getInstance(activity).getPriceSKUStarterIntro1Euro();
        priceSKUMonthly8E = PreferencesManager.getInstance(activity).getPriceSKUMonthly8Euros();
    }
}
