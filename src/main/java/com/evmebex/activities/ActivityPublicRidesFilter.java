/*
 * Lets the user edit four public-ride filters (length, distance, duration, curves) on sliders, and
 * commits them to the shared filter object only when Apply is pressed. onCreate builds a private
 * PublicRidesFilterValues and fills it with copy() of the shared instance's four values. Each
 * slider then feeds a setView method that stores the slider position in that private object and
 * refreshes the label beside the slider. Apply assigns the private values to the shared instance,
 * sets a result and finishes. Up calls onBackPressed, which skips those assignments.
 */
package com.evmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.R;
import com.evmebex.publicrides.PublicRidesFilterValues;
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

public class ActivityPublicRidesFilter extends AppCompatActivity {

    Slider sliderLength;
    Slider sliderDistance;
    Slider sliderDuration;
    Slider sliderCurves;
    TextView textDistance;
    TextView textLength;
    TextView textMaximumDuration;
    TextView textMinimumCurves;
    MaterialButton buttonPublicFilterApply;
    PublicRidesFilterValues publicRidesFilterValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Logs this analytics event each time the activity is created, including re-creation after
        // a configuration change.
        AnalyticsUtils.logEventParameterless(this, "publicrides_oncreate_filter");

        setContentView(R.layout.activity_public_rides_filter);

        // A separate instance, not the shared getInstance one, so slider movements write only to
        // this object until Apply copies its values across.
        publicRidesFilterValues= new PublicRidesFilterValues(this);

        // Work on copies of the current filter values until they are applied
        publicRidesFilterValues.valueDuration=PublicRidesFilterValues
                .getInstance(this).valueDuration.copy();
        publicRidesFilterValues.valueDistance=PublicRidesFilterValues
                .getInstance(this).valueDistance.copy();
        publicRidesFilterValues.valueLength=PublicRidesFilterValues
                .getInstance(this).valueLength.copy();
        publicRidesFilterValues.valueCurves=PublicRidesFilterValues
                .getInstance(this).valueCurves.copy();

        sliderLength = findViewById(R.id.sliderPublicRidesLength);
        sliderDistance = findViewById(R.id.sliderPublicRidesDistance);
        sliderDuration = findViewById(R.id.sliderPublicRidesDuration);
        sliderCurves = findViewById(R.id.sliderPublicRidesCurves);

        // Every slider uses the range 0 to 1, and its position is passed as-is to the filter
        // object's setters; the label text comes from the matching getText method. Values read
        // back from the filter object must lie in this range for setValue to accept them.
        sliderLength.setValueFrom(0);
        sliderLength.setValueTo(1);
        sliderLength.setValue(publicRidesFilterValues.getLengthValue());
        // LABEL_GONE hides the slider's floating label. The TextView next to the slider shows the
        // formatted value instead.
        sliderLength.setLabelBehavior(LabelFormatter.LABEL_GONE);
        textLength = findViewById(R.id.textPublicRidesSliderLength);
        // The listener ignores fromUser, so programmatic value changes refresh the label just as
        // user drags do.
        sliderLength.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                setViewLength(value);
            }
        });

        sliderDistance.setValueFrom(0);
        sliderDistance.setValueTo(1);
        sliderDistance.setValue(publicRidesFilterValues.getDistanceValue());
        sliderDistance.setLabelBehavior(LabelFormatter.LABEL_GONE);
        textDistance = findViewById(R.id.textPublicRidesSliderDistance);
        sliderDistance.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                setViewDistance(value);
            }
        });

        sliderDuration.setValueFrom(0);
        sliderDuration.setValueTo(1);
        sliderDuration.setValue(publicRidesFilterValues.getDurationValue());
        sliderDuration.setLabelBehavior(LabelFormatter.LABEL_GONE);
        textMaximumDuration = findViewById(R.id.textPublicRidesSliderDuration);
        sliderDuration.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                setViewDuration(value);
            }
        });

        sliderCurves.setValueFrom(0);
        sliderCurves.setValueTo(1);
        sliderCurves.setValue(publicRidesFilterValues.getCurvesValue());
        sliderCurves.setLabelBehavior(LabelFormatter.LABEL_GONE);
        textMinimumCurves = findViewById(R.id.textPublicRidesSliderCurves);
        // Same behaviour as the three anonymous listeners above, written as a lambda.
        sliderCurves.addOnChangeListener((slider, value, fromUser) -> setViewCurves(value));

        // The listeners were attached after setValue, so they never ran for the starting values;
        // these calls fill the four labels once. Each call also passes the current value back into
        // its own setter.
        setViewDistance(publicRidesFilterValues.getDistanceValue());
        setViewCurves(publicRidesFilterValues.getCurvesValue());
        setViewDuration(publicRidesFilterValues.getDurationValue());
        setViewLength(publicRidesFilterValues.getLengthValue());

        buttonPublicFilterApply=findViewById(R.id.buttonPublicFilterApply);

        buttonPublicFilterApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Assigns this activity's value objects themselves to the shared instance. After
                // Apply, both instances refer to the same objects.
                PublicRidesFilterValues.getInstance(ActivityPublicRidesFilter.this)
                        .valueDuration=publicRidesFilterValues.valueDuration;
                PublicRidesFilterValues.getInstance(ActivityPublicRidesFilter.this)
                        .valueDistance=publicRidesFilterValues.valueDistance;
                PublicRidesFilterValues.getInstance(ActivityPublicRidesFilter.this)
                        .valueCurves=publicRidesFilterValues.valueCurves;
                PublicRidesFilterValues.getInstance(ActivityPublicRidesFilter.this)
                        .valueLength=publicRidesFilterValues.valueLength;

                // Runs only after all four assignments, so the caller sees the complete new filter
                // set when the activity closes.
                finishActivityApplyingFilter();
            }
        });

    }
    /*
     * Sets text, next to slider for maximum duration, based on value given by slider
     */
    private void setViewDuration(float value) {
        // The value is stored before the text is read, so getTextDuration formats the new position
        // and not the previous one.
        publicRidesFilterValues.setDuration(value);

        textMaximumDuration.setText(getString(R.string.publicrides_maximum_duration)
                +publicRidesFilterValues.getTextDuration());
    }

    /*
     * Sets text, next to slider for maximum distance, based on value given by slider
     */
    private void setViewDistance(float value) {

        // Same order as in setViewDuration: store the value first, then read the formatted text.
        publicRidesFilterValues.setDistance(value);

        textDistance.setText(getString(R.string.publicrides_maximum_distance)
                +publicRidesFilterValues.getTextDistance());
    }

    /*
     * Sets text, next to slider for minimum length, based on value given by slider
     */
    private void setViewLength(float value) {
        // The label is built from a string resource followed by the formatted value, with no
        // separator added here.
        publicRidesFilterValues.setLength(value);

        textLength.setText(getString(R.string.publicrides_minimum_length)
                +publicRidesFilterValues.getTextLength());
    }

    /*
     * Sets text, next to slider for minimum curves, based on value given by slider
     */
    private void setViewCurves(float value)
    {
        // Runs on every change of the curves slider and once from onCreate.
        publicRidesFilterValues.setCurves(value);

        textMinimumCurves.setText(getString(R.string.publicrides_minimum_curves)
                +publicRidesFilterValues.getTextCurves());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled here; any other item falls through to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Leaves through the normal back path without setting a result, so the shared
                // filter values keep whatever they held before this screen opened.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishActivityApplyingFilter() {

        // The Intent carries no extras, because the new values are already in the shared instance.
        // The caller only needs to check for result code 2087.
        setResult(2087, new Intent());
        finish();
    }
}
