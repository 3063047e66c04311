package com.evmebex.utils;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evmebex.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

    /**
     * A snackbar in the day colours, whatever the night mode. With toast it stays until OK is
     * tapped, otherwise it shows shortly.
     */
    public static void showAlwaysDaySnackbar(Activity activity, int stringId, boolean toast) {
        int duration = toast ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_SHORT;
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), stringId, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSnackbarBackground));
        snackbar.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        if (toast) {
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
        }
        snackbar.show();
    }
}
