/*
 * Holds one settings flag parsed by Jackson, which skips unknown JSON properties.
 */
package com.evmebex.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsMotobitNW {
    public boolean ab_test_203040euros;
}
