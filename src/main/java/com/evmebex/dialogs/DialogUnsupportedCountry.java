/*
 * Shows an alert telling the user a location is unsupported, choosing the message by whether it is
 * the user's own location or a waypoint, and reports back through ListenerDone when the button is
 * pressed.
 */
package com.evmebex.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evmebex.R;

public class DialogUnsupportedCountry {

    private ListenerDone listener;

    /**
     * The listener is kept in a field that the click handler reads, so a later call replaces the
     * listener used by any dialog still open.
     */
    public void showDialogUnsupportedCountry(Activity activity, final ListenerDone listener, final boolean isUserLocation) {
        this.listener = listener;
        String message;
        if (isUserLocation) {
            message = activity.getResources().getString(R.string.rp_message_unsupported_country_userlocation);
        } else {
            message = activity.getResources().getString(R.string.rp_message_unsupported_country_waypoint);
        }
        new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .setTitle(R.string.rp_title_unsupported_country)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListenerDone done = DialogUnsupportedCountry.this.listener;
                        // A null listener is allowed; pressing the button then only closes the
                        // dialog.
                        if (done != null) {
                            done.UnsupportedCountryDone(isUserLocation);
                        }
                    }
                })
                .show();
    }

    /**
     * Receives the same isUserLocation flag passed when showing, so the caller knows which case
     * was shown.
     */
    public interface ListenerDone {
        void UnsupportedCountryDone(boolean userLocation);
    }
}
