/*
 * Builds a row of a 24 dp icon and a text with 8 dp between them in code, with no layout
 * inflation. A figure is set either with a drawable resource or with a TYPE that picks the
 * drawable. The primary-colour tint is applied on every setValues until setNotUsingTint turns it
 * off for good.
 */
package com.evmebex.rides;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmebex.R;
import com.evmebex.utils.Utils;

/**
 * One figure of a ride: an icon and its text. The icon is tinted in the primary colour unless
 * setNotUsingTint was called (for icons with their own colours).
 */
public class RideDetailsView extends LinearLayout {

    /**
     * Each constant selects one drawable in getDrawableForType.
     */
    public enum TYPE {
        DISTANCE, DURATION, SPEED_AVERAGE, PAUSES, ALTITUDE_MAX, CURVES
    }

    private final ImageView imageIcon;
    private final TextView textValue;
    /**
     * Stays true until setNotUsingTint; nothing sets it back.
     */
    private boolean usingTint = true;

    public RideDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The icon's size is converted from dp, so it keeps the same physical size across screen
        // densities.
        int iconSize = Utils.dpToPx(24, context);
        imageIcon = new ImageView(context);
        addView(imageIcon, new LayoutParams(iconSize, iconSize));
        textValue = new TextView(context);
        textValue.setPadding(Utils.dpToPx(8, context), 0, 0, 0);
        addView(textValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValues(String value, int drawableRes) {
        textValue.setText(value);
        imageIcon.setImageResource(drawableRes);
        // The tint is checked on each call, so a view that had setNotUsingTint called keeps the
        // new icon's own colours.
        if (usingTint) {
            imageIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
        }
    }

    public void setValues(String value, TYPE type) {
        setValues(value, getDrawableForType(type));
    }

    public void setNotUsingTint() {
        usingTint = false;
        // Also clears a tint that an earlier setValues already applied, so the call order does not
        // matter.
        imageIcon.clearColorFilter();
    }

    private static int getDrawableForType(TYPE type) {
        switch (type) {
            case DISTANCE:
                return R.drawable.ic_figma_distance;
            case DURATION:
                return R.drawable.ic_figma_progress_clock;
            case SPEED_AVERAGE:
                return R.drawable.ic_figma_speed;
            case PAUSES:
                return R.drawable.ic_figma_pause;
            case ALTITUDE_MAX:
                return R.drawable.ic_figma_altitude;
            // CURVES, and any constant added later, fall through to the curve icon.
            default:
                return R.drawable.ic_curve_count_with_gradient;
        }
    }
}
