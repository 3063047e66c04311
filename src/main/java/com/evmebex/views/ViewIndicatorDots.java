/*
 * Draws a horizontal, centred row of oval dots and redraws every dot whenever a setter changes the
 * count, active index, colour scheme, sizes or margin. Each rebuild throws away all child views
 * and creates dotCount new ones, so the children always match the current fields. The dot at
 * activeIndex gets the active size and opaque colour, and every other dot gets the inactive size
 * and the lower-alpha colour. A tap reports the dot's zero-based position to whichever listener is
 * set at that moment.
 */
package com.evmebex.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evmebex.utils.Utils;

/**
 * A row of dots, one per page, with the active page's dot larger and filled. Tapping a dot tells
 * the listener which page was picked.
 */
public class ViewIndicatorDots extends LinearLayout {

    /**
     * Callback for taps; dotNumber is the zero-based position of the tapped dot.
     */
    public interface ViewIndicatorDotsListener {
        void clickedDot(int dotNumber);
    }

    private static final int COLOR_WHITE_ACTIVE = Color.WHITE;
    /**
     * Each inactive colour keeps the RGB of its active partner with a lower alpha byte, so
     * inactive dots show partly see-through.
     */
    private static final int COLOR_WHITE_INACTIVE = 0x99FFFFFF;
    private static final int COLOR_ANTRACITIS_ACTIVE = 0xFF373B3E;
    private static final int COLOR_ANTRACITIS_INACTIVE = 0x66373B3E;

    /**
     * With the default count of zero, rebuildDots adds no children, so the view stays empty until
     * setDotCount is called.
     */
    private int dotCount = 0;
    private int activeIndex = 0;
    private boolean useAntracitisIcons = false;
    private int activeDotSizePx;
    private int inactiveDotSizePx;
    private int layoutMarginPx;
    private ViewIndicatorDotsListener listener;

    public ViewIndicatorDots(Context context) {
        this(context, null);
    }

    public ViewIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Default sizes converted to pixels once; setCustomDotSize and setCustomLayoutMargin later
        // overwrite them with raw pixel values.
        activeDotSizePx = Utils.dpToPx(10, context);
        inactiveDotSizePx = Utils.dpToPx(8, context);
        layoutMarginPx = Utils.dpToPx(4, context);
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        // An index outside the new range falls back to 0. For example, index 4 with a new count of
        // 3 becomes 0. With a count of zero no dot is active, because the loop never runs.
        if (activeIndex >= dotCount) activeIndex = 0;
        rebuildDots();
    }

    public void setActiveIndex(int activeIndex) {
        // Out-of-range indexes are dropped without a rebuild, so the count must be set first. With
        // a count of 0, every index is rejected.
        if (activeIndex < 0 || activeIndex >= dotCount) return;
        this.activeIndex = activeIndex;
        rebuildDots();
    }

    /** Dark dots for light backgrounds instead of white ones. */
    public void setUseAntracitisIcons(boolean useAntracitisIcons) {
        this.useAntracitisIcons = useAntracitisIcons;
        rebuildDots();
    }

    /** Sizes in pixels of the active and of the other dots. */
    public void setCustomDotSize(int activeDotSizePx, int inactiveDotSizePx) {
        this.activeDotSizePx = activeDotSizePx;
        this.inactiveDotSizePx = inactiveDotSizePx;
        rebuildDots();
    }

    /** Margin in pixels on each side of every dot. */
    public void setCustomLayoutMargin(int marginPx) {
        this.layoutMarginPx = marginPx;
        rebuildDots();
    }

    public void setIndicatorListener(ViewIndicatorDotsListener listener) {
        this.listener = listener;
    }

    private void rebuildDots() {
        // Clearing first keeps the child count equal to dotCount, instead of appending another row
        // on each rebuild.
        removeAllViews();
        for (int i = 0; i < dotCount; i++) {
            boolean active = i == activeIndex;
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            if (useAntracitisIcons) {
                shape.setColor(active ? COLOR_ANTRACITIS_ACTIVE : COLOR_ANTRACITIS_INACTIVE);
            } else {
                shape.setColor(active ? COLOR_WHITE_ACTIVE : COLOR_WHITE_INACTIVE);
            }
            dot.setBackground(shape);
            int size = active ? activeDotSizePx : inactiveDotSizePx;
            LayoutParams params = new LayoutParams(size, size);
            // The same margin on all four sides puts neighbouring dots two margins apart, 8 dp
            // with the defaults.
            params.setMargins(layoutMarginPx, layoutMarginPx, layoutMarginPx, layoutMarginPx);
            dot.setLayoutParams(params);
            // Copied into a final local so each lambda captures its own position.
            final int dotNumber = i;
            dot.setOnClickListener(v -> {
                // The listener is read at click time, so one set after the dots were built still
                // gets the taps; with no listener, taps do nothing.
                if (listener != null) listener.clickedDot(dotNumber);
            });
            addView(dot);
        }
    }
}
