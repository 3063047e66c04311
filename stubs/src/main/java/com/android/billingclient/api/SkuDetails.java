// Stand-in for Google Play Billing's product details (see BillingClient).
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String introductoryPrice;

    SkuDetails(String sku, String price, long priceAmountMicros, String introductoryPrice) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.introductoryPrice = introductoryPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Fixed to EUR in this stub; Play Billing gives the store's currency.
     */
    public String getPriceCurrencyCode() {
        return "EUR";
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }
}
