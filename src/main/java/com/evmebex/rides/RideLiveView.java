/*
 * Inflates view_ride_live and fills its title, value and unit texts for one dashboard value.
 * setType picks the title and the unit label from UnitSingleton; setValues sets the value text.
 * The duration counter is a Runnable that reposts itself every second while durationStart is set.
 * setDuration, onAttachedToWindow and onDetachedFromWindow start and stop it, so it only ticks
 * while the view is in a window.
 */
package com.evmebex.rides;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.utils.UnitSingleton;

import java.util.Locale;

/**
 * One value of the live dashboard: a title, the value and its unit in the chosen unit system. A
 * duration view counts up by itself once a second from the start given to setDuration while it
 * is attached.
 */
public class RideLiveView extends LinearLayout {

    public enum TYPE { DISTANCE, DURATION, SPEED, ALTITUDE, TIME }

    private TextView textTitle, textValue, textUnit;
    /**
     * Start of the counted duration as a wall-clock time in milliseconds; null means no duration
     * is shown and no tick runs.
     */
    private Long durationStart;

    /**
     * Reposts itself only while durationStart is set, so setting it to null ends the loop after at
     * most one more run.
     */
    private final Runnable durationTick = new Runnable() {
        @Override
        public void run() {
            showDuration();
            if (durationStart != null) {
                postDelayed(this, 1000);
            }
        }
    };

    public RideLiveView(Context context) {
        this(context, null);
    }

    public RideLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_ride_live, this, true);
        textTitle = findViewById(R.id.textRideLiveTitle);
        textValue = findViewById(R.id.textRideLiveValue);
        textUnit = findViewById(R.id.textRideLiveUnit);
    }

    public void setType(TYPE type) {
        UnitSingleton units = UnitSingleton.getInstance(getContext());
        // DURATION and TIME keep this empty unit, which clears a unit left over from an earlier
        // type.
        String unit = "";
        switch (type) {
            case DISTANCE:
                textTitle.setText(R.string.ridelive_distance);
                unit = units.getLabelKMOrMilesFrontspace();
                break;
            case DURATION:
                textTitle.setText(R.string.ridelive_duration);
                break;
            case SPEED:
                textTitle.setText(R.string.ridelive_speed);
                unit = units.getLabelKMhOrMilesPerHour();
                break;
            case ALTITUDE:
                textTitle.setText(R.string.ridelive_altitude);
                unit = units.getLabelMetersOrFeetFrontspace();
                break;
            case TIME:
                textTitle.setText(R.string.ridelive_time);
                break;
        }
        // The labels are trimmed, so any surrounding space is dropped before they go into the
        // separate unit text.
        textUnit.setText(unit.trim());
    }

    public void setBigMode(boolean big) {
        // Sizes are in sp, so they follow the user's font scale.
        textValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, big ? 72 : 32);
    }

    public void setValues(String values) {
        textValue.setText(values);
    }

    /**
     * Shows the time since start as h:mm:ss and keeps it growing; null shows "-" and stops.
     */
    public void setDuration(Long start) {
        // Remembers whether a tick loop already runs, so that a new start while counting does not
        // post a second loop.
        boolean wasCounting = durationStart != null;
        durationStart = start;
        showDuration();
        if (start == null) {
            removeCallbacks(durationTick);
        } else if (!wasCounting && isAttachedToWindow()) {
            postDelayed(durationTick, 1000);
        }
    }

    private void showDuration() {
        if (durationStart == null) {
            textValue.setText("-");
            return;
        }
        // Math.max shows 0:00:00 when the start lies in the future; 3725 s gives 3725/3600 = 1,
        // 3725/60%60 = 2 and 3725%60 = 5, so "1:02:05".
        long seconds = Math.max(0, (System.currentTimeMillis() - durationStart) / 1000);
        textValue.setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the counter that onDetachedFromWindow stopped, which covers a view that is
        // reattached.
        if (durationStart != null) {
            postDelayed(durationTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop, so a view that left the window does not keep rescheduling itself.
        removeCallbacks(durationTick);
    }
}
