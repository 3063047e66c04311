/*
 * Shows a cancellable offer dialog built from the 20E offer layout. Two price strings are read
 * from PreferencesManager into fields, and they fill the price and explanation texts. The cancel,
 * terms, privacy and buy views get listeners; the buy card hands off to
 * PremiumHandler.setSKUOfferPaywall. The method then works out a countdown from the signed-in
 * user's account creation time plus seven days. The Dialog is kept in a field so that hideDialogs
 * can dismiss it later from outside.
 */
package com.evmebex.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;

/** Class to show the user a paywall with an offer*/
public class PaywallOfferCountdown {

    /**
     * Holds the dialog from the latest showPaywall call; it stays null until the first call, which
     * is why hideDialogs checks it.
     */
    Dialog dialog20EOffer; //Dialog to show the paywall

    // Pricing
    private String priceSKUOffer33FullPrice30Euro;
    /**
     * Filled by getCorrectPricesAndCurrencies and used only as format arguments, so they must be
     * loaded before any setText below.
     */
    private String priceSKUOffer33Intro20Euro;
    private TextView textViewFullPrice, textViewIntroPrice, textViewPriceHigherSecondYear, textViewNoPaymentNow;
    private TextView explanationFreeTrial, explanationCostsAfterTrial;

    /** Shows the paywall to the user
     Requires the calling activity as input for the dialog to show and the parent click handler class
     in order to be able to call the parent's starting purchase method when a sku is chosen*/
    public void showPaywall(Activity activity, PremiumHandler premiumHandler){

        AnalyticsUtils.logEventParameterless(activity, "premium_dialogshow_20E_offer");
        Log.e("Motobit","OFFER: showSeasonEndOffer");

        // Must run before the String.format calls, since the price fields are still null on the
        // first show.
        getCorrectPricesAndCurrencies(activity);

        //Get custom dialog
        dialog20EOffer = new Dialog(activity, R.style.AppTheme_DialogPremium);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent because the dialog attaches the view later through
        // setContentView.
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_premium_20e_offer, null);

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

        explanationFreeTrial = dialogLayout.findViewById(R.id.explanation_free_trial);
        explanationCostsAfterTrial = dialogLayout.findViewById(R.id.long_paywall_5_FAQ_answer);
        // Both explanation strings get the intro price as the first argument and the full price as
        // the second, so this order must match the placeholders in the string resources.
        explanationFreeTrial.setText(String.format(activity.getString(R.string.offer_20e_explanation_offer),priceSKUOffer33Intro20Euro,priceSKUOffer33FullPrice30Euro));
        explanationCostsAfterTrial.setText(String.format(activity.getString(R.string.offer_20e_explanation_price),priceSKUOffer33Intro20Euro,priceSKUOffer33FullPrice30Euro));

        // Strike full prices through
        int flags = textViewFullPrice.getPaintFlags();
        // OR-ing adds strikethrough and keeps the view's other paint flags.
        flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        textViewFullPrice.setPaintFlags(flags);

        //Listener for cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog; no purchase or analytics call is made here.
                dialog20EOffer.dismiss();
            }
        });

        //Set texts to open ToS and privacy policy in browser
        TextView tosText = dialogLayout.findViewById(R.id.textPremiumTermsOfService);
        TextView ppText = dialogLayout.findViewById(R.id.textPremiumPrivacyPolicy);
        tosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = activity.getResources().getString(R.string.url_terms_of_service);
                // An ACTION_VIEW intent with the parsed URL lets the system choose an app, such as
                // a browser, to open the page.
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
                // The dialog stays open on purchase; PremiumHandler decides which SKU to buy and
                // starts the flow.
                premiumHandler.setSKUOfferPaywall();
            }
        });

        // Calculate and dispay time left
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // This early return, and the one below, skip the countdown, the refund text,
        // setContentView and show, so the dialog appears only for a signed-in user whose account
        // has a creation timestamp.
        if (mAuth.getCurrentUser() == null)
            return;

        Long creationTimeStamp = mAuth.getCurrentUser().getMetadata().getCreationTimestamp();
        if(creationTimeStamp == null)
            return;

        Long currentTimestamp = System.currentTimeMillis();
        long startTimestamp = creationTimeStamp;
        // The offer window ends seven days after the account was created.
        long stopTimestamp = startTimestamp + 604800000; // 7 days x 86400 x 1000 = 604800000 milliseconds providing one-week timeslot
        // The result is negative once the seven-day window has passed.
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
        TextView textSeasonEndOfferTimeLeft = dialogLayout.findViewById(R.id.textSeasonEndOfferTimeLeft);
        // The visible sentence is built from the prefix, number, unit and suffix, separated by
        // single spaces.
        textSeasonEndOfferTimeLeft.setText(activity.getString(R.string.offer_20e_pretimeleft) + " " + timeLeft + " " + longTimeUnit + " " + activity.getString(R.string.offer_20e_posttimeleft));

        // Set html content for refund reassuring
        TextView refundText = dialogLayout.findViewById(R.id.textLongPaywallRefund);
        // FROM_HTML_MODE_COMPACT needs API 24 or higher; LinkMovementMethod makes links in the
        // HTML clickable.
        refundText.setText(Html.fromHtml(activity.getString(R.string.long_paywall_3_FAQ_answer), Html.FROM_HTML_MODE_COMPACT));
        refundText.setMovementMethod(LinkMovementMethod.getInstance());

        // Show dialog
        dialog20EOffer.setContentView(dialogLayout);
        // Being cancelable lets the back button or a tap outside close the dialog as well as the
        // cancel icon.
        dialog20EOffer.setCancelable(true);
        dialog20EOffer.show();

    }

    /**Hides the dialogs if necessary */
    public void hideDialogs(){
        // The null check covers calls made before showPaywall has ever created a dialog.
        if(dialog20EOffer != null)
            dialog20EOffer.dismiss();
    }

    /**Populates the fields priceSKUOffer33FullPrice30Euro and priceSKUOffer33Intro20Euro
     with the data stored in the preference manager*/
    private void getCorrectPricesAndCurrencies(Activity activity){
        // Read again on every showPaywall call, so the dialog shows the prices currently stored.
        priceSKUOffer33FullPrice30Euro = PreferencesManager.getInstance(activity).getPriceSKUOffer33FullPrice30Euro();
        priceSKUOffer33Intro20Euro = PreferencesManager.getInstance(activity).getPriceSKUOffer33Intro20Euro();
    }
}
