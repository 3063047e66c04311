package com.evmebex.models;

/**
 * The version server's answer: app versions whose code is less than forcevcodelessthan must
 * update.
 */
public class VersionCheckModel {
    public int forcevcodelessthan;
}
