/*
 * Fills a fresh copy of the POI sheet layout with one POI's category icon, category name and
 * report date, wires its delete button, then hands the view to the given slider to show.
 */
package com.evmebex;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmebex.models.Poi;
import com.evmebex.utils.POICategoryHelper;
import com.evmebex.utils.POIRemover;
import com.evmebex.utils.Utils;
import com.evmebex.views.ViewMotobitBottomSlider;

/**
 * The sheet about one POI: its category, when it was reported, and a delete button whose result
 * goes to the listener.
 */
public class BottomSliderPoiInfo {

    private final Activity activity;

    public BottomSliderPoiInfo(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(final Poi poi, final POIRemover.POIRemoverListener listener, ViewMotobitBottomSlider slider) {
        // The slider serves only as parent for layout parameters; the view is attached when
        // slider.show receives it.
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_slider_poi, slider, false);
        ImageView imageCategory = content.findViewById(R.id.imageBottomSliderPoiCategory);
        TextView textCategory = content.findViewById(R.id.textBottomSliderPoiCategory);
        TextView textDate = content.findViewById(R.id.textBottomSliderPoiDate);
        Button buttonDelete = content.findViewById(R.id.buttonBottomSliderPoiDelete);

        imageCategory.setImageResource(POICategoryHelper.getInstance(activity).getSubcatDrawableID(poi));
        textCategory.setText(POICategoryHelper.getInstance(activity).getSubcatString(poi));
        // The POI's creation timestamp, made readable, fills the placeholder of the
        // poi_reported_on string.
        textDate.setText(activity.getString(R.string.poi_reported_on, Utils.getReadableDate(poi.timestampCreation)));
        // Each tap builds a new POIRemover that reports to the caller's listener.
        buttonDelete.setOnClickListener(v -> new POIRemover(listener).deletePOI(poi));
        slider.show(content);
    }
}
