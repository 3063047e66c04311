package com.evmebex.premium;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.evmebex.PreferencesManager;
import com.evmebex.abtesting.HandlerABTesting;
import com.evmebex.models.purchase.PurchaseState;
import com.evmebex.utils.AnalyticsUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to Google Play Billing: on creation it asks the store for the user's subscriptions (kept as
 * the purchase state) and for the prices the paywalls show. It picks and shows the paywalls, and
 * each setSKU method starts the purchase of one product. After a purchase the paywalls close and
 * the listener hears of the new state.
 */
public class PremiumHandler implements PurchasesUpdatedListener {

    public interface PremiumListener {
        void onPremiumUpdate(boolean newValue);
    }

    // The store's product ids
    static final String SKU_MONTHLY = "2022_02_monthly_sub";
    static final String SKU_6_MONTHS_NO_TRIAL = "2024_04_6_months_2499";
    static final String SKU_YEARLY_TRIAL = "2022_06_yearly_sub_30";
    static final String SKU_YEARLY_NO_TRIAL = "2023_09_yearly_30_no_trial";
    static final String SKU_OFFER_20_FIRST_YEAR = "2022_11_yearly_30_offer_20";
    static final String SKU_STARTER_PACK = "2023_04_yearly_30_starter_1";
    private static final List<String> ALL_SKUS = Arrays.asList(SKU_MONTHLY, SKU_6_MONTHS_NO_TRIAL,
            SKU_YEARLY_TRIAL, SKU_YEARLY_NO_TRIAL, SKU_OFFER_20_FIRST_YEAR, SKU_STARTER_PACK);

    /** The offers run for one week from the account's creation. */
    private static final long OFFER_WINDOW_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final Activity activity;
    private final BillingClient billingClient;
    private PremiumListener listener;
    private final Map<String, SkuDetails> skuDetailsById = new HashMap<>();
    /** The product the next purchase is for. */
    private String sku = SKU_YEARLY_TRIAL;

    // The paywalls shown by this handler, closed or told after a purchase
    private LongPaywallThreeProductsDecoy paywallLong;
    private PaywallTwoSteps paywallTwoSteps;
    private PaywallSeasonEnd paywallSeasonEnd;
    private PaywallOfferCountdown paywallOfferCountdown;
    private PaywallStarterPack paywallStarterPack;

    /**
     * An activity that is a PremiumListener hears every change of the purchase state (the
     * onboarding activity, which shows its paywalls in its own content view, thanks the user then).
     */
    public PremiumHandler(Activity activity) {
        this.activity = activity;
        if (activity instanceof PremiumListener) {
            listener = (PremiumListener) activity;
        }
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        handlePremium(false);
    }

    /**
     * Shows the paywall that fits the user: in the first week after sign-up one of the two offers,
     * at the end of the riding season the season-end offer, otherwise one of the two late paywalls;
     * the A/B groups pick between the two.
     */
    public void showDialogPremium(Activity activity, PremiumListener listener) {
        this.listener = listener;
        HandlerABTesting handlerABTesting = new HandlerABTesting(activity);
        boolean canHaveTrialAndOffers = PreferencesManager.getInstance(activity).getCanHaveTrialAndOffers();

        if (canHaveTrialAndOffers && isInOfferWindow()) {
            if (handlerABTesting.getABOfferAfterOnb().isInGroupA()) {
                paywallOfferCountdown = new PaywallOfferCountdown();
                paywallOfferCountdown.showPaywall(activity, this);
            } else {
                paywallStarterPack = new PaywallStarterPack();
                paywallStarterPack.showPaywall(activity, this);
            }
        } else if (canHaveTrialAndOffers && isSeasonEnd()) {
            // Dices the group that PaywallSeasonEnd reads
            handlerABTesting.getABSeasonEndOffer2023();
            paywallSeasonEnd = new PaywallSeasonEnd();
            paywallSeasonEnd.showPaywall(activity, this);
        } else if (handlerABTesting.getABLatePaywall().isInGroupA()) {
            paywallLong = new LongPaywallThreeProductsDecoy();
            paywallLong.showPaywall(activity, this);
        } else {
            paywallTwoSteps = new PaywallTwoSteps();
            paywallTwoSteps.showPaywallPageOne(activity, this);
        }
    }

    private boolean isInOfferWindow() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return false;
        }
        long age = System.currentTimeMillis() - user.getMetadata().getCreationTimestamp();
        return age < OFFER_WINDOW_MILLIS;
    }

    /** September and October, when the riding season ends. */
    private boolean isSeasonEnd() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        return month == Calendar.SEPTEMBER || month == Calendar.OCTOBER;
    }

    // The purchases the paywalls start

    public void setSKUMonthlyLongPaywallTwoProducts() {
        startPurchase(SKU_MONTHLY);
    }

    public void setSKU6MonthsNoTrialLongPaywall() {
        startPurchase(SKU_6_MONTHS_NO_TRIAL);
    }

    public void setSKUYearlyLongPaywallTwoProducts() {
        startPurchase(SKU_YEARLY_TRIAL);
    }

    public void setSKUYearlyNoTrialLongPaywallTwoProducts() {
        startPurchase(SKU_YEARLY_NO_TRIAL);
    }

    public void longPaywallSetSKUMonthly() {
        startPurchase(SKU_MONTHLY);
    }

    public void setSKU6Months2499NoTrialOnbPaywall() {
        startPurchase(SKU_6_MONTHS_NO_TRIAL);
    }

    public void setSKUYearlyTrialOnbPaywall() {
        startPurchase(SKU_YEARLY_TRIAL);
    }

    public void setSKUYearlyNoTrialOnbPaywall() {
        startPurchase(SKU_YEARLY_NO_TRIAL);
    }

    public void setSKUOfferPaywall() {
        startPurchase(SKU_OFFER_20_FIRST_YEAR);
    }

    public void setSKU3033OffTrial() {
        startPurchase(SKU_OFFER_20_FIRST_YEAR);
    }

    public void setSKUTrialSeasonEnd() {
        startPurchase(SKU_YEARLY_TRIAL);
    }

    public void setSKUNoTrialSeasonEnd() {
        startPurchase(SKU_YEARLY_NO_TRIAL);
    }

    public void setSKUStarterPack() {
        startPurchase(SKU_STARTER_PACK);
    }

    public void setSKUMonthlyPaywallTwoSteps() {
        startPurchase(SKU_MONTHLY);
    }

    public void setSKUYearlyPaywallTwoSteps() {
        startPurchase(SKU_YEARLY_TRIAL);
    }

    private void startPurchase(String sku) {
        this.sku = sku;
        handlePremium(true);
    }

    /**
     * Connects to the store, refreshes the purchase state and the prices and, with startPurchase,
     * opens the store's purchase sheet for the chosen product.
     */
    public void handlePremium(boolean startPurchase) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e("Motobit", "Billing setup failed: " + billingResult.getResponseCode());
                    return;
                }
                queryPurchases();
                querySkuDetails(startPurchase);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("Motobit", "Billing service disconnected");
            }
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                updatePurchaseState(hasSubscription(purchases));
            }
        });
    }

    private void querySkuDetails(boolean startPurchase) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(ALL_SKUS)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            for (SkuDetails details : skuDetailsList) {
                skuDetailsById.put(details.getSku(), details);
            }
            storePrices();
            if (startPurchase && skuDetailsById.containsKey(sku)) {
                AnalyticsUtils.logEventParameterless(activity, "premium_purchase_started");
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsById.get(sku))
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /** Keeps the store's prices for the paywalls. */
    private void storePrices() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);
        SkuDetails monthly = skuDetailsById.get(SKU_MONTHLY);
        SkuDetails sixMonths = skuDetailsById.get(SKU_6_MONTHS_NO_TRIAL);
        SkuDetails yearly = skuDetailsById.get(SKU_YEARLY_TRIAL);
        SkuDetails yearlyNoTrial = skuDetailsById.get(SKU_YEARLY_NO_TRIAL);
        SkuDetails offer = skuDetailsById.get(SKU_OFFER_20_FIRST_YEAR);
        SkuDetails starter = skuDetailsById.get(SKU_STARTER_PACK);
        if (monthly != null) {
            preferencesManager.setPriceSKUMonthly8Euros(monthly.getPrice(), monthly.getPriceAmountMicros());
            preferencesManager.setPriceCurrency(Currency.getInstance(monthly.getPriceCurrencyCode()).getSymbol());
        }
        if (sixMonths != null) {
            preferencesManager.setPriceSku6Months2499NoTrial(sixMonths.getPrice(), sixMonths.getPriceAmountMicros());
        }
        if (yearly != null) {
            preferencesManager.setPriceSKUYearlyAbcTest30Euros(yearly.getPrice(), yearly.getPriceAmountMicros());
        }
        if (yearlyNoTrial != null) {
            preferencesManager.setPriceSkuYearlyNoTrial30euros(yearlyNoTrial.getPrice());
        }
        if (offer != null) {
            preferencesManager.setPriceSKUOffer33(offer.getPrice(), offer.getIntroductoryPrice());
        }
        if (starter != null) {
            preferencesManager.setPriceSKUStarter(starter.getPrice(), starter.getIntroductoryPrice());
        }
    }

    /** The store's answer to a purchase sheet. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && hasSubscription(purchases)) {
            AnalyticsUtils.logEventParameterless(activity, "premium_purchase_done");
            updatePurchaseState(true);
            hidePaywalls();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            AnalyticsUtils.logEventParameterless(activity, "premium_purchase_cancelled");
        } else {
            Log.e("Motobit", "Purchase not done: " + billingResult.getResponseCode());
        }
    }

    private boolean hasSubscription(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && ALL_SKUS.containsAll(purchase.getSkus())) {
                return true;
            }
        }
        return false;
    }

    /** Stores the state; a subscriber never gets a trial or an offer again. */
    private void updatePurchaseState(boolean isPremium) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);
        boolean changed = preferencesManager.getPurchaseState().isPremium != isPremium;
        PurchaseState purchaseState = new PurchaseState();
        purchaseState.isPremium = isPremium;
        preferencesManager.setPurchaseState(purchaseState);
        if (isPremium) {
            preferencesManager.setCanHaveTrialAndOffers(false);
        }
        if (changed && listener != null) {
            listener.onPremiumUpdate(isPremium);
        }
    }

    /** Closes the dialog paywalls; the listener (onPremiumUpdate) has already heard of the purchase. */
    private void hidePaywalls() {
        if (paywallLong != null) paywallLong.hideDialogs();
        if (paywallTwoSteps != null) paywallTwoSteps.hideDialogs();
        if (paywallSeasonEnd != null) paywallSeasonEnd.hideDialogs();
        if (paywallOfferCountdown != null) paywallOfferCountdown.hideDialogs();
        if (paywallStarterPack != null) paywallStarterPack.hideDialogs();
    }
}
