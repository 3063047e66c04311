/*
 * Inflates the answer layout into this view, keeps its label and tick, and routes every selection
 * change through setSelected, which swaps the background drawable and shows or hides the tick.
 */
package com.evmebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmebex.R;

/**
 * One answer of a survey: a label in a frame that shows a tick and a highlighted frame while the
 * answer is selected.
 */
public class ViewSurveyOnboardingSelectable extends LinearLayout {

    private TextView textLabel;
    private ImageView imageTick;

    public ViewSurveyOnboardingSelectable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this view and can be
        // found just below.
        LayoutInflater.from(context).inflate(R.layout.view_survey_selectable, this, true);
        textLabel = findViewById(R.id.textSurveySelectableLabel);
        imageTick = findViewById(R.id.imageSurveySelectableTick);
        setClickable(true);
        // Applies the unselected background and hides the tick; it uses imageTick, so it has to
        // run after the lookups.
        setSelected(false);
    }

    public void setLabelText(String text) {
        textLabel.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundResource(selected ? R.drawable.background_survey_selected : R.drawable.background_survey_not_selected);
        // INVISIBLE keeps the tick's space, so the label does not shift when the selection
        // changes.
        imageTick.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
