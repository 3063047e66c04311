/*
 * Routes FragmentExplore's need for fine location down one of three paths: a direct call when
 * already granted, a rationale whose PermissionRequest can send the system request later, or the
 * system request at once. Both system requests use one request code, which
 * onRequestPermissionsResult matches. That method then either calls the fragment's method or
 * reports that the user chose not to be asked again. The fragment has to forward its own
 * permission result callback here for this to continue.
 */
package com.evmebex.fragments;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The location permission step of FragmentExplore, in the form PermissionsDispatcher generates.
 * If the permission is held, the fragment's method runs at once. Otherwise the rationale or the
 * system's request is shown, and onRequestPermissionsResult continues.
 */
final class FragmentExplorePermissionsDispatcher {
    /**
     * The one request code used by both system requests; results that carry any other code are
     * ignored.
     */
    private static final int REQUEST_REQUESTLOCATIONUPDATESCHECKED = 0;

    private static final String[] PERMISSION_REQUESTLOCATIONUPDATESCHECKED = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private FragmentExplorePermissionsDispatcher() {
    }

    static void requestLocationUpdatesCheckedWithPermissionCheck(@NonNull FragmentExplore target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_REQUESTLOCATIONUPDATESCHECKED)) {
            target.requestLocationUpdatesChecked();
        } else {
            // True when the user refused before without choosing never ask again, so the fragment
            // explains first.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONUPDATESCHECKED)) {
                target.onShowRationale(new FragmentExploreRequestLocationUpdatesCheckedPermissionRequest(target));
            } else {
                // Asked through the fragment, so the result arrives in the fragment's own
                // onRequestPermissionsResult.
                target.requestPermissions(PERMISSION_REQUESTLOCATIONUPDATESCHECKED, REQUEST_REQUESTLOCATIONUPDATESCHECKED);
            }
        }
    }

    /**
     * A grant runs the fragment's method; a refusal the user asked not to be asked again about
     * reports never-ask-again.
     */
    static void onRequestPermissionsResult(@NonNull FragmentExplore target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTLOCATIONUPDATESCHECKED:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocationUpdatesChecked();
                } else {
                    // After a refusal, no rationale to show means the system will not ask again; a
                    // plain refusal does nothing further here.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONUPDATESCHECKED)) {
                        target.onShowNeverAskAgain();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class FragmentExploreRequestLocationUpdatesCheckedPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale still on screen does not keep a destroyed fragment alive;
         * proceed then does nothing.
         */
        private final WeakReference<FragmentExplore> weakTarget;

        private FragmentExploreRequestLocationUpdatesCheckedPermissionRequest(@NonNull FragmentExplore target) {
            this.weakTarget = new WeakReference<FragmentExplore>(target);
        }

        @Override
        public void proceed() {
            FragmentExplore target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_REQUESTLOCATIONUPDATESCHECKED, REQUEST_REQUESTLOCATIONUPDATESCHECKED);
        }

        /**
         * Declining the rationale sends no request and calls no fragment method.
         */
        @Override
        public void cancel() {
        }
    }
}
