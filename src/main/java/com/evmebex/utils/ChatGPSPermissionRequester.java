/*
 * Asks the user for fine location permission on behalf of the chat activity, through an
 * explanatory dialog, and reacts to the answer. requestGPSPermission stores the activity and shows
 * the dialog; its positive button starts the system permission request, and its cancel button
 * closes the activity. The activity must forward its onRequestPermissionsResult to this object,
 * which calls fetchLocation when permission is granted and only logs an event when it is denied.
 */
package com.evmebex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmebex.R;
import com.evmebex.activities.ActivityChat;

public class ChatGPSPermissionRequester {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other request
     * code falls through the switch with no effect.
     */
    public static final int PERMISSION_REQUEST_CODE = 45;
    /**
     * Set by requestGPSPermission, and onRequestPermissionsResult relies on it, so that call must
     * come first.
     */
    private ActivityChat activity;
    private String permissionType = Manifest.permission.ACCESS_FINE_LOCATION;


    public void requestGPSPermission(final ActivityChat activity) {
        AnalyticsUtils.logEventParameterless(activity, "chat_show_request_gps");
        this.activity = activity;

        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog).create();
        alertDialog.setMessage(activity.getString(R.string.chat_permission_message));
        // The positive label is a literal string, while the cancel label comes from resources.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Give Permission", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                askForPermission(activity);
            }
        });
        
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        
        alertDialog.show();
    }

    /**
     * Returns true when permission is already granted, without asking. Otherwise it starts the
     * request and returns false, since the answer arrives later through the callback. Both
     * rationale branches make the same request. The cast requires the context to be an Activity;
     * the only caller passes the ActivityChat.
     */
    private boolean askForPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, permissionType) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissionType)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permissionType}, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permissionType}, PERMISSION_REQUEST_CODE);
            }
            return false;
        } else {
            return true;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsUtils.logEventParameterless(activity, "chat_gpspermission_given");
                    activity.fetchLocation();
                } else {
                    AnalyticsUtils.logEventParameterless(activity, "chat_gpspermission_denied");

                }
                break;
        }
    }
}
