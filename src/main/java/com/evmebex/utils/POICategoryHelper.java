package com.evmebex.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.evmebex.R;
import com.evmebex.models.Poi;
import com.mapbox.maps.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hazard categories a POI can have. A POI's sub category is its key here and also the name of
 * its icon in the map style. POIs of unknown or inactive sub categories are filtered out; D-TRAS
 * POIs carry no sub category and are always shown.
 */
public class POICategoryHelper {

    public static final String MACRO_CATEGORY_HAZARD = "hazard";

    private static POICategoryHelper instance;

    private Context context;
    private final List<POIListEntry> entries = new ArrayList<>();
    private final Map<String, Integer> nameIDs = new HashMap<>();

    private POICategoryHelper() {
        addEntry("gravel", R.drawable.ic_poi_gravel, R.string.poi_subcat_gravel);
        addEntry("oil", R.drawable.ic_poi_oil, R.string.poi_subcat_oil);
        addEntry("pothole", R.drawable.ic_poi_pothole, R.string.poi_subcat_pothole);
        addEntry("roadworks", R.drawable.ic_poi_roadworks, R.string.poi_subcat_roadworks);
        addEntry("animals", R.drawable.ic_poi_animals, R.string.poi_subcat_animals);
        addEntry("accident", R.drawable.ic_poi_accident, R.string.poi_subcat_accident);
    }

    private void addEntry(String subCategory, int imageID, int nameID) {
        POIListEntry entry = new POIListEntry(MACRO_CATEGORY_HAZARD, subCategory);
        entry.imageID = imageID;
        entries.add(entry);
        nameIDs.put(subCategory, nameID);
    }

    /**
     * The context is kept for the category names; callers that only filter may pass null.
     */
    public static synchronized POICategoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new POICategoryHelper();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public List<POIListEntry> getEntries() {
        return entries;
    }

    private POIListEntry getEntry(String subCategory) {
        for (POIListEntry entry : entries) {
            if (entry.subCategory.equals(subCategory)) {
                return entry;
            }
        }
        return null;
    }

    public boolean isActivated(Poi poi) {
        if (poi.isDtras) {
            return true;
        }
        POIListEntry entry = getEntry(poi.subCategory);
        return entry != null && entry.active;
    }

    public List<Poi> getFilteredPOIList(List<Poi> pois) {
        List<Poi> filtered = new ArrayList<>();
        for (Poi poi : pois) {
            if (isActivated(poi)) {
                filtered.add(poi);
            }
        }
        return filtered;
    }

    /** The sub category's name; a D-TRAS POI shows its event description. */
    public String getSubcatString(Poi poi) {
        POIListEntry entry = getEntry(poi.subCategory);
        if (entry == null) {
            return poi.macroCategory;
        }
        return getSubcatString(entry.subCategory);
    }

    public String getSubcatString(String subCategory) {
        return context.getString(nameIDs.get(subCategory));
    }

    public int getSubcatDrawableID(Poi poi) {
        POIListEntry entry = getEntry(poi.subCategory);
        if (entry == null) {
            return R.drawable.ic_poi_hazard;
        }
        return entry.imageID;
    }

    /** Adds each category's icon, sizeDP wide, to the style under the sub category's name. */
    public void addIconToMapboxStyle(Style style, int sizeDP) {
        int sizePx = Utils.dpToPx(sizeDP, context);
        for (POIListEntry entry : entries) {
            Bitmap icon = UtilsBitmap.drawableToBitmap(ContextCompat.getDrawable(context, entry.imageID));
            style.addImage(entry.subCategory, Bitmap.createScaledBitmap(icon, sizePx, sizePx, true));
        }
    }
}
