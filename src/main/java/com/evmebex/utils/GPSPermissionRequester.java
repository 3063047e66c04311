/*
 * Explains in a dialog that the chat needs fine location, then asks the system for it. The
 * activity must forward the permission result to onRequestPermissionsResult. A grant triggers the
 * chat's fetchLocation and a denial only logs an analytics event. requestGPSPermission must be
 * called first, because it stores the activity that the result handler uses.
 */
package com.evmebex.utils;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmebex.R;
import com.evmebex.activities.ActivityChat;

public class GPSPermissionRequester {

    private String permissionType = ACCESS_FINE_LOCATION;
    /**
     * onRequestPermissionsResult acts only on this code; results for any other request code are
     * ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 45;
    private ActivityChat activity;

    public void requestGPSPermission(final ActivityChat activity) {

        AnalyticsUtils.logEventParameterless(activity, "chat_show_request_gps");

        // Kept because the result callback receives no activity; it is needed there for logging
        // and for fetchLocation.
        this.activity = activity;

        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog).create();
        alertDialog.setMessage("This is a location based chat. We need the GPS permission for this");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Give Permission",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askForPermission(activity);
                    }
                });


        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling closes the chat activity instead of leaving it open without
                        // location.
                        activity.finish();
                    }
                });

        alertDialog.show();
    }

    private boolean askForPermission(Context context) {

        // Returns true without prompting if the permission is already held; otherwise it starts
        // the request and returns false, and the outcome arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context, permissionType) != PackageManager.PERMISSION_GRANTED) {

            // The cast holds because the only caller passes the ActivityChat.
            Activity activity = (Activity) context;
            // Both branches make the same request, so whether a rationale should be shown does not
            // change the behaviour.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permissionType)
                    ) {

                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{permissionType}, PERMISSION_REQUEST_CODE
                );


            } else {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{permissionType}, PERMISSION_REQUEST_CODE
                );

            }
            return false;
        } else {
            return true;
        }


    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                // An empty grantResults array, as when the request is interrupted, falls to the
                // denied branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    AnalyticsUtils.logEventParameterless(activity, "chat_gpspermission_given");


                    activity.fetchLocation();

                } else {
                  AnalyticsUtils.logEventParameterless(activity, "chat_gpspermission_denied");

                }


                break;
        }
    }

}
