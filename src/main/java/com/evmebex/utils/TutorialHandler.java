package com.evmebex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmebex.PreferencesManager;
import com.evmebex.R;

/**
 * The first-use hints, one dialog at a time. Each hint sets its tutorial state when it is
 * closed, so it shows once. States: 0 asked whether to show hints, 1 explore hint, 6 route
 * planner preview reached, 9 tracking hint, 11 rides list hint (3, 4, 5 and 8 are set by the
 * screens themselves).
 */
public class TutorialHandler {

    private final Activity activity;
    private Dialog dialog;

    public TutorialHandler(Activity activity) {
        this.activity = activity;
    }

    /** Asks whether to show hints; "no" marks every hint as shown. */
    public void showTutorialAsk(final Activity activity) {
        show(R.string.tutorial_ask_title, R.string.tutorial_ask_text, R.string.tutorial_yes, v -> {
            setState(0);
            showTutorialExplore(activity);
        }, v -> {
            Boolean[] states = PreferencesManager.getInstance(activity).getTutorialStates();
            for (int i = 0; i < states.length; i++) {
                states[i] = true;
            }
            PreferencesManager.getInstance(activity).setTutorialStates(states);
        });
    }

    public void showTutorialExplore(Activity activity) {
        show(R.string.tutorial_explore_title, R.string.tutorial_explore_text, R.string.ok, v -> setState(1), null);
    }

    public void showTutorialTrack() {
        show(R.string.tutorial_track_title, R.string.tutorial_track_text, R.string.ok, v -> setState(9), null);
    }

    public void showTutorialRidesList(Activity activity, boolean isDemoMode) {
        show(R.string.tutorial_rides_title, isDemoMode ? R.string.tutorial_rides_text_demo : R.string.tutorial_rides_text,
                R.string.ok, v -> setState(11), null);
    }

    /** The route planner's highlight hints end; the dialog of this handler closes. */
    public void stopAllBlinkiesRouteplanner() {
        onPause();
    }

    public void setStateShowBlinkyPreview() {
        setState(6);
    }

    public void onPause() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setState(int index) {
        Boolean[] states = PreferencesManager.getInstance(activity).getTutorialStates();
        states[index] = true;
        PreferencesManager.getInstance(activity).setTutorialStates(states);
    }

    private void show(int title, int text, int positive, final View.OnClickListener onPositive, final View.OnClickListener onNegative) {
        onPause();
        dialog = new Dialog(activity, R.style.AppTheme_DialogTutorialV1);
        dialog.setContentView(R.layout.dialog_tutorial);
        ((TextView) dialog.findViewById(R.id.textTutorialTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.textTutorialText)).setText(text);
        Button buttonPositive = dialog.findViewById(R.id.buttonTutorialPositive);
        buttonPositive.setText(positive);
        buttonPositive.setOnClickListener(v -> {
            dialog.dismiss();
            onPositive.onClick(v);
        });
        Button buttonNegative = dialog.findViewById(R.id.buttonTutorialNegative);
        if (onNegative == null) {
            buttonNegative.setVisibility(View.GONE);
        } else {
            buttonNegative.setOnClickListener(v -> {
                dialog.dismiss();
                onNegative.onClick(v);
            });
        }
        dialog.show();
    }
}
