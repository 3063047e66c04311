/*
 * Shows a dialog for choosing day, night or follow-system appearance, preselecting the stored
 * choice. On save it applies the matching AppCompat night mode, stores the choice through
 * PreferencesManager and logs an analytics event. The radio buttons are kept in fields so the save
 * listener can read them after the view is inflated.
 */
package com.evmebex.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.AnalyticsUtils;

public class DialogPreferenceDayNight {

    private RadioButton btnDay;
    private RadioButton btnNight;
    private RadioButton btnFollowSystem;

    public void showDialogDayNight(Activity activity) {
        AnalyticsUtils.logEventParameterless(activity, "daynight_dialog_show");

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_pref_day_night, null);
        Button btnSave = view.findViewById(R.id.buttonDialogDayNightSave);
        btnDay = view.findViewById(R.id.radioDay);
        btnNight = view.findViewById(R.id.radioNight);
        btnFollowSystem = view.findViewById(R.id.radioFollowSystem);

        // Stored preference: 0 = day, 1 = night, 2 = follow system
        int daynight = PreferencesManager.getInstance(activity).getDayNight();

        if (daynight == 0) {
            btnDay.setChecked(true);
        } else if (1 == daynight) {
            btnNight.setChecked(true);
        } else {
            btnFollowSystem.setChecked(true);
        }

        // The dialog is always built with the ForceDay dialog style, whatever mode is currently
        // chosen.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_ForceDay);
        alert.setView(view);
        // The dialog is created before the listener is attached because the listener has to
        // capture it in order to dismiss it.
        final AlertDialog dialog = alert.create();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buttons are checked in the order day, then night; anything else is treated as
                // follow system.
                if (btnDay.isChecked()) {
                    AnalyticsUtils.logEventParameterless(activity, "daynight_selected_day");
                    // setDefaultNightMode applies the mode right away, and the stored code must
                    // match the codes read back before the buttons are preselected.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    PreferencesManager.getInstance(activity).setDayNight(0);
                } else if (btnNight.isChecked()) {
                    AnalyticsUtils.logEventParameterless(activity, "daynight_selected_night");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    PreferencesManager.getInstance(activity).setDayNight(1);
                } else {
                    AnalyticsUtils.logEventParameterless(activity, "daynight_selected_followsystem");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    PreferencesManager.getInstance(activity).setDayNight(2);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
