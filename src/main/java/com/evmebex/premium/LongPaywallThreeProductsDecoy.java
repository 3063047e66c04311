/*
 * Builds and runs a full-screen paywall dialog that offers three subscriptions (monthly, six
 * months, yearly), with a feature carousel above the pricing table. showPaywall reads cached
 * prices and the trial A/B flag, inflates the layout and wires every listener; the rest of the
 * setup waits for the first global layout, because several heights are derived from the measured
 * width. The carousel has seven dots: dot 0 is a localized still image and dots 1 to 6 map to six
 * videos in one ExoPlayer playlist. A five-second CountDownTimer, a 250 ms Handler polling loop,
 * swipes and dot taps all move between slides through clickedDot, sharing currentIndex, while the
 * selected product is kept in sku and read only when the buy card is tapped.
 */
package com.evmebex.premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.abtesting.HandlerABTesting;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.Utils;
import com.evmebex.views.ViewIndicatorDots;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.card.MaterialCardView;

import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the listener for the dot indicator, so taps on a dot arrive in clickedDot just like
 * swipes and timer expiry do.
 */
public class LongPaywallThreeProductsDecoy implements ViewIndicatorDots.ViewIndicatorDotsListener{
    /**
     * Created anew on each showPaywall call; hideDialogs dismisses it only if showPaywall has run
     * at least once.
     */
    Dialog dialogLongPaywallWithThreeProducts;
    private ScrollView longPaywallOnbScrollView;
    private ImageView paywallImageviewSlide;
    private LinearLayout layoutForHidingExoInPaywall, tos;
    private TextView priceReminder, tableTitle, videoTitle, reviewTitle, faqTitle;
    private MaterialCardView avgRating;
    private TextView monthlyPrice8E, yearlyPrice30E, sixMonthsPrice25E;
    /**
     * Localized, already formatted price strings read from preferences by
     * getCorrectPricesAndCurrencies. They are shown as they are and also passed as the %s argument
     * of the price reminder and FAQ strings.
     */
    private String priceSKUMonthly8E, priceSKUYearlyFullPrice30E, priceSKUYearlyFullPrice30ENoTrial, priceSKU6Months25E;
    //View containing the dialog
    View rootView;
    PlayerView styledExoView;
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Kept from showPaywall for later use in listeners, the player builder, analytics and string
     * lookups.
     */
    Activity activity;
    private TextView explanationCostsAfterTrial;
    private TextView explanationFreeTrial;
    private LinearLayout layoutSurroundingPortrait, pricingTable;
    private RelativeLayout layoutTitle, layoutFeatureText, layoutPaywallTitle, layoutPaywallFeatureText;
    private TextView textTitle, textDescription;
    private ViewIndicatorDots indicator;
    /**
     * Holds the five-second slide countdown while it runs and null otherwise. This lets stopTimer
     * be called at any time, even twice in a row.
     */
    private CountDownTimer waitTimer;
    /**
     * Guards the first global-layout listener so the measured setup runs once per instance. The
     * flag is never cleared.
     */
    private boolean viewInitWithMeasurementDone = false;
    private GestureDetector mDetector;
    /**
     * Drives the 250 ms playback-polling loop in loadAndShowVideo. Callers clear it with
     * removeCallbacksAndMessages(null), so nothing else should post to this handler.
     */
    final Handler handler = new Handler();
    /**
     * False until the six videos have been added and prepared. After that, moving to a video is
     * only a seek within the playlist.
     */
    private boolean isVideosLoadedToExo = false;
    /**
     * The dot currently shown: 0 is the still slide and 1 to 6 are the videos. Swipes step from
     * this value, and both clickedDot and the polling loop update it.
     */
    private int currentIndex = 0;
    /**
     * Product id of the highlighted pricing card. The buy card maps it to a PremiumHandler setter,
     * and any value other than the three ids it matches there falls through to the yearly no-trial
     * purchase.
     */
    String sku = "";
    /**
     * True only when the stored preference allows a trial and the A/B test puts the user in group
     * A. It decides both the yearly product id and the labels for the yearly card.
     */
    boolean canHaveTrialAndOffers;
    /**
     * One flag per tracked section, so each "…_view" analytics event is logged at most once for
     * this instance, however often layout passes report the section as visible.
     */
    boolean pricingTableTriggered = false, avgRatingTriggered = false, tableTitleTriggered = false, videoTitleTriggered = false, reviewTitleTriggered = false, faqTitleTriggered = false, tosTriggered = false;


    /**
     * Must be called on the UI thread, since it inflates views, creates a Handler-backed flow and
     * shows a Dialog. premiumHandler is captured by the buy-card listener and used only when the
     * user taps it.
     */
    public void showPaywall(Activity activity, PremiumHandler premiumHandler){
        Log.e("Motobit", "show Dialog Paywall");
        this.activity = activity;
        // Must run before any price text is set below, because the price fields start out null
        // until this call fills them.
        getCorrectPricesAndCurrencies(activity);
        sku = "2022_06_yearly_sub_30";

        //A/B Testing for the trial
        canHaveTrialAndOffers = PreferencesManager.getInstance(activity).getCanHaveTrialAndOffers();
        // The A/B lookup runs only when trials are allowed at all. Users outside group A lose the
        // trial and get the no-trial yearly id. When the preference is already false, this block
        // is skipped, and the pricing-table setup further down still selects the no-trial id.
        if(canHaveTrialAndOffers && !new HandlerABTesting(activity).getABTestNoTrialAfterOnb().isInGroupA()){
            canHaveTrialAndOffers = false;
            sku = "2023_09_yearly_30_no_trial";
        }

        //Analytics event for showing this paywall
        AnalyticsUtils.logEventParameterless(activity, "paywall_show_late_long_decoy");

        //Motion detection to switch pages
        mDetector = new GestureDetector(activity, new SwipeGestureListener());

        // Inflating with a null parent means the root's layout params come from the dialog once
        // setContentView is called.
        dialogLongPaywallWithThreeProducts = new Dialog(activity, R.style.AppTheme_DialogPremium);
        // Inflate the Layout Resource file
        rootView = activity.getLayoutInflater().inflate(R.layout.dialog_long_paywall_three_products_decoy, null);
        styledExoView = rootView.findViewById(R.id.exoView);
        indicator  = rootView.findViewById(R.id.indicatorDotsPaywall);
        paywallImageviewSlide = rootView.findViewById(R.id.paywallImageviewSlide);
        layoutPaywallTitle = rootView.findViewById(R.id.layoutPaywallTitle);
        layoutPaywallFeatureText = rootView.findViewById(R.id.layoutPaywallFeatureText);
        layoutForHidingExoInPaywall = rootView.findViewById(R.id.layoutForHidingExoInPaywall);
        monthlyPrice8E = rootView.findViewById(R.id.monthly_price);
        yearlyPrice30E = rootView.findViewById(R.id.yearly_price);
        sixMonthsPrice25E = rootView.findViewById(R.id.six_months_price);
        // The yearly card shows the trial price or the no-trial price to match
        // canHaveTrialAndOffers, so the card agrees with the product the buy card will request.
        monthlyPrice8E.setText(priceSKUMonthly8E);
        if(canHaveTrialAndOffers){
            yearlyPrice30E.setText(priceSKUYearlyFullPrice30E);
        }
        else{
            yearlyPrice30E.setText(priceSKUYearlyFullPrice30ENoTrial);
        }
        sixMonthsPrice25E.setText(priceSKU6Months25E);



        explanationFreeTrial = rootView.findViewById(R.id.explanation_free_trial);

        explanationCostsAfterTrial = rootView.findViewById(R.id.long_paywall_5_FAQ_answer);
        // The FAQ answer is always formatted with the yearly trial price string, whichever yearly
        // product is selected.
        explanationCostsAfterTrial.setText(String.format(activity.getString(R.string.long_paywall_5_FAQ_answer), priceSKUYearlyFullPrice30E));

        // All four carousel surfaces send their touches to the shared GestureDetector, so a
        // horizontal fling on the image, the video or either text block changes the slide.
        layoutPaywallTitle.setOnTouchListener(touchListener);
        layoutPaywallFeatureText.setOnTouchListener(touchListener);
        styledExoView.setOnTouchListener(touchListener);
        paywallImageviewSlide.setOnTouchListener(touchListener);



        // Only the language code is compared, so for example "de" matches any German locale
        // regardless of region. Any language not listed gets the English slide.
        String language = Locale.getDefault().getLanguage();
        if(language.compareTo("de") == 0){
            paywallImageviewSlide.setImageResource(R.drawable.paywall_slide_one_de);
        }
        else if(language.compareTo("es") == 0){
            paywallImageviewSlide.setImageResource(R.drawable.paywall_slide_one_es);
        }
        else if(language.compareTo("it") == 0){
            paywallImageviewSlide.setImageResource(R.drawable.paywall_slide_one_it);
        }
        else if(language.compareTo("fr") == 0){
            paywallImageviewSlide.setImageResource(R.drawable.paywall_slide_one_fr);
        }
        else if(language.compareTo("pl") == 0){
            paywallImageviewSlide.setImageResource(R.drawable.paywall_slide_one_pl);
        }
        else{
            paywallImageviewSlide.setImageResource(R.drawable.paywall_slide_one_en);
        }


        textTitle = rootView.findViewById(R.id.textPaywallTitle);
        textDescription = rootView.findViewById(R.id.textPaywallFeaturetext);

        layoutTitle = rootView.findViewById(R.id.layoutPaywallTitle);
        layoutFeatureText = rootView.findViewById(R.id.layoutPaywallFeatureText);
        ImageView imageButtonCancel = rootView.findViewById(R.id.imageButtonCancelPremium);
        // The close button logs its own event before dismissing; cleanup then happens in the
        // dismiss listener set further down.
        imageButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "long_paywall_close");
                dialogLongPaywallWithThreeProducts.dismiss();
            }
        });

        TextView refundText = rootView.findViewById(R.id.textLongPaywallRefund);
        // The FAQ answer string is parsed as HTML, and LinkMovementMethod makes any links in it
        // tappable.
        refundText.setText(Html.fromHtml(activity.getString(R.string.long_paywall_3_FAQ_answer), Html.FROM_HTML_MODE_COMPACT));
        refundText.setMovementMethod(LinkMovementMethod.getInstance());


        MaterialCardView layoutPaywallStartTrial = rootView.findViewById(R.id.layoutPaywallStartTrial);
        // Reads sku only at tap time, so the purchase follows whichever card was highlighted last.
        // Example: after tapping the six-month card, sku is "2024_04_6_months_2499" and
        // setSKU6MonthsNoTrialLongPaywall is called.
        layoutPaywallStartTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Objects.equals(sku, "2022_02_monthly_sub")) {
                    premiumHandler.setSKUMonthlyLongPaywallTwoProducts();
                } else if (Objects.equals(sku, "2024_04_6_months_2499")) {
                    premiumHandler.setSKU6MonthsNoTrialLongPaywall();
                } else if (Objects.equals(sku, "2022_06_yearly_sub_30")) {
                    premiumHandler.setSKUYearlyLongPaywallTwoProducts();
                } else {
                    premiumHandler.setSKUYearlyNoTrialLongPaywallTwoProducts();
                }

            }
        });

        // Widths are zero until the first layout pass, so the setup that derives heights from
        // getWidth() is deferred to here. onCreateDialog must run before the two size calls,
        // because it assigns layoutSurroundingPortrait, which they read.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewInitWithMeasurementDone) {
                    return;
                }
                // one-time setup that needs the measured layout
                viewInitWithMeasurementDone = true;

                //This method contains onCreate stuff that needs this.
                onCreateDialog(rootView);

                //Setup video layout size
                setupLayoutSizeTitle();
                setupLayoutSizeFeatureText();
            }
        });



        RelativeLayout monthly = rootView.findViewById(R.id.monthly);
        RelativeLayout yearly = rootView.findViewById(R.id.yearly);
        RelativeLayout sixMonths = rootView.findViewById(R.id.six_months);
        LinearLayout monthlyUpper = rootView.findViewById(R.id.monthly_upper_part);
        LinearLayout monthlyLower = rootView.findViewById(R.id.monthly_lower_part);
        LinearLayout yearlyUpper = rootView.findViewById(R.id.yearly_upper_part);
        LinearLayout yearlyLower = rootView.findViewById(R.id.yearly_lower_part);
        LinearLayout sixMonthsUpper = rootView.findViewById(R.id.six_months_upper_part);
        LinearLayout sixMonthsLower = rootView.findViewById(R.id.six_months_lower_part);
        TextView paywallStartTrialText = rootView.findViewById(R.id.text_pay_button);
        priceReminder = rootView.findViewById(R.id.price_reminder);
        TextView monthlyExtraInfoText = rootView.findViewById(R.id.monthly_extra_info);
        TextView yearlyExtraInfoText = rootView.findViewById(R.id.yearly_extra_info);
        TextView sixMonthsExtraInfoText = rootView.findViewById(R.id.six_months_extra_info);

        // Sets the initial selection to the yearly card, using the same branches as the yearly
        // click handler, so the button label and price reminder match sku before any card is
        // tapped.
        if(canHaveTrialAndOffers){
            sku = "2022_06_yearly_sub_30";
            paywallStartTrialText.setText(R.string.paywall_buy_button_start_14_days_trial);
            priceReminder.setText(String.format(activity.getString(R.string.long_paywall_price_info), priceSKUYearlyFullPrice30E));

        }
        else{
            sku = "2023_09_yearly_30_no_trial";
            paywallStartTrialText.setText(R.string.paywall_buy_button_unlock_all_features);
            priceReminder.setText(String.format(activity.getString(R.string.yearly_price_info_no_trial), priceSKUYearlyFullPrice30ENoTrial));
        }



        // Each of the three card handlers sets sku, the button label and the reminder text, then
        // repaints all three cards. Every handler writes every card's background and colors, so
        // the previous selection needs no tracking.
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sku = "2022_02_monthly_sub";
                monthlyUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_selected_upper_half));
                monthlyLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_selected_lower_half));
                yearlyUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_upper_half));
                yearlyLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_lower_half));
                sixMonthsUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_upper_half));
                sixMonthsLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_lower_half));
                paywallStartTrialText.setText(R.string.paywall_buy_button_unlock_all_features);
                priceReminder.setText(String.format(activity.getString(R.string.price_reminder_monthly), priceSKUMonthly8E));


                monthlyExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.black));
                sixMonthsExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                yearlyExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                // Only direct TextView children of each upper half are recolored; text nested
                // deeper inside another container keeps its color.
                for (int i = 0; i < sixMonthsUpper.getChildCount(); i++) {
                    View v = sixMonthsUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                    }
                }

                for (int i = 0; i < yearlyUpper.getChildCount(); i++) {
                    View v = yearlyUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                    }
                }

                for (int i = 0; i < monthlyUpper.getChildCount(); i++) {
                    View v = monthlyUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.black));
                    }
                }
            }
        });

        // The yearly id depends on canHaveTrialAndOffers, which was fixed when the paywall opened,
        // so repeated taps always give the same product.
        yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canHaveTrialAndOffers){
                    sku = "2022_06_yearly_sub_30";
                    paywallStartTrialText.setText(R.string.paywall_buy_button_start_14_days_trial);
                    priceReminder.setText(String.format(activity.getString(R.string.long_paywall_price_info), priceSKUYearlyFullPrice30E));
                }
                else{
                    sku = "2023_09_yearly_30_no_trial";
                    paywallStartTrialText.setText(R.string.paywall_buy_button_unlock_all_features);
                    priceReminder.setText(String.format(activity.getString(R.string.yearly_price_info_no_trial), priceSKUYearlyFullPrice30ENoTrial));
                }





                monthlyUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_upper_half));
                monthlyLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_lower_half));
                yearlyUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_selected_upper_half));
                yearlyLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_selected_lower_half));
                sixMonthsUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_upper_half));
                sixMonthsLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_lower_half));

                monthlyExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                yearlyExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.black));
                sixMonthsExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                for (int i = 0; i < yearlyUpper.getChildCount(); i++) {
                    View v = yearlyUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.black));
                    }
                }

                for (int i = 0; i < sixMonthsUpper.getChildCount(); i++) {
                    View v = sixMonthsUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                    }
                }

                for (int i = 0; i < monthlyUpper.getChildCount(); i++) {
                    View v = monthlyUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                    }
                }
            }
        });

        // The six-month product has no trial branch; it always uses the "unlock all features"
        // label.
        sixMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sku = "2024_04_6_months_2499";
                paywallStartTrialText.setText(R.string.paywall_buy_button_unlock_all_features);
                priceReminder.setText(String.format(activity.getString(R.string.price_reminder_6_months), priceSKU6Months25E));
                monthlyUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_upper_half));
                monthlyLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_lower_half));
                yearlyUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_upper_half));
                yearlyLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_not_selected_lower_half));
                sixMonthsUpper.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_selected_upper_half));
                sixMonthsLower.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_pricing_table_selected_lower_half));

                monthlyExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                sixMonthsExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.black));
                yearlyExtraInfoText.setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                for (int i = 0; i < yearlyUpper.getChildCount(); i++) {
                    View v = yearlyUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                    }
                }

                for (int i = 0; i < sixMonthsUpper.getChildCount(); i++) {
                    View v = sixMonthsUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.black));
                    }
                }

                for (int i = 0; i < monthlyUpper.getChildCount(); i++) {
                    View v = monthlyUpper.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.antracitis100));
                    }
                }
            }
        });


        //Initializing scrollview and reading its scroll position for analytics reasons
        longPaywallOnbScrollView = rootView.findViewById(R.id.long_paywall_scrollview);
        pricingTable = rootView.findViewById(R.id.long_paywall_pricing_table);
        avgRating = rootView.findViewById(R.id.long_paywall_avg_rating);
        tableTitle = rootView.findViewById(R.id.long_paywall_table_title);
        videoTitle = rootView.findViewById(R.id.long_paywall_video_title);
        reviewTitle = rootView.findViewById(R.id.long_paywall_review_title);
        faqTitle = rootView.findViewById(R.id.long_paywall_FAQ_title);
        tos = rootView.findViewById(R.id.long_paywall_tos);

        // On every layout pass, checks each tracked section and logs its view event the first time
        // getLocalVisibleRect reports that some part of it is on screen. pricingTable has no
        // listener of its own, so it is checked only when a pass fires this listener through one
        // of the other views.
        ViewTreeObserver.OnGlobalLayoutListener sectionViewLogger = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect scrollBounds = new Rect();
                longPaywallOnbScrollView.getDrawingRect(scrollBounds);

                // The flag is set after the check rather than before the log, so later passes that
                // still see the section skip the event.
                if (pricingTable.getLocalVisibleRect(scrollBounds)) {
                    if(!pricingTableTriggered) {
                        AnalyticsUtils.logEventParameterless(activity, "long_paywall_pricing_table_view");
                    }
                    pricingTableTriggered = true;
                }
                if (avgRating.getLocalVisibleRect(scrollBounds)) {
                    if(!avgRatingTriggered) {
                        AnalyticsUtils.logEventParameterless(activity, "long_paywall_avg_rating_view");
                    }
                    avgRatingTriggered = true;
                }
                if (tableTitle.getLocalVisibleRect(scrollBounds)) {
                    if(!tableTitleTriggered) {
                        AnalyticsUtils.logEventParameterless(activity, "long_paywall_table_title_view");
                    }
                    tableTitleTriggered = true;
                }
                if (videoTitle.getLocalVisibleRect(scrollBounds)) {
                    if(!videoTitleTriggered) {
                        AnalyticsUtils.logEventParameterless(activity, "long_paywall_video_title_view");
                    }
                    videoTitleTriggered = true;
                }
                if (reviewTitle.getLocalVisibleRect(scrollBounds)) {
                    if(!reviewTitleTriggered) {
                        AnalyticsUtils.logEventParameterless(activity, "long_paywall_review_title_view");
                    }
                    reviewTitleTriggered = true;
                }
                if (faqTitle.getLocalVisibleRect(scrollBounds)) {
                    if(!faqTitleTriggered) {
                        AnalyticsUtils.logEventParameterless(activity, "long_paywall_faq_title_view");
                    }
                    faqTitleTriggered = true;
                }
                if (tos.getLocalVisibleRect(scrollBounds)) {
                    if(!tosTriggered) {
                        AnalyticsUtils.logEventParameterless(activity, "long_paywall_tos_view");
                    }
                    tosTriggered = true;
                }
            }
        };

        // The same listener object is added through each view's observer, so every layout pass
        // runs the full set of checks. The booleans above keep duplicate events out.
        avgRating.getViewTreeObserver().addOnGlobalLayoutListener(sectionViewLogger);
        tableTitle.getViewTreeObserver().addOnGlobalLayoutListener(sectionViewLogger);
        videoTitle.getViewTreeObserver().addOnGlobalLayoutListener(sectionViewLogger);
        reviewTitle.getViewTreeObserver().addOnGlobalLayoutListener(sectionViewLogger);
        faqTitle.getViewTreeObserver().addOnGlobalLayoutListener(sectionViewLogger);
        tos.getViewTreeObserver().addOnGlobalLayoutListener(sectionViewLogger);


        // Cancelable, so back and outside taps also dismiss. Every dismissal path reaches the
        // listener below.
        dialogLongPaywallWithThreeProducts.setContentView(rootView);
        dialogLongPaywallWithThreeProducts.setCancelable(true);
        // However the dialog goes (close button, back, outside tap, a purchase), the countdown and
        // the video polling stop with it and the player is released.
        dialogLongPaywallWithThreeProducts.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopTimer();
                handler.removeCallbacksAndMessages(null);
                // The player exists only after the first layout pass has run onCreateDialog, so a
                // dialog dismissed before that has no player to release.
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.stop();
                    simpleExoPlayer.release();
                }
            }
        });

        // Showing the dialog triggers the layout pass that runs the deferred setup above.
        dialogLongPaywallWithThreeProducts.show();
    }

    /**
     * Runs once from the first global layout. It builds the player and its end-of-playlist
     * handling, sizes the video area, wires the legal links and the indicator, and starts the
     * first five-second countdown on the still slide.
     */
    private void onCreateDialog(View rootView){
        simpleExoPlayer = new SimpleExoPlayer.Builder(activity).build();
        simpleExoPlayer.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                        Log.e("Motobit", "onPlaybackStateChanged: " + state);

                        // With no repeat mode set, STATE_ENDED arrives after the last of the six
                        // videos, so the carousel returns to the still slide and the countdown
                        // restarts. After five more seconds, clickedDot(1) seeks back to the first
                        // video, and the cycle repeats.
                        if(state == Player.STATE_ENDED){
                            Log.e("Motobit", "Exoplayer: State ended");
                            // Videos stopped playing. Set indicator to begin and layout to slideshow of screenshots

                            indicator.setActiveIndex(0);
                            showSlideOne();
                            startCountdownForSlide();
                        }

                        if(state == 16){
                            Log.e("Motobit", "onPlaybackStageChanged: getcurrentmediaitem");
                        }

                        // This branch runs when the player goes idle, for example after stop() on
                        // close.
                        if(state == Player.STATE_IDLE){
                            Log.e("Motobit", "onPlaybackStageChanged: media item transition");
                        }
                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, @Player.TimelineChangeReason int reason) {
                        Player.Listener.super.onTimelineChanged(timeline, reason);
                    }

                }
        );
        layoutSurroundingPortrait = rootView.findViewById(R.id.layoutVideoSurroudingPortrait);
        ViewGroup.LayoutParams params = layoutSurroundingPortrait.getLayoutParams();
        // Gives the video frame a 1000:1600 aspect from the measured width. Example: width 1080 px
        // gives (1000/1600) × 1080 = 675 px height. The float cast keeps the ratio from truncating
        // to 0 in integer division.
        params.height =(int) (((float) 1000/1600) * layoutSurroundingPortrait.getWidth());
        layoutSurroundingPortrait.setLayoutParams(params);


        //Disable auto show of the exoplayer controls
        styledExoView.setControllerAutoShow(false);
        // Attaching the player here lets the PlayerView show the frames; the controls stay hidden
        // until the user taps, because auto-show is disabled.
        styledExoView.setPlayer(simpleExoPlayer);


        //Terms of service and privacy policy link
        TextView textViewTermsOfService = rootView.findViewById(R.id.textPremiumTermsOfService);
        TextView textViewPrivacyPolicy = rootView.findViewById(R.id.textPremiumPrivacyPolicy);
        // Both legal links open the URL from string resources in whatever app handles ACTION_VIEW.
        textViewTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = activity.getResources().getString(R.string.url_terms_of_service);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                activity.startActivity(intent);
            }
        });
        textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = activity.getResources().getString(R.string.url_privacy_policy);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                activity.startActivity(intent);
            }
        });


        // Starts on dot 0: the still image is visible and the video area, title and feature text
        // are hidden.
        showSlideOne();

        //initialize indicator
        //Use antracitis icons for this paywall
        indicator.setUseAntracitisIcons(true);
        indicator.setCustomDotSize(28, 24);
        // Seven dots: index 0 for the still image and 1 to 6 for the six playlist items, in the
        // order loadAndShowVideo adds them.
        indicator.setDotCount(7);
        indicator.setActiveIndex(0);
        indicator.setIndicatorListener(this);
        int margin = Utils.dpToPx(5, activity);
        indicator.setCustomLayoutMargin(margin);

        // The countdown moves to the first video after five seconds unless a swipe or dot tap
        // comes first, since clickedDot stops it.
        startCountdownForSlide();
    }

    /**
     * Title strip height is 2/16 of the video frame width. Example: 1080 px gives 135 px.
     */
    private void setupLayoutSizeTitle(){
        ViewGroup.LayoutParams params_title = layoutTitle.getLayoutParams();
        params_title.height = (int) (((float) 2/16) * layoutSurroundingPortrait.getWidth());
        layoutTitle.setLayoutParams(params_title);
    }

    /**
     * Feature text height is 4/16 of the same width. Example: 1080 px gives 270 px, twice the
     * title strip.
     */
    private void setupLayoutSizeFeatureText(){
        ViewGroup.LayoutParams params_featuretext = layoutFeatureText.getLayoutParams();
        params_featuretext.height = (int) (((float) 4/16) * layoutSurroundingPortrait.getWidth());
        layoutFeatureText.setLayoutParams(params_featuretext);
    }


    /**
     * index is a dot number from 1 to 6, and the playlist item is index − 1. The first call builds
     * and prepares the whole playlist, and each call then restarts the polling loop that moves the
     * indicator and texts as playback advances.
     */
    private void loadAndShowVideo(int index){

        if(isVideosLoadedToExo){
            // C.TIME_UNSET seeks to the item's default position, i.e. its start. Example: dot 3
            // seeks to item 2, the auto-pause video.
            simpleExoPlayer.seekTo(index - 1, C.TIME_UNSET);
            simpleExoPlayer.setPlayWhenReady(true);
        }
        else{
            int videoRawResourceIdLeanangle = R.raw.video_leanangle_en;
            int videoRawResourceIdAcceleration = R.raw.video_acceleration_en;
            int videoRawResourceIdAutopause = R.raw.video_automaticpause_en;
            int videoRawResourceIdTourPlanning = R.raw.video_tourplanning_en;
            int videoRawResourceIdLongerTours = R.raw.video_longertours_en;
            int videoRawResourceId3DVideos = R.raw.video_3d_videos_en;
            // Video language follows the same language-code check as the still slide. Any language
            // not listed keeps the English files set above.
            String language = Locale.getDefault().getLanguage();
            if(language.compareTo("de") == 0){
                videoRawResourceIdLeanangle = R.raw.video_leanangle_de;
                videoRawResourceIdAcceleration = R.raw.video_acceleration_de;
                videoRawResourceIdAutopause = R.raw.video_automaticpause_de;
                videoRawResourceIdTourPlanning = R.raw.video_tourplanning_de;
                videoRawResourceIdLongerTours = R.raw.video_longertours_de;
                videoRawResourceId3DVideos = R.raw.video_3d_videos_de;
            }
            else if(language.compareTo("es") == 0){
                videoRawResourceIdLeanangle = R.raw.video_leanangle_es;
                videoRawResourceIdAcceleration = R.raw.video_acceleration_es;
                videoRawResourceIdAutopause = R.raw.video_automaticpause_es;
                videoRawResourceIdTourPlanning = R.raw.video_tourplanning_es;
                videoRawResourceIdLongerTours = R.raw.video_longertours_es;
                videoRawResourceId3DVideos = R.raw.video_3d_videos_es;
            }
            else if(language.compareTo("it") == 0){
                videoRawResourceIdLeanangle = R.raw.video_leanangle_it;
                videoRawResourceIdAcceleration = R.raw.video_acceleration_it;
                videoRawResourceIdAutopause = R.raw.video_automaticpause_it;
                videoRawResourceIdTourPlanning = R.raw.video_tourplanning_it;
                videoRawResourceIdLongerTours = R.raw.video_longertours_it;
                videoRawResourceId3DVideos = R.raw.video_3d_videos_it;
            }
            else if(language.compareTo("fr") == 0){
                videoRawResourceIdLeanangle = R.raw.video_leanangle_fr;
                videoRawResourceIdAcceleration = R.raw.video_acceleration_fr;
                videoRawResourceIdAutopause = R.raw.video_automaticpause_fr;
                videoRawResourceIdTourPlanning = R.raw.video_tourplanning_fr;
                videoRawResourceIdLongerTours = R.raw.video_longertours_fr;
                videoRawResourceId3DVideos = R.raw.video_3d_videos_fr;
            }

            MediaItem mediaItemLeanAngle = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoRawResourceIdLeanangle));
            MediaItem mediaItemAcceleration = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoRawResourceIdAcceleration));
            MediaItem mediaItemAutopause = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoRawResourceIdAutopause));
            MediaItem mediaItemTourPlanning = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoRawResourceIdTourPlanning));
            MediaItem mediaItemLongerTours = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoRawResourceIdLongerTours));
            MediaItem mediaItem3DVideos = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoRawResourceId3DVideos));

            // The order of these calls fixes the dot mapping used throughout: item 0 is dot 1
            // (lean angle) and item 5 is dot 6 (3D videos).
            simpleExoPlayer.addMediaItem(mediaItemLeanAngle);
            simpleExoPlayer.addMediaItem(mediaItemAcceleration);
            simpleExoPlayer.addMediaItem(mediaItemAutopause);
            simpleExoPlayer.addMediaItem(mediaItemTourPlanning);
            simpleExoPlayer.addMediaItem(mediaItemLongerTours);
            simpleExoPlayer.addMediaItem(mediaItem3DVideos);
            isVideosLoadedToExo = true;

            // The first call plays from item 0 no matter which dot was asked for. This class only
            // reaches that call through clickedDot(1), either from the timer or a swipe from dot
            // 0.
            simpleExoPlayer.prepare();
            simpleExoPlayer.setPlayWhenReady(true);
        }
        // This polls every 250 ms and reposts itself while the player is paused or buffering.
        // Besides the last-item return, only handler.removeCallbacksAndMessages(null) in
        // clickedDot(0), on dismiss and here stops it, so each call replaces the loop before.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!simpleExoPlayer.isPlaying()) {
                    // Not playing because playback is paused, ended, whatever
                    handler.postDelayed(this, 250);
                } else {
                    long currentTime = (simpleExoPlayer.getCurrentPosition() / 1000);
                    // Because dot numbers are item index + 1, the next item's index equals the
                    // current item's dot. Example: while item 2 plays, the next index is 3, and
                    // dot 3 is active.
                    int mediaItemIndex = simpleExoPlayer.getNextMediaItemIndex();
                    // On the last item, with no repeat mode set, there is no next item and -1
                    // comes back. Its dot is then the item count, and returning without
                    // reposting ends the polling loop.
                    boolean isLastItem = mediaItemIndex == -1;
                    if(isLastItem){
                        mediaItemIndex = simpleExoPlayer.getMediaItemCount();
                    }
                    indicator.setActiveIndex(mediaItemIndex);
                    updateTexts(mediaItemIndex);
                    // Swipes go on from the dot shown.
                    currentIndex = mediaItemIndex;
                    if(isLastItem){
                        return;
                    }
                    handler.postDelayed(this, 250);
                }
            }
        }, 250);
    }

    /**
     * Shows only the still image and hides the title, feature text and the container that holds
     * the player view.
     */
    private void showSlideOne(){
        paywallImageviewSlide.setVisibility(View.VISIBLE);
        layoutPaywallTitle.setVisibility(View.GONE);
        layoutPaywallFeatureText.setVisibility(View.GONE);
        layoutForHidingExoInPaywall.setVisibility(View.GONE);
    }

    /**
     * Reverses showSlideOne, revealing the player container and the two text blocks above and
     * below it.
     */
    private void showExoPlayer(){
        paywallImageviewSlide.setVisibility(View.GONE);
        layoutPaywallTitle.setVisibility(View.VISIBLE);
        layoutPaywallFeatureText.setVisibility(View.VISIBLE);
        layoutForHidingExoInPaywall.setVisibility(View.VISIBLE);
    }

    /**
     * The one place where slides change, whether from a dot tap, a swipe or the countdown. Any
     * running countdown is cancelled first; dots 1 to 6 go to video, and dot 0 returns to the
     * still image and restarts the countdown.
     */
    @Override
    public void clickedDot(int dotNumber) {
        //Stop the Timer for slideshow
        stopTimer();
        currentIndex = dotNumber;
        // The video frame height is recomputed from the current width each time a video dot is
        // chosen, using the same 1000:1600 ratio as onCreateDialog.
        if(dotNumber != 0){
            indicator.setActiveIndex(dotNumber);
            showExoPlayer();
            ViewGroup.LayoutParams params = layoutSurroundingPortrait.getLayoutParams();
            params.height =(int) (((float) 1000/1600) * layoutSurroundingPortrait.getWidth());
            layoutSurroundingPortrait.setLayoutParams(params);
            loadAndShowVideo(dotNumber);
            updateTexts(dotNumber);
        }
        else{
            // Going back to dot 0 restarts the five-second countdown and stops the polling loop.
            // Without the stop, the next poll would move the indicator back to the playing video's
            // dot.
            startCountdownForSlide();
            handler.removeCallbacksAndMessages(null);
            indicator.setActiveIndex(dotNumber);
            //show the first slide instead of the video
            showSlideOne();
        }
    }

    /**
     * Maps dots 1 to 6 to their feature title and description. Any other value, including 0,
     * leaves the current texts as they are.
     */
    private void updateTexts(int dotNumber){
        switch (dotNumber){
            case 1:
                textTitle.setText(R.string.premium_lean_angle_analysis);
                textDescription.setText(R.string.paywall_featuretext_leanangle);
                break;
            case 2:
                textTitle.setText(R.string.premium_acceleration_analysis);
                textDescription.setText(R.string.paywall_featuretext_acceleration);
                break;
            case 3:
                textTitle.setText(R.string.premium_automatic_pause);
                textDescription.setText(R.string.paywall_featuretext_autopause);
                break;
            case 4:
                textTitle.setText(R.string.premium_route_planning);
                textDescription.setText(R.string.paywall_featuretext_tourplanning);
                break;
            case 5:
                textTitle.setText(R.string.premium_navigation);
                textDescription.setText(R.string.premium_navigation_no_limits);
                break;
            case 6:
                // Logged on each arrival at dot 6: every tap or swipe to it, and once per playlist
                // pass from the polling loop, which stops after the last item.
                AnalyticsUtils.logEventParameterless(activity, "paywall_page6reached");
                textTitle.setText(R.string.premium_unlimited_3d_videos);
                textDescription.setText(R.string.paywall_featuretext_3dvideos);
                break;
        }
    }

    /**
     * Any earlier countdown is cancelled first, so only one is pending at a time. The 1000 ms tick
     * interval has no effect, because onTick does nothing.
     */
    private void startCountdownForSlide(){
        stopTimer();
        waitTimer = new CountDownTimer(5000, 1000){
            @Override
            public void onFinish() {
                // Expiry advances the still slide to the first video, exactly like a tap on dot 1.
                clickedDot(1);
                stopTimer();
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    /**
     * Safe to call repeatedly; after the first call waitTimer is null, and the cancel is skipped.
     */
    private void stopTimer(){
        Log.e("Motobit", "Timer stopped");
        if(waitTimer != null){
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /**
     * Lets other code close the paywall; dismissal goes through the same listener that stops the
     * timer and polling and releases the player.
     */
    public void hideDialogs(){
        if(dialogLongPaywallWithThreeProducts != null){
            dialogLongPaywallWithThreeProducts.dismiss();
        }
    }

    /**
     * The return value tells the view whether the touch was consumed. Because onDown returns true,
     * the detector claims ACTION_DOWN, and the rest of the gesture, including the fling, keeps
     * arriving here.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }
    };

    /**
     * Turns horizontal flings into dot changes through clickedDot; the other callbacks only log
     * and consume the event.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Thresholds are in raw pixels and pixels per second, not dp. A fling needs more than 120
         * px of horizontal travel, less than 250 px of vertical drift and over 200 px/s horizontal
         * speed.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        /**
         * Returning true here is what keeps the GestureDetector tracking the gesture, so that
         * onFling can fire.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("TAG", "onDown: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("TAG", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("TAG", "onLongPress: ");
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("TAG", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e("Motobit", "onScroll: ");
            return true;
        }

        /**
         * A leftward fling moves forward one dot and a rightward fling moves back one, clamped to
         * the range 0 to 6. Exceptions are swallowed, so a bad event just leaves the slide
         * unchanged.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.e("Motobit", "onFling: ");

            try {
                // Flings that drift more than 250 px vertically are treated as scrolling of the
                // page rather than carousel swipes.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Example: at dot 6, a leftward fling gives 7, which is clamped to 6, so
                    // clickedDot(6) seeks back to the start of the last video instead of leaving
                    // the range.
                    int nextPosition = currentIndex + 1;
                    if(nextPosition < 0){
                        nextPosition = 0;
                    }

                    if(nextPosition > 6){
                        nextPosition = 6;
                    }
                    clickedDot(nextPosition);

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Example: at dot 1, a rightward fling gives 0, so clickedDot(0) shows the
                    // still image and restarts the countdown. At dot 0 the result stays 0.
                    int previousPosition = currentIndex - 1;

                    if(previousPosition < 0)
                        previousPosition = 0;

                    if(previousPosition > 6)
                        previousPosition = 6;

                    clickedDot(previousPosition);
                }
            } catch (Exception e) {
                // nothing
            }

            return false;
        }
    }


    /**
     * Copies the four price strings from PreferencesManager into fields once per showPaywall, so
     * the labels keep these values for the life of the dialog.
     */
    private void getCorrectPricesAndCurrencies(Activity activity){
        //YEARly full price
        priceSKUYearlyFullPrice30E = PreferencesManager.getInstance(activity).getPriceSKUYearlyAbcTest30Euros();
        priceSKUYearlyFullPrice30ENoTrial = PreferencesManager.getInstance(activity).getPriceSkuYearlyNoTrial30euros();

        //MONTHLY full price
        priceSKUMonthly8E = PreferencesManager.getInstance(activity).getPriceSKUMonthly8Euros();

        //6 Months full price
        priceSKU6Months25E = PreferencesManager.getInstance(activity).getPriceSku6Months2499NoTrial();
    }

}
