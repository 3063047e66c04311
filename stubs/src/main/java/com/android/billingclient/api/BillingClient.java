// Stand-in for Google Play Billing (not served here): a store that knows the app's products and
// prices and answers every purchase unpaid (the user cancels); only test code can make a product owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The store's subscriptions: product id, price, price in micros, introductory price. */
    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();

    static {
        add(new SkuDetails("2022_02_monthly_sub", "7,99 €", 7990000L, ""));
        add(new SkuDetails("2024_04_6_months_2499", "24,99 €", 24990000L, ""));
        add(new SkuDetails("2022_06_yearly_sub_30", "29,99 €", 29990000L, ""));
        add(new SkuDetails("2023_09_yearly_30_no_trial", "29,99 €", 29990000L, ""));
        add(new SkuDetails("2022_11_yearly_30_offer_20", "29,99 €", 29990000L, "19,99 €"));
        add(new SkuDetails("2023_04_yearly_30_starter_1", "29,99 €", 29990000L, "0,99 €"));
    }

    private static void add(SkuDetails details) {
        CATALOGUE.put(details.getSku(), details);
    }

    private static final Set<String> owned = new LinkedHashSet<>();
    private static final List<String> launchedFlows = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (CATALOGUE.containsKey(sku)) found.add(CATALOGUE.get(sku));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** Opens the purchase sheet, which the user always leaves without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        synchronized (owned) {
            launchedFlows.add(sku);
            if (owned.contains(sku)) return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (String sku : owned) purchases.add(new Purchase(sku));
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    // Test code only: the app never calls these.

    /** Makes the store answer that the user owns the product (paid). */
    public static void setOwnedForTests(String sku) {
        synchronized (owned) {
            owned.add(sku);
        }
    }

    /** Back to a store where nothing is owned and no purchase sheet was opened. */
    public static void resetForTests() {
        synchronized (owned) {
            owned.clear();
            launchedFlows.clear();
        }
    }

    /** The product ids of the purchase sheets opened so far. */
    public static List<String> getLaunchedFlowsForTests() {
        synchronized (owned) {
            return Collections.unmodifiableList(new ArrayList<>(launchedFlows));
        }
    }
}
