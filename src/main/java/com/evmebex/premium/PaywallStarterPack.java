package com.evmebex.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;

/** Class responsible for showing the starter pack offer and monthly subscription to the user*/
public class PaywallStarterPack {

    /**
     * Kept as a field so the cancel listener and hideDialogs can dismiss it. It stays null until
     * the first showPaywall call.
     */
    Dialog dialogStarterpack; //Dialog to be shown to the user

    // Pricing
    private String priceSKUStarterFullPrice30E;
    private String priceSKUStarterIntro1E;
    private String priceSKUMonthly8E;
    private TextView priceStarterIntro1E, priceStarterMonthly8E;
    private TextView paywallStarterAnswer1;
    private TextView paywallStarterPriceReminder;

    /**
     * Only hideDialogs reads this field. Inside showPaywall, the listeners use the activity
     * parameter.
     */
    private Activity activity;

    /** Shows the paywall to the user
     Requires the calling activity as input for the dialog to show and the parent click handler class
     in order to be able to call the parent's starting purchase method when a sku is chosen*/
    public void showPaywall(Activity activity, PremiumHandler premiumHandler){

        this.activity = activity;

        //Get custom dialog
        dialogStarterpack = new Dialog(activity, R.style.AppTheme_DialogPremium);
        LayoutInflater inflater = activity.getLayoutInflater();
        // No parent exists yet. The view is attached later by setContentView on the dialog.
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_paywall_starter_offer, null);

        // Check the correct pricing data
        getCorrectPricesAndCurrencies(activity);

        //Log
        AnalyticsUtils.logEventParameterless(activity, "premium_dialogshow_starter_pack");

        // Identify elements
        ImageView cancelButton = dialogLayout.findViewById(R.id.imageButtonCancelPremium);
        MaterialCardView buyCard = dialogLayout.findViewById(R.id.layoutPaywallStartStarterPack);
        priceStarterIntro1E = dialogLayout.findViewById(R.id.paywall_starter_intro_price);
        priceStarterMonthly8E = dialogLayout.findViewById(R.id.paywall_starter_monthly_price);
        paywallStarterAnswer1 = dialogLayout.findViewById(R.id.paywall_starter_answer_1);
        paywallStarterPriceReminder = dialogLayout.findViewById(R.id.paywall_starter_price_reminder);

        // Set prices
        priceStarterIntro1E.setText(String.format(activity.getString(R.string.paywall_starter_price),priceSKUStarterIntro1E));
        // The monthly price is the one struck through below; the intro price stays plain.
        priceStarterMonthly8E.setText(String.format(activity.getString(R.string.paywall_starter_monthly_price),priceSKUMonthly8E));
        // Strike full price through
        int flags = priceStarterMonthly8E.getPaintFlags();
        // OR-ing keeps the flags already on the paint and only adds the strike-through.
        flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        priceStarterMonthly8E.setPaintFlags(flags);

        // Both strings take the intro price first and the full price second, so the argument order
        // must match the resources.
        paywallStarterAnswer1.setText(String.format(activity.getString(R.string.paywall_starter_answer1),priceSKUStarterIntro1E,priceSKUStarterFullPrice30E));
        paywallStarterPriceReminder.setText(String.format(activity.getString(R.string.paywall_starter_price_reminder),priceSKUStarterIntro1E,priceSKUStarterFullPrice30E));

        //Listener for cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogStarterpack.dismiss();
            }
        });

        // Set listener for buy button
        buyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog stays open; the handler takes over the purchase of the starter pack
                // SKU.
                premiumHandler.setSKUStarterPack();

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
        // Needed so links inside the HTML answer react to taps. The fromHtml overload with flags
        // exists only from API 24.
        refundText.setMovementMethod(LinkMovementMethod.getInstance());

        // Calculate and dispay time left
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Returning here, or on a null creation time below, skips setContentView and show(). The
        // starter pack dialog therefore only appears for a signed-in user with a known creation
        // time; the refund text has already been set by then.
        if (mAuth.getCurrentUser() == null)
            return;
        Long creationTimeStamp = mAuth.getCurrentUser().getMetadata().getCreationTimestamp();
        if(creationTimeStamp == null)
            return;

        Long currentTimestamp = System.currentTimeMillis();
        long startTimestamp = creationTimeStamp;
        // The countdown runs one week from account creation, not from when the paywall is first
        // shown.
        long stopTimestamp = startTimestamp + 604800000; // 7 days x 86400 x 1000 = 604800000 milliseconds providing one-week timeslot
        long diffTimestamp = stopTimestamp - currentTimestamp;

        String longTimeUnit;
        int timeLeft;
        // Calculate the right information
        if(diffTimestamp > 86400000){
            timeLeft = (int) Math.ceil(diffTimestamp/86400000.0);
            longTimeUnit = activity.getString(R.string.offer_20e_days);
        }
        else  if(diffTimestamp > 3600000){
            timeLeft = (int) Math.ceil(diffTimestamp/3600000.0);
            longTimeUnit = activity.getString(R.string.offer_20e_hours);
        }
        else{
            timeLeft = (int) Math.ceil(diffTimestamp/60000.0);
            longTimeUnit = activity.getString(R.string.offer_20e_minutes);
        }
        // Display time left
        TextView textSeasonEndOfferTimeLeft = dialogLayout.findViewById(R.id.paywallStarterHurry);
        // The text goes into paywallStarterHurry but reuses the offer_20e strings for its wording.
        textSeasonEndOfferTimeLeft.setText(activity.getString(R.string.offer_20e_pretimeleft) + " " + timeLeft + " " + longTimeUnit + " " + activity.getString(R.string.offer_20e_posttimeleft));

        // Show dialog
        dialogStarterpack.setContentView(dialogLayout);
        // The back key also closes the dialog, besides the cancel button.
        dialogStarterpack.setCancelable(true);
        dialogStarterpack.show();
    }

    /**Hides the dialog if necessary */
    public void hideDialogs(){

        // While the hosting activity is finishing, the dialog is not dismissed here. A null
        // activity falls through to the dialog check.
        if(activity != null && activity.isFinishing())
            return;

        if(dialogStarterpack != null)
            dialogStarterpack.dismiss();

    }

    /**Populates the fields priceSKUStarterFullPrice30E, priceSKUStarterIntro1E, priceSKUMonthly8E
     with the data stored in the preference manager*/
    private void getCorrectPricesAndCurrencies(Activity activity){

        // Get and store correct pricing strings
        priceSKUStarterFullPrice30E = PreferencesManager.getInstance(activity).getPriceSKUStarterFullPrice30Euro();
        priceSKUStarterIntro1E = PreferencesManager.getInstance(activity).getPriceSKUStarterIntro1Euro();
        priceSKUMonthly8E = PreferencesManager.getInstance(activity).getPriceSKUMonthly8Euros();
    }
}
