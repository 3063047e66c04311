package com.evmebex.models.purchase;

/**
 * The purchase state kept in the preferences.
 */
public class PurchaseState {
    public boolean isPremium;
}
