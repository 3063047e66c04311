/*
 * Keeps a reference to an Activity for use by permission handling.
 */
package com.evmebex.utils;

import android.app.Activity;

public class PermissionHelper {
    Activity activity;

    public PermissionHelper(Activity activity){
        this.activity = activity;
    }


    public void handleOverlayPermission(){
    }

}
