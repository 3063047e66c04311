/*
 * Checks location permission and the GPS provider, and sends the user to the location settings
 * when GPS is off.
 */
package com.evmebex.utils;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evmebex.R;

public class GPSUtils {

    public static boolean hasGPSPermission(Context context) {
        // Only fine location counts: a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Looks at the GPS provider alone, so network-based location being on still returns false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the user to turn GPS on; OK opens the system's location settings.
     */
    public static void showTurnOnGPSDialog(final Activity activity) {
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.gps_turn_on_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog reports no result; callers learn whether GPS was turned on
                        // only by calling isGPSEnabled again.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
