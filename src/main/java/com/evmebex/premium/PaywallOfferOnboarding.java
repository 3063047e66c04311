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

/**Class to show the user a paywall with an offer within the onboarding in ActivityPostOnboarding */
public class PaywallOfferOnboarding {

    // Pricing
    private String priceSKUOffer33FullPrice30Euro;
    private String priceSKUOffer33Intro20Euro;
    private TextView textViewFullPrice, textViewIntroPrice, textViewPriceHigherSecondYear, textViewNoPaymentNow;
    private TextView explanationFreeTrial, explanationCostsAfterTrial;
    /**
     * Set by showPaywall. userBought and getCorrectPricesAndCurrencies both read it, so
     * showPaywall must have run before either of them.
     */
    Activity activity; //Stores the calling activity

    /** Shows the paywall to the user
     Requires the calling activity as input for the paywall to show and the parent click handler class
     in order to be able to call the parent's starting purchase method when a sku is chosen*/
    public void showPaywall(Activity activity, PremiumHandler premiumHandler){

        // Must come before getCorrectPricesAndCurrencies, which reads this field rather than
        // taking a parameter.
        this.activity = activity;

        AnalyticsUtils.logEventParameterless(activity, "dialog_show_20E_offer_onb");

        getCorrectPricesAndCurrencies();

        //Inflate paywall
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_premium_20e_offer, null);
        // Replaces the whole content of the activity instead of opening a dialog, so there is
        // nothing to dismiss. Leaving the paywall means moving on in the onboarding flow.
        activity.setContentView(dialogLayout);

        // Identify elements
        ImageView cancelButton = dialogLayout.findViewById(R.id.imageButtonCancelPremium);
        textViewFullPrice = dialogLayout.findViewById(R.id.textView33OffFullPrice30E);
        textViewIntroPrice = dialogLayout.findViewById(R.id.textView33OffIntroPrice20E);
        textViewPriceHigherSecondYear = dialogLayout.findViewById(R.id.textView33OffPriceHigherSecondYear);
        textViewNoPaymentNow = dialogLayout.findViewById(R.id.textView33OffNoPaymentNow);

        // Set prices
        textViewFullPrice.setText(String.format(activity.getString(R.string.offer_20e_fullprice),priceSKUOffer33FullPrice30Euro));
        textViewIntroPrice.setText(String.format(activity.getString(R.string.offer_20e_introprice),priceSKUOffer33Intro20Euro));
        textViewPriceHigherSecondYear.setText(String.format(activity.getString(R.string.offer_20e_pricehigherscondyear),priceSKUOffer33FullPrice30Euro));
        textViewNoPaymentNow.setText(String.format(activity.getString(R.string.offer_20e_noimmediatepayment),priceSKUOffer33Intro20Euro));

        // Set explanation Fields
        explanationFreeTrial = dialogLayout.findViewById(R.id.explanation_free_trial);
        explanationCostsAfterTrial = dialogLayout.findViewById(R.id.long_paywall_5_FAQ_answer);
        // Both explanation strings take the intro price first and the full price second, so the
        // argument order must match the string resources.
        explanationFreeTrial.setText(String.format(activity.getString(R.string.offer_20e_explanation_offer),priceSKUOffer33Intro20Euro,priceSKUOffer33FullPrice30Euro));
        explanationCostsAfterTrial.setText(String.format(activity.getString(R.string.offer_20e_explanation_price),priceSKUOffer33Intro20Euro,priceSKUOffer33FullPrice30Euro));

        // Strike full prices through
        int flags = textViewFullPrice.getPaintFlags();
        // OR-ing keeps the flags already on the paint and only adds the strike-through.
        flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        textViewFullPrice.setPaintFlags(flags);

        //Listener for cancel button, continues with the push permission request
        cancelButton.setOnClickListener(new View.OnClickListener() {
            // The activity must be an ActivityPostOnboarding, otherwise this cast throws
            // ClassCastException. Closing the paywall moves on to the push permission step.
            @Override
            public void onClick(View view) {
                ((ActivityPostOnboarding) activity).askPushPerm();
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

        // Set listener at button to hand over the correct SKU to premiumhandler
        MaterialCardView cardviewSeasonEndBottomBuy = dialogLayout.findViewById(R.id.cardviewSeasonEndBottomBuy);
        cardviewSeasonEndBottomBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //Check if user is signed in.
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                // Without a signed-in user no purchase is started; the whole activity is finished
                // instead.
                if (mAuth.getCurrentUser() == null){
                    activity.finish();
                    return;
                }

                // Only selects the SKU on the handler. The paywall stays as the content of the
                // activity.
                premiumHandler.setSKU3033OffTrial();
            }
        });

        // Set html content for refund reassuring
        TextView refundText = dialogLayout.findViewById(R.id.textLongPaywallRefund);
        refundText.setText(Html.fromHtml(activity.getString(R.string.long_paywall_3_FAQ_answer), Html.FROM_HTML_MODE_COMPACT));
        // Needed so links inside the HTML answer react to taps; the fromHtml overload with flags
        // exists from API 24.
        refundText.setMovementMethod(LinkMovementMethod.getInstance());

        // Set hurry text instead of the time left
        TextView textSeasonEndOfferTimeLeft = dialogLayout.findViewById(R.id.textSeasonEndOfferTimeLeft);
        // Onboarding shows a fixed hurry message, so no account creation time is needed here,
        // unlike the countdown paywall.
        textSeasonEndOfferTimeLeft.setText(R.string.paywall_starter_hurry);

    }

    // Shows the thank-you dialog within onboarding after a purchase
    public void userBought(){
        ((ActivityPostOnboarding)activity).showThankYouDialog();
    }

    /**Populates the fields priceSKUOffer33FullPrice30Euro and priceSKUOffer33Intro20Euro
     with the data stored in the preference manager*/
    private void getCorrectPricesAndCurrencies(){
        // Relies on the activity field, so calling this before showPaywall would use a null
        // activity.
        priceSKUOffer33FullPrice30Euro = PreferencesManager.getInstance(activity).getPriceSKUOffer33FullPrice30Euro();
        priceSKUOffer33Intro20Euro = PreferencesManager.getInstance(activity).getPriceSKUOffer33Intro20Euro();
    }
}
