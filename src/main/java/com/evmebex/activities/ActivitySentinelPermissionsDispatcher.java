/*
 * Turns each of the three Sentinel setup steps into a runtime-permission gate. Each
 * WithPermissionCheck method calls the matching ActivitySentinel step at once if the permission is
 * held, or else requests it under its own request code. onRequestPermissionsResult maps the code
 * back and calls the same step after a grant, so a step runs the same way on both paths, and each
 * step opens the next gate. Codes 2, 3 and 4 must stay distinct from each other and from the
 * activity's Bluetooth-enable code 352.
 */
package com.evmebex.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ActivitySentinelPermissionsDispatcher {
    /**
     * Request code of the BLUETOOTH_CONNECT gate, matched in onRequestPermissionsResult; steps one
     * and two use 3 and 4 the same way.
     */
    private static final int REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARY = 2;

    private static final String[] PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARY = new String[]{"android.permission.BLUETOOTH_CONNECT"};

    private static final int REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPONE = 3;

    private static final String[] PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPONE = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPTWO = 4;

    private static final String[] PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPTWO = new String[]{"android.permission.BLUETOOTH_SCAN"};

    private ActivitySentinelPermissionsDispatcher() {
    }

    static void askForEnablingBluetoothAndPermissionIfNecessaryWithPermissionCheck(@NonNull ActivitySentinel target) {
        // Both branches end at the same activity method: immediately here, or later from
        // onRequestPermissionsResult once the user grants.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARY)) {
            target.askForEnablingBluetoothAndPermissionIfNecessary();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARY, REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARY);
        }
    }

    static void askForEnablingBluetoothAndPermissionIfNecessaryStepOneWithPermissionCheck(@NonNull ActivitySentinel target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPONE)) {
            target.askForEnablingBluetoothAndPermissionIfNecessaryStepOne();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPONE, REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPONE);
        }
    }

    static void askForEnablingBluetoothAndPermissionIfNecessaryStepTwoWithPermissionCheck(@NonNull ActivitySentinel target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPTWO)) {
            target.askForEnablingBluetoothAndPermissionIfNecessaryStepTwo();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPTWO, REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPTWO);
        }
    }

    /**
     * Codes from other requests fall to default and are ignored; a denied result leaves the chain
     * stopped at that step until it is started again.
     */
    static void onRequestPermissionsResult(@NonNull ActivitySentinel target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.askForEnablingBluetoothAndPermissionIfNecessary();
                }
                break;
            case REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPONE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.askForEnablingBluetoothAndPermissionIfNecessaryStepOne();
                }
                break;
            case REQUEST_ASKFORENABLINGBLUETOOTHANDPERMISSIONIFNECESSARYSTEPTWO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.askForEnablingBluetoothAndPermissionIfNecessaryStepTwo();
                }
                break;
            default:
                break;
        }
    }
}
