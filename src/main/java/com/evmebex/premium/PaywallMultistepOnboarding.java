/*
 * Runs a multi-screen premium upgrade flow inside one Activity: each step inflates a layout,
 * replaces the whole content view, logs an analytics event and wires its next button to the
 * following step. The video step plays six language-specific feature clips as one ExoPlayer
 * playlist. A Handler polls the player so the indicator dots and texts follow the playing clip,
 * and swipes, dot taps and a restart countdown all jump between clips through clickedDot. Whether
 * a reassurance screen sits between the videos and the buy screen is decided in showFirstStep from
 * a stored trial eligibility flag and an A/B test group. The buy screen reads stored prices, shows
 * monthly, six-month and yearly tiles with per-month prices, and on purchase hands the chosen
 * product to the PremiumHandler. Views and state are kept in fields that each step assigns, so
 * helpers work only after the step that assigns their views has run.
 */
package com.evmebex.premium;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.abtesting.HandlerABTesting;
import com.evmebex.activities.ActivityPostOnboarding;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.Utils;
import com.evmebex.views.ViewIndicatorDots;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Locale;

/**
 * One instance carries state across all steps, so the same object must be used from showFirstStep
 * onward; as the dot listener it receives taps on the indicator in clickedDot.
 */
public class PaywallMultistepOnboarding implements ViewIndicatorDots.ViewIndicatorDotsListener {

    // Videos
    private ViewIndicatorDots indicator;
    /**
     * Title and description views of the video step, rewritten by updateTexts whenever the shown
     * clip changes.
     */
    private TextView textTitle, textDescription;
    /**
     * Title and feature-text containers whose heights are set from the video container width once
     * layout is measured.
     */
    private RelativeLayout layoutTitle, layoutFeatureText;
    /**
     * Set by showFirstStep, showSecondStep and showBuyStep; the video step and its helpers read
     * this field rather than their parameter, so one of the earlier steps must have run first.
     */
    Activity activity;
    /**
     * Only ever set to true, so the measured-layout setup in showThirdStep runs at most once for
     * this instance.
     */
    private boolean viewInitWithMeasurementDone = false;
    /**
     * Video container found in onCreateDialog; its width is the base for every computed height on
     * the video step, so it must be assigned before setupLayoutSizeTitle,
     * setupLayoutSizeFeatureText or clickedDot run.
     */
    private LinearLayout layoutSurroundingPortrait;
    /**
     * The restart countdown after the playlist ends; null whenever no countdown is running, which
     * stopTimer relies on.
     */
    private CountDownTimer waitTimer;
    /**
     * The no-argument Handler binds to the looper of the creating thread;
     * removeCallbacksAndMessages(null) drops everything posted to it, which the code uses to end
     * the polling loop.
     */
    final Handler handler = new Handler();
    /**
     * Once the six clips are added, later calls of loadAndShowVideo only seek, so the playlist
     * stays at six items matching the six dots.
     */
    private boolean isVideosLoadedToExo = false;
    /**
     * Index 0 to 5 of the clip swipes step from; written by clickedDot and by every polling tick
     * that sees the player playing.
     */
    private int currentIndex = 0;
    /**
     * Built in onCreateDialog and released by the video step's next button.
     */
    SimpleExoPlayer simpleExoPlayer;
    PlayerView styledExoView;
    /**
     * Created in showThirdStep before touchListener is attached anywhere, since the listener
     * dereferences it.
     */
    private GestureDetector mDetector;


    // Reassurance trial
    private boolean showReassuranceFreeTrialScreen = false;
    /**
     * Looked up again on each of the first three screens because each setContentView brings a new
     * view tree; made visible only when the reassurance screen is part of the flow.
     */
    private View progressBarReassuranceFreeTrialSegment;


    // Buy Free Trial
    private LinearLayout layout6Months;
    private LinearLayout layoutMonthly;
    private LinearLayout layoutYearly;
    private TextView reassuranceTrial;
    private TextView textMonthlyNumber;
    private TextView textYearlyNumber;
    private TextView textMonthlyWord;
    private TextView textYearlyWord;
    private TextView text6MonthsNumber, text6MonthsWord;
    private TextView textMonthlyToPay;
    private TextView textYearlyToPay;
    private TextView text6MonthsToPay;
    private TextView textBuyBtnYearly;
    private TextView longPaywallPriceInfo;
    private TextView textViewPriceYearlyPerMonth;
    private TextView textViewPrice6MonthsPerMonth;
    private TextView textViewPriceMonthlyPerMonth;
    /**
     * Formatted store price strings, filled by getCorrectPricesAndCurrencies when the buy step
     * opens.
     */
    private String priceMonthlyFull;
    private String price6MonthsFull;
    private String priceYearlyFull;
    private String priceYearlyPerMonth;
    private String price6MonthsPerMonth;
    private String priceMonthlyPerMonth;
    /**
     * Prices in millionths of a currency unit for the per-month math; they are unboxed in
     * buildAndSetPricePerMonth, so a null value throws NullPointerException there.
     */
    private Long price6MonthsMicros;
    private Long priceYearlyMicros;
    private Long priceMonthlyMicros;
    /**
     * Currency text appended after each per-month amount.
     */
    private String priceCurrency;
    private String priceYearlyFullNoTrial;
    /**
     * Read in showFirstStep and read again in showBuyStep, so the buy screen follows the stored
     * value at that moment.
     */
    boolean canHaveTrialAndOffers;
    private TextView explanationFreeTrial;
    private TextView explanationCostsAfterTrial;
    private Switch trialSwitch;
    /**
     * After any tile tap exactly one of the three flags is true; yearly is the starting choice.
     */
    boolean isYearlySelected = true;
    boolean is6MonthsSelected = false;
    boolean isMonthlySelected = false;

    // Forwards touch events to the swipe gesture detector
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // onDown in SwipeGestureListener returns true, so the down event is reported as
            // handled and the view keeps getting the move and up events that make up a fling.
            return mDetector.onTouchEvent(event);
        }
    };


    /**
     * Step one: stores the activity and decides once whether the reassurance screen appears, then
     * shows the benefits screen.
     */
    public void showFirstStep(final Activity activity, final PremiumHandler premiumHandler){
        Log.e("Motobit","show Paywall Multistep Step 1");
        this.activity = activity;
        AnalyticsUtils.logEventParameterless(activity, "paywall_onb_multistep_1");

        //Determine if screen reassurance free trial should be shown.

        PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);

        // The reassurance screen is possible only when trials and offers are allowed; otherwise
        // the flag keeps its current value.
        canHaveTrialAndOffers = preferencesManager.getCanHaveTrialAndOffers();
        if(canHaveTrialAndOffers){

            HandlerABTesting handlerABTesting = new HandlerABTesting(activity);
            // Users not in group A get the reassurance screen. For example, eligible and in group
            // B gives true; ineligible gives no change, whatever the group.
            if (!handlerABTesting.getABReassuranceTrialOnb().isInGroupA()){
                showReassuranceFreeTrialScreen = true;
            }


        }

        // Inflate layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.screen_paywall_multistep_hero_benefits_and_rating, null);
        // Replaces the whole content view; views of any earlier screen are detached from this
        // point on.
        activity.setContentView(view);

        //Set indicator view to positioned segment if it should be shown - else don't do anything
        progressBarReassuranceFreeTrialSegment = view.findViewById(R.id.progress_bar_segment_free_trial);
        // Only turned visible here; otherwise the segment keeps whatever visibility the layout
        // gives it.
        if(showReassuranceFreeTrialScreen){
            progressBarReassuranceFreeTrialSegment.setVisibility(View.VISIBLE);
        }


        TextView btnNext = view.findViewById(R.id.btn_step1_next);
        // Passes the same activity and handler on, so later steps share them.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondStep(activity, premiumHandler);
            }
        });
    }

    /**
     * Step two: the feature table screen, with the same progress bar segment handling as step one.
     */
    public void showSecondStep(final Activity activity, final PremiumHandler premiumHandler){

        Log.e("Motobit","show Paywall Multistep Step 2");
        this.activity = activity;
        AnalyticsUtils.logEventParameterless(activity, "paywall_onb_multistep_2");

        // Inflate layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.screen_paywall_multistep_feature_table, null);
        activity.setContentView(view);

        // Set progress bar segment active if the reassurance free trial screen should be shown
        progressBarReassuranceFreeTrialSegment = view.findViewById(R.id.progress_bar_segment_free_trial);
        if(showReassuranceFreeTrialScreen){
            progressBarReassuranceFreeTrialSegment.setVisibility(View.VISIBLE);
        }

        // The next button opens the video step.
        TextView btnNext = view.findViewById(R.id.btn_step2_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdStep(activity, premiumHandler);
            }
        });

    }

    /**
     * Step three: the video screen. Player creation and all sizing wait for the first global
     * layout pass, because views report a width of 0 before they are measured.
     */
    public void showThirdStep(final Activity activity, final PremiumHandler premiumHandler){


        // Videos
        Log.e("Motobit","show Paywall Multistep Step 3");
        LayoutInflater inflater = activity.getLayoutInflater();
        AnalyticsUtils.logEventParameterless(activity, "paywall_onb_multistep_3");
        // Final because the layout listener below uses it to find the video container.
        final View view = inflater.inflate(R.layout.screen_paywall_multistep_videos, null);

        activity.setContentView(view);

        // Set progress bar segment active if the reassurance free trial screen should be shown
        progressBarReassuranceFreeTrialSegment = view.findViewById(R.id.progress_bar_segment_free_trial);
        if(showReassuranceFreeTrialScreen){
            progressBarReassuranceFreeTrialSegment.setVisibility(View.VISIBLE);
        }

        // Built before the touch listeners are attached, since touchListener calls mDetector on
        // every touch.
        mDetector = new GestureDetector(activity, new SwipeGestureListener());

        styledExoView = view.findViewById(R.id.exoView);
        indicator = view.findViewById(R.id.indicatorDotsPaywall);
        textTitle = view.findViewById(R.id.textPaywallTitle);
        textDescription = view.findViewById(R.id.textPaywallFeaturetext);
        layoutTitle = view.findViewById(R.id.layoutPaywallTitle);
        layoutFeatureText = view.findViewById(R.id.layoutPaywallFeatureText);
        // Swipes over the videos and their texts switch the feature.
        styledExoView.setOnTouchListener(touchListener);
        // The same listener on three views lets a swipe anywhere over video, title or text change
        // the clip.
        layoutTitle.setOnTouchListener(touchListener);
        layoutFeatureText.setOnTouchListener(touchListener);


        // Add Layout Listener to detect when the screen size has been correctly assigned (not  0) and then execute
        // calculations in onGlobalLayout()
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {


                        // The listener stays registered and runs on every layout pass;
                        // setLayoutParams inside the setup causes another pass, and without this
                        // guard each pass would build a new player and playlist.
                        if (viewInitWithMeasurementDone) {
                            return;
                        }
                        viewInitWithMeasurementDone = true;

                        // Must run before the two sizing calls: it assigns
                        // layoutSurroundingPortrait, which they read, and it needs the now
                        // measured width.
                        onCreateDialog(view);

                        // Title is 2/16 and feature text 4/16 of the container width.
                        setupLayoutSizeTitle();
                        setupLayoutSizeFeatureText();
                    }
                });

        TextView btnNext = view.findViewById(R.id.btn_step3_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is released before the next screen is shown, with the polling and
                // the countdown that drive it. After release it cannot be played again, so
                // reaching this screen again needs a new player from onCreateDialog.
                handler.removeCallbacksAndMessages(null);
                stopTimer();
                simpleExoPlayer.stop();
                simpleExoPlayer.release();

                // With no reassurance screen the flow goes straight to the buy step.
                if(showReassuranceFreeTrialScreen){
                    showFourthStep(activity, premiumHandler);
                }
                else {
                    showBuyStep(activity, premiumHandler);
                }

            }
        });


    }

    /**
     * Reassurance step: explains the free trial and links to the legal pages; it uses its
     * parameter and does not touch the activity field or the progress bar.
     */
    public void showFourthStep(final Activity activity, final PremiumHandler premiumHandler){
        // Reassurance Free trial screen
        Log.e("Motobit","show Paywall Multistep Step 4");

        AnalyticsUtils.logEventParameterless(activity, "paywall_onb_multistep_reassurance");

        // Inflate layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.screen_paywall_multistep_reassurance_trial, null);
        activity.setContentView(view);


        // The next button opens the buy step with the same handler.
        TextView btnNext = view.findViewById(R.id.btn_step4_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuyStep(activity, premiumHandler);
            }
        });

        TextView textPremiumTermsOfService = view.findViewById(R.id.textPremiumTermsOfService);
        TextView textPremiumPrivacyPolicy = view.findViewById(R.id.textPremiumPrivacyPolicy);

        textPremiumTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both legal links open an external viewer through ACTION_VIEW with a URL taken
                // from string resources.
                String website = activity.getResources().getString(R.string.url_terms_of_service);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                activity.startActivity(browserIntent);
            }
        });

        textPremiumPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String website = activity.getResources().getString(R.string.url_privacy_policy);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                activity.startActivity(browserIntent);
            }
        });
    }

    /**
     * Buy step. Prices must be loaded before any text on this screen is formatted, and the views
     * must be found before buildAndSetPricePerMonth writes into them.
     */
    public void showBuyStep(final Activity activity, final PremiumHandler premiumHandler){

        //Buy Step
        Log.e("Motobit","show Paywall Multistep Step Buy");
        this.activity = activity;

        AnalyticsUtils.logEventParameterless(activity, "paywall_onb_multistep_4");

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.screen_paywall_multistep_buy, null);
        activity.setContentView(view);

        //get prices and currency
        getCorrectPricesAndCurrencies();

        //Buy Step
        reassuranceTrial = view.findViewById(R.id.reassurance_trial);

        // Tiles for the three plans; their click handlers below drive every selection change.
        layoutMonthly = view.findViewById(R.id.layout_monthly);
        layout6Months = view.findViewById(R.id.layout_6_month);
        layoutYearly = view.findViewById(R.id.layout_yearly);


        textMonthlyNumber = view.findViewById(R.id.text_1_month_number);
        textMonthlyWord = view.findViewById(R.id.text_1_month_word);
        text6MonthsNumber = view.findViewById(R.id.text_6_months_number);
        text6MonthsWord = view.findViewById(R.id.text_6_months_word);
        textYearlyNumber = view.findViewById(R.id.text_yearly_number);
        textYearlyWord = view.findViewById(R.id.text_yearly_word);
        textMonthlyToPay = view.findViewById(R.id.text_1_month_to_pay);
        text6MonthsToPay = view.findViewById(R.id.text_6_months_to_pay);
        textYearlyToPay = view.findViewById(R.id.text_yearly_to_pay);
        textViewPriceMonthlyPerMonth = view.findViewById(R.id.priceMonthlyperMonth);
        textViewPrice6MonthsPerMonth = view.findViewById(R.id.price6MonthsperMonth);
        textViewPriceYearlyPerMonth = view.findViewById(R.id.priceYearlyperMonth);

        explanationFreeTrial = view.findViewById(R.id.explanation_free_trial);
        explanationCostsAfterTrial = view.findViewById(R.id.long_paywall_5_FAQ_answer);
        // Both FAQ answers are filled with the yearly price string.
        explanationFreeTrial.setText(String.format(activity.getString(R.string.long_paywall_0_FAQ_answer), priceYearlyFull));
        explanationCostsAfterTrial.setText(String.format(activity.getString(R.string.long_paywall_5_FAQ_answer), priceYearlyFull));

        // Writes the three per-month labels from the micros prices.
        buildAndSetPricePerMonth();

        // Each tile shows its full price through its own format string.
        textMonthlyToPay.setText(String.format(activity.getString(R.string.price_to_pay_monthly), priceMonthlyFull));
        text6MonthsToPay.setText(String.format(activity.getString(R.string.price_to_pay_6_month), price6MonthsFull));
        textYearlyToPay.setText(String.format(activity.getString(R.string.price_to_pay_yearly), priceYearlyFull));

        // Each handler sets all three flags first, since the update helpers read them.
        // updateTextPriceReminder runs last because unchecking the switch in
        // updateVisibilityTrialSwitch fires its listener, which writes yearly text to the price
        // line; the reminder then overwrites it for the chosen plan.
        layoutMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonthlySelected = true;
                isYearlySelected = false;
                is6MonthsSelected = false;
                updateColorsSKUs();
                updateVisibilityTrialSwitch();
                updateTextBuyButton();
                updateTextPriceReminder();
            }
        });

        layout6Months.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonthlySelected = false;
                isYearlySelected = false;
                is6MonthsSelected = true;
                updateColorsSKUs();
                updateVisibilityTrialSwitch();
                updateTextBuyButton();
                updateTextPriceReminder();
            }
        });

        layoutYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonthlySelected = false;
                is6MonthsSelected = false;
                isYearlySelected = true;
                updateColorsSKUs();
                updateVisibilityTrialSwitch();
                updateTextBuyButton();
                updateTextPriceReminder();
            }
        });


        // Trial switch, only meaningful for the yearly plan.
        trialSwitch = view.findViewById(R.id.switch_free_trial);


        textBuyBtnYearly = view.findViewById(R.id.textBtnLongPaywallYearly);
        longPaywallPriceInfo = view.findViewById(R.id.longPaywallPriceInfo);
        // Starting state matches an unchecked switch: unlock label and yearly price info without
        // trial.
        textBuyBtnYearly.setText(R.string.paywall_buy_button_unlock_all_features);
        longPaywallPriceInfo.setText(String.format(activity.getString(R.string.yearly_price_info_no_trial), priceYearlyFull));

        // Read again so the screen follows the current stored value; when trials are not allowed
        // the switch and reassurance text are hidden and the price info uses the no-trial yearly
        // price.
        canHaveTrialAndOffers = PreferencesManager.getInstance(activity).getCanHaveTrialAndOffers();
        if(!canHaveTrialAndOffers){
            //cannot have trial and offers, therefore hide switch and explanations:
            trialSwitch.setVisibility(View.GONE);
            longPaywallPriceInfo.setText(String.format(activity.getString(R.string.yearly_price_info_no_trial), priceYearlyFullNoTrial));
            reassuranceTrial.setVisibility(View.GONE);
        }


        // Toggling swaps the button label, the price info (trial price versus no-trial price) and
        // the switch caption.
        trialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textBuyBtnYearly.setText(R.string.paywall_buy_button_start_14_days_trial);
                    longPaywallPriceInfo.setText(String.format(activity.getString(R.string.long_paywall_price_info), priceYearlyFull));
                    trialSwitch.setText(R.string.trial_enabled);
                } else {
                    textBuyBtnYearly.setText(R.string.paywall_buy_button_unlock_all_features);
                    longPaywallPriceInfo.setText(String.format(activity.getString(R.string.yearly_price_info_no_trial), priceYearlyFullNoTrial));
                    trialSwitch.setText(R.string.trial_not_enabled);
                }
            }
        });

        TextView linkRefund = view.findViewById(R.id.textLongPaywallRefund);
        // The refund answer is HTML; LinkMovementMethod is needed for its links to react to taps.
        linkRefund.setText(Html.fromHtml(activity.getString(R.string.long_paywall_3_FAQ_answer),Html.FROM_HTML_MODE_COMPACT));
        linkRefund.setMovementMethod(LinkMovementMethod.getInstance());

        MaterialCardView btnStart = view.findViewById(R.id.layoutPaywallStartTrial);
        // Purchase button: picks the product from the current flags and switch state.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                // Without a signed-in Firebase user the activity is finished and no product is
                // chosen.
                if(user == null){
                    activity.finish();
                }
                else{
                    // Separate checks, but with exactly one flag true only one product is set. The
                    // yearly product follows the switch's checked state at tap time.
                    if(isMonthlySelected){
                        premiumHandler.longPaywallSetSKUMonthly();
                    }
                    if(is6MonthsSelected){
                        premiumHandler.setSKU6Months2499NoTrialOnbPaywall();
                    }
                    if(isYearlySelected){
                        if(trialSwitch.isChecked()){
                            premiumHandler.setSKUYearlyTrialOnbPaywall();
                        }
                        else {
                            premiumHandler.setSKUYearlyNoTrialOnbPaywall();
                        }

                    }
                }
            }
        });

        ImageView imageButtonCancelPremium = view.findViewById(R.id.imageButtonCancelPremium);
        // Logs the close and casts the activity to ActivityPostOnboarding, so this screen must be
        // hosted by that activity or the cast throws ClassCastException.
        imageButtonCancelPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(activity, "paywall_onb_first_close");
                ((ActivityPostOnboarding) activity).showPaywallOfferOnb();
            }

        });

        // Same legal links as on the reassurance screen, bound to this screen's views.
        TextView textPremiumTermsOfService = view.findViewById(R.id.textPremiumTermsOfService);
        TextView textPremiumPrivacyPolicy = view.findViewById(R.id.textPremiumPrivacyPolicy);

        textPremiumTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String website = activity.getResources().getString(R.string.url_terms_of_service);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                activity.startActivity(browserIntent);
            }
        });

        textPremiumPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String website = activity.getResources().getString(R.string.url_privacy_policy);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                activity.startActivity(browserIntent);
            }
        });
    }

    /**
     * Hands over to the thank-you dialog; it relies on the activity field holding an
     * ActivityPostOnboarding, as the cast requires.
     */
    public void userBought() {
        ((ActivityPostOnboarding) activity).showThankYouDialog();
    }

    /**
     * Gives the title area a height of 2/16 of the container width, e.g. width 1080 px gives 135
     * px.
     */
    private void setupLayoutSizeTitle() {
        final ViewGroup.LayoutParams videoViewParams = layoutTitle.getLayoutParams();

        videoViewParams.height = (int)((float)2/(float)16 * (float)layoutSurroundingPortrait.getWidth());

        layoutTitle.setLayoutParams(videoViewParams);
    }

    /**
     * Gives the feature text area 4/16 of the container width, e.g. width 1080 px gives 270 px.
     */
    private void setupLayoutSizeFeatureText() {
        final ViewGroup.LayoutParams videoViewParams = layoutFeatureText.getLayoutParams();

        videoViewParams.height = (int)((float)4/(float)16 * (float)layoutSurroundingPortrait.getWidth());

        layoutFeatureText.setLayoutParams(videoViewParams);
    }







    /**
     * On the first call builds the six-clip playlist for the device language and starts it; on
     * later calls only seeks to the clip and plays. Either way it then restarts the polling loop.
     */
    private void loadAndShowVideo(int index) {

        if(isVideosLoadedToExo ) {
            // C.TIME_UNSET seeks to the default start position of that item, so a chosen clip
            // plays from its beginning.
            simpleExoPlayer.seekTo(index, C.TIME_UNSET);
            simpleExoPlayer.setPlayWhenReady(true);
        }
        else{
            int videoLeanAnglePaywallResourceId = 0;
            int videoAccelerationPaywallResourceId = 0;
            int videoAutomaticPausePaywallResourceId = 0;
            int videoTourPlanningPaywallResourceId = 0;
            int videoLongerToursResourceId = 0;
            int video3dVideosResourceId = 0;

            // Language code of the default locale; only de, es, it and fr have their own clips,
            // any other language, e.g. pt, uses the English set.
            String language = Locale.getDefault().getLanguage();
            if (language.compareTo("de") == 0) {
                videoLeanAnglePaywallResourceId = R.raw.video_leanangle_de;
                videoAccelerationPaywallResourceId = R.raw.video_acceleration_de;
                videoAutomaticPausePaywallResourceId = R.raw.video_automaticpause_de;
                videoTourPlanningPaywallResourceId = R.raw.video_tourplanning_de;
                videoLongerToursResourceId = R.raw.video_longertours_de;
                video3dVideosResourceId = R.raw.video_3d_videos_de;
            } else if (language.compareTo("es") == 0) {
                videoLeanAnglePaywallResourceId = R.raw.video_leanangle_es;
                videoAccelerationPaywallResourceId = R.raw.video_acceleration_es;
                videoAutomaticPausePaywallResourceId = R.raw.video_automaticpause_es;
                videoTourPlanningPaywallResourceId = R.raw.video_tourplanning_es;
                videoLongerToursResourceId = R.raw.video_longertours_es;
                video3dVideosResourceId = R.raw.video_3d_videos_es;
            }  else if (language.compareTo("it") == 0) {
                videoLeanAnglePaywallResourceId = R.raw.video_leanangle_it;
                videoAccelerationPaywallResourceId = R.raw.video_acceleration_it;
                videoAutomaticPausePaywallResourceId= R.raw.video_automaticpause_it;
                videoTourPlanningPaywallResourceId= R.raw.video_tourplanning_it;
                videoLongerToursResourceId= R.raw.video_longertours_it;
                video3dVideosResourceId = R.raw.video_3d_videos_it;
            } else if (language.compareTo("fr") == 0) {
                videoLeanAnglePaywallResourceId = R.raw.video_leanangle_fr;
                videoAccelerationPaywallResourceId = R.raw.video_acceleration_fr;
                videoAutomaticPausePaywallResourceId= R.raw.video_automaticpause_fr;
                videoTourPlanningPaywallResourceId= R.raw.video_tourplanning_fr;
                videoLongerToursResourceId= R.raw.video_longertours_fr;
                video3dVideosResourceId = R.raw.video_3d_videos_fr;
            }

            else {
                videoLeanAnglePaywallResourceId = R.raw.video_leanangle_en;
                videoAccelerationPaywallResourceId = R.raw.video_acceleration_en;
                videoAutomaticPausePaywallResourceId= R.raw.video_automaticpause_en;
                videoTourPlanningPaywallResourceId= R.raw.video_tourplanning_en;
                videoLongerToursResourceId= R.raw.video_longertours_en;
                video3dVideosResourceId = R.raw.video_3d_videos_en;
            }

            // An android.resource URI built from the package name and the numeric raw resource id
            // lets the player read each clip from the app's own resources.
            MediaItem mediaItem1 = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/"
                    + videoLeanAnglePaywallResourceId));
            MediaItem mediaItem2 = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/"
                    + videoAccelerationPaywallResourceId));
            MediaItem mediaItem3 = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/"
                    + videoAutomaticPausePaywallResourceId));
            MediaItem mediaItem4 = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/"
                    + videoTourPlanningPaywallResourceId));
            MediaItem mediaItem5 = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/"
                    + videoLongerToursResourceId));
            MediaItem mediaItem6 = MediaItem.fromUri(Uri.parse("android.resource://" + activity.getPackageName() + "/"
                    + video3dVideosResourceId));


            // Adding order sets the playlist index: 0 lean angle through 5 3D videos, the same
            // order updateTexts and the six dots use.
            simpleExoPlayer.addMediaItem(mediaItem1);
            simpleExoPlayer.addMediaItem(mediaItem2);
            simpleExoPlayer.addMediaItem(mediaItem3);
            simpleExoPlayer.addMediaItem(mediaItem4);
            simpleExoPlayer.addMediaItem(mediaItem5);
            simpleExoPlayer.addMediaItem(mediaItem6);

            isVideosLoadedToExo = true;
            simpleExoPlayer.prepare();
            // Playback starts as soon as the player is prepared.
            simpleExoPlayer.setPlayWhenReady(true);

        }

        // Poll the player to keep the indicator dots and texts in sync with the current video.
        // The loop of an earlier call is replaced, so only one polls.
        handler.removeCallbacksAndMessages(null);
        // Runs every 250 ms; while the player is not playing it only reschedules itself, so dots
        // and texts change only during playback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!simpleExoPlayer.isPlaying()) {
                    handler.postDelayed(this,250);
                    return;
                }
                long pos = simpleExoPlayer.getCurrentPosition() / 1000;
                int currentMediaItemPos = simpleExoPlayer.getCurrentMediaItemIndex();

                // Returns without rescheduling, so polling then stops until loadAndShowVideo runs
                // again.
                if(currentMediaItemPos == -1) {
                    return; //video not loaded yet
                }

                int dotIndex = currentMediaItemPos;


                // The playing item index is used directly as the dot index, which holds because
                // playlist order and dot order match.
                indicator.setActiveIndex(dotIndex);

                updateTexts(dotIndex);
                // Swipes go on from the dot shown.
                currentIndex = dotIndex;

                handler.postDelayed(this, 250);
            }
        }, 250);
    }

    /**
     * Shared entry for dot taps, swipes and the restart countdown: cancels any countdown, shows
     * the dot, resizes the container and switches the clip and texts.
     */
    @Override
    public void clickedDot(int index) {
        stopTimer();
        currentIndex = index;
        indicator.setActiveIndex(index);

        final ViewGroup.LayoutParams videoViewParams = layoutSurroundingPortrait.getLayoutParams();

        // Height is 1800/1600 of the width, e.g. 1080 px wide gives 1215 px.
        videoViewParams.height = (int)((float)1800/(float)1600 * (float)layoutSurroundingPortrait.getWidth());
        layoutSurroundingPortrait.setLayoutParams(videoViewParams);


        loadAndShowVideo(index);
        updateTexts(index);
    }

    /**
     * Sets title and description for clip index 0 to 5; any other index leaves the texts as they
     * are.
     */
    private void updateTexts(int index) {
        switch (index){
            case 0:
                textTitle.setText(R.string.premium_lean_angle_analysis);
                textDescription.setText(R.string.paywall_featuretext_leanangle);
                break;
            case 1:
                textTitle.setText(R.string.premium_acceleration_analysis);
                textDescription.setText(R.string.paywall_featuretext_acceleration);
                break;
            case 2:
                textTitle.setText(R.string.premium_automatic_pause);
                textDescription.setText(R.string.paywall_featuretext_autopause);
                break;
            case 3:
                textTitle.setText(R.string.premium_route_planning);
                textDescription.setText(R.string.paywall_featuretext_tourplanning);
                break;
            case 4:
                textTitle.setText(R.string.premium_navigation);
                textDescription.setText(R.string.premium_navigation_no_limits);
                break;
            case 5:
                // Logged on every call with 5, which includes each polling tick while the sixth
                // clip plays.
                AnalyticsUtils.logEventParameterless(activity, "paywall_page6reached");
                textTitle.setText(R.string.premium_unlimited_3d_videos);
                textDescription.setText(R.string.paywall_featuretext_3dvideos);
                break;
        }
    }

    /**
     * Started when the playlist has ended: after 5 seconds it returns to the first clip through
     * clickedDot(0). Any running countdown is cancelled first, so only one exists at a time.
     */
    private void startCountdownForSlide() {
        //stop countdown
        stopTimer();

        //start countdown
        waitTimer = new CountDownTimer(1000 * 5 , 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {

                // clickedDot already calls stopTimer, which cancels and clears this timer; the
                // call below then finds null and does nothing.
                clickedDot(0);

                //dont loop again
                stopTimer();
            }
        }.start();
    }
    /**
     * Can be called any number of times; with no countdown running it only logs.
     */
    private void stopTimer() {
        Log.e("Motobit","Timer stopped");
        if(waitTimer != null){
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /**
     * Builds the player and its listener, sizes the video container from its measured width, sets
     * up the six dots and starts the first clip. It needs styledExoView and indicator assigned and
     * a measured layout.
     */
    private void onCreateDialog(View view) {

        //Load ExoPlayer:
        simpleExoPlayer = new SimpleExoPlayer.Builder(activity).build();
        Player.Listener playerListenerExoPlayer = new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.d("Motobit", "PaywallMultistep: onPlaybackStateChanged: " + playbackState);
                // STATE_ENDED comes after the last playlist item finishes; the dots go back to the
                // first one and the restart countdown begins.
                if (playbackState == Player.STATE_ENDED) {
                    Log.d("Motobit", "PaywallMultistep: Exoplayer State ended");
                    indicator.setActiveIndex(0);
                    startCountdownForSlide();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e("Motobit", "PaywallMultistep: ExoPlayer Playback Error", error);
            }

        };
        simpleExoPlayer.addListener(playerListenerExoPlayer);

        layoutSurroundingPortrait = view.findViewById(R.id.layoutVideoSurroudingPortrait);

        final ViewGroup.LayoutParams videoViewParams = layoutSurroundingPortrait.getLayoutParams();
        // Measured width; at this point it is the real size because the call comes from the first
        // global layout pass.
        int containerWidth = layoutSurroundingPortrait.getWidth();
        // 1800/1600 of the width, e.g. 1080 px gives 1215 px.
        videoViewParams.height = (int)((float)1800/(float)1600 * (float)containerWidth);
        layoutSurroundingPortrait.setLayoutParams(videoViewParams);
        Log.d("Motobit", "PaywallMultistep: Video container width: " + containerWidth + ", Calculated height: " + videoViewParams.height);

        // A non-positive height is only logged; the layout keeps it.
        if (videoViewParams.height <= 0) {
            Log.w("Motobit", "PaywallMultistep: Calculated video height is zero or negative!");
        }

        // Keeps the player controls from appearing on their own when playback starts or ends.
        styledExoView.setControllerAutoShow(false);


        styledExoView.setPlayer(simpleExoPlayer);


        indicator.setUseAntracitisIcons(true);
        indicator.setCustomDotSize(28, 24);
        // Six dots, one per playlist item; the listener set below sends taps to clickedDot.
        indicator.setDotCount(6);
        indicator.setActiveIndex(0);
        indicator.setIndicatorListener(this);

        // The margin is given as 5 dp and converted to pixels for the screen density.
        int margin = Utils.dpToPx(5,activity);
        indicator.setCustomLayoutMargin(margin);

        // Starts at clip 0 and shows its texts straight away instead of waiting for the first
        // polling tick.
        loadAndShowVideo(0);
        updateTexts(0);
    }

    /**
     * Reads the prices, micros values and currency cached in preferences; the store is not queried
     * here, so the buy screen shows whatever was last stored.
     */
    private void getCorrectPricesAndCurrencies() {

        priceYearlyFull = PreferencesManager.getInstance(activity).getPriceSKUYearlyAbcTest30Euros();
        priceYearlyMicros = PreferencesManager.getInstance(activity).getPriceSKUYearlyAbcTest30EurosMicros();
        priceYearlyFullNoTrial = PreferencesManager.getInstance(activity).getPriceSkuYearlyNoTrial30euros();
        priceMonthlyFull = PreferencesManager.getInstance(activity).getPriceSKUMonthly8Euros();
        price6MonthsFull = PreferencesManager.getInstance(activity).getPriceSku6Months2499NoTrial();
        priceMonthlyMicros = PreferencesManager.getInstance(activity).getPriceSKUMonthly8EurosMicros();
        price6MonthsMicros = PreferencesManager.getInstance(activity).getPriceSku6Months2499NoTrialMicros();
        priceCurrency = PreferencesManager.getInstance(activity).getPriceCurrency();
    }

    /**
     * Turns a horizontal fling into a move of one clip to the right or left; all three limits are
     * in pixels or pixels per second.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A fling that drifts more than 250 px vertically is not taken as a horizontal swipe.
         */
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("TAG", "onDown: ");

            // don't return false here or else none of the other
            // gestures will work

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

        /**
         * Reported as handled so scrolling over the video area does nothing else.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e("Motobit", "onScroll: ");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e("Motobit", "onFling: ");

            // last valid dot index (6 dots)
            int maxIndex = 5;

            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    int newIndex = currentIndex + 1;
                    if(newIndex < 0){
                        newIndex = 0;
                    }
                    if(newIndex > maxIndex){
                        newIndex = maxIndex;
                    }
                    clickedDot(newIndex);
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    int newIndex = currentIndex - 1;
                    if(newIndex < 0){
                        newIndex = 0;
                    }
                    if(newIndex > maxIndex){
                        newIndex = maxIndex;
                    }
                    clickedDot(newIndex);
                }
            } catch (Exception e) {
            }
            // The navigation has already happened through clickedDot; the return value does not
            // affect it.
            return false;
        }
    }

    /**
     * Divides micros by 1,000,000 to get currency units, then by the months in the plan, and
     * formats with two decimals followed by the currency. For example 29,880,000 yearly micros
     * give 29.88 / 12 = 2.49. String.format without a Locale uses the default one, so the decimal
     * separator may be a comma.
     */
    private void buildAndSetPricePerMonth(){

        double monthlyPricePerMonth = (priceMonthlyMicros / 1000000.00);
        priceMonthlyPerMonth = String.format("%.2f %s", monthlyPricePerMonth, priceCurrency);
        textViewPriceMonthlyPerMonth.setText(priceMonthlyPerMonth);

        // E.g. 23,940,000 micros give 23.94 / 6 = 3.99.
        double sixMonthsPricePerMonth = (price6MonthsMicros/ 1000000.00) / 6.00;
        price6MonthsPerMonth = String.format("%.2f %s", sixMonthsPricePerMonth, priceCurrency);
        textViewPrice6MonthsPerMonth.setText(price6MonthsPerMonth);

        double yearlyPricePerMonth = (priceYearlyMicros / 1000000.00) / 12.00;
        priceYearlyPerMonth = String.format("%.2f %s", yearlyPricePerMonth, priceCurrency);
        textViewPriceYearlyPerMonth.setText(priceYearlyPerMonth);
    }



    /**
     * The selected tile gets the gradient background and white text, the other two the grey
     * background and black text. The checks are independent, but with one flag true only one
     * branch runs.
     */
    private void updateColorsSKUs(){
        if(isMonthlySelected){
            layoutMonthly.setBackgroundResource(R.drawable.gradient_background_button_primary);
            layout6Months.setBackgroundResource(R.drawable.background_very_slight_grey_rounded);
            layoutYearly.setBackgroundResource(R.drawable.background_very_slight_grey_rounded);
            textMonthlyNumber.setTextColor(Color.WHITE);
            textMonthlyWord.setTextColor(Color.WHITE);
            text6MonthsNumber.setTextColor(Color.BLACK);
            text6MonthsWord.setTextColor(Color.BLACK);
            textYearlyNumber.setTextColor(Color.BLACK);
            textYearlyWord.setTextColor(Color.BLACK);
            textMonthlyToPay.setTextColor(Color.WHITE);
            text6MonthsToPay.setTextColor(Color.BLACK);
            textYearlyToPay.setTextColor(Color.BLACK);
        }

        if(is6MonthsSelected){
            layoutMonthly.setBackgroundResource(R.drawable.background_very_slight_grey_rounded);
            layout6Months.setBackgroundResource(R.drawable.gradient_background_button_primary);
            layoutYearly.setBackgroundResource(R.drawable.background_very_slight_grey_rounded);
            textMonthlyNumber.setTextColor(Color.BLACK);
            textMonthlyWord.setTextColor(Color.BLACK);
            text6MonthsNumber.setTextColor(Color.WHITE);
            text6MonthsWord.setTextColor(Color.WHITE);
            textYearlyNumber.setTextColor(Color.BLACK);
            textYearlyWord.setTextColor(Color.BLACK);
            textMonthlyToPay.setTextColor(Color.BLACK);
            text6MonthsToPay.setTextColor(Color.WHITE);
            textYearlyToPay.setTextColor(Color.BLACK);
        }

        if(isYearlySelected){
            layoutMonthly.setBackgroundResource(R.drawable.background_very_slight_grey_rounded);
            layout6Months.setBackgroundResource(R.drawable.background_very_slight_grey_rounded);
            layoutYearly.setBackgroundResource(R.drawable.gradient_background_button_primary);
            textMonthlyNumber.setTextColor(Color.BLACK);
            textMonthlyWord.setTextColor(Color.BLACK);
            text6MonthsNumber.setTextColor(Color.BLACK);
            text6MonthsWord.setTextColor(Color.BLACK);
            textYearlyNumber.setTextColor(Color.WHITE);
            textYearlyWord.setTextColor(Color.WHITE);
            textMonthlyToPay.setTextColor(Color.BLACK);
            text6MonthsToPay.setTextColor(Color.BLACK);
            textYearlyToPay.setTextColor(Color.WHITE);
        }
    }

    /**
     * Monthly and six-month hide and uncheck the switch. Yearly shows it unchecked when trials are
     * allowed and otherwise only hides it. setChecked fires the switch listener when the state
     * changes, which rewrites the button and price info.
     */
    private void updateVisibilityTrialSwitch(){
        if(is6MonthsSelected || isMonthlySelected){
            trialSwitch.setVisibility(View.GONE);
            trialSwitch.setChecked(false);
            trialSwitch.setText(R.string.trial_not_enabled);
        }

        if(isYearlySelected){
            if(canHaveTrialAndOffers){
                trialSwitch.setVisibility(View.VISIBLE);
                trialSwitch.setChecked(false);
                trialSwitch.setText(R.string.trial_not_enabled);
            }
            else{
                trialSwitch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every tile tap resets the label to the no-trial text, which matches the unchecked switch
     * left by updateVisibilityTrialSwitch.
     */
    private void updateTextBuyButton(){
        textBuyBtnYearly.setText(R.string.paywall_buy_button_unlock_all_features);
    }

    /**
     * Sets the price line under the button for the chosen plan, using that plan's format string
     * and full price.
     */
    private void updateTextPriceReminder(){

        if(isMonthlySelected){
            longPaywallPriceInfo.setText(String.format(activity.getString(R.string.price_to_pay_monthly), priceMonthlyFull));
        }

        if(is6MonthsSelected){
            longPaywallPriceInfo.setText(String.format(activity.getString(R.string.price_to_pay_6_month), price6MonthsFull));
        }

        if(isYearlySelected){
            longPaywallPriceInfo.setText(String.format(activity.getString(R.string.yearly_price_info_no_trial), priceYearlyFull));
        }
    }
}
