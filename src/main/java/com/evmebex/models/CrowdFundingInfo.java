/*
 * Plain data holder for two promotions: a menu entry with flag, button text and image URL, and a
 * large image with flag, image URL and link URL.
 */
package com.evmebex.models;

public class CrowdFundingInfo {
    public boolean isActivatedMenu;
    public String textButtonMenu;
    public String urlImageMenu;

    public boolean isActivatedLarge;
    public String urlImageLarge;
    public String urlLinkImageLarge;
}
