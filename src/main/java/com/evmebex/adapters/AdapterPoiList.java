package com.evmebex.adapters;

import android.app.Activity;

import com.evmebex.models.Poi;

import java.util.List;

/**
 * Lists POIs (the user's reported ones on the profile) in the rows of AdapterPoiOnRide: category
 * icon and name, and the date of the report. A tap hands the POI to the callback.
 */
public class AdapterPoiList extends AdapterPoiOnRide {

    public interface Callback {
        void onPoiClicked(Poi poi);
    }

    public AdapterPoiList(List<Poi> poiList, Callback callback, Activity activity) {
        super(poiList, callback, activity);
    }
}
