/*
 * A vertical LinearLayout that inflates view_statistics into itself and keeps its two text views.
 * Callers pass an already formatted value and a TYPE, which picks the label resource.
 */
package com.evmebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmebex.R;

/**
 * One statistic of the profile: its value (with unit) above the name of the statistic.
 */
public class StatisticsView extends LinearLayout {

    public enum TYPE {DISTANCE, DURATION, SPEED_MAX, ALTITUDE_MAX, NUMBER_TRIPS, CURVE_COUNT}

    private TextView textValue;
    private TextView textLabel;

    /**
     * The shown constructor takes AttributeSet, which the layout inflater uses when the view
     * appears in XML.
     */
    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing true attaches the inflated children to this view, so the following findViewById
        // calls find them.
        LayoutInflater.from(context).inflate(R.layout.view_statistics, this, true);
        textValue = findViewById(R.id.textStatisticsValue);
        textLabel = findViewById(R.id.textStatisticsLabel);
    }

    /**
     * The value is shown exactly as given; number formatting and units are left to the caller.
     */
    public void setValues(String value, TYPE type) {
        textValue.setText(value);
        textLabel.setText(getLabel(type));
    }

    private int getLabel(TYPE type) {
        switch (type) {
            case DISTANCE:
                return R.string.statistics_distance;
            case DURATION:
                return R.string.statistics_duration;
            case SPEED_MAX:
                return R.string.statistics_speed_max;
            case ALTITUDE_MAX:
                return R.string.statistics_altitude_max;
            case NUMBER_TRIPS:
                return R.string.statistics_number_trips;
            // The default branch serves CURVE_COUNT, and any TYPE constant added later would also
            // get this label.
            default:
                return R.string.statistics_curve_count;
        }
    }
}
