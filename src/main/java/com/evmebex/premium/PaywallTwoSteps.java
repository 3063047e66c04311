/*
 * Runs a two-page subscription paywall in dialogs. showPaywallPageOne shows the first page, and
 * its see-all card calls showPaywallPageTwo. That method creates mainDialog and its inflated view,
 * then has showDialogPremiumInternal fill in prices, wire the plan cards and show the dialog over
 * page one. The fields are shared state: the plan card listeners write sku, the buy card reads it
 * to pick a PremiumHandler call, and the stroke and invalidate helpers look cards up in
 * rootViewMainDialog. That view must therefore be set before any of them run.
 */
package com.evmebex.premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.material.card.MaterialCardView;

public class PaywallTwoSteps {
    /**
     * Page-one dialog, dismissed by its own close button or by page two's close button.
     */
    Dialog dialogBTestPageOne;
    /**
     * Page-two dialog and its view, both replaced on every showPaywallPageTwo call. The private
     * helpers all read rootViewMainDialog.
     */
    Dialog mainDialog;
    View rootViewMainDialog;
    /**
     * Selected plan. The empty start value, like any value other than the monthly one, sends the
     * buy click to the yearly SKU.
     */
    String sku = "";

    /**
     * Each call builds a fresh page-one dialog and overwrites the field, so hideDialogs reaches
     * only the newest one.
     */
    public void showPaywallPageOne(Activity activity, PremiumHandler premiumHandler) {
        AnalyticsUtils.logEventParameterless(activity, "paywall_show_late_two_steps");
        dialogBTestPageOne = new Dialog(activity, R.style.AppTheme_DialogPremium);
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_premium_new_page_one, null);

        ImageView btnClose = rootView.findViewById(R.id.imageButtonCancelPremium);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "click_premiumdialog_cancel_pageone");
                dialogBTestPageOne.dismiss();
            }
        });

        MaterialCardView cardviewSeeSubs = rootView.findViewById(R.id.layoutPremiumNewSeeAllSubscriptions);
        cardviewSeeSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "click_premiumdialog_seeallsubscriptions");
                // Page one stays open underneath. Page two receives it so that its close button
                // can dismiss both.
                showPaywallPageTwo(dialogBTestPageOne, activity, premiumHandler);
            }
        });

        dialogBTestPageOne.setContentView(rootView);
        dialogBTestPageOne.setCancelable(true);
        dialogBTestPageOne.show();
    }

    /**
     * Needs mainDialog and rootViewMainDialog already set for this page. It fills the text,
     * attaches the listeners and shows mainDialog last.
     */
    private void showDialogPremiumInternal(Activity activity, PremiumHandler premiumHandler) {
        // Pricing info
        TextView textYearlyEqualsWeekly = rootViewMainDialog.findViewById(R.id.textPremiumYearlyEqualsWeekly1);
        TextView textYearlySavePercent = rootViewMainDialog.findViewById(R.id.textPremiumYearlySavePercent);
        TextView textAnnualPrice = rootViewMainDialog.findViewById(R.id.textPremiumAnnualPrice);

        TextView textDaysFree = rootViewMainDialog.findViewById(R.id.textDaysFreePremiumDialog);

        String percentSign = activity.getString(R.string.percent_sign);

        // Prices, discount and trial length are fixed literals formatted into string resources,
        // not values read from premiumHandler.
        textYearlyEqualsWeekly.setText(activity.getString(R.string.subscription_pricing_equals_annual_pass, 2.49));
        // The percent sign comes from its own resource and is appended after the formatted text.
        textYearlySavePercent.setText(activity.getString(R.string.save_perc_annual_pass, 69) + percentSign);
        textAnnualPrice.setText(activity.getString(R.string.subscription_pricing_annual_pass, 29.99));

        // Make "Terms of Service" and "Privacy Policy" clickable
        TextView textTermsOfService = rootViewMainDialog.findViewById(R.id.textPremiumTermsOfService);
        TextView textPrivacyPolicy = rootViewMainDialog.findViewById(R.id.textPremiumPrivacyPolicy);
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

        // Info below the SKU cards
        TextView textViewBottomInfo = rootViewMainDialog.findViewById(R.id.textPremiumBottomInfo);
        MaterialCardView cardviewPremiumMonthly = rootViewMainDialog.findViewById(R.id.cardviewPremiumMonthly);
        MaterialCardView cardviewPremiumYearBottom = rootViewMainDialog.findViewById(R.id.cardviewPremiumYearBottom);

        // Higlight one SKU by default
        MaterialCardView cardviewPremiumYearly = rootViewMainDialog.findViewById(R.id.cardviewPremiumYearly);
        MaterialCardView cardview14DaysFree = rootViewMainDialog.findViewById(R.id.cardviewPremiumFreeDaysBottomBTest);
        // Yearly starts highlighted with the yearly info text, matching the yearly path that an
        // empty sku gives the buy card.
        cardviewPremiumYearly.setStrokeColor(activity.getColor(R.color.secondary));
        cardviewPremiumYearly.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.premiumnew_strokewidth));
        textViewBottomInfo.setText(R.string.cancelable_paid_yearly);
        textDaysFree.setText(R.string.x_days_free_new);
        cardviewPremiumYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "click_premiumdialog_selectyearly");
                // A tap sets sku, clears both plan strokes, then outlines only this card, so
                // exactly one plan is highlighted at a time.
                sku = "2022_06_yearly_sub_30";
                resetStrokOnAllViews();
                textViewBottomInfo.setText(R.string.cancelable_paid_yearly);
                // The free-days card is visible for yearly and hidden for monthly.
                cardview14DaysFree.setVisibility(View.VISIBLE);
                cardviewPremiumYearly.setStrokeColor(activity.getColor(R.color.secondary));
                cardviewPremiumYearly.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.premiumnew_strokewidth));
                // Redraws both plan cards and the free-days card after the stroke and visibility
                // changes.
                invalidateAllBtestCardviews();
            }
        });

        cardviewPremiumMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "click_premiumdialog_selectmonthly");
                sku = "2022_02_monthly_sub";
                resetStrokOnAllViews();
                textViewBottomInfo.setText(R.string.cancelable_paid_monthly);
                cardview14DaysFree.setVisibility(View.GONE);
                cardviewPremiumMonthly.setStrokeColor(activity.getColor(R.color.secondary));
                cardviewPremiumMonthly.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.premiumnew_strokewidth));
                invalidateAllBtestCardviews();
            }
        });

        cardviewPremiumYearBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "click_premiumdialog_upgradenow");
                // The monthly purchase runs only when the monthly card was the last one tapped.
                // Otherwise, including before any tap, the yearly purchase runs.
                if (sku == "2022_02_monthly_sub") {
                    premiumHandler.setSKUMonthlyPaywallTwoSteps();
                } else {
                    premiumHandler.setSKUYearlyPaywallTwoSteps();
                }
            }
        });

        ImageView buttonCancel = rootViewMainDialog.findViewById(R.id.imageButtonCancelPremium);

        TextView textLongFreeTrialNote = rootViewMainDialog.findViewById(R.id.textLongFreeTrialNote);
        textLongFreeTrialNote.setText(activity.getString(R.string.subscription_offer_note, 14));

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.dismiss();
            }
        });

        mainDialog.setContentView(rootViewMainDialog);
        mainDialog.setCancelable(true);
        mainDialog.show();
    }

    /**
     * Sets the stroke width to zero on the two plan cards only; the free-days card gets no stroke
     * handling.
     */
    private void resetStrokOnAllViews() {
        MaterialCardView cardviewPremiumMonthly = rootViewMainDialog.findViewById(R.id.cardviewPremiumMonthly);
        MaterialCardView cardviewPremiumYearly = rootViewMainDialog.findViewById(R.id.cardviewPremiumYearly);
        cardviewPremiumYearly.setStrokeWidth(0);
        cardviewPremiumMonthly.setStrokeWidth(0);
    }

    /**
     * Looks the three cards up again on each call, so it always targets the current page-two view.
     */
    private void invalidateAllBtestCardviews() {
        MaterialCardView cardviewPremiumMonthly = rootViewMainDialog.findViewById(R.id.cardviewPremiumMonthly);
        MaterialCardView cardviewPremiumYearly = rootViewMainDialog.findViewById(R.id.cardviewPremiumYearly);
        MaterialCardView cardview14DaysFree = rootViewMainDialog.findViewById(R.id.cardviewPremiumFreeDaysBottomBTest);
        cardviewPremiumYearly.invalidate();
        cardviewPremiumMonthly.invalidate();
        cardview14DaysFree.invalidate();
    }

    /**
     * Each call inflates a new page two and replaces mainDialog and rootViewMainDialog before
     * showDialogPremiumInternal reads them.
     */
    private void showPaywallPageTwo(Dialog dialogOne, Activity activity, PremiumHandler premiumHandler) {
        mainDialog = new Dialog(activity, R.style.AppTheme_DialogPremium);
        rootViewMainDialog = activity.getLayoutInflater().inflate(R.layout.dialog_premium_new_page_two, null);

        // Built first, so the close listener below, for both pages, replaces its page-two one.
        showDialogPremiumInternal(activity, premiumHandler);

        ImageView btnClose = rootViewMainDialog.findViewById(R.id.imageButtonCancelPremium);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing page two also dismisses page one, ending the whole paywall.
                mainDialog.dismiss();
                AnalyticsUtils.logEventParameterless(activity, "click_premiumdialog_cancelpagetwo");
                dialogOne.dismiss();
            }
        });

        ImageView btnReturn = rootViewMainDialog.findViewById(R.id.imageButtonReturnPageTwo);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "click_premiumdialog_return_pagetwo");
                // Return dismisses only page two, leaving page one visible.
                mainDialog.dismiss();
            }
        });
    }

    /**
     * Dismisses whichever pages have been created. The fields still hold their dialogs afterwards.
     */
    public void hideDialogs() {
        if (mainDialog != null) {
            mainDialog.dismiss();
        }
        if (dialogBTestPageOne != null) {
            dialogBTestPageOne.dismiss();
        }
    }
}
