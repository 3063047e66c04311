// Stand-in for Google Play Billing's purchase (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    /**
     * Always purchased in this stub; Play Billing can also report pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
