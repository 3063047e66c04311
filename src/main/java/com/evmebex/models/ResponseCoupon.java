package com.evmebex.models;

/**
 * A coupon from the app's server for the device's language.
 */
public class ResponseCoupon {
    public String language;
    public String code;
    public String description;
}
