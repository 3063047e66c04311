package com.evmebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An overlay that shows one sheet of content at its bottom. A tap beside the sheet hides it.
 */
public class ViewMotobitBottomSlider extends RelativeLayout {

    public ViewMotobitBottomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        setOnClickListener(v -> hide());
    }

    /** Replaces the sheet's content and slides it in from below. */
    public void show(View content) {
        removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Taps on the sheet itself stay on the sheet.
        content.setClickable(true);
        addView(content, params);
        setVisibility(View.VISIBLE);
        content.setTranslationY(getResources().getDisplayMetrics().heightPixels);
        content.animate().translationY(0).setDuration(250).start();
    }

    public void hide() {
        setVisibility(View.GONE);
        removeAllViews();
    }
}
