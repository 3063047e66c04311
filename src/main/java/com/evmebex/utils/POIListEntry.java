/*
 * Holds one point-of-interest category and subcategory pair, with an image ID and an active flag.
 */
package com.evmebex.utils;

public class POIListEntry {
    public String category;
    public String subCategory;
    public int imageID;
    /**
     * A new entry starts as active unless changed later.
     */
    public boolean active = true;

    public POIListEntry(String category, String subCategory){
        this.category = category;
        this.subCategory = subCategory;
    }
}
